// Stand-in for Minecraft's ItemEnchantments: enchantments on an item, by id and level.
package net.minecraft.world.item.component;

public record ItemEnchantments(java.util.Map<net.minecraft.resources.ResourceLocation, Integer> levels) {
	public boolean isEmpty() { return levels.isEmpty(); }
}
