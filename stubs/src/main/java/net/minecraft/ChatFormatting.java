// Stand-in for Minecraft's ChatFormatting: named colours and text formats.
package net.minecraft;

/**
 * Only a few of Minecraft's formats.
 */
public enum ChatFormatting {
	GRAY(0xAAAAAA), GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55), WHITE(0xFFFFFF), GOLD(0xFFAA00), BOLD(null), ITALIC(null);

	private final Integer color;
	ChatFormatting(Integer color) { this.color = color; }
	public Integer getColor() { return color; }
	public boolean isColor() { return color != null; }
	public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
