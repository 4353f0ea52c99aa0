// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
	private final Contents contents;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(Contents contents) { this.contents = contents; }

	@Override public Contents getContents() { return contents; }
	@Override public Style getStyle() { return style; }
	@Override public List<Component> getSiblings() { return siblings; }
	public MutableComponent setStyle(Style style) { this.style = style; return this; }
	public MutableComponent append(String text) { return append(Component.literal(text)); }
	public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
	public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }
	public MutableComponent withStyle(ChatFormatting... formats) { for (ChatFormatting f : formats) style = style.applyFormat(f); return this; }
	@Override public boolean equals(Object o) { return o instanceof MutableComponent m && m.contents.equals(contents) && m.style.equals(style) && m.siblings.equals(siblings); }
	/**
	 * Style is left out of the hash here, while the game's MutableComponent hashes it together
	 * with contents and siblings.
	 */
	@Override public int hashCode() { return contents.hashCode() * 31 + siblings.hashCode(); }
	@Override public String toString() { return getString(); }
}
