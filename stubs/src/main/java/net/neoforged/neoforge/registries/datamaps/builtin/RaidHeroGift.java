// Stand-in for NeoForge's RaidHeroGift: the loot table a profession gives heroes.
package net.neoforged.neoforge.registries.datamaps.builtin;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public record RaidHeroGift(ResourceKey<LootTable> lootTable) {
	public static final Codec<RaidHeroGift> CODEC = RecordCodecBuilder.create(i -> i.group(
			ResourceLocation.CODEC.fieldOf("loot_table").forGetter((RaidHeroGift g) -> g.lootTable().location()))
			.apply(i, id -> new RaidHeroGift(ResourceKey.create(Registries.LOOT_TABLE, id))));
}
