// Stand-in for Minecraft's ClipContext: a ray from one point to another, stopped by block shapes.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 getFrom, Vec3 getTo, Block block, Fluid fluid, Entity entity) {
	/** COLLIDER stops at blocks entities collide with; VISUAL at blocks that hide what is behind. */
	public enum Block { COLLIDER, OUTLINE, VISUAL }
	public enum Fluid { NONE, ANY }
}
