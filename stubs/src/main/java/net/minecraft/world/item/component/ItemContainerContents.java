// Stand-in for Minecraft's ItemContainerContents: items in a container item.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ItemContainerContents(List<ItemStack> items) {
	public java.util.stream.Stream<ItemStack> nonEmptyStream() { return items.stream().filter(s -> !s.isEmpty()); }
}
