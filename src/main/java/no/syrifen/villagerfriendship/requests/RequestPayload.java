/*
 * Sends the client a list of request entries, written as a count followed by a fixed-layout record
 * per entry. Each entry holds the villager's entity id and UUID, the request token and item,
 * count, owned amount, reward, two tick values, the identity, three components and a tracked flag.
 * The decoder rejects a count below 0 or above 4096 and returns the entries as an unmodifiable
 * list.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestPayload(List<Entry> entries) implements CustomPacketPayload {
    public static final Type<RequestPayload> TYPE = new Type<>(ResourceLocation.parse("villagerfriendship:requests"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPayload> CODEC = StreamCodec.of(
            (b, p) -> {
                // The fourteen fields of each entry are written in the order the decoder reads
                // them. A change to one side has to be made to the other at the same position.
                b.writeVarInt(p.entries.size());
                for (Entry e : p.entries) {
                    b.writeVarInt(e.entityId); b.writeUUID(e.villager); b.writeUUID(e.token);
                    b.writeResourceLocation(e.item); b.writeVarInt(e.count); b.writeVarInt(e.owned);
                    b.writeVarInt(e.reward); b.writeVarLong(e.remaining); b.writeVarLong(e.expires);
                    b.writeUtf(e.identity); ComponentSerialization.STREAM_CODEC.encode(b, e.name);
                    ComponentSerialization.STREAM_CODEC.encode(b, e.label); b.writeBoolean(e.tracked);
                    ComponentSerialization.STREAM_CODEC.encode(b, e.explanation);
                }
            }, b -> {
                // The count is checked before any entry is read, so a bad count fails the decode
                // at once.
                int n = b.readVarInt(); if (n < 0 || n > 4096) throw new IllegalArgumentException("request count");
                ArrayList<Entry> list = new ArrayList<>();
                // The constructor arguments are evaluated from left to right, which is what makes
                // the reads follow the write order.
                for (int i = 0; i < n; i++) list.add(new Entry(b.readVarInt(), b.readUUID(),
                        b.readUUID(), b.readResourceLocation(),
                        b.readVarInt(), b.readVarInt(), b.readVarInt(),
                        b.readVarLong(), b.readVarLong(), b.readUtf(),
                        ComponentSerialization.STREAM_CODEC.decode(b),
                        ComponentSerialization.STREAM_CODEC.decode(b),
                        b.readBoolean(), ComponentSerialization.STREAM_CODEC.decode(b)));
                return new RequestPayload(List.copyOf(list));
            });
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * The component order here is the wire order used by CODEC: name, then label, then tracked,
     * then explanation.
     */
    public record Entry(int entityId, UUID villager, UUID token, ResourceLocation item, int count,
                        int owned, int reward, long remaining, long expires, String identity,
                        Component name, Component label, boolean tracked, Component explanation) {
        /** Uses a generic explanation built from the label. */
        public Entry(int entityId, UUID villager, UUID token, ResourceLocation item, int count,
                     int owned, int reward, long remaining, long expires, String identity,
                     Component name, Component label, boolean tracked) {
            // The label is given as the translation argument, so it shows up inside the generic
            // text.
            this(entityId, villager, token, item, count, owned, reward, remaining, expires,
                    identity, name, label, tracked, Component.translatable(
                            "villagerfriendship.living.request.generic", label));
        }
    }
}
