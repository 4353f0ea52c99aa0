// Stand-in for Minecraft's CompoundTag: named tags with typed getters that default when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Override public byte getId() { return TAG_COMPOUND; }
	public Tag put(String key, Tag tag) { return tags.put(key, tag); }
	public void putByte(String key, byte v) { put(key, new NumericTag(TAG_BYTE, v)); }
	public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
	public void putInt(String key, int v) { put(key, new NumericTag(TAG_INT, v)); }
	public void putLong(String key, long v) { put(key, new NumericTag(TAG_LONG, v)); }
	public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
	public void putUUID(String key, UUID id) {
		long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
		put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
	}
	public Tag get(String key) { return tags.get(key); }
	public boolean contains(String key) { return tags.containsKey(key); }
	/**
	 * A type of 99 matches nothing in this stub, while Minecraft treats it as any numeric tag.
	 */
	public boolean contains(String key, int type) { Tag t = tags.get(key); return t != null && t.getId() == type; }
	private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.value() : 0; }
	public byte getByte(String key) { return number(key).byteValue(); }
	public boolean getBoolean(String key) { return getByte(key) != 0; }
	public int getInt(String key) { return number(key).intValue(); }
	public long getLong(String key) { return number(key).longValue(); }
	public double getDouble(String key) { return number(key).doubleValue(); }
	public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
	public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
	public ListTag getList(String key, int type) {
		return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
	}
	public boolean hasUUID(String key) { return tags.get(key) instanceof IntArrayTag a && a.values().length == 4; }
	public UUID getUUID(String key) {
		int[] v = ((IntArrayTag) tags.get(key)).values();
		return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
	}
	public Set<String> getAllKeys() { return tags.keySet(); }
	public void remove(String key) { tags.remove(key); }
	public boolean isEmpty() { return tags.isEmpty(); }
	public int size() { return tags.size(); }
	@Override public CompoundTag copy() { CompoundTag copy = new CompoundTag(); tags.forEach((k, v) -> copy.put(k, v.copy())); return copy; }
	@Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
	@Override public int hashCode() { return tags.hashCode(); }
	/**
	 * Prints Java map notation here, not the SNBT text Minecraft gives.
	 */
	@Override public String toString() { return tags.toString(); }
}
