// Stand-in for Minecraft's Camera: where the view is and which way it faces.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
	private final Vec3 position;
	private final Quaternionf rotation;

	/** Yaw 0 looks south (+z), 90 west; positive pitch looks down. The rotation turns local -z into the look direction. */
	public Camera(Vec3 position, float yaw, float pitch) {
		this.position = position;
		rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(180 - yaw), (float) Math.toRadians(-pitch), 0);
	}

	public Vec3 getPosition() { return position; }
	public Quaternionf rotation() { return rotation; }
}
