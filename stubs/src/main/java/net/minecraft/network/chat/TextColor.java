// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is a ChatFormatting colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int getValue, String name) {
	public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF, null); }
	public static TextColor fromLegacyFormat(ChatFormatting format) { return new TextColor(format.getColor(), format.getName()); }
	public static TextColor parseColor(String s) {
		if (s.startsWith("#")) return fromRgb(Integer.parseInt(s.substring(1), 16));
		return fromLegacyFormat(ChatFormatting.valueOf(s.toUpperCase(java.util.Locale.ROOT)));
	}
	public String serialize() { return name != null ? name : String.format("#%06X", getValue); }
}
