package no.syrifen.villagerfriendship.compat;

import com.serilum.villagernames_common_neoforge.events.VillagerEvent;

import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps Villager Names' "named" tag from permanently blocking a villager's
 * name: a villager tagged as named but without a custom name is untagged and
 * handed back to that mod's spawn naming.
 */
public final class VillagerNamesCompat {
    private static final String NAMED = "villagernames.named";

    private VillagerNamesCompat() {
    }

    /**
     * Listens only when villagernames is loaded, so VillagerEvent is only reached when that mod is
     * present. HIGHEST priority puts the repair ahead of lower-priority listeners for the join
     * event.
     */
    public static void register(IEventBus bus) {
        if (!ModList.get().isLoaded("villagernames")) {
            return;
        }
        bus.addListener(EventPriority.HIGHEST, false, EntityJoinLevelEvent.class, event -> {
            if (!event.getLevel().isClientSide() && event.getEntity() instanceof Villager villager) {
                repair(villager);
            }
        });
    }

    /**
     * Acts only server-side and only on villagers that carry the tag but have no custom name.
     * Named or untagged villagers are left alone.
     */
    public static void repair(Villager villager) {
        if (!villager.level().isClientSide() && ModList.get().isLoaded("villagernames")
                && !villager.hasCustomName() && villager.getTags().contains(NAMED)) {
            Names.repair(villager);
        }
    }

    /**
     * Nested class keeps the VillagerEvent call out of the outer class's own methods, so it is
     * only reached through repair.
     */
    private static final class Names {
        static void repair(Villager villager) {
            // The tag is removed before onSpawn because, while present, it blocks that mod's
            // naming.
            villager.removeTag(NAMED);
            VillagerEvent.onSpawn(villager.level(), villager);
        }
    }
}
