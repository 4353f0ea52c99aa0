// Stand-in for Minecraft's ContextAwarePredicate: conditions on the player in a criterion.
package net.minecraft.advancements.critereon;

import net.minecraft.world.entity.Entity;

public record ContextAwarePredicate(EntityPredicate entity) {
	public boolean matches(Entity e) { return entity.matches(e); }
}
