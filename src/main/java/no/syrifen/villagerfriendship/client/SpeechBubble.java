/*
 * Wraps text to a width and draws it inside a bordered bubble with a small tail at the lower left.
 * height tells how much vertical space that takes. Both methods split the text the same way, so
 * their results agree when they are given the same width.
 */
package no.syrifen.villagerfriendship.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Speech bubble with a tail, drawn around wrapped text.
 */
public final class SpeechBubble {
    public static int height(Font font, Component text, int width) {
        // 10 pixels per row plus 8 for padding, tail and spacing. For example, 3 rows give 38.
        return font.split(text, width).size() * 10 + 8;
    }

    public static void draw(GuiGraphics g, Font font, Component text, int x, int y, int width) {
        List<FormattedCharSequence> rows = font.split(text, width);
        int bubbleHeight = rows.size() * 10 + 4;
        int border = 0xFF9C927F;
        int fill = 0xFFFFF9EA;
        // The two overlapping rectangles cut each corner by one pixel, and the border reaches 2
        // pixels past the width.
        g.fill(x - 1, y, x + width + 1, y + bubbleHeight, border);
        g.fill(x - 2, y + 1, x + width + 2, y + bubbleHeight - 1, border);
        g.fill(x - 1, y + 1, x + width + 1, y + bubbleHeight - 1, fill);
        // The tail is a 5-wide block with a 3-wide tip. The fill patch covers the bottom border so
        // that the inside runs into the tail.
        g.fill(x + 5, y + bubbleHeight - 1, x + 10, y + bubbleHeight + 1, border);
        g.fill(x + 6, y + bubbleHeight + 1, x + 9, y + bubbleHeight + 2, border);
        g.fill(x + 6, y + bubbleHeight - 1, x + 9, y + bubbleHeight, fill);
        for (int i = 0; i < rows.size(); i++)
            g.drawString(font, rows.get(i), x, y + 2 + i * 10, 0xFF555555, false);
    }
}
