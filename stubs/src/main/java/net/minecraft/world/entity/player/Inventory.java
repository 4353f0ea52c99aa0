// Stand-in for Minecraft's player Inventory: 36 main slots (hotbar first), armour and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
	public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
	public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
	public int selected;
	public final Player player;

	public Inventory(Player player) { this.player = player; }

	private List<ItemStack> list(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
	private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
	@Override public int getContainerSize() { return 41; }
	@Override public ItemStack getItem(int slot) { return list(slot).get(index(slot)); }
	@Override public void setItem(int slot, ItemStack stack) { list(slot).set(index(slot), stack); }
	public ItemStack getSelected() { return items.get(selected); }
	/** Merges into matching stacks, then the first empty slot; false when it did not all fit. */
	public boolean add(ItemStack stack) {
		// Merges into matching stacks from slot 0 up: Minecraft tries the selected slot and the
		// offhand first. An empty stack yields true here, where Minecraft returns false.
		for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
			ItemStack here = items.get(i);
			if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
				int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
				here.grow(moved);
				stack.shrink(moved);
			}
		}
		for (int i = 0; i < 36 && !stack.isEmpty(); i++)
			if (items.get(i).isEmpty()) { items.set(i, stack.copy()); stack.setCount(0); }
		return stack.isEmpty();
	}
}
