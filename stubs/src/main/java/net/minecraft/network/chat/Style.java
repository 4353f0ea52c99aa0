// Stand-in for Minecraft's Style: colour and bold/italic, inherited by child components.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor getColor, Boolean bold, Boolean italic) {
	public static final Style EMPTY = new Style(null, null, null);

	public Style withColor(TextColor color) { return new Style(color, bold, italic); }
	public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
	public Style withBold(Boolean value) { return new Style(getColor, value, italic); }
	public Style applyFormat(ChatFormatting f) {
		return f.isColor() ? withColor(TextColor.fromLegacyFormat(f)) : f == ChatFormatting.BOLD ? withBold(true) : new Style(getColor, bold, true);
	}
	public boolean isBold() { return Boolean.TRUE.equals(bold); }
	/** This style over a parent's: unset parts are taken from the parent. */
	public Style applyTo(Style parent) {
		return new Style(getColor != null ? getColor : parent.getColor, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic);
	}
}
