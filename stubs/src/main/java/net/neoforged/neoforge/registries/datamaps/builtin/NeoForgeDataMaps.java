// Stand-in for NeoForge's built-in data maps.
package net.neoforged.neoforge.registries.datamaps.builtin;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * Only this data map exists here; NeoForge defines many.
 */
public final class NeoForgeDataMaps {
	private NeoForgeDataMaps() {}

	public static final DataMapType<VillagerProfession, RaidHeroGift> RAID_HERO_GIFTS =
			new DataMapType<>(Registries.VILLAGER_PROFESSION, ResourceLocation.fromNamespaceAndPath("neoforge", "raid_hero_gifts"), RaidHeroGift.CODEC);
}
