/*
 * Sends the client a snapshot of one villager's friendship with the player: points, the heart
 * scale, a discount, preference slots and two flags. The codec writes the fields in the order they
 * are declared. The decoder reads them back as constructor arguments, so it relies on Java
 * evaluating arguments from left to right. Each slot holds a preference level and an optional
 * icon. slots(level) lets the client pick out the slots of one level.
 */
package no.syrifen.villagerfriendship.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.VillagerFriendship;
import no.syrifen.villagerfriendship.data.PreferenceLevel;

public record FriendshipInfoPayload(int entityId, Component name, int points, int pointsPerHeart, int maxHearts,
                                    float discountPercent,
                                    List<Slot> slots, boolean openScreen, boolean tradingBlocked) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FriendshipInfoPayload> TYPE =
            new CustomPacketPayload.Type<>(VillagerFriendship.id("friendship_info"));

    /**
     * The writes below must match the decoder's argument order one for one. Swapping two varints
     * would not fail but would quietly swap their values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendshipInfoPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                ComponentSerialization.STREAM_CODEC.encode(buf, p.name);
                buf.writeVarInt(p.points);
                buf.writeVarInt(p.pointsPerHeart);
                buf.writeVarInt(p.maxHearts);
                buf.writeFloat(p.discountPercent);
                // The list codec writes the element count and then each slot through
                // Slot.STREAM_CODEC, so the decoder knows how many slots to read.
                Slot.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.slots);
                buf.writeBoolean(p.openScreen);
                buf.writeBoolean(p.tradingBlocked);
            },
            buf -> new FriendshipInfoPayload(buf.readVarInt(),
                    ComponentSerialization.STREAM_CODEC.decode(buf), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readFloat(), Slot.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf),
                    buf.readBoolean(), buf.readBoolean()));

    /**
     * Keeps the slots whose level is the given one, in their original order, and returns an empty
     * list when none match.
     */
    public List<Slot> slots(PreferenceLevel level) {
        return slots.stream().filter(s -> s.level() == level).toList();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * An empty icon means the slot is still undiscovered.
     */
    public record Slot(PreferenceLevel level, ItemStack icon, Component name) {
        static final StreamCodec<RegistryFriendlyByteBuf, Slot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT.map(i -> PreferenceLevel.values()[i], PreferenceLevel::ordinal), Slot::level,
                ItemStack.OPTIONAL_STREAM_CODEC, Slot::icon,
                ComponentSerialization.STREAM_CODEC, Slot::name, Slot::new);

        /**
         * Builds the placeholder for an undiscovered slot from an empty icon and an empty name, so
         * discovered() returns false for it.
         */
        public static Slot unknown(PreferenceLevel level) {
            return new Slot(level, ItemStack.EMPTY, Component.empty());
        }

        public boolean discovered() {
            return !icon.isEmpty();
        }
    }
}
