// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
	int getContainerSize();
	ItemStack getItem(int slot);
	void setItem(int slot, ItemStack stack);
	/**
	 * In Minecraft setChanged is abstract, not a no-op default.
	 */
	default void setChanged() {}
	default ItemStack removeItem(int slot, int count) {
		ItemStack stack = getItem(slot);
		if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
		ItemStack taken = stack.copyWithCount(Math.min(count, stack.getCount()));
		stack.shrink(taken.getCount());
		if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
		setChanged();
		return taken;
	}
}
