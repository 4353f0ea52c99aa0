/*
 * Five gift taste levels, each mapping to a configured point change and a fixed strength,
 * serialized by their lowercase names.
 */
package no.syrifen.villagerfriendship.data;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

import no.syrifen.villagerfriendship.config.FriendshipConfig;

/** Landsbyens grad for en bestemt gave. Hjerte-endringene kan justeres i konfigurasjonen. */
public enum PreferenceLevel implements StringRepresentable {
    LOVED,
    LIKED,
    NEUTRAL,
    DISLIKED,
    HATED;

    /**
     * The codec goes through getSerializedName, so the encoded values are the lowercase names.
     */
    public static final Codec<PreferenceLevel> CODEC = StringRepresentable.fromEnum(PreferenceLevel::values);

    public int points() {
        return switch (this) {
            case LOVED -> FriendshipConfig.LOVED_POINTS.get();
            case LIKED -> FriendshipConfig.LIKED_POINTS.get();
            case NEUTRAL -> FriendshipConfig.NEUTRAL_POINTS.get();
            case DISLIKED -> FriendshipConfig.DISLIKED_POINTS.get();
            // HATED deler poeng med DISLIKED
            case HATED -> FriendshipConfig.DISLIKED_POINTS.get();
        };
    }
    /**
     * Strength is not in declaration order: HATED (4) ranks above LIKED (3) and DISLIKED (2).
     */
    public int strength() {
        return switch (this) {
            case LOVED -> 5;
            case HATED -> 4;
            case DISLIKED -> 2;
            case LIKED -> 3;
            case NEUTRAL -> 1;
        };
    }
    public boolean isPositive() { return this == LOVED || this == LIKED; }

    public static PreferenceLevel byName(String name) {
        // "hated" reads back as NEUTRAL, and any unknown name also falls back to NEUTRAL.
        if (name.equals("hated")) return NEUTRAL;
        for (var value : values()) if (value.getSerializedName().equals(name)) return value;
        return NEUTRAL;
    }
    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
