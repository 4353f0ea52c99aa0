// Stand-in for Minecraft's FormattedCharSequence: display text as runs of styled characters.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(List<Part> parts) {
	public static final FormattedCharSequence EMPTY = new FormattedCharSequence(List.of());

	public record Part(String text, Style style) {}

	public static FormattedCharSequence forward(String text, Style style) { return new FormattedCharSequence(List.of(new Part(text, style))); }
	/**
	 * Minecraft's sequence is only visited through a sink and has no text() method.
	 */
	public String text() { StringBuilder sb = new StringBuilder(); parts.forEach(p -> sb.append(p.text())); return sb.toString(); }
}
