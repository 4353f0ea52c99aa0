// Stand-in for Minecraft's SimpleContainer: a container over a fixed list of stacks.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final List<ItemStack> items;

	public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }
	@Override public int getContainerSize() { return items.size(); }
	@Override public ItemStack getItem(int slot) { return items.get(slot); }
	@Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack); setChanged(); }

	/** A container that keeps its stacks in a SimpleContainer. */
	public interface Delegating extends Container {
		SimpleContainer delegate();
		@Override default int getContainerSize() { return delegate().getContainerSize(); }
		@Override default ItemStack getItem(int slot) { return delegate().getItem(slot); }
		@Override default void setItem(int slot, ItemStack stack) { delegate().setItem(slot, stack); }
	}
}
