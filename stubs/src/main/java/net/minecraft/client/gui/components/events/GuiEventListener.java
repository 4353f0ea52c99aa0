// Stand-in for Minecraft's GuiEventListener: takes mouse input; true when it used it.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
	default boolean mouseClicked(double x, double y, int button) { return false; }
	default boolean mouseReleased(double x, double y, int button) { return false; }
	default boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }
}
