// Stand-in for Minecraft's Slot: one container slot shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
	public final Container container;
	private final int slot;
	public int index;

	public Slot(Container container, int slot) { this.container = container; this.slot = slot; }
	public ItemStack getItem() { return container.getItem(slot); }
	public void set(ItemStack stack) { container.setItem(slot, stack); container.setChanged(); }
	public boolean mayPlace(ItemStack stack) { return true; }
	public ItemStack remove(int count) { return container.removeItem(slot, count); }
	/**
	 * Taking an item marks nothing as changed here, unlike Minecraft, whose onTake calls
	 * setChanged.
	 */
	public void onTake(Player player, ItemStack taken) {}
}
