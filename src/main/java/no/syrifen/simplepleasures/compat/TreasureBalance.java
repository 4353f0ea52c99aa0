package no.syrifen.simplepleasures.compat;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Downgrades high-value treasure loot while the treasure level is below 15.
 *
 * <p>Below level 10, netherite items, ancient debris and enchanted golden apples
 * become gold ingots; below level 5, diamonds, diamond items and enchanted books
 * become iron ingots; below level 10, stacks of diamonds, emeralds and gold
 * ingots are cut to three quarters.</p>
 */
public final class TreasureBalance {

    public static void apply(List<ItemStack> loot, long level) {
        // A negative level or any level of 15 and above leaves the loot untouched.
        if (level < 0L || level >= 15L) {
            return;
        }

        for (int i = 0; i < loot.size(); i++) {
            ItemStack s = loot.get(i);
            // Only the path is checked, so any namespace's item with "netherite" in its path or a
            // "diamond_" prefix matches.
            String id = BuiltInRegistries.ITEM.getKey(s.getItem()).getPath();
            if (level < 10
                    && (id.contains("netherite")
                    || s.is(Items.ANCIENT_DEBRIS)
                    || s.is(Items.ENCHANTED_GOLDEN_APPLE))) {
                // Replaced by 1 to 4 gold, e.g. 10 ancient debris becomes 4 ingots.
                loot.set(i, new ItemStack(Items.GOLD_INGOT, Math.min(4, Math.max(1, s.getCount()))));
            } else if (level < 5 && (s.is(Items.DIAMOND) || s.is(Items.ENCHANTED_BOOK) || id.startsWith("diamond_"))) {
                // Replaced by 2 to 4 iron, so even a single diamond sword yields 2 ingots.
                loot.set(i, new ItemStack(Items.IRON_INGOT, Math.min(4, Math.max(2, s.getCount()))));
            } else if (level < 10 && (s.is(Items.DIAMOND) || s.is(Items.EMERALD) || s.is(Items.GOLD_INGOT))) {
                if (s.getCount() > 1) {
                    // Trims in place, rounding up: 8 becomes 6 and 4 becomes 3, while 2 and 3 stay
                    // unchanged.
                    s.setCount(Math.max(1, (int) Math.ceil(s.getCount() * 0.75)));
                }
            }
        }
    }
}
