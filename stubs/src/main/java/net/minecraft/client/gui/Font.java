// Stand-in for Minecraft's Font: a fixed plain metric (6 px a character, bold 7, 9 px lines), wrapping and world text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
	public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

	private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("default");
	public final int lineHeight = 9;

	int advance(Style style) { return style.isBold() ? 7 : 6; }
	/**
	 * Every character counts 6 px whatever its style; Minecraft measures each glyph, so real
	 * widths differ.
	 */
	public int width(String text) { return text.length() * 6; }
	public int width(Component text) { return width(text.getVisualOrderText()); }
	public int width(FormattedCharSequence text) { return text.parts().stream().mapToInt(p -> p.text().length() * advance(p.style())).sum(); }
	/**
	 * Keeps maxWidth / 6 characters, where Minecraft sums real glyph widths.
	 */
	public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6))); }

	/** Word-wrapped lines no wider than {@code maxWidth}; a word longer than a line is cut. */
	public List<FormattedCharSequence> split(Component text, int maxWidth) {
		StringBuilder s = new StringBuilder();
		List<Style> styles = new ArrayList<>();
		text.visit(Style.EMPTY, (t, st) -> { s.append(t); t.chars().forEach(c -> styles.add(st)); });
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (int start = 0; start < s.length(); ) {
			int end = start, w = 0, space = -1;
			for (; end < s.length() && s.charAt(end) != '\n'; end++) {
				if (s.charAt(end) == ' ') space = end;
				w += advance(styles.get(end));
				if (w > maxWidth && end > start) break;
			}
			if (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != ' ' && space > start) end = space;
			int next = end < s.length() && (s.charAt(end) == '\n' || s.charAt(end) == ' ') ? end + 1 : end;
			List<FormattedCharSequence.Part> parts = new ArrayList<>();
			for (int i = start, j; i < end; i = j) {
				for (j = i; j < end && styles.get(j).equals(styles.get(i)); ) j++;
				parts.add(new FormattedCharSequence.Part(s.substring(i, j), styles.get(i)));
			}
			lines.add(new FormattedCharSequence(parts));
			start = next;
		}
		if (lines.isEmpty()) lines.add(FormattedCharSequence.EMPTY);
		return lines;
	}

	/** Draws text in the world as one quad per line, recorded with its string and colour when the buffers end their batch. */
	public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix, MultiBufferSource buffers,
			DisplayMode mode, int backgroundColor, int light) {
		// shadow and mode are ignored, and the whole line is one flat quad instead of a quad per
		// glyph as in Minecraft.
		int w = width(text);
		if ((backgroundColor >>> 24) != 0) quad(buffers.getBuffer(RenderType.textBackground()), matrix, x - 1, y - 1, w + 1, lineHeight + 1, backgroundColor, light);
		VertexConsumer c = buffers.getBuffer(RenderType.text(TEXTURE));
		c.texts.put(c.vertices.size() / 4, text.text());
		quad(c, matrix, x, y, w, lineHeight, color, light);
		return (int) x + w;
	}

	private static void quad(VertexConsumer c, Matrix4f m, float x, float y, float w, float h, int color, int light) {
		c.addVertex(m, x, y, 0).setColor(color).setLight(light);
		c.addVertex(m, x + w, y, 0).setColor(color).setLight(light);
		c.addVertex(m, x + w, y + h, 0).setColor(color).setLight(light);
		c.addVertex(m, x, y + h, 0).setColor(color).setLight(light);
	}
}
