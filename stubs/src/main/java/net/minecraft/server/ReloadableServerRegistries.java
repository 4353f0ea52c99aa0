// Stand-in for Minecraft's ReloadableServerRegistries: loot tables read from data packs.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
	private ReloadableServerRegistries() {}

	public static final class Holder {
		private Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
		public LootTable getLootTable(ResourceKey<LootTable> key) { return lootTables.getOrDefault(key.location(), LootTable.EMPTY); }
		/**
		 * Has no counterpart in the game, where loot tables come from the reloaded registries.
		 */
		public void setLootTables(Map<ResourceLocation, LootTable> tables) { lootTables = tables; }
	}
}
