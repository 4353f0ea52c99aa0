// Stand-in for Thief's Witness: villagers nearby who are awake and can see the criminal.
package io.github.mortuusars.thief.world;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

public final class Witness {
	private Witness() {}

	public static List<LivingEntity> getWitnesses(LivingEntity criminal) {
		return List.copyOf(criminal.level().getEntitiesOfClass(Villager.class, criminal.getBoundingBox().inflate(16),
				v -> v.isAlive() && !v.isSleeping() && v.distanceToSqr(criminal) <= 16 * 16 && v.hasLineOfSight(criminal)));
	}
}
