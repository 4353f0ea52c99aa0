/*
 * Network payload carrying a villager UUID, a token UUID and a tracked flag, identified by TYPE
 * and serialized by CODEC.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TrackRequestPayload(UUID villager, UUID token, boolean tracked) implements CustomPacketPayload {
    public static final Type<TrackRequestPayload> TYPE = new Type<>(ResourceLocation.parse("villagerfriendship:track_request"));
    /**
     * The decoder reads fields in the same order the encoder writes them: villager, then token,
     * then tracked. Reordering only one side would swap the two UUIDs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TrackRequestPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeUUID(payload.villager);
                buffer.writeUUID(payload.token);
                buffer.writeBoolean(payload.tracked);
            },
            buffer -> new TrackRequestPayload(buffer.readUUID(), buffer.readUUID(), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
