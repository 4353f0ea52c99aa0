package no.syrifen.villagerfriendship.data;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** One villager taste: an individual item or a gift group. */
public record GiftPreference(boolean group, ResourceLocation id) {
    public static GiftPreference item(ResourceLocation id) {
        return new GiftPreference(false, id);
    }

    public static GiftPreference group(ResourceLocation id) {
        return new GiftPreference(true, id);
    }

    /** Saved form: an item id, or a group id prefixed with "@". */
    public String key() {
        // The "@" prefix marks a group, and parse reverses it: "@villagerfriendship:cakes"
        // round-trips as a group.
        return group ? "@" + id : id.toString();
    }

    @Nullable
    public static GiftPreference parse(String key) {
        // This returns null when the id after an optional "@" is not a valid resource location.
        boolean fromGroup = key.startsWith("@");
        ResourceLocation id = ResourceLocation.tryParse(fromGroup ? key.substring(1) : key);
        return id == null ? null : new GiftPreference(fromGroup, id);
    }

    @Override
    public String toString() {
        return key();
    }
}
