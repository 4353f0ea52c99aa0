/*
 * Loads per-profession request pools from JSON data under villagerfriendship/request_pools on each
 * data reload and picks weighted requests from them. apply parses each file into Entry records,
 * logs and skips bad entries, then swaps both static maps at once; the static getters and choose
 * read only those maps. An Entry reaches a villager's request tag through write, while its weight
 * only steers choose.
 */
package no.syrifen.villagerfriendship.requests;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;

import no.syrifen.villagerfriendship.VillagerFriendship;

public final class RequestPools extends SimpleJsonResourceReloadListener {
	/**
	 * identity is what history and nearby checks compare, so each variant is its own identity
	 * while a whole group shares one.
	 */
	public record Entry(String item, int count, String identity, String label, List<String> items, double weight) {
		public void write(CompoundTag request) {
			request.putString("Item", item);
			request.putInt("Count", count);
			request.putString("Identity", identity); request.putString("Label", label);
			ListTag members = new ListTag(); items.forEach(id -> members.add(StringTag.valueOf(id)));
			request.put("Items", members);
		}
	}

	/**
	 * Both maps are empty until the first reload and are only ever replaced whole by immutable
	 * copies, so a reader never sees a half-built pool.
	 */
	private static Map<String, List<Entry>> pools = Map.of(); private static Map<String, Integer> templateCounts = Map.of();

	public RequestPools() { super(new Gson(), "villagerfriendship/request_pools"); }
	/**
	 * Unprefixed ids such as "stone" resolve in the minecraft namespace, so they pass if that item
	 * is registered.
	 */
	public static boolean validItem(String id) { ResourceLocation key = ResourceLocation.tryParse(id); return key != null && !key.toString().equals("minecraft:air") && BuiltInRegistries.ITEM.containsKey(key); }

	@Override protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
		Map<String, List<Entry>> loaded = new TreeMap<>(); Map<String, Integer> counts = new TreeMap<>();
		// Files are walked in sorted id order and keyed by path alone, so same-path files from two
		// namespaces collide and the one processed later wins.
		new TreeMap<>(files).forEach((id, json) -> { ArrayList<Entry> entries = new ArrayList<>(); int templates = 0;
			for (var element : json.getAsJsonObject().getAsJsonArray("entries")) try {
				JsonObject entry = element.getAsJsonObject(); int count = entry.get("count").getAsInt();
				if (count < 1 || count > 4096) throw new IllegalArgumentException("Invalid count");
				if (entry.has("variants")) {
					List<String> variants = strings(entry.getAsJsonArray("variants"));
					// Each variant gets weight 1/n, so a three-variant template sums to 1, the
					// same total chance as a single-item template.
					for (String item : variants) entries.add(new Entry(item, count, item, "", List.of(item), 1d / variants.size()));
				} else if (entry.has("group")) {
					 List<String> items = strings(entry.getAsJsonArray("items")); entries.add(new Entry(items.getFirst(), count, entry.get("group").getAsString(), entry.get("label").getAsString(), items, 1));
				} else {
					String item = entry.get("item").getAsString();
					if (!validItem(item)) throw new IllegalArgumentException("Unavailable item " + item);
					// Normalized to namespace:path form so identities and history compare equal
					// however the id was written.
					item = ResourceLocation.parse(item).toString();
					entries.add(new Entry(item, count, item, "", List.of(item), 1));
				} templates++;
			} catch (RuntimeException exception) { VillagerFriendship.LOGGER.warn("Skipping unavailable/invalid request in {}: {}", id, exception.getMessage()); }
			// templates counts one per entry that parsed, however many Entry records it produced;
			// a file whose entries all fail still stores an empty pool.
			loaded.put(id.getPath(), List.copyOf(entries)); counts.put(id.getPath(), templates);
		}); pools = Map.copyOf(loaded); templateCounts = Map.copyOf(counts);
	}

	private static List<String> strings(JsonArray array) { ArrayList<String> ids = new ArrayList<>();
		// One bad id rejects the whole entry; duplicates are dropped after normalization, so
		// "stone" and "minecraft:stone" collapse into one.
		for (var element : array) { String id = element.getAsString(); if (!validItem(id)) throw new IllegalArgumentException("Unavailable item " + id); id = ResourceLocation.parse(id).toString(); if (!ids.contains(id)) ids.add(id); }
		if (ids.isEmpty()) throw new IllegalArgumentException("Empty item list"); return List.copyOf(ids); }
	public static Set<String> professions() { return pools.keySet(); }
	public static int templateCount(String job) { return templateCounts.getOrDefault(job, 0); }
	public static List<Entry> entries(String job) { return pools.getOrDefault(job, List.of()); }
	public static boolean supports(String job) { return !entries(job).isEmpty(); }
	public static Entry choose(String job, RandomSource random) { return choose(job, random, List.of(), Set.of()); }
	public static Entry choose(String job, RandomSource random, List<String> history, Set<String> nearby) { return choose(entries(job), random, history, nearby); }

	public static Entry choose(List<Entry> entries, RandomSource random, List<String> history, Set<String> nearby) {
		List<Entry> available = List.of();
		// Relaxes the history exclusion one oldest identity at a time: with history [a, b, c] and
		// entries a, b, c, skip 0 excludes all three and skip 1 leaves a; the last step excludes
		// nothing.
		for (int skip = 0; skip <= history.size(); skip++) { List<String> excluded = history.subList(skip, history.size());
			available = entries.stream().filter(entry -> !excluded.contains(entry.identity())).toList(); if (!available.isEmpty()) break; }
		// Identities already requested nearby are avoided only if something else remains.
		List<Entry> distinct = available.stream().filter(entry -> !nearby.contains(entry.identity())).toList(); if (!distinct.isEmpty()) available = distinct;
		double total = available.stream().mapToDouble(Entry::weight).sum(); double pick = random.nextDouble() * total;
		// With three variants of weight 1/3 then one item of weight 1, total is 2; a roll of 0.9
		// gives 1.8, which falls to 1.47, 1.13, 0.8 and then below zero at the item, so the item
		// is chosen.
		for (Entry entry : available) { pick -= entry.weight(); if (pick < 0) return entry; }
		// Covers rounding leaving pick at or above zero, and returns null only when the entry list
		// itself is empty.
		return available.isEmpty() ? null : available.getLast();
	}
}
