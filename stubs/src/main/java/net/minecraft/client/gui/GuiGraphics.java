// Stand-in for Minecraft's GuiGraphics: draws screens into an offscreen ARGB image (plain monospaced text, flat squares for sprites and items).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
	private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

	public final BufferedImage image;
	/** Every text string drawn, in order. */
	public final List<String> texts = new ArrayList<>();
	private final Graphics2D gfx;
	private final PoseStack pose = new PoseStack();

	public GuiGraphics(BufferedImage image) { this.image = image; gfx = image.createGraphics(); gfx.setFont(GLYPHS); }

	public PoseStack pose() { return pose; }
	private Vector3f at(float x, float y) { return pose.last().pose().transformPosition(x, y, 0, new Vector3f()); }
	private Rectangle rect(int x1, int y1, int x2, int y2) {
		Vector3f a = at(x1, y1), b = at(x2, y2);
		return new Rectangle((int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.abs(b.x - a.x), (int) Math.abs(b.y - a.y));
	}

	public void fill(int x1, int y1, int x2, int y2, int color) { gfx.setColor(new Color(color, true)); gfx.fill(rect(x1, y1, x2, y2)); }
	/**
	 * Sets a single clip, so nested areas don't intersect and disableScissor clears all clipping;
	 * Minecraft keeps a stack of scissors and restores the outer one.
	 */
	public void enableScissor(int x1, int y1, int x2, int y2) { gfx.setClip(rect(x1, y1, x2, y2)); }
	public void disableScissor() { gfx.setClip(null); }

	/** Sprites and items are flat squares in a colour taken from their name. */
	private void square(String name, int x, int y, int w, int h) { fill(x, y, x + w, y + h, 0xFF000000 | name.hashCode() * 0x9E3779B1 >>> 8); }
	public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) { square(sprite.toString(), x, y, w, h); }
	public void renderItem(ItemStack stack, int x, int y) { if (!stack.isEmpty()) square(stack.getItem().getDescriptionId(), x, y, 16, 16); }

	public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
	public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, color, shadow); }
	public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
	public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getVisualOrderText(), x, y, color, shadow); }
	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

	/** Draws each character in its 6 px (bold 7 px) cell in the style's colour; bold strikes twice, shadow is a quarter as bright, 1 px down-right. */
	public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		texts.add(text.text());
		// Only the start point goes through the pose, so scale and rotation don't change the
		// glyphs as they would in Minecraft.
		Vector3f p = at(x, y);
		int cx = (int) p.x;
		for (FormattedCharSequence.Part part : text.parts()) {
			int c = part.style().getColor() == null ? color : color & 0xFF000000 | part.style().getColor().getValue();
			int bold = part.style().isBold() ? 1 : 0;
			for (char ch : part.text().toCharArray()) {
				for (int b = 0; b <= bold; b++) {
					if (shadow) glyph(ch, cx + b + 1, (int) p.y + 1, c & 0xFF000000 | c >> 2 & 0x3F3F3F);
					glyph(ch, cx + b, (int) p.y, c);
				}
				cx += font.advance(part.style());
			}
		}
		// Returns x plus the text width, without the extra pixel Minecraft adds for a shadow.
		return x + font.width(text);
	}

	private void glyph(char ch, int x, int y, int color) { gfx.setColor(new Color(color, true)); gfx.drawString(String.valueOf(ch), x, y + 7); }

	public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color, true); }

	/** A dark box beside the cursor (kept on the image) with the text in white. */
	public void renderTooltip(Font font, Component text, int x, int y) {
		int w = font.width(text), tx = Math.max(4, Math.min(x + 12, image.getWidth() - w - 4)), ty = Math.max(4, y - 12);
		fill(tx - 4, ty - 4, tx + w + 4, ty + font.lineHeight + 3, 0xF0100010);
		fill(tx - 3, ty - 3, tx + w + 3, ty + font.lineHeight + 2, 0xFF28007F);
		fill(tx - 2, ty - 2, tx + w + 2, ty + font.lineHeight + 1, 0xF0100010);
		drawString(font, text, tx, ty, 0xFFFFFFFF, true);
	}

	public void writePng(Path file) throws IOException { ImageIO.write(image, "png", file.toFile()); }
}
