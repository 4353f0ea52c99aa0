// Stand-in for DataFixerUpper's DynamicOps: converts a format's tree to and from plain Java values.
package com.mojang.serialization;

/** Plain values are String, Number, Boolean, List<Object>, Map<String, Object> (absent or null: null). */
public interface DynamicOps<T> {
	Object toPlain(T in);
	T fromPlain(Object value);
}
