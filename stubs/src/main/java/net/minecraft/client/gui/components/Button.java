// Stand-in for Minecraft's Button: a labelled box that runs its action on a left click, with an optional tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener, Renderable {
	public interface OnPress { void onPress(Button button); }

	private final Component message;
	private final OnPress onPress;
	private final Tooltip tooltip;
	private final int x, y, width, height;

	private Button(Component message, OnPress onPress, Tooltip tooltip, int x, int y, int width, int height) {
		this.message = message; this.onPress = onPress; this.tooltip = tooltip; this.x = x; this.y = y; this.width = width; this.height = height;
	}

	public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }

	private boolean over(double mx, double my) { return mx >= x && mx < x + width && my >= y && my < y + height; }

	@Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		var font = Minecraft.getInstance().font;
		g.fill(x, y, x + width, y + height, 0xFF000000);
		g.fill(x + 1, y + 1, x + width - 1, y + height - 1, over(mouseX, mouseY) ? 0xFF8A8AB0 : 0xFF6F6F6F);
		g.drawCenteredString(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
		if (tooltip != null && over(mouseX, mouseY)) g.renderTooltip(font, tooltip.message(), mouseX, mouseY);
	}

	@Override public boolean mouseClicked(double mx, double my, int button) {
		// No active or visible check and no click sound, unlike Minecraft's button.
		if (button != 0 || !over(mx, my)) return false;
		onPress.onPress(this);
		return true;
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private Tooltip tooltip;
		/**
		 * Unset bounds stay 0, giving an empty button; Minecraft's builder defaults to 150 by 20.
		 */
		private int x, y, width, height;

		private Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
		public Builder bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
		public Builder tooltip(Tooltip tooltip) { this.tooltip = tooltip; return this; }
		public Button build() { return new Button(message, onPress, tooltip, x, y, width, height); }
	}
}
