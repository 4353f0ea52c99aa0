// Stand-in for Minecraft's Minecraft client: the local player, its level, screens, HUD and world rendering.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public ClientLevel level;
	public LocalPlayer player;
	/** The local player's server side, where this client's payloads go. */
	public ServerPlayer serverPlayer;
	public Screen screen;
	public final Font font = new Font();
	public final Options options = new Options();
	public final List<LerpingBossEvent> bossEvents = new ArrayList<>();
	/** Which way the player looks: yaw (0 south, 90 west) and pitch (positive down), in degrees. */
	public float yRot, xRot;
	private final Window window = new Window();

	public static Minecraft getInstance() { return INSTANCE; }
	public Window getWindow() { return window; }

	/** Shows a screen (null closes it); a new screen is inited at the window's GUI size. */
	public void setScreen(Screen next) {
		// The old screen gets no removed() call and null always closes, where Minecraft opens the
		// title screen without a level or the death screen for a dead player.
		screen = next;
		if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}

	public void openMenu(AbstractContainerMenu menu) {
		if (menu instanceof MerchantMenu m) setScreen(new MerchantScreen(m, m.getTrader().getDisplayName()));
	}
	public void closeMenu() { if (screen instanceof AbstractContainerScreen) setScreen(null); }

	public void tick() {
		if (player != null) player.follow();
		if (screen != null) screen.tick();
		// Only the Post tick event is posted; Minecraft also posts ClientTickEvent.Pre before
		// ticking.
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	/** Draws one frame: the world pass (recorded in MultiBufferSource.BufferSource.DRAWN), the HUD with boss bars, then the screen. */
	public GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
		int width = window.getGuiScaledWidth();
		GuiGraphics g = new GuiGraphics(new BufferedImage(width, window.getGuiScaledHeight(), BufferedImage.TYPE_INT_ARGB));
		g.fill(0, 0, width, window.getGuiScaledHeight(), 0xFF7A9CC8);
		if (level != null && player != null) {
			Camera camera = new Camera(player.getEyePosition(), yRot, xRot);
			MultiBufferSource.BufferSource.origin = camera.getPosition();
			// Only the AFTER_ENTITIES stage is posted, with a fixed 110 degree cone as frustum;
			// Minecraft posts every stage and culls with its real view frustum.
			NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, camera, new PoseStack(), running -> partialTick, new Frustum(camera, 110)));
			NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g));
			for (int i = 0; i < bossEvents.size(); i++) {
				LerpingBossEvent boss = bossEvents.get(i);
				int x = width / 2 - 91, y = 12 + i * 19;
				NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.BossEventProgress(g, boss, x, y, 19));
				g.fill(x, y, x + 182, y + 5, 0xFF4A0E0E);
				g.fill(x, y, x + (int) (182 * boss.getProgress()), y + 5, 0xFFE03C3C);
				g.drawCenteredString(font, boss.getName(), width / 2, y - 9, 0xFFFFFFFF);
			}
			NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
		}
		Screen s = screen;
		if (s != null) {
			s.render(g, mouseX, mouseY, partialTick);
			NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mouseX, mouseY));
		}
		return g;
	}

	/** True when the click was used: cancelled by a listener or taken by the screen. */
	public boolean mouseClicked(double x, double y, int button) {
		Screen s = screen;
		return s != null && (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button)).isCanceled() || s.mouseClicked(x, y, button));
	}
	public boolean mouseReleased(double x, double y, int button) {
		Screen s = screen;
		return s != null && (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(s, x, y, button)).isCanceled() || s.mouseReleased(x, y, button));
	}
	/**
	 * Horizontal scroll is always 0 and no ScreenEvent is posted, unlike Minecraft.
	 */
	public boolean mouseScrolled(double x, double y, double amount) { return screen != null && screen.mouseScrolled(x, y, 0, amount); }
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return screen != null && screen.keyPressed(keyCode, scanCode, modifiers); }
}
