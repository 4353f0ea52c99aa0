// Stand-in for Blaze3D's VertexConsumer: collects transformed vertices with colour, uv and light; every four make a quad.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
	public static final class Vertex {
		public final Vector3f pos;
		public int color = -1, light;
		public float u, v;
		Vertex(Vector3f pos) { this.pos = pos; }
	}

	public final List<Vertex> vertices = new ArrayList<>();
	/** Text drawn on a quad, by quad index. */
	public final Map<Integer, String> texts = new HashMap<>();

	public VertexConsumer addVertex(Matrix4f m, float x, float y, float z) { vertices.add(new Vertex(m.transformPosition(x, y, z, new Vector3f()))); return this; }
	public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) { return addVertex(pose.pose(), x, y, z); }
	public VertexConsumer setColor(int argb) { vertices.getLast().color = argb; return this; }
	public VertexConsumer setUv(float u, float v) { vertices.getLast().u = u; vertices.getLast().v = v; return this; }
	public VertexConsumer setLight(int light) { vertices.getLast().light = light; return this; }
}
