/*
 * Carries one ambient line from server to client: the villager's entity id, its UUID and the text
 * component. The codec writes a varint, a UUID and the component in that order, and the decoder
 * reads them back in the same order, so both sides must change together. TYPE is the channel id
 * that emit checks before sending.
 */
package no.syrifen.villagerfriendship.living;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import no.syrifen.villagerfriendship.VillagerFriendship;

public record AmbientPayload(int entityId, UUID uuid, Component line) implements CustomPacketPayload {
    public static final Type<AmbientPayload> TYPE = new Type<>(VillagerFriendship.id("ambient"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AmbientPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeVarInt(payload.entityId);
                buffer.writeUUID(payload.uuid);
                ComponentSerialization.STREAM_CODEC.encode(buffer, payload.line);
            },
            buffer -> new AmbientPayload(
                    buffer.readVarInt(), buffer.readUUID(), ComponentSerialization.STREAM_CODEC.decode(buffer)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
