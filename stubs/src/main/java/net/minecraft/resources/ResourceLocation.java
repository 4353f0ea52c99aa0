// Stand-in for Minecraft's ResourceLocation: a namespaced id with the game's character rules.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ResourceLocation implements Comparable<ResourceLocation> {
	public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);
	private final String namespace, path;

	private ResourceLocation(String namespace, String path) { this.namespace = namespace; this.path = path; }

	public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
		ResourceLocation id = tryBuild(namespace, path);
		// Minecraft throws ResourceLocationException here; this stub throws
		// IllegalArgumentException.
		if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or invalid path: " + namespace + ":" + path);
		return id;
	}
	public static ResourceLocation withDefaultNamespace(String path) { return fromNamespaceAndPath("minecraft", path); }
	public static ResourceLocation parse(String id) {
		ResourceLocation parsed = tryParse(id);
		// Again IllegalArgumentException in place of Minecraft's ResourceLocationException.
		if (parsed == null) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + id);
		return parsed;
	}
	public static ResourceLocation tryParse(String id) {
		int colon = id.indexOf(':');
		return colon < 0 ? tryBuild("minecraft", id) : tryBuild(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
	}
	public static ResourceLocation tryBuild(String namespace, String path) {
		return valid(namespace, false) && valid(path, true) ? new ResourceLocation(namespace, path) : null;
	}
	public static DataResult<ResourceLocation> read(String id) {
		ResourceLocation parsed = tryParse(id);
		return parsed != null ? DataResult.success(parsed) : DataResult.error(() -> "Not a valid resource location: " + id);
	}
	private static boolean valid(String s, boolean path) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) return false;
		}
		// An empty namespace fails here, so "" with "x" gives null, while Minecraft accepts an
		// empty namespace.
		return !s.isEmpty() || path;
	}

	public String getNamespace() { return namespace; }
	public String getPath() { return path; }
	@Override public String toString() { return namespace + ":" + path; }
	@Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
	@Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
	@Override public int compareTo(ResourceLocation o) { int c = path.compareTo(o.path); return c != 0 ? c : namespace.compareTo(o.namespace); }
}
