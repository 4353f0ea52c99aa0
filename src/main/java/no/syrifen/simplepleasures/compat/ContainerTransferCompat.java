package no.syrifen.simplepleasures.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import no.syrifen.simplepleasures.config.ProgressionConfig;
import no.syrifen.simplepleasures.inventory.ExtraInventory;
import no.syrifen.simplepleasures.inventory.ExtraSlot;
import no.syrifen.simplepleasures.inventory.ModAttachments;

/**
 * Moves items out of other containers into the player's extra inventory after a
 * quick-move.
 *
 * <p>Only menus whose type id is listed in the quick-move config are handled;
 * slots of the player's own inventory and extra slots are left alone.</p>
 */
public final class ContainerTransferCompat {

    private ContainerTransferCompat() {}

    /** Server-side only; inserts what fits from the clicked container slot into the extra inventory. */
    public static void afterQuickMove(AbstractContainerMenu menu, int slotId, Player player) {
        // Only the server moves items, so client and server copies cannot diverge.
        if (player.level().isClientSide) {
            return;
        }
        // The player's own inventory menu is not handled here.
        if (menu instanceof InventoryMenu || slotId < 0 || slotId >= menu.slots.size()) {
            return;
        }
        if (!isAllowed(menu)) {
            return;
        }

        Slot slot = menu.getSlot(slotId);
        // Slots already belonging to the player are skipped, so items never move from the player
        // to the player.
        if (slot.container instanceof Inventory || slot instanceof ExtraSlot) {
            return;
        }
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return;
        }

        ItemStack stack = slot.getItem();
        // Insertion works on a copy. The real stack changes only through slot.remove, by the
        // amount taken.
        ItemStack leftover = stack.copy();

        ExtraInventory inv = player.getData(ModAttachments.EXTRA_INVENTORY);
        inv.insert(leftover);

        // The amount moved is whatever insert took from the copy, e.g. 64 in the slot and 20 left
        // over moves 44.
        int moved = stack.getCount() - leftover.getCount();
        if (moved > 0) {
            slot.remove(moved);
            slot.setChanged();
        }
    }

    private static boolean isAllowed(AbstractContainerMenu menu) {
        MenuType<?> type;
        try {
            // Menus without a registered type throw here, and are treated as not allowed.
            type = menu.getType();
        } catch (UnsupportedOperationException e) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.MENU.getKey(type);
        // The config holds full id strings such as "minecraft:generic_9x3"; unregistered types
        // never match.
        return id != null && ProgressionConfig.QUICK_MOVE_MENUS.get().contains(id.toString());
    }

    /** Whether this player has any extra slots unlocked. */
    public static boolean hasExtraSlots(Player player) {
        return player.getData(ModAttachments.EXTRA_INVENTORY).unlocked() > 0;
    }
}
