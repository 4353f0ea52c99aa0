/*
 * Keeps one incident memory for the whole server and ties it to server events. It empties the
 * memory when the server stops and prunes every level once a minute. It passes registration and
 * container clicks on to IncidentHooks only when a mod with id "thief" is loaded. choose lets only
 * a random share of villagers ask the memory for a rumour.
 */
package no.syrifen.villagerfriendship.incidents;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class VillageIncidents {
    /**
     * Records carry their dimension, so this single static instance serves every level; being
     * static, it would outlive a stopped server without the clear below.
     */
    public static final IncidentMemory MEMORY = new IncidentMemory();

    private VillageIncidents() {
    }

    public static void register(IEventBus bus) {
        if (ModList.get().isLoaded("thief")) IncidentHooks.register(bus);
        bus.addListener((ServerStoppedEvent event) -> MEMORY.clear());
        bus.addListener((ServerTickEvent.Post event) -> {
            // Runs once every 1200 server ticks, one minute at 20 ticks per second; each level is
            // pruned against its own game time, because incidents store that level's time.
            if (event.getServer().getTickCount() % 1200 != 0) return;
            for (ServerLevel level : event.getServer().getAllLevels()) {
                MEMORY.prune(level.dimension(), level.getGameTime());
            }
        });
    }

    /** With an 18% chance, picks a rumour this villager could tell. */
    public static Optional<IncidentMemory.Incident> choose(Villager villager) {
        // nextInt(100) yields 0 to 99 and only 0 to 17 go on, so 18 rolls in 100 reach the lookup;
        // a roll of 17 proceeds, a roll of 18 returns empty.
        if (villager.getRandom().nextInt(100) >= 18) return Optional.empty();
        return MEMORY.recent(villager.level().dimension(), villager.blockPosition(),
                villager.level().getGameTime());
    }

    /**
     * Without the "thief" mod both click hooks do nothing, so IncidentHooks is never called.
     */
    public static void beforeClick(AbstractContainerMenu menu, ServerPlayer player) {
        if (ModList.get().isLoaded("thief")) IncidentHooks.beforeClick(menu, player);
    }

    public static void afterClick(AbstractContainerMenu menu, ServerPlayer player) {
        if (ModList.get().isLoaded("thief")) IncidentHooks.afterClick(menu, player);
    }
}
