// Stand-in for Minecraft's ItemEntity: an item stack lying or flying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
	private ItemStack item = ItemStack.EMPTY;
	private Vec3 motion = new Vec3(0, 0, 0);

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
	public ItemEntity(Level level, double x, double y, double z, ItemStack item) { this(EntityType.ITEM, level); this.item = item; setPos(x, y, z); }
	public ItemStack getItem() { return item; }
	public void setDeltaMovement(Vec3 motion) { this.motion = motion; }

	/**
	 * Saves only the stack: Minecraft also stores age, health, pickup delay and owner.
	 */
	@Override protected void addAdditionalSaveData(CompoundTag tag) { tag.put("Item", item.save()); }
	@Override protected void readAdditionalSaveData(CompoundTag tag) { item = ItemStack.parseOptional(tag.getCompound("Item")); }
}
