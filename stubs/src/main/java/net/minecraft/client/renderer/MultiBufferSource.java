// Stand-in for Minecraft's MultiBufferSource: buffers per render type; ending a batch records the quads as drawn in the world.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);

	static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(); }

	class BufferSource implements MultiBufferSource {
		/** A drawn quad: world positions and colours of its four corners, and the text on it if it is text. */
		public record Drawn(RenderType type, ResourceLocation texture, String text, List<Vec3> vertices, List<Integer> colors) {}

		/** Everything drawn in the world, in order. */
		public static final List<Drawn> DRAWN = new ArrayList<>();
		/** World position of the pose stack's origin (the camera) for the frame being drawn. */
		public static Vec3 origin = new Vec3(0, 0, 0);

		private final Map<RenderType, VertexConsumer> pending = new LinkedHashMap<>();

		@Override public VertexConsumer getBuffer(RenderType type) { return pending.computeIfAbsent(type, t -> new VertexConsumer()); }

		public void endBatch() {
			pending.forEach((type, c) -> {
				for (int q = 0; q + 4 <= c.vertices.size(); q += 4) {
					List<VertexConsumer.Vertex> quad = c.vertices.subList(q, q + 4);
					DRAWN.add(new Drawn(type, type.texture, c.texts.get(q / 4), quad.stream().map(v -> origin.add(v.pos.x, v.pos.y, v.pos.z)).toList(),
							quad.stream().map(v -> v.color).toList()));
				}
			});
			pending.clear();
		}
	}
}
