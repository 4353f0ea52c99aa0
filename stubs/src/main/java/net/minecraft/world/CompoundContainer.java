// Stand-in for Minecraft's CompoundContainer: two containers seen as one, as in a double chest.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * setChanged is left as the no-op default, whereas Minecraft's forwards it to both halves.
 */
public class CompoundContainer implements Container {
	private final Container first, second;

	public CompoundContainer(Container first, Container second) { this.first = first; this.second = second; }
	public boolean contains(Container c) { return first == c || second == c; }
	@Override public int getContainerSize() { return first.getContainerSize() + second.getContainerSize(); }
	@Override public ItemStack getItem(int slot) { int n = first.getContainerSize(); return slot < n ? first.getItem(slot) : second.getItem(slot - n); }
	@Override public void setItem(int slot, ItemStack stack) { int n = first.getContainerSize(); if (slot < n) first.setItem(slot, stack); else second.setItem(slot - n, stack); }
}
