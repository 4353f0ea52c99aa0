/*
 * Holds one villager's gift preferences for the loved, liked and disliked levels, plus the level
 * it gives to emeralds, and converts them to and from NBT. The constructor copies each incoming
 * list into an immutable list and trims dislikes, so every later read sees a fixed snapshot.
 * `match` and `levelOf` look up an item or key in loved, liked, disliked order, so the first level
 * holding it wins. `save` writes version 3, and `load` accepts version 2 or 3, skipping keys that
 * do not parse.
 */
package no.syrifen.villagerfriendship.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The gift preferences of one villager, grouped by level, plus its emerald preference level.
 * Dislikes are capped at five entries.
 */
public final class VillagerPreferences {
    /** Levels that hold discoverable preferences, in matching order. */
    public static final List<PreferenceLevel> DISCOVERABLE = List.of(
        PreferenceLevel.LOVED,
        PreferenceLevel.LIKED,
        PreferenceLevel.DISLIKED
    );
    public static final int SLOTS = 5;
    public static final int NEGATIVE_SLOTS = 5;

    public static final int VERSION = 3;
    /**
     * Only the three discoverable levels are ever stored here; any other key in the input map is
     * ignored.
     */
    private final Map<PreferenceLevel, List<GiftPreference>> byLevel = new EnumMap<>(PreferenceLevel.class);
    private final PreferenceLevel emerald;

    public VillagerPreferences(Map<PreferenceLevel, List<GiftPreference>> byLevel, PreferenceLevel emerald) {
        for (PreferenceLevel level : DISCOVERABLE) {
            // `List.copyOf` makes each stored list immutable, so later changes to the caller's map
            // or lists do not reach this object.
            this.byLevel.put(level, List.copyOf(byLevel.getOrDefault(level, List.of())));
        }
        // Replaces the disliked copy made in the loop with at most the first five entries, in
        // their original order; a list of seven keeps entries one to five.
        this.byLevel.put(PreferenceLevel.DISLIKED,
                byLevel.getOrDefault(PreferenceLevel.DISLIKED, List.of()).stream().limit(NEGATIVE_SLOTS).toList());
        this.emerald = emerald;
    }

    public List<GiftPreference> get(PreferenceLevel level) {
        // Any level outside the three stored ones, such as HATED, reads as an empty list.
        return byLevel.getOrDefault(level, List.of());
    }

    public PreferenceLevel emerald() {
        return this.emerald;
    }

    public int size() {
        // Counts entries across all stored levels; for example 2 loved, 3 liked and 5 disliked
        // give 10.
        return byLevel.values().stream().mapToInt(List::size).sum();
    }

    @Nullable
    public Match match(ItemStack stack) {
        // Because loved is checked first, an item that belongs to both a loved and a disliked
        // group is reported as loved.
        for (PreferenceLevel level : DISCOVERABLE) {
            for (GiftPreference pref : get(level)) {
                if (GiftGroups.members(pref).contains(stack.getItem())) return new Match(pref, level);
            }
        }
        return null;
    }

    @Nullable
    public PreferenceLevel levelOf(String key) {
        // Compares the stored key string exactly and returns the first level whose list contains
        // it, or null if none does.
        for (PreferenceLevel level : DISCOVERABLE) {
            for (GiftPreference pref : get(level)) {
                if (pref.key().equals(key)) return level;
            }
        }
        return null;
    }

    public record Match(GiftPreference preference, PreferenceLevel level) {}

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Version", VERSION);
        // The emerald level must be non-null here, since its serialized name is read
        // unconditionally.
        tag.putString("Emerald", emerald.getSerializedName());
        for (PreferenceLevel level : DISCOVERABLE) {
            ListTag list = new ListTag();
            get(level).forEach(p -> list.add(StringTag.valueOf(p.key())));
            tag.put(level.getSerializedName(), list);
        }
        return tag;
    }

    @Nullable
    public static VillagerPreferences load(CompoundTag tag) {
        // An absent Version reads as 0 and so is rejected like any unknown version.
        if (tag.getInt("Version") != 2 && tag.getInt("Version") != VERSION) return null;
        Map<PreferenceLevel, List<GiftPreference>> loaded = new EnumMap<>(PreferenceLevel.class);
        // HATED is parsed too, but the constructor keeps only the three discoverable levels, so
        // those entries are not stored.
        for (PreferenceLevel level : List.of(
                PreferenceLevel.LOVED, PreferenceLevel.LIKED,
                PreferenceLevel.DISLIKED, PreferenceLevel.HATED)) {
            List<GiftPreference> prefs = new ArrayList<>();
            // A missing tag, or a list of another element type, yields an empty list and so an
            // empty level.
            for (Tag t : tag.getList(level.getSerializedName(), Tag.TAG_STRING)) {
                GiftPreference pref = GiftPreference.parse(t.getAsString());
                // Strings that `GiftPreference.parse` returns null for are dropped instead of
                // failing the whole load.
                if (pref != null) prefs.add(pref);
            }
            loaded.put(level, prefs);
        }
        return new VillagerPreferences(loaded, PreferenceLevel.byName(tag.getString("Emerald")));
    }

    public Map<PreferenceLevel, List<GiftPreference>> asMap() {
        // Read-only view of the stored map; the lists inside are already immutable.
        return Collections.unmodifiableMap(byLevel);
    }
}
