// Stand-in for Minecraft's Holder: a registry entry with its tags and data maps.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public interface Holder<T> {
	T value();
	boolean is(TagKey<T> tag);
	<A> A getData(DataMapType<T, A> type);

	/** A holder outside any registry: no tags, no data. */
	static <T> Holder<T> direct(T value) {
		return new Holder<>() {
			@Override public T value() { return value; }
			@Override public boolean is(TagKey<T> tag) { return false; }
			@Override public <A> A getData(DataMapType<T, A> type) { return null; }
		};
	}

	final class Reference<T> implements Holder<T> {
		private final Registry<T> registry;
		final ResourceLocation id;
		private final T value;
		Reference(Registry<T> registry, ResourceLocation id, T value) { this.registry = registry; this.id = id; this.value = value; }
		@Override public T value() { return value; }
		@Override public boolean is(TagKey<T> tag) { return registry.inTag(tag, this); }
		@Override public <A> A getData(DataMapType<T, A> type) { return registry.data(type, id); }
	}
}
