// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack and clicks that move items.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final List<Slot> slots = new ArrayList<>();
	public final int containerId;
	private ItemStack carried = ItemStack.EMPTY;
	/** How many times changes were sent to the client. */
	public int broadcasts;

	protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

	protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
	protected void addPlayerSlots(Inventory inventory) { for (int i = 0; i < 36; i++) addSlot(new Slot(inventory, i)); }
	public Slot getSlot(int i) { return slots.get(i); }
	public ItemStack getCarried() { return carried; }
	public void broadcastChanges() { broadcasts++; }
	public void slotsChanged(Container container) {}
	public void removed(Player player) {
		if (!carried.isEmpty()) { player.getInventory().add(carried); carried = ItemStack.EMPTY; }
	}
	/** Moves a stack between this menu's own slots and the player's inventory slots. */
	public abstract ItemStack quickMoveStack(Player player, int index);

	public void clicked(int slotId, int button, ClickType type, Player player) {
		if (slotId < 0 || slotId >= slots.size()) return;
		Slot slot = slots.get(slotId);
		if (type == ClickType.QUICK_MOVE) { quickMoveStack(player, slotId); return; }
		if (type != ClickType.PICKUP) return;
		ItemStack here = slot.getItem();
		if (carried.isEmpty()) {
			if (here.isEmpty()) return;
			carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
			slot.onTake(player, carried);
		} else if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
			if (!slot.mayPlace(carried)) return;
			int moved = Math.min(button == 0 ? carried.getCount() : 1, carried.getMaxStackSize() - here.getCount());
			if (here.isEmpty()) slot.set(carried.copyWithCount(moved)); else { here.grow(moved); slot.set(here); }
			carried.shrink(moved);
			if (carried.isEmpty()) carried = ItemStack.EMPTY;
		} else if (slot.mayPlace(carried)) {
			slot.set(carried);
			carried = here;
		}
	}

	/** Shift-click: a stack in this menu's first {@code own} slots goes to the player's, one of the player's into [0, targets). */
	protected ItemStack quickMove(int index, int own, int targets) {
		Slot slot = slots.get(index);
		ItemStack stack = slot.getItem();
		if (stack.isEmpty()) return ItemStack.EMPTY;
		ItemStack before = stack.copy();
		if (index < own ? !moveItemStackTo(stack, own, slots.size()) : !moveItemStackTo(stack, 0, targets)) return ItemStack.EMPTY;
		slot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
		return before;
	}

	/** Moves as much of a stack as fits into the slots in [from, to). */
	protected boolean moveItemStackTo(ItemStack stack, int from, int to) {
		int before = stack.getCount();
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
			for (int i = from; i < to && !stack.isEmpty(); i++) {
				Slot s = slots.get(i);
				ItemStack here = s.getItem();
				if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
					int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
					here.grow(moved); stack.shrink(moved); s.set(here);
				} else if (pass == 1 && here.isEmpty() && s.mayPlace(stack)) { s.set(stack.copy()); stack.setCount(0); }
			}
		return stack.getCount() != before;
	}
}
