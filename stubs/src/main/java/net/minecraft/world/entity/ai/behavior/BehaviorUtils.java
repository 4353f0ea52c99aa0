// Stand-in for Minecraft's BehaviorUtils: a mob tossing an item toward a point.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class BehaviorUtils {
	private BehaviorUtils() {}

	public static void throwItem(LivingEntity thrower, ItemStack stack, Vec3 target) {
		ItemEntity item = new ItemEntity(thrower.level(), thrower.getX(), thrower.getEyePosition().y - 0.3, thrower.getZ(), stack);
		Vec3 toward = target.subtract(item.position());
		item.setDeltaMovement(toward.scale(0.3 / Math.max(0.01, toward.length())));
		// Sets no pickup delay, which Minecraft's version sets.
		thrower.level().addFreshEntity(item);
	}
}
