// Stand-in for Minecraft's Screen: a titled full-window view with widgets, mouse and key input; Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Screen {
	protected final Component title;
	public int width, height;
	protected Minecraft minecraft;
	protected Font font;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();

	protected Screen(Component title) { this.title = title; }

	/** Sizes the screen, rebuilds its widgets and posts {@link ScreenEvent.Init.Post}. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft; font = minecraft.font; this.width = width; this.height = height;
		children.clear(); renderables.clear();
		// No ScreenEvent.Init.Pre is posted first, unlike Minecraft.
		init();
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
	}

	protected void init() {}

	public <T extends GuiEventListener> T addRenderableWidget(T widget) {
		children.add(widget);
		if (widget instanceof Renderable r) renderables.add(r);
		return widget;
	}

	/** Dims the world behind the screen. */
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.fill(0, 0, width, height, 0xB0101010); }

	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		renderBackground(g, mouseX, mouseY, partialTick);
		for (Renderable r : renderables) r.render(g, mouseX, mouseY, partialTick);
	}

	/**
	 * Stops at the first child that takes the click, setting no focus or dragging.
	 */
	public boolean mouseClicked(double x, double y, int button) { return children.stream().anyMatch(c -> c.mouseClicked(x, y, button)); }
	public boolean mouseReleased(double x, double y, int button) { return children.stream().anyMatch(c -> c.mouseReleased(x, y, button)); }
	public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return children.stream().anyMatch(c -> c.mouseScrolled(x, y, horizontal, vertical)); }

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// 256 is GLFW's Escape key; shouldCloseOnEsc and Tab navigation are not handled here.
		if (keyCode != 256) return false;
		onClose();
		return true;
	}

	public void onClose() { minecraft.setScreen(null); }
	public void tick() {}
	public boolean isPauseScreen() { return true; }
}
