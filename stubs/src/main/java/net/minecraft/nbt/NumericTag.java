// Stand-in for Minecraft's numeric NBT tags (byte, int, long, double).
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
	@Override public Tag copy() { return this; }
	@Override public String toString() { return value.toString(); }
}
