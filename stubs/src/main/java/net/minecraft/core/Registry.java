// Stand-in for Minecraft's registries: ids to values, with holders, tags and NeoForge data maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class Registry<T> {
	private final ResourceKey<Registry<T>> key;
	private final ResourceLocation defaultId;
	private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();
	private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();

	public Registry(ResourceKey<Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

	public ResourceKey<Registry<T>> key() { return key; }
	public <V extends T> V register(ResourceLocation id, V value) {
		Holder.Reference<T> holder = new Holder.Reference<>(this, id, value);
		// A repeated id silently replaces the earlier holder in this stub, while Minecraft's
		// registries throw on a duplicate key.
		byId.put(id, holder);
		byValue.put(value, holder);
		return value;
	}
	public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? defaultId : h.id; }
	public T get(ResourceLocation id) { Holder.Reference<T> h = byId.getOrDefault(id, defaultId == null ? null : byId.get(defaultId)); return h == null ? null : h.value(); }
	public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)).map(Holder::value); }
	public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
	public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
	public Set<ResourceLocation> keySet() { return byId.keySet(); }
	public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : new Holder.Reference<>(this, null, value); }
	public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { List<Holder<T>> members = tags.get(tag); return members == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, members)); }

	/** Binds tags as a reload reads them: tag id to member ids, unknown members skipped. */
	public void bindTags(Map<ResourceLocation, List<ResourceLocation>> read) {
		Map<TagKey<T>, List<Holder<T>>> bound = new HashMap<>();
		read.forEach((tag, ids) -> {
			List<Holder<T>> members = new ArrayList<>();
			for (ResourceLocation id : ids) if (byId.containsKey(id)) members.add(byId.get(id));
			bound.put(TagKey.create(key, tag), members);
		});
		tags = bound;
	}
	boolean inTag(TagKey<T> tag, Holder<T> holder) { List<Holder<T>> members = tags.get(tag); return members != null && members.contains(holder); }

	private final Map<DataMapType<T, ?>, Map<ResourceLocation, Object>> dataMaps = new HashMap<>();
	public <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceLocation, A> values) { dataMaps.put(type, new HashMap<>(values)); }
	@SuppressWarnings("unchecked")
	<A> A data(DataMapType<T, A> type, ResourceLocation id) { Map<ResourceLocation, Object> map = dataMaps.get(type); return map == null || id == null ? null : (A) map.get(id); }
}
