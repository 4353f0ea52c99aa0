/*
 * Reads request records stored as CompoundTags: the item ids a request accepts, whether it is
 * valid, whether a stack satisfies it, its identity string and its display label. A request either
 * lists its ids under "Items" or has a single id under "Item".
 */
package no.syrifen.villagerfriendship.requests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class RequestItems {
    public static List<String> members(CompoundTag r) {
        ListTag list = r.getList("Items", Tag.TAG_STRING);
        // A missing or empty "Items" list falls back to a one-element list holding the "Item"
        // string.
        if (list.isEmpty()) {
            return List.of(r.getString("Item"));
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.getString(i));
        }
        return ids;
    }

    public static boolean valid(CompoundTag r) {
        // Validity requires a token, a positive count and a valid "Item" id. Every listed member
        // must be valid too, and "Item" is checked even when an "Items" list is present.
        return r.hasUUID("Token")
                && r.getInt("Count") > 0
                && RequestPools.validItem(r.getString("Item"))
                && members(r).stream().allMatch(RequestPools::validItem);
    }

    public static boolean matches(CompoundTag r, ItemStack stack) {
        // Only the stack's registry id is compared, for example "minecraft:wheat", so other data
        // on the stack plays no part.
        return !stack.isEmpty()
                && members(r).contains(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
    }

    public static String identity(CompoundTag r) {
        return r.contains("Identity") ? r.getString("Identity") : r.getString("Item");
    }

    public static Component label(CompoundTag r) {
        String key = r.getString("Label");
        // Without a label key, the label is the translated name of the item parsed from "Item".
        if (key.isEmpty()) {
            Item item = BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse(r.getString("Item")));
            return Component.translatable(item.getDescriptionId());
        }
        return Component.translatable(key);
    }

    public static String days(long ticks) {
        // Whole days, rounded down: a value of 2.5 days prints "2d", and anything under one day
        // prints "<1d".
        return ticks < Requests.DAY ? "<1d" : ticks / Requests.DAY + "d";
    }
}
