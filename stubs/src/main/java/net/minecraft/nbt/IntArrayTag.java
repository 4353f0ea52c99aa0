// Stand-in for Minecraft's IntArrayTag (UUIDs are stored as four ints).
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] values) implements Tag {
	@Override public byte getId() { return TAG_INT_ARRAY; }
	@Override public Tag copy() { return new IntArrayTag(values.clone()); }
	@Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
	@Override public int hashCode() { return Arrays.hashCode(values); }
	/**
	 * Prints the plain Java array form here, not Minecraft's SNBT int-array form.
	 */
	@Override public String toString() { return Arrays.toString(values); }
}
