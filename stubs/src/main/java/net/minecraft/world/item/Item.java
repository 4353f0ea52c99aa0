// Stand-in for Minecraft's Item: one kind of item, named by its translation key.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
	private final String descriptionId;
	private final int maxStackSize;

	public Item(String descriptionId, int maxStackSize) { this.descriptionId = descriptionId; this.maxStackSize = maxStackSize; }

	public String getDescriptionId() { return descriptionId; }
	public Component getDescription() { return Component.translatable(descriptionId); }
	public int getDefaultMaxStackSize() { return maxStackSize; }
	@Override public String toString() { return descriptionId; }
}
