// Stand-in for Minecraft's LootTable: pools of weighted item entries, each rolled a number of times.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class LootTable {
	public static final LootTable EMPTY = new LootTable(List.of());

	private record Entry(Item item, int weight, int count) {}
	private record Pool(int rolls, List<Entry> entries) {}

	private final List<Pool> pools;

	private LootTable(List<Pool> pools) { this.pools = pools; }

	/** Reads {"pools": [{"rolls": n, "entries": [{"type": "minecraft:item", "name": id, "weight": w, "count": c}]}]}. */
	public static LootTable fromJson(JsonElement json) {
		List<Pool> pools = new ArrayList<>();
		for (JsonElement p : json.getAsJsonObject().getAsJsonArray("pools")) {
			JsonObject pool = p.getAsJsonObject();
			List<Entry> entries = new ArrayList<>();
			for (JsonElement e : pool.getAsJsonArray("entries")) {
				JsonObject entry = e.getAsJsonObject();
				Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.get("name").getAsString()))
						.orElseThrow(() -> new IllegalArgumentException("Unknown item " + entry.get("name")));
				// Only item entries with a fixed count are built and the type key is never read;
				// Minecraft also has other entry types, conditions and functions.
				entries.add(new Entry(item, entry.has("weight") ? entry.get("weight").getAsInt() : 1, entry.has("count") ? entry.get("count").getAsInt() : 1));
			}
			pools.add(new Pool(pool.has("rolls") ? pool.get("rolls").getAsInt() : 1, entries));
		}
		return new LootTable(pools);
	}

	public List<ItemStack> getRandomItems(LootParams params) {
		RandomSource random = params.getLevel().getRandom();
		List<ItemStack> items = new ArrayList<>();
		for (Pool pool : pools) {
			int total = pool.entries().stream().mapToInt(Entry::weight).sum();
			for (int r = 0; r < pool.rolls() && total > 0; r++) {
				int pick = random.nextInt(total);
				for (Entry e : pool.entries()) if ((pick -= e.weight()) < 0) { items.add(new ItemStack(e.item(), e.count())); break; }
			}
		}
		return items;
	}
}
