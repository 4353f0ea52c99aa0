/*
 * Links villager friendship to harm done by players and, when the "thief" mod is loaded, to that
 * mod's crimes and reputation. Damage to a villager and crimes it witnesses both go through
 * penalize. penalize takes 40 points from the relation, at most once per 10 ticks for each
 * villager and player pair. restore adds vanilla TRADING gossip for the player, capped at 4
 * reputation a day through counters stored on the PlayerRelation. Classes from the thief mod are
 * referenced only inside ThiefEvents, which runs only after ModList confirms the mod is loaded.
 */
package no.syrifen.villagerfriendship.requests;

import io.github.mortuusars.thief.neoforge.api.event.CrimeCommitedEvent;
import io.github.mortuusars.thief.world.Reputation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.data.PlayerRelation;

public final class ReputationBridge {
    public static void register(IEventBus bus) {
        bus.addListener(ReputationBridge::hurt);
        if (ModList.get().isLoaded("thief")) {
            ThiefEvents.register(bus);
        }
    }

    public static void hurt(LivingDamageEvent.Post e) {
        // Only damage that actually landed counts, and only when the responsible entity is a
        // server player.
        if (e.getNewDamage() > 0f && e.getEntity() instanceof Villager v
                && e.getSource().getEntity() instanceof ServerPlayer p) {
            penalize(p, v, 40);
        }
    }

    public static void penalize(ServerPlayer p, Villager v, int amount) {
        if (!FriendshipService.participates(v)) {
            return;
        }
        CompoundTag data = v.getPersistentData();
        String key = "sp_crime_" + p.getUUID();
        long now = p.serverLevel().getGameTime();
        // The cooldown is stored on the villager, under a key made from the player's UUID. For
        // example, a hit at tick 500 costs 40 points, hits up to tick 509 cost nothing, and a hit
        // at tick 510 costs 40 again.
        if (data.contains(key) && now - data.getLong(key) < 10) {
            return;
        }
        data.putLong(key, now);
        FriendshipService.relation(v, p).addPoints(-amount);
    }

    public static boolean tradingBlocked(ServerPlayer p, Villager v) {
        // The short circuit keeps ThiefEvents from being reached when the thief mod is absent.
        return ModList.get().isLoaded("thief") && ThiefEvents.tradingBlocked(p, v);
    }

    public static void restore(ServerPlayer p, Villager v, int amount) {
        if (!ModList.get().isLoaded("thief")) {
            return;
        }
        PlayerRelation r = FriendshipService.relation(v, p);
        // The day index is game time divided by Requests.DAY. When it changes, the daily counter
        // starts again from zero.
        long day = p.serverLevel().getGameTime() / Requests.DAY;
        if (r.lastReputationDay != day) {
            r.lastReputationDay = day;
            r.reputationToday = 0;
        }
        int remaining = 4 - r.reputationToday;
        int gain = Math.min(amount, remaining);
        if (gain <= 0) {
            return;
        }
        // A single point gained from zero is raised to two, if the daily cap allows it.
        int before = v.getGossips().getReputation(p.getUUID(), type -> type == GossipType.TRADING);
        // For example, with 3 gained today, a gain of 1 and no trading reputation yet, remaining
        // is 1. That is below 2, so nothing is added.
        if (before == 0 && gain == 1) {
            if (remaining < 2) {
                return;
            }
            gain = 2;
        }
        v.getGossips().add(p.getUUID(), GossipType.TRADING, gain);
        int after = v.getGossips().getReputation(p.getUUID(), type -> type == GossipType.TRADING);
        // The counter grows by the reputation actually gained, which can be less than gain. A drop
        // counts as zero.
        r.reputationToday += Math.max(0, after - before);
    }

    private static final class ThiefEvents {
        static boolean tradingBlocked(ServerPlayer p, Villager v) {
            return !Reputation.fromValue(v, p).canTrade();
        }

        static void register(IEventBus bus) {
            // Crimes by anyone other than a server player are ignored. Every villager among the
            // witnesses is penalized separately, each with its own cooldown.
            bus.addListener((CrimeCommitedEvent e) -> {
                if (!(e.criminal instanceof ServerPlayer p)) {
                    return;
                }
                for (var witness : e.witnesses) {
                    if (witness instanceof Villager v) {
                        penalize(p, v, 40);
                    }
                }
            });
        }
    }
}
