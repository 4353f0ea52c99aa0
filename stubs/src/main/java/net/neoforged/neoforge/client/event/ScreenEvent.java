// Stand-in for NeoForge's ScreenEvent: a screen is initialised, rendered or clicked; the mouse Pre events are cancellable.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
	private final Screen screen;

	protected ScreenEvent(Screen screen) { this.screen = screen; }
	public Screen getScreen() { return screen; }

	public abstract static class Init extends ScreenEvent {
		protected Init(Screen screen) { super(screen); }

		public static class Post extends Init {
			public Post(Screen screen) { super(screen); }
			public void addListener(GuiEventListener listener) { getScreen().addRenderableWidget(listener); }
		}
	}

	/**
	 * Carries no partial tick, unlike NeoForge's Render events, which also pass the frame's
	 * partial tick.
	 */
	public abstract static class Render extends ScreenEvent {
		private final GuiGraphics graphics;
		private final int mouseX, mouseY;

		protected Render(Screen screen, GuiGraphics graphics, int mouseX, int mouseY) { super(screen); this.graphics = graphics; this.mouseX = mouseX; this.mouseY = mouseY; }
		public GuiGraphics getGuiGraphics() { return graphics; }
		public int getMouseX() { return mouseX; }
		public int getMouseY() { return mouseY; }

		public static class Post extends Render { public Post(Screen s, GuiGraphics g, int mouseX, int mouseY) { super(s, g, mouseX, mouseY); } }
	}

	public abstract static class MouseInput extends ScreenEvent {
		private final double mouseX, mouseY;
		private final int button;

		protected MouseInput(Screen screen, double mouseX, double mouseY, int button) { super(screen); this.mouseX = mouseX; this.mouseY = mouseY; this.button = button; }
		public double getMouseX() { return mouseX; }
		public double getMouseY() { return mouseY; }
		public int getButton() { return button; }
	}

	public abstract static class MouseButtonPressed extends MouseInput {
		protected MouseButtonPressed(Screen s, double x, double y, int button) { super(s, x, y, button); }
		public static class Pre extends MouseButtonPressed implements ICancellableEvent { public Pre(Screen s, double x, double y, int button) { super(s, x, y, button); } }
	}

	public abstract static class MouseButtonReleased extends MouseInput {
		protected MouseButtonReleased(Screen s, double x, double y, int button) { super(s, x, y, button); }
		public static class Pre extends MouseButtonReleased implements ICancellableEvent { public Pre(Screen s, double x, double y, int button) { super(s, x, y, button); } }
	}
}
