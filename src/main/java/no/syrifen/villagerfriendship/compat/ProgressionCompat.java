/*
 * Reads and syncs the extra inventory of an optional mod through reflection, so this mod needs no
 * compile-time dependency on it. Each public method first checks ModList and returns a neutral
 * result when the mod is absent: an empty list, no action, or 0. Only after that check does it
 * touch the nested Inventory holder, whose static initializer looks the methods up once.
 * extraItems and sync wrap reflective failures in IllegalStateException, while hudOffset falls
 * back to 0.
 */
package no.syrifen.villagerfriendship.compat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Reflective bridge to Simple Pleasures' Extra Inventory, used only when that
 * optional mod is installed.
 */
public final class ProgressionCompat {
    /**
     * The JVM initializes this nested class on the first read of its fields, which happens only
     * after an isLoaded check, so Class.forName is never tried when the mod is absent. If a lookup
     * fails, the initializer throws and the class cannot be initialized.
     */
    private static final class Inventory {
        static final Method GET;
        static final Method SYNC;
        static final Method UNLOCKED;
        static final Method ITEM;

        static {
            try {
                Class<?> manager = Class.forName(
                        "no.syrifen.simplepleasures.inventory.ExtraInventoryManager");
                GET = manager.getMethod("get", ServerPlayer.class);
                SYNC = manager.getMethod("sync", ServerPlayer.class);
                // unlocked and getItem are looked up on the return type of get, so the inventory
                // class is reached without naming it.
                UNLOCKED = GET.getReturnType().getMethod("unlocked");
                ITEM = GET.getReturnType().getMethod("getItem", int.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Unsupported progression inventory integration", e);
            }
        }
    }

    public static List<ItemStack> extraItems(ServerPlayer player) {
        if (!ModList.get().isLoaded("simplepleasures")) {
            return List.of();
        }
        try {
            // The null receiver requires get to be a static method.
            Object inventory = Inventory.GET.invoke(null, player);
            ArrayList<ItemStack> items = new ArrayList<>();
            // The unlocked count bounds the slots read: 3 reads slots 0, 1 and 2, and 0 returns an
            // empty list. The int cast requires the method to return an int or Integer.
            int unlocked = (int) Inventory.UNLOCKED.invoke(inventory);
            for (int i = 0; i < unlocked; i++) {
                items.add((ItemStack) Inventory.ITEM.invoke(inventory, i));
            }
            return items;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read progression inventory", e);
        }
    }

    public static void sync(ServerPlayer player) {
        if (!ModList.get().isLoaded("simplepleasures")) {
            return;
        }
        try {
            Inventory.SYNC.invoke(null, player);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot sync progression inventory", e);
        }
    }

    public static int hudOffset() {
        if (!ModList.get().isLoaded("simplepleasures")) {
            return 0;
        }
        try {
            // Unlike the other methods, this is resolved on every call rather than cached.
            Object value = Class.forName("no.syrifen.simplepleasures.config.ClientConfig")
                    .getField("EFFECT_HUD_OFFSET")
                    .get(null);
            // The static field holds a config value object; its get() result is read as a Number
            // and narrowed to int.
            return ((Number) value.getClass().getMethod("get").invoke(value)).intValue();
        } catch (ReflectiveOperationException ignored) {
            return 0;
        }
    }
}
