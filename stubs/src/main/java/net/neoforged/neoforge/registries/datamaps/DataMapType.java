// Stand-in for NeoForge's DataMapType: data attached to registry entries by data packs.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DataMapType<R, T>(ResourceKey<Registry<R>> registryKey, ResourceLocation id, Codec<T> codec) {}
