// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only toPlain and fromPlain, while DataFixerUpper's JsonOps implements the whole DynamicOps
 * interface and also has a COMPRESSED instance.
 */
public final class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	private JsonOps() {}

	@Override public Object toPlain(JsonElement in) {
		if (in instanceof JsonArray a) {
			List<Object> l = new ArrayList<>();
			a.forEach(e -> l.add(toPlain(e)));
			return l;
		}
		if (in instanceof JsonObject o) {
			Map<String, Object> m = new LinkedHashMap<>();
			o.entrySet().forEach(e -> { if (!e.getValue().isJsonNull()) m.put(e.getKey(), toPlain(e.getValue())); });
			return m;
		}
		if (!(in instanceof JsonPrimitive p)) return null;
		if (p.isNumber()) return p.getAsNumber();
		if (p.isBoolean()) return p.getAsBoolean();
		return p.getAsString();
	}

	@Override public JsonElement fromPlain(Object v) {
		if (v instanceof List<?> l) {
			JsonArray a = new JsonArray();
			l.forEach(e -> a.add(fromPlain(e)));
			return a;
		}
		if (v instanceof Map<?, ?> m) {
			JsonObject o = new JsonObject();
			m.forEach((k, e) -> o.add(String.valueOf(k), fromPlain(e)));
			return o;
		}
		if (v instanceof Number n) return new JsonPrimitive(n);
		if (v instanceof Boolean b) return new JsonPrimitive(b);
		return v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString());
	}
}
