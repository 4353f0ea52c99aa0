package no.syrifen.villagerfriendship.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render type for the request markers drawn over villagers: the text render type for the marker
 * texture, which takes the position, colour, texture and light that RequestClient writes.
 */
final class RequestMarkerRenderType {
    private RequestMarkerRenderType() {
    }

    static RenderType create(ResourceLocation texture) {
        return RenderType.text(texture);
    }
}
