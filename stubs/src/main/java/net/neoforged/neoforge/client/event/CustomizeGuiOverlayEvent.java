// Stand-in for NeoForge's CustomizeGuiOverlayEvent: HUD pieces as they are drawn; here the boss bars.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
	private final GuiGraphics graphics;

	protected CustomizeGuiOverlayEvent(GuiGraphics graphics) { this.graphics = graphics; }
	public GuiGraphics getGuiGraphics() { return graphics; }

	/** One boss bar at (x, y); the next one is {@code increment} lower. */
	public static class BossEventProgress extends CustomizeGuiOverlayEvent {
		private final LerpingBossEvent bossEvent;
		private final int x, y, increment;

		public BossEventProgress(GuiGraphics g, LerpingBossEvent bossEvent, int x, int y, int increment) {
			super(g); this.bossEvent = bossEvent; this.x = x; this.y = y; this.increment = increment;
		}
		public LerpingBossEvent getBossEvent() { return bossEvent; }
		public int getX() { return x; }
		public int getY() { return y; }
		public int getIncrement() { return increment; }
	}
}
