// Stand-in for Minecraft's Frustum: a view cone around the camera's look direction.
package net.minecraft.client.renderer.culling;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Frustum {
	private final Vec3 origin;
	private final Vector3f forward;
	private final double halfAngle;

	/** {@code fov} is the full opening angle of the cone, in degrees. */
	public Frustum(Camera camera, double fov) {
		origin = camera.getPosition();
		forward = new Vector3f(0, 0, -1).rotate(camera.rotation());
		halfAngle = Math.toRadians(fov / 2);
	}

	/** True when the box's bounding sphere reaches into the cone. */
	public boolean isVisible(AABB box) {
		Vec3 c = box.getCenter().subtract(origin);
		double r = new Vec3(box.maxX - box.minX, box.maxY - box.minY, box.maxZ - box.minZ).length() / 2, d = c.length();
		if (d <= r) return true;
		double cos = (c.x * forward.x + c.y * forward.y + c.z * forward.z) / d;
		return Math.acos(Math.min(1, cos)) <= halfAngle + Math.asin(r / d);
	}
}
