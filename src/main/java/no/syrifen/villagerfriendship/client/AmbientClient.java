/*
 * Keeps the latest ambient line per entity UUID on the client and draws each one after entities
 * render, as a fading text bubble above its speaker. Payloads add lines through accept, while the
 * tick, render and marker lookups all call clean first. clean drops every line when the level
 * changes and prunes lines that are older than 5.8 seconds or whose entity is gone, replaced or
 * dead. markerOffset lets other rendering lift a marker while a line is shown.
 */
package no.syrifen.villagerfriendship.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import no.syrifen.villagerfriendship.config.FriendshipClientConfig;
import no.syrifen.villagerfriendship.living.AmbientPayload;
import no.syrifen.villagerfriendship.living.DialoguePlacement;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "villagerfriendship", value = Dist.CLIENT)
public final class AmbientClient {
	/**
	 * 5.8 seconds in nanoseconds, matching the 5.8 used in the fade formula in render.
	 */
	private static final long MAX_AGE = 5_800_000_000L;

	private record Line(int id, UUID uuid, Component text, long start) {
	}

	/**
	 * Keyed by entity UUID, so a new line from the same speaker replaces the older one.
	 */
	private static final Map<UUID, Line> LINES = new HashMap<>();
	/**
	 * The level the entries belong to, compared by identity to detect a world switch or
	 * disconnect.
	 */
	private static Object world;
	private static final MultiBufferSource.BufferSource BUFFERS =
			MultiBufferSource.immediate(new ByteBufferBuilder(4096));

	private static void clean() {
		var level = Minecraft.getInstance().level;
		if (world != level) {
			LINES.clear();
			world = level;
		}
		long now = System.nanoTime();
		// Network entity ids can be reused, so the UUID must match as well; with no level, every
		// line is removed.
		LINES.values().removeIf(l -> now - l.start > MAX_AGE
				|| level == null || level.getEntity(l.id) == null
				|| !level.getEntity(l.id).getUUID().equals(l.uuid)
				|| !level.getEntity(l.id).isAlive());
	}

	public static void accept(AmbientPayload payload) {
		clean();
		if (world == null) return;
		// At 32 lines, all of them are dropped before the new one is added.
		if (LINES.size() >= 32) LINES.clear();
		LINES.put(payload.uuid(), new Line(payload.entityId(), payload.uuid(), payload.line(), System.nanoTime()));
	}

	/** Vertical offset for a marker while a line floats above that entity. */
	public static double markerOffset(UUID uuid) {
		clean();
		return LINES.containsKey(uuid) ? 0.85 : 0.0;
	}

	@SubscribeEvent
	public static void tick(ClientTickEvent.Post e) {
		clean();
	}

	@SubscribeEvent(priority = EventPriority.LOW)
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
		clean();
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null || mc.options.hideGui) return;
		Vec3 eye = event.getCamera().getPosition();
		PoseStack pose = event.getPoseStack();
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double distance = FriendshipClientConfig.FLOATING_DISTANCE.get();
		for (Line line : LINES.values()) {
			Entity entity = mc.level.getEntity(line.id);
			// Compares squared distances, so a setting of 16 checks against 256.
			if (entity == null || entity.isInvisible() || eye.distanceToSqr(entity.position()) > distance * distance) continue;
			// The box is stretched two blocks up and down, so a bubble above an off-screen body
			// still counts as visible.
			if (!event.getFrustum().isVisible(entity.getBoundingBox().inflate(0, 2, 0))) continue;
			// The line is hidden when a solid block stands between the camera and the speaker's
			// eyes.
			BlockHitResult hit = mc.level.clip(new ClipContext(eye, entity.getEyePosition(),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
			if (hit.getType() != HitResult.Type.MISS) continue;

			double age = (System.nanoTime() - line.start) / 1e9;
			// Full opacity until 5.0 seconds, then a linear fade: at 5.4 s alpha is 127, and at
			// 5.78 s it is 6, below 8, so the line is skipped.
			int alpha = (int) (255 * Math.min(1, (5.8 - age) / 0.8));
			if (alpha < 8) continue;
			List<FormattedCharSequence> rows = mc.font.split(line.text, 140);
			int rowCount = Math.min(2, rows.size());
			int halfWidth = 0;
			for (int i = 0; i < rowCount; i++) {
				halfWidth = Math.max(halfWidth, mc.font.width(rows.get(i)) / 2 + 3);
			}
			// Rows sit 10 pixels apart, so two rows end at y 19; the background spans from -2 down
			// to this edge.
			int bottom = rowCount * 10 - 1;

			// Interpolated between ticks so the bubble follows smooth movement, placed 1.05 blocks
			// above the top of the bounding box.
			var anchor = new Vec3(Mth.lerp(partial, entity.xOld, entity.getX()),
					Mth.lerp(partial, entity.yOld, entity.getY()) + entity.getBbHeight() + 1.05,
					Mth.lerp(partial, entity.zOld, entity.getZ()));
			// Candidate boxes must be free of block collisions and candidate points visible from
			// the camera; a null result means no spot passed, so the line is not drawn.
			DialoguePlacement.Placement placement = DialoguePlacement.find(eye, anchor, event.getCamera().rotation(),
					halfWidth, bottom,
					box -> !mc.level.getBlockCollisions(null, box).iterator().hasNext(),
					point -> mc.level
							.clip(new ClipContext(eye, point, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player))
							.getType() == HitResult.Type.MISS);
			if (placement == null) continue;

			pose.pushPose();
			var o = placement.position().subtract(eye);
			pose.translate(o.x, o.y, o.z);
			pose.mulPose(event.getCamera().rotation());
			// The negative Y scale flips text coordinates so that rows grow downward, as in screen
			// space.
			pose.scale(placement.scale(), -placement.scale(), placement.scale());
			VertexConsumer background = BUFFERS.getBuffer(RenderType.textBackground());
			Matrix4f matrix = pose.last().pose();
			// Background alpha is 22% of the text alpha; for example, 255 gives 56, a translucent
			// black.
			int shade = (int) (alpha * 0.22) << 24;
			background.addVertex(matrix, -halfWidth, bottom, -0.75f).setColor(shade).setLight(LightTexture.FULL_BRIGHT);
			background.addVertex(matrix, halfWidth, bottom, -0.75f).setColor(shade).setLight(LightTexture.FULL_BRIGHT);
			background.addVertex(matrix, halfWidth, -2, -0.75f).setColor(shade).setLight(LightTexture.FULL_BRIGHT);
			background.addVertex(matrix, -halfWidth, -2, -0.75f).setColor(shade).setLight(LightTexture.FULL_BRIGHT);
			// Flushing now draws this quad before this line's text, which is batched afterwards.
			BUFFERS.endBatch();
			for (int i = 0; i < rowCount; i++) {
				FormattedCharSequence row = rows.get(i);
				mc.font.drawInBatch(row, -mc.font.width(row) / 2.0f, i * 10, (alpha << 24) | 0xFFFFFF, false,
						pose.last().pose(), BUFFERS, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
			}
			pose.popPose();
		}
		// Flushes the text of the last line drawn.
		BUFFERS.endBatch();
	}
}
