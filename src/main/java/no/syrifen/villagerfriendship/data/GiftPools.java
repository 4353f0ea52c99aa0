/*
 * Loads weighted gift pools from datapack JSON on each resource reload and sorts them into three
 * immutable collections: lists per profession, one personal list and one negative list. Each file
 * decodes into a Pool whose entries are either bare id strings or objects with weight, rare,
 * loved_weight and hate_weight; apply drops empty and non-positive-weight entries and merges files
 * of the same kind. After the swap it empties the GiftGroups member cache, and the static getters
 * return the current collections as they are.
 */
package no.syrifen.villagerfriendship.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.profiling.ProfilerFiller;

import no.syrifen.villagerfriendship.VillagerFriendship;

/**
 * Weighted gift lists, {@code data/<namespace>/villagerfriendship/gift_pools/*.json}, of kind
 * {@code profession} (bound to a profession id), {@code personal} or {@code negative}.
 * Entries are plain item ids or {@code @group} references into {@link GiftGroups}. Invalid files are logged
 * and skipped; entries with a weight of zero or less are dropped.
 */
public final class GiftPools extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "villagerfriendship/gift_pools";
    private static final Gson GSON = new GsonBuilder().create();

    public enum Kind implements StringRepresentable {
        PROFESSION,
        PERSONAL,
        NEGATIVE;

        /**
         * Reads and writes the lowercase names, so JSON uses "profession", "personal" or
         * "negative"; any other value fails the file.
         */
        static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public record Entry(
            GiftPreference preference,
            double weight,
            boolean rare,
            double lovedWeight,
            double hateWeight) {
        /**
         * Object form of an entry; every field except id is optional, defaulting to weight 1, not
         * rare, and loved and hate weights of 1.
         */
        private record Full(
                String id,
                double weight,
                boolean rare,
                double lovedWeight,
                double hateWeight) {
            static final Codec<Full> CODEC = RecordCodecBuilder.create(inst -> inst
                    .group(
                            Codec.STRING.fieldOf("id").forGetter(Full::id),
                            Codec.DOUBLE.optionalFieldOf("weight", 1.0D).forGetter(Full::weight),
                            Codec.BOOL.optionalFieldOf("rare", false).forGetter(Full::rare),
                            Codec.DOUBLE.optionalFieldOf("loved_weight", 1.0D).forGetter(Full::lovedWeight),
                            Codec.DOUBLE.optionalFieldOf("hate_weight", 1.0D).forGetter(Full::hateWeight))
                    .apply(inst, Full::new));
        }

        /**
         * Codec.either tries the bare string form first, then the object form. An id that
         * GiftPreference.parse rejects decodes as Optional.empty instead of an error, so one bad
         * id does not fail the whole file. Encoding always writes the object form, with an empty
         * entry written as minecraft:air at weight 0.
         */
        static final Codec<Optional<Entry>> CODEC = Codec.either(Codec.STRING, Full.CODEC).xmap(
                either -> either.map(id -> of(id, 1D, false, 1D, 1D),
                        full -> of(full.id, full.weight, full.rare, full.lovedWeight, full.hateWeight)),
                entry -> Either.right(entry.map(value -> new Full(
                        value.preference.key(), value.weight, value.rare, value.lovedWeight, value.hateWeight))
                        .orElse(new Full("minecraft:air", 0D, false, 1D, 1D))));

        /**
         * A leading "@" makes the preference a group reference; otherwise the id is read as an
         * item id.
         */
        private static Optional<Entry> of(
                String id, double weight, boolean rare, double lovedWeight, double hateWeight) {
            GiftPreference preference = GiftPreference.parse(id);
            return preference == null
                    ? Optional.empty()
                    : Optional.of(new Entry(
                            preference, weight, rare, lovedWeight, hateWeight));
        }
    }

    /** One datapack file. Entries with an unparseable id decode as empty and are skipped. */
    record Pool(
            Kind kind,
            Optional<ResourceLocation> profession,
            List<Optional<Entry>> entries) {
        /**
         * profession is optional in the codec; apply requires it only for kind profession and
         * ignores it for the other kinds.
         */
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(inst -> inst
                .group(
                        Kind.CODEC.fieldOf("kind").forGetter(Pool::kind),
                        ResourceLocation.CODEC
                                .optionalFieldOf("profession")
                                .forGetter(Pool::profession),
                        Entry.CODEC.listOf().fieldOf("entries").forGetter(Pool::entries))
                .apply(inst, Pool::new));
    }

    /**
     * Each is replaced whole on reload and holds immutable collections, so readers never see a
     * half-built state.
     */
    private static volatile Map<ResourceLocation, List<Entry>> professions = Map.of();
    private static volatile List<Entry> personal = List.of();
    private static volatile List<Entry> negative = List.of();

    public GiftPools() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, List<Entry>> profs = new TreeMap<>();
        List<Entry> personalEntries = new ArrayList<>();
        List<Entry> negativeEntries = new ArrayList<>();
        // Copying into a TreeMap processes files in id order, so entries merged from several files
        // always append in the same order; for two profession files a:x and b:y for one
        // profession, a:x's entries come first.
        new TreeMap<>(entries).forEach((id, json) -> Pool.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> VillagerFriendship.LOGGER.error("Invalid gift pool {}: {}", id, err))
                .ifPresent(pool -> {
                    List<Entry> validEntries = pool.entries().stream()
                            .flatMap(Optional::stream)
                            .filter(entry -> entry.weight() > 0D)
                            .toList();
                    switch (pool.kind()) {
                        // Files for the same profession merge into one list; a profession file
                        // without a profession field is logged and its entries discarded.
                        case PROFESSION -> pool.profession().ifPresentOrElse(
                                profession -> profs.computeIfAbsent(profession, ignored -> new ArrayList<>())
                                        .addAll(validEntries),
                                () -> VillagerFriendship.LOGGER.error(
                                        "Gift pool {} has kind profession but no profession", id));
                        case PERSONAL -> personalEntries.addAll(validEntries);
                        case NEGATIVE -> negativeEntries.addAll(validEntries);
                    }
                }));
        // Each merged list becomes immutable before the map is published.
        profs.replaceAll((profession, values) -> List.copyOf(values));
        professions = Collections.unmodifiableMap(profs);
        personal = List.copyOf(personalEntries);
        negative = List.copyOf(negativeEntries);
        // Empties the member cache as well, so it is cleared whenever either listener reloads.
        GiftGroups.clearCache();
        // The first count is the number of distinct professions, not of entries.
        VillagerFriendship.LOGGER.info(
                "Loaded villager gift pools: {} professions, {} personal, {} negative candidates",
                profs.size(),
                personal.size(),
                negative.size());
    }

    public static List<Entry> profession(ResourceLocation profession) {
        // Unknown professions yield an empty list rather than null.
        return professions.getOrDefault(profession, List.of());
    }

    public static Map<ResourceLocation, List<Entry>> professions() {
        return professions;
    }

    public static List<Entry> personal() {
        return personal;
    }

    public static List<Entry> negative() {
        return negative;
    }
}
