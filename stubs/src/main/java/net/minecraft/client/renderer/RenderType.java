// Stand-in for Minecraft's RenderType: a named way of drawing, with its texture if any.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Carries only a name and a texture; Minecraft's render types also set shader and drawing state.
 */
public class RenderType {
	private static final RenderType TEXT_BACKGROUND = new RenderType("text_background", null);
	private static final Map<ResourceLocation, RenderType> TEXT = new HashMap<>();

	public final String name;
	public final ResourceLocation texture;

	public RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }
	public static RenderType textBackground() { return TEXT_BACKGROUND; }
	public static RenderType text(ResourceLocation texture) { return TEXT.computeIfAbsent(texture, t -> new RenderType("text", t)); }
	@Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
