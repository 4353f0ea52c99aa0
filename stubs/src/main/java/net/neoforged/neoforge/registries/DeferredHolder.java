// Stand-in for NeoForge's DeferredHolder: a registry entry that exists once its register ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
	private final ResourceLocation id;
	T value;

	DeferredHolder(ResourceLocation id) { this.id = id; }
	public ResourceLocation getId() { return id; }
	@Override public T get() {
		if (value == null) throw new NullPointerException("Trying to access unbound value: " + id);
		return value;
	}
}
