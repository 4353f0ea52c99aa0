// Stand-in for Minecraft's Items: exactly the vanilla items that the mod's code and data name.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
	private Items() {}

	public static final Item AIR = block("air");
	public static final Item EMERALD = item("emerald");
	public static final Item POPPY = block("poppy");
	public static final Item WHEAT_SEEDS = item("wheat_seeds");
	public static final Item ENDER_EYE = item("ender_eye");
	public static final Item AMETHYST_SHARD = item("amethyst_shard");
	public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", "item", 1);
	public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", "item", 1);

	/** Items that only the data packs name: "block:" marks a block item. */
	private static final List<String> DATA_ITEMS = List.of(
			"apple", "beef", "beetroot", "block:black_wool", "block:blue_orchid", "bone", "book", "bread", "block:cake",
			"carrot", "chicken", "clay_ball", "coal", "cod", "compass", "cookie", "copper_ingot", "block:cornflower",
			"block:dandelion", "block:dead_bush", "diamond", "block:dirt", "feather", "flint", "glow_berries", "gold_ingot",
			"golden_apple", "golden_carrot", "block:gravel", "honey_bottle", "ink_sac", "iron_ingot", "block:lantern",
			"lapis_lazuli", "leather", "map", "melon_slice", "mushroom_stew", "paper", "poisonous_potato", "porkchop", "potato",
			"pufferfish", "pumpkin_pie", "quartz", "rabbit_hide", "redstone", "rotten_flesh", "saddle", "salmon", "shears",
			"spider_eye", "stick", "block:stone", "string", "block:sunflower", "sweet_berries", "wheat", "block:white_wool");
	static { DATA_ITEMS.forEach(id -> { if (id.startsWith("block:")) block(id.substring(6)); else item(id); }); }

	/**
	 * Every item gets 64 here, so saddle, cake, mushroom_stew and shears stack to 64 where
	 * Minecraft stacks them to 1, and honey_bottle stacks to 64 where Minecraft stacks it to 16.
	 */
	private static Item item(String id) { return register(id, "item", 64); }
	private static Item block(String id) { return register(id, "block", 64); }
	private static Item register(String id, String kind, int maxStack) {
		return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(kind + ".minecraft." + id, maxStack));
	}
}
