package no.syrifen.villagerfriendship.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.VillagerFriendship;

import org.jetbrains.annotations.Nullable;

/**
 * Server-wide registry of gift categories, loaded from JSON data files under
 * {@code data/<namespace>/villagerfriendship/gift_categories/*.json}. Pack authors can add their own
 * categories; any item not matched by a category is neutral.
 */
public final class GiftCategories extends SimpleJsonResourceReloadListener {
    /**
     * Ids come from each namespace's data folder, so mymod's
     * villagerfriendship/gift_categories/food/sweet.json loads as mymod:food/sweet.
     */
    public static final String DIRECTORY = "villagerfriendship/gift_categories";

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Each reload replaces the whole map and never mutates it, so readers on other threads see
     * either the old set or the new one, never a half-built map.
     */
    private static volatile Map<ResourceLocation, GiftCategory> categories = Map.of();

    public GiftCategories() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        // TreeMap keeps categories sorted by id. That fixes the iteration order that match
        // tie-breaks and seeded preference generation depend on.
        Map<ResourceLocation, GiftCategory> loaded = new TreeMap<>();
        // A file that fails to parse is logged and skipped rather than aborting the reload. A
        // partial result is still kept.
        entries.forEach((id, json) -> GiftCategory.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> VillagerFriendship.LOGGER.error("Invalid gift category {}: {}", id, err))
                .ifPresent(category -> loaded.put(id, category)));

        categories = Collections.unmodifiableMap(loaded);
        VillagerFriendship.LOGGER.info("Loaded {} villager gift categories", loaded.size());
    }

    /** All loaded categories (unmodifiable view). */
    public static Map<ResourceLocation, GiftCategory> all() {
        return categories;
    }

    @Nullable
    public static GiftCategory get(ResourceLocation id) {
        return categories.get(id);
    }

    /**
     * Finds the category a stack belongs to and the effective level a villager with the given
     * preferences feels about it. Returns the strongest feeling when several categories match.
     */
    public static Match match(ItemStack stack, Map<ResourceLocation, PreferenceLevel> preferences) {
        ResourceLocation bestId = null;
        PreferenceLevel best = PreferenceLevel.NEUTRAL;

        for (Map.Entry<ResourceLocation, GiftCategory> entry : categories.entrySet()) {
            if (!entry.getValue().matches(stack)) {
                continue;
            }
            PreferenceLevel level = preferences.getOrDefault(entry.getKey(), PreferenceLevel.NEUTRAL);
            // The first matching category is taken even when neutral, so the category is always
            // set on a match. After that, only a strictly stronger feeling replaces it, so ties
            // keep the lowest id.
            if (bestId == null || level.strength() > best.strength()) {
                bestId = entry.getKey();
                best = level;
            }
        }

        return new Match(bestId, best);
    }

    /**
     * @param category the matched category, or {@code null} when no category matches the stack
     * @param level    how the villager feels about the stack
     */
    public record Match(@Nullable ResourceLocation category, PreferenceLevel level) {}
}
