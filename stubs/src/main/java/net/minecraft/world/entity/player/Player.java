// Stand-in for Minecraft's Player: inventory and menus, sneaking, messages, and sleeping in beds.
package net.minecraft.world.entity.player;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

public abstract class Player extends LivingEntity {
	public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }

	private final String name;
	private final Inventory inventory = new Inventory(this);
	public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
	public AbstractContainerMenu containerMenu = inventoryMenu;
	public FishingHook fishing;
	private boolean shiftKeyDown;

	protected Player(Level level, String name) { super(EntityType.PLAYER, level); this.name = name; }

	@Override public Component getName() { return Component.literal(name); }
	public Inventory getInventory() { return inventory; }
	@Override public ItemStack getMainHandItem() { return inventory.getSelected(); }
	@Override public void setMainHandItem(ItemStack stack) { inventory.items.set(inventory.selected, stack); }
	@Override public Iterable<ItemStack> getArmorSlots() { return inventory.armor; }
	public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
	public boolean isSecondaryUseActive() { return shiftKeyDown; }
	public abstract boolean isCreative();
	public boolean hasInfiniteMaterials() { return isCreative(); }
	public void openMenu(MenuProvider provider) {}
	public void closeContainer() { containerMenu = inventoryMenu; }
	public void displayClientMessage(Component message, boolean actionBar) {}
	public void sendSystemMessage(Component message) {}

	/** Checks the bed and the time, lets NeoForge's CanPlayerSleepEvent listeners judge, then sleeps. */
	public Either<BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// Checks only block, occupancy and daytime: Minecraft's server player also rejects
		// distance, obstruction, nearby monsters and the wrong dimension, and an occupied bed is
		// refused by the bed block before this call.
		BedSleepingProblem problem = !(state.getBlock() instanceof BedBlock) ? BedSleepingProblem.NOT_POSSIBLE_HERE
				: state.getValue(BedBlock.OCCUPIED) ? BedSleepingProblem.OTHER_PROBLEM
				: !level.isNight() ? BedSleepingProblem.NOT_POSSIBLE_NOW : null;
		if (this instanceof ServerPlayer sp) problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(sp, pos, problem)).getProblem();
		if (problem != null) return Either.left(problem);
		startSleeping(pos);
		return Either.right(Unit.INSTANCE);
	}
}
