// Stand-in for Minecraft's BlockTags: the block tags the mod checks (members come from data/minecraft/tags/block).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
	private BlockTags() {}

	public static final TagKey<Block> CROPS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("crops"));
	public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe"));
}
