package no.syrifen.villagerfriendship.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A data-driven group of items a villager can have feelings about. Items are listed as item ids
 * ("minecraft:diamond") or item tags ("#c:tools").
 *
 * @param items          item ids and {@code #tag} references belonging to this category
 * @param name           optional display name (a translation key is preferred; this is a fallback)
 * @param positiveWeight chance weight when this category is picked to be liked/loved
 * @param negativeWeight chance weight when this category is picked to be disliked/hated
 * @param professions    per-profession multiplier biasing the pick weights
 * @param fixed          when present the category is never randomised and always has this fixed level
 */
public record GiftCategory(
        List<String> items,
        Optional<String> name,
        double positiveWeight,
        double negativeWeight,
        Map<ResourceLocation, Double> professions,
        Optional<PreferenceLevel> fixed
) {
    /**
     * Only "items" is required. Both weights default to 1.0, professions defaults to empty, and
     * name and fixed stay empty when absent.
     */
    public static final Codec<GiftCategory> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("items").forGetter(GiftCategory::items),
            Codec.STRING.optionalFieldOf("name").forGetter(GiftCategory::name),
            Codec.DOUBLE.optionalFieldOf("positive_weight", 1.0D).forGetter(GiftCategory::positiveWeight),
            Codec.DOUBLE.optionalFieldOf("negative_weight", 1.0D).forGetter(GiftCategory::negativeWeight),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.DOUBLE)
                    .optionalFieldOf("professions", Map.of()).forGetter(GiftCategory::professions),
            PreferenceLevel.CODEC.optionalFieldOf("fixed").forGetter(GiftCategory::fixed)
    ).apply(i, GiftCategory::new));

    /** True when the stack belongs to this category. */
    public boolean matches(ItemStack stack) {
        for (String entry : items) {
            // A leading "#" marks a tag reference. Entries that fail to parse are skipped instead
            // of failing the whole match.
            if (entry.startsWith("#")) {
                ResourceLocation tag = ResourceLocation.tryParse(entry.substring(1));
                if (tag != null && stack.is(TagKey.create(Registries.ITEM, tag))) {
                    return true;
                }
            } else {
                ResourceLocation id = ResourceLocation.tryParse(entry);
                if (id != null) {
                    // Ids not present in the item registry match nothing.
                    Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
                    if (item.isPresent() && stack.is(item.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Profession multiplier for the given profession id, defaulting to 1.0. Never negative. */
    public double professionMultiplier(ResourceLocation profession) {
        // A negative multiplier from data clamps to 0. That removes the category from positive
        // picks and gives it the 4x bias in negative picks.
        return Math.max(0.0D, professions.getOrDefault(profession, 1.0D));
    }

    /** Display name resolution: translation key, then {@link #name}, then a prettified path. */
    public static Component displayName(ResourceLocation id) {
        GiftCategory category = GiftCategories.get(id);
        String fallback = category != null && category.name().isPresent()
                ? category.name().get()
                : prettify(id.getPath());
        // Path slashes become dots: mymod:food/sweet_treats gives the key
        // gift_category.mymod.food.sweet_treats.
        return Component.translatableWithFallback(
                "gift_category." + id.getNamespace() + "." + id.getPath().replace('/', '.'),
                fallback
        );
    }

    private static String prettify(String path) {
        // Takes the last path segment with underscores as spaces, so "food/sweet_treats" becomes
        // "Sweet treats". A path ending in '/' leaves nothing, so the raw path is used.
        String last = path.substring(path.lastIndexOf('/') + 1).replace('_', ' ');
        return last.isEmpty() ? path : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }
}
