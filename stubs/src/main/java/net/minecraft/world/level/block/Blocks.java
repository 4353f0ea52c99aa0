// Stand-in for Minecraft's Blocks: the few blocks the mod's jobs pass through.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Blocks {
	private Blocks() {}

	/**
	 * Only these six blocks are registered, while Minecraft registers every vanilla block.
	 */
	public static final Block AIR = register("air", new Block(false));
	public static final Block STONE = register("stone", new Block(true));
	public static final Block DIRT = register("dirt", new Block(true));
	public static final Block WHEAT = register("wheat", new CropBlock());
	public static final Block RED_BED = register("red_bed", new BedBlock());
	public static final Block CHEST = register("chest", new ChestBlock());

	private static Block register(String id, Block block) { return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), block); }
}
