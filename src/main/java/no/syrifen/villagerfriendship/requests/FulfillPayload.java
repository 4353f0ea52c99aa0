/*
 * Asks the server to fulfil one request, naming the villager's UUID and the request's token. The
 * codec writes the two UUIDs in that order and reads them back in the same order.
 * FriendshipNetwork passes both values to Requests.fulfill for the sending player.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FulfillPayload(UUID villager, UUID token) implements CustomPacketPayload {
    public static final Type<FulfillPayload> TYPE = new Type<>(ResourceLocation.parse("villagerfriendship:fulfill"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FulfillPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.villager);
                b.writeUUID(p.token);
            }, b -> new FulfillPayload(b.readUUID(), b.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
