/*
 * Carries one line of dialogue from the server to the client, tagged with the UUID of the villager
 * it belongs to.
 */
package no.syrifen.villagerfriendship.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import no.syrifen.villagerfriendship.VillagerFriendship;

public record DialoguePayload(UUID villager, Component line) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<DialoguePayload> TYPE =
            new CustomPacketPayload.Type<>(VillagerFriendship.id("panel_dialogue"));

    /**
     * The encoder writes the UUID and then the component, and the decoder reads them back in that
     * same order, so a new field has to be added to both lambdas at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DialoguePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.villager());
                ComponentSerialization.STREAM_CODEC.encode(buf, p.line());
            },
            buf -> new DialoguePayload(buf.readUUID(), ComponentSerialization.STREAM_CODEC.decode(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
