/*
 * Loads named item groups from datapack JSON on each resource reload and answers lookups about
 * gift preferences against them. apply parses every file, swaps in the new immutable map and
 * empties the member cache; members then resolves a preference lazily into its concrete item set
 * and caches it until the next clear. family, icon and displayName read the same map to give a
 * group's family, a representative item stack and a translatable name, falling back to item
 * registry data for plain item preferences.
 */
package no.syrifen.villagerfriendship.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import no.syrifen.villagerfriendship.VillagerFriendship;
import no.syrifen.villagerfriendship.event.FriendshipEvents;

import org.jetbrains.annotations.Nullable;

/**
 * Named groups of items or item tags ({@code data/<namespace>/villagerfriendship/gift_groups/*.json}).
 * Invalid files are logged and skipped.
 */
public final class GiftGroups extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "villagerfriendship/gift_groups";
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Entries in items are item ids or, with a leading "#", item tag ids; unparseable or
     * unregistered entries are skipped when resolving.
     */
    public record Group(List<String> items, Optional<ResourceLocation> icon, Optional<String> family) {
        static final Codec<Group> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.STRING.listOf().fieldOf("items").forGetter(Group::items),
                ResourceLocation.CODEC.optionalFieldOf("icon").forGetter(Group::icon),
                Codec.STRING.optionalFieldOf("family").forGetter(Group::family)).apply(inst, Group::new));
    }

    /**
     * Replaced whole on each reload, never mutated, so readers see either the old or the new
     * complete map.
     */
    private static volatile Map<ResourceLocation, Group> groups = Map.of();
    /**
     * Keyed by the preference record, so an equal group flag and id share one cached set; cleared
     * by both this listener and GiftPools.
     */
    private static final Map<GiftPreference, Set<Item>> MEMBERS = new ConcurrentHashMap<>();

    public GiftGroups() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Group> loaded = new TreeMap<>();
        // Errors are logged per file; when the codec still yields a partial result that result is
        // kept, otherwise the file is skipped.
        entries.forEach((id, json) -> Group.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(err -> VillagerFriendship.LOGGER.error("Invalid gift group {}: {}", id, err))
                .ifPresent(def -> loaded.put(id, def)));
        groups = Collections.unmodifiableMap(loaded);
        // Cleared after the swap: clearing first would let a concurrent members call re-cache sets
        // resolved from the old groups.
        clearCache();
        VillagerFriendship.LOGGER.info("Loaded {} villager gift groups", loaded.size());
    }

    public static void clearCache() {
        MEMBERS.clear();
    }

    public static Map<ResourceLocation, Group> all() {
        return groups;
    }

    @Nullable
    public static Group get(ResourceLocation id) {
        return groups.get(id);
    }

    /** Actual items of a preference: an item is itself, a group its resolved member list (cached until reload). */
    public static Set<Item> members(GiftPreference preference) {
        // Unknown ids yield an empty set, and that empty set is cached too.
        return MEMBERS.computeIfAbsent(preference, GiftGroups::resolve);
    }

    private static Set<Item> resolve(GiftPreference preference) {
        Set<Item> items = new LinkedHashSet<>();
        // A plain item resolves to itself if registered; an unregistered id gives an empty set.
        if (!preference.group()) {
            BuiltInRegistries.ITEM.getOptional(preference.id()).ifPresent(items::add);
        } else {
            Group definition = groups.get(preference.id());
            if (definition != null) {
                for (String entry : definition.items()) {
                    // Tag entries add every item in the tag if the tag exists; the LinkedHashSet
                    // drops duplicates and keeps first-seen order, so ["minecraft:cake",
                    // "#some:tag"] lists cake first even if the tag also holds it.
                    if (entry.startsWith("#")) {
                        ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                        if (tagId != null) {
                            BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, tagId))
                                    .ifPresent(tag -> tag.forEach(holder -> items.add(holder.value())));
                        }
                    } else {
                        ResourceLocation id = ResourceLocation.tryParse(entry);
                        if (id != null) BuiltInRegistries.ITEM.getOptional(id).ifPresent(items::add);
                    }
                }
            }
            // Emerald is stripped only from group results; a plain emerald item preference keeps
            // it unless the filters below remove it.
            items.remove(Items.EMERALD);
        }
        items.remove(Items.AIR);
        // Items in the NOT_GIFTABLE tag are dropped from both plain and group results, so a tagged
        // plain item resolves to an empty set.
        items.removeIf(item -> BuiltInRegistries.ITEM.wrapAsHolder(item).is(FriendshipEvents.NOT_GIFTABLE));
        return Collections.unmodifiableSet(items);
    }

    /** A group's family, or null for plain items and groups without one. */
    @Nullable
    public static String family(GiftPreference preference) {
        Group group = preference.group() ? groups.get(preference.id()) : null;
        return group == null ? null : group.family().orElse(null);
    }

    /** Group icon defined in the group JSON; otherwise the first member. */
    public static ItemStack icon(GiftPreference preference) {
        if (preference.group()) {
            Group definition = groups.get(preference.id());
            var iconItem = definition == null ? Optional.<Item>empty()
                    : definition.icon().flatMap(BuiltInRegistries.ITEM::getOptional);
            // Falls back to the first resolved member when the group has no icon, its icon id is
            // not registered, or the group is unknown; an empty member set gives an air stack.
            Item item = iconItem.orElseGet(() -> members(preference).stream().findFirst().orElse(Items.AIR));
            return new ItemStack(item);
        }
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(preference.id()).orElse(Items.AIR));
    }

    /** {@code gift_group.<namespace>.<path, slashes as dots>}, with a readable fallback. */
    public static Component displayName(GiftPreference preference) {
        if (!preference.group()) {
            return BuiltInRegistries.ITEM.getHolder(preference.id())
                    .map(item -> item.value().getDescription())
                    .orElse(Component.literal(preference.id().toString()));
        }
        String path = preference.id().getPath();
        // Example: path blue_flowers gives key gift_group.<namespace>.blue_flowers and fallback
        // "Blue flowers"; only the first character is capitalized, and slashes stay in the
        // fallback.
        String fallback = Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
        return Component.translatableWithFallback(
                "gift_group." + preference.id().getNamespace() + "." + path.replace('/', '.'), fallback);
    }
}
