/*
 * Builds a villager's gift tastes from a seed and a profession, drawing all randomness from one
 * RandomSource seeded with the seed XOR SALT, so equal inputs and pools give equal results.
 * generate rolls the emerald's level first, then fills LOVED, then LIKED, then DISLIKED. A fresh
 * Run carries claimed items, chosen keys, loved families and the count of non-rare loved picks
 * across those steps, so earlier picks restrict later ones. Each pick filters a pool through
 * allowed, chooses between common and rare entries, and draws one entry by weight.
 */
package no.syrifen.villagerfriendship.data;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Deterministiske gaveønsker ut fra landsbyboerens frø og yrke.
 */
public final class PreferenceGenerator {
    /** Sjanse for at smaragd er elsket. */
    public static final double EMERALD_LOVED = 0.15;
    /** Sjanse for at smaragd er likt. */
    public static final double EMERALD_LIKED = 0.45;
    /**
     * The chance of drawing from rare entries when both common and rare ones are available.
     */
    static final double RARE_SHARE = 0.15;
    static final int PROFESSION_SLOTS = 3;
    static final int PERSONAL_SLOTS = 2;
    /**
     * The minimum number of non-rare LOVED picks (the emerald included) that pick tries to
     * guarantee.
     */
    static final int MIN_ACCESSIBLE_LOVED = 2;

    private static final long SALT = 0x5eed6f1f7a57e5L;

    private PreferenceGenerator() {
    }

    public static VillagerPreferences generate(long seed, ResourceLocation profession) {
        // A new Run per call means no state carries over between villagers.
        return new Run(RandomSource.create(seed ^ SALT), profession).generate();
    }

    /** Alle gjenstander i yrkets gavegrupper; disse blir aldri mislikt. */
    public static Set<Item> protectedItems(ResourceLocation profession) {
        // Union of the members of every group in the profession's pools; pick uses it to keep
        // these items out of negative levels.
        Set<Item> items = new HashSet<>();
        for (GiftPools.Entry entry : GiftPools.profession(profession)) {
            items.addAll(GiftGroups.members(entry.preference()));
        }
        return items;
    }

    /** 15 % LOVED, 45 % LIKED, 40 % NEUTRAL. */
    static PreferenceLevel rollEmerald(double roll) {
        // For example, roll 0.10 gives LOVED, 0.50 gives LIKED (below 0.60), and 0.75 gives
        // NEUTRAL.
        if (roll < EMERALD_LOVED) return PreferenceLevel.LOVED;
        // The roll is in [0, 1).
        return roll < EMERALD_LOVED + EMERALD_LIKED ? PreferenceLevel.LIKED : PreferenceLevel.NEUTRAL;
    }

    private static final class Run {
        final RandomSource random;
        final List<GiftPools.Entry> professionPool;
        final List<GiftPools.Entry> personalPool;
        final List<GiftPools.Entry> negativePool;
        final Set<Item> protectedItems;
        /**
         * Items already used at any level; allowed rejects any entry that shares one, so no item
         * appears under two tastes.
         */
        final Set<Item> claimed = new HashSet<>();
        final Set<String> chosenKeys = new HashSet<>();
        /**
         * Families that already have a LOVED pick, so each family has at most one loved entry.
         */
        final Set<String> lovedFamilies = new HashSet<>();
        final Map<PreferenceLevel, List<GiftPreference>> result = new EnumMap<>(PreferenceLevel.class);
        /**
         * Non-rare LOVED picks so far, used by pick to decide whether common entries must be
         * forced.
         */
        int accessibleLoved;

        Run(RandomSource random, ResourceLocation profession) {
            this.random = random;
            professionPool = usable(GiftPools.profession(profession));
            Set<String> professionKeys = new HashSet<>();
            professionPool.forEach(e -> professionKeys.add(e.preference().key()));
            // Personal entries whose key is also in the profession pool are dropped, so the two
            // pools never offer the same preference.
            personalPool = usable(GiftPools.personal()).stream()
                    .filter(e -> !professionKeys.contains(e.preference().key()))
                    .toList();
            negativePool = usable(GiftPools.negative());
            protectedItems = PreferenceGenerator.protectedItems(profession);
            for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) result.put(level, new ArrayList<>());
        }

        private static List<GiftPools.Entry> usable(List<GiftPools.Entry> entries) {
            // Entries whose group has no items are dropped, since they could never be claimed.
            return entries.stream().filter(e -> !GiftGroups.members(e.preference()).isEmpty()).toList();
        }

        VillagerPreferences generate() {
            PreferenceLevel emerald = rollEmerald(random.nextDouble());
            // LOVED is filled before LIKED and DISLIKED, so it gets first claim on items and
            // families.
            fillPositive(PreferenceLevel.LOVED, emerald == PreferenceLevel.LOVED);
            fillPositive(PreferenceLevel.LIKED, emerald == PreferenceLevel.LIKED);
            fill(PreferenceLevel.DISLIKED, negativePool, VillagerPreferences.NEGATIVE_SLOTS);
            return new VillagerPreferences(result, emerald);
        }

