// Stand-in for Minecraft's Tooltip: the text shown while hovering a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public record Tooltip(Component message) {
	public static Tooltip create(Component message) { return new Tooltip(message); }
}
