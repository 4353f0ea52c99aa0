// Stand-in for Minecraft's HolderSet: the members of a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
	record Named<T>(TagKey<T> key, List<Holder<T>> members) implements HolderSet<T> {
		@Override public Iterator<Holder<T>> iterator() { return members.iterator(); }
	}
}