        private void fillPositive(PreferenceLevel level, boolean emerald) {
            int personalSlots = PERSONAL_SLOTS;
            if (emerald) {
                GiftPreference gem = GiftPreference.item(BuiltInRegistries.ITEM.getKey(Items.EMERALD));
                result.get(level).add(gem);
                chosenKeys.add(gem.key());
                claimed.add(Items.EMERALD);
                if (level == PreferenceLevel.LOVED) accessibleLoved++;
                // An emerald taste uses up one personal slot.
                personalSlots--;
            }
            int filled = fill(level, professionPool, PROFESSION_SLOTS);
            // Profession slots left unfilled spill over to the personal pool. For example, if the
            // emerald was taken and only 1 of 3 profession picks was found, 1 + 2 = 3 personal
            // picks are tried.
            fill(level, personalPool, personalSlots + (PROFESSION_SLOTS - filled));
        }

        private int fill(PreferenceLevel level, List<GiftPools.Entry> pool, int count) {
            int found = 0;
            for (int n = 0; n < count; n++) {
                GiftPools.Entry entry = pick(level, pool);
                // Stops early when no allowed entry remains, so the returned count can be lower
                // than requested.
                if (entry == null) break;
                accept(level, entry);
                found++;
            }
            return found;
        }

        private void accept(PreferenceLevel level, GiftPools.Entry entry) {
            GiftPreference preference = entry.preference();
            result.get(level).add(preference);
            chosenKeys.add(preference.key());
            claimed.addAll(GiftGroups.members(preference));
            if (level == PreferenceLevel.LOVED) {
                String family = GiftGroups.family(preference);
                if (family != null) lovedFamilies.add(family);
                if (!entry.rare()) accessibleLoved++;
            }
        }

        private GiftPools.Entry pick(PreferenceLevel level, List<GiftPools.Entry> pool) {
            boolean negative = level == PreferenceLevel.DISLIKED || level == PreferenceLevel.HATED;
            List<GiftPools.Entry> valid = new ArrayList<>();
            for (GiftPools.Entry entry : pool) if (allowed(level, entry, negative)) valid.add(entry);
            if (valid.isEmpty()) return null;

            List<GiftPools.Entry> common = valid.stream().filter(e -> !e.rare()).toList();
            List<GiftPools.Entry> rare = valid.stream().filter(GiftPools.Entry::rare).toList();
            // Counted before the current pick is added.
            int lovedLeft = VillagerPreferences.SLOTS - result.get(PreferenceLevel.LOVED).size();
            // Forces common entries when making every remaining loved slot accessible would only
            // just reach the minimum. For example, with 0 accessible picks and 2 slots left, 0 + 2
            // ≤ 2.
            boolean needAccessible = level == PreferenceLevel.LOVED
                    && accessibleLoved + lovedLeft <= MIN_ACCESSIBLE_LOVED;
            // Forced or no rare entries: use common ones, or all valid entries if there are none.
            // No common entries: use rare ones. Otherwise, rare ones are chosen with probability
            // RARE_SHARE.
            List<GiftPools.Entry> from = needAccessible || rare.isEmpty()
                    ? (common.isEmpty() ? valid : common)
                    : common.isEmpty() ? rare
                    : random.nextDouble() < RARE_SHARE ? rare : common;
            return weighted(from, level);
        }

        private boolean allowed(PreferenceLevel level, GiftPools.Entry entry, boolean negative) {
            GiftPreference preference = entry.preference();
            if (chosenKeys.contains(preference.key())) return false;
            Set<Item> members = GiftGroups.members(preference);
            // Groups containing the emerald are excluded; the emerald is added only by
            // fillPositive.
            if (members.contains(Items.EMERALD)) return false;
            for (Item item : members) {
                if (claimed.contains(item) || negative && protectedItems.contains(item)) return false;
            }
            String family = GiftGroups.family(preference);
            // The one-per-family rule applies only to LOVED.
            return level != PreferenceLevel.LOVED || family == null || !lovedFamilies.contains(family);
        }

        private GiftPools.Entry weighted(List<GiftPools.Entry> entries, PreferenceLevel level) {
            double[] weights = new double[entries.size()];
            double total = 0;
            for (int i = 0; i < entries.size(); i++) {
                GiftPools.Entry e = entries.get(i);
                // The weight is the entry's own weight times a size discount, times lovedWeight
                // for LOVED picks; negative results count as 0.
                double w = e.weight() * sizeFactor(GiftGroups.members(e.preference()).size());
                if (level == PreferenceLevel.LOVED) w *= e.lovedWeight();
                weights[i] = Math.max(0, w);
                total += weights[i];
            }
            // If every weight is zero, the draw falls back to a uniform choice.
            if (total <= 0) return entries.get(random.nextInt(entries.size()));
            // Subtracting weights until the roll drops below zero picks entry i with probability
            // weights[i] / total.
            double roll = random.nextDouble() * total;
            for (int i = 0; i < entries.size(); i++) {
                roll -= weights[i];
                if (roll < 0) return entries.get(i);
            }
            // Reached only if floating-point rounding leaves the roll at or just above zero after
            // the loop.
            return entries.get(entries.size() - 1);
        }
    }

    /** Store gavegrupper vektes ned. */
    static double sizeFactor(int members) {
        // For example, a group of 10 members gets a factor of 0.85.
        if (members <= 4) return 1;
        if (members <= 12) return 0.85;
        if (members <= 25) return 0.65;
        return 0.45;
    }
}
