// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();

	@Override public byte getId() { return TAG_LIST; }
	public byte getElementType() { return list.isEmpty() ? 0 : list.getFirst().getId(); }
	@Override public Tag get(int i) { return list.get(i); }
	@Override public int size() { return list.size(); }
	@Override public Tag set(int i, Tag tag) { return list.set(i, tag); }
	/**
	 * Any tag type is accepted here, while Minecraft's ListTag throws when a tag's type differs
	 * from the list's.
	 */
	@Override public void add(int i, Tag tag) { list.add(i, tag); }
	@Override public Tag remove(int i) { return list.remove(i); }
	public String getString(int i) { return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : ""; }
	public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.value().doubleValue() : 0; }
	public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
	@Override public ListTag copy() { ListTag copy = new ListTag(); list.forEach(t -> copy.add(t.copy())); return copy; }
}
