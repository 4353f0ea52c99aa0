// Stand-in for Blaze3D's PoseStack: a stack of transform matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
	/**
	 * Unlike Blaze3D's Pose, this holds no normal matrix; only positions are transformed.
	 */
	public record Pose(Matrix4f pose) {}

	private final Deque<Pose> stack = new ArrayDeque<>();

	public PoseStack() { stack.push(new Pose(new Matrix4f())); }
	public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose()))); }
	public void popPose() { stack.pop(); }
	public Pose last() { return stack.peek(); }
	public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
	public void translate(float x, float y, float z) { last().pose().translate(x, y, z); }
	public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); }
	public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }
}
