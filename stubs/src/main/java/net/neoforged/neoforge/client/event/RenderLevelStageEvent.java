// Stand-in for NeoForge's RenderLevelStageEvent: a stage of drawing the world, with camera, pose stack, partial tick and frustum.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
	public enum Stage { AFTER_ENTITIES }

	private final Stage stage;
	private final Camera camera;
	private final PoseStack poseStack;
	private final DeltaTracker partialTick;
	private final Frustum frustum;

	public RenderLevelStageEvent(Stage stage, Camera camera, PoseStack poseStack, DeltaTracker partialTick, Frustum frustum) {
		this.stage = stage; this.camera = camera; this.poseStack = poseStack; this.partialTick = partialTick; this.frustum = frustum;
	}
	public Stage getStage() { return stage; }
	public Camera getCamera() { return camera; }
	/** Camera-relative: its origin is the camera's position. */
	public PoseStack getPoseStack() { return poseStack; }
	public DeltaTracker getPartialTick() { return partialTick; }
	public Frustum getFrustum() { return frustum; }
}
