// Stand-in for Minecraft's EntityPredicate: an entity's type, as advancement JSON gives it.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public record EntityPredicate(Optional<ResourceLocation> type) {
	public static final Codec<EntityPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
			ResourceLocation.CODEC.optionalFieldOf("type").forGetter(EntityPredicate::type)).apply(i, EntityPredicate::new));
	public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = CODEC.xmap(ContextAwarePredicate::new, ContextAwarePredicate::entity);

	/**
	 * Tests only the type's exact key; Minecraft's also checks tags, location, effects and more.
	 */
	public boolean matches(Entity e) { return type.map(t -> t.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))).orElse(true); }
}
