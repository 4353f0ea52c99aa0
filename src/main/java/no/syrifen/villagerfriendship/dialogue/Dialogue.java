/*
 * Produces friendship-aware villager speech for each player. The entry points `greet`,
 * `witnessedCrime`, `afterTrade` and `say` check config and cooldowns, then call `queue`, which
 * keeps at most one line per player-villager pair, preferring higher priority. `flush` runs after
 * every server tick: it drains the queue and resolves each category into a translation key from
 * personality, heart tier, incidents and profession. It then sends a chat line and, to capable
 * clients, a payload, and stamps the cooldowns that the entry points read. The static maps are
 * shared state, emptied on server stop, cleared per player on logout, capped at 8192 entries and
 * pruned once a minute.
 */
package no.syrifen.villagerfriendship.dialogue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.incidents.IncidentMemory;
import no.syrifen.villagerfriendship.incidents.VillageIncidents;
import no.syrifen.villagerfriendship.living.PreferenceHints;
import no.syrifen.villagerfriendship.network.DialoguePayload;
import no.syrifen.villagerfriendship.requests.ProfessionColors;
import no.syrifen.villagerfriendship.requests.Requests;

/**
 * Friendship-aware ambient speech. Lines are queued per player and villager, keeping only the highest
 * priority one, and sent on the next server tick.
 */
public final class Dialogue {
    private Dialogue() {}
    private record Pair(UUID player, UUID villager) {}
    private record Pending(ServerPlayer player, Villager villager, String category, int priority) {}
    /**
     * Access-ordered, so the first key in iteration is the least recently used pair and is the one
     * evicted when the cap is exceeded.
     */
    private static final Map<Pair, ConversationMemory> MEMORY = new LinkedHashMap<>(128, .75f, true);
    /**
     * Insertion-ordered, so overflow drops the earliest queued pair.
     */
    private static final Map<Pair, Pending> PENDING = new LinkedHashMap<>();
    /**
     * Last crime-line time per player, shared across all villagers.
     */
    private static final Map<UUID, Long> CRIME_COOLDOWN = new LinkedHashMap<>();
    private static long lastPrune;

    public static void register(IEventBus bus) {
        // Lines queued during a tick are sent once that tick has finished.
        bus.addListener((ServerTickEvent.Post e) -> flush());
        bus.addListener((ServerStoppedEvent e) -> { MEMORY.clear(); PENDING.clear(); CRIME_COOLDOWN.clear(); });
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            UUID id = e.getEntity().getUUID();
            CRIME_COOLDOWN.remove(id);
            MEMORY.keySet().removeIf(k -> k.player.equals(id));
            PENDING.keySet().removeIf(k -> k.player.equals(id));
        });
    }

    /**
     * Monotonic milliseconds with an arbitrary origin; only differences are meaningful, which is
     * why the cooldown sentinels are large negative values.
     */
    private static long now() { return System.nanoTime() / 1_000_000L; }
    private static ConversationMemory memory(ServerPlayer player, Villager villager) {
        Pair key = new Pair(player.getUUID(), villager.getUUID());
        ConversationMemory value = MEMORY.computeIfAbsent(key, k -> new ConversationMemory());
        // Read by the once-a-minute prune in `flush` to drop memories idle for ten minutes.
        value.touched = now();
        if (MEMORY.size() > 8192) MEMORY.remove(MEMORY.keySet().iterator().next());
        return value;
    }
    private static boolean enabled(ServerPlayer player) {
        // Dialogue can be turned off by config, and it is never produced for fake players or
        // spectators.
        return FriendshipConfig.DIALOGUE.get() && !(player instanceof FakePlayer) && !player.isSpectator();
    }

    public static void greet(ServerPlayer player, Villager villager) {
        if (!enabled(player)) return;
        ConversationMemory memory = memory(player, villager);
        long now = now();
        int frequent = memory.interact(now);
        // Zero means the click fell within the 1.5 second debounce of the previous one.
        if (frequent == 0) return;
        // Three or four recent clicks queue "mild" and five or more queue "annoyed", at most once
        // per six seconds and not within two seconds of any line; a normal greeting is suppressed
        // either way.
        if (frequent >= 3) {
            if (now - memory.lastAnnoyance >= 6_000L && now - memory.lastSpoken >= 2_000L) {
                queue(player, villager, frequent >= 5 ? "annoyed" : "mild", 2);
            }
            return;
        }
        // The config cooldown is in seconds; a value of 20 requires 20 000 ms since the last
        // priority-one line.
        if (now - memory.lastOrdinary < FriendshipConfig.DIALOGUE_COOLDOWN.get() * 1_000L
            || now - memory.lastSpoken < 2_000L) return;
        queue(player, villager, "ordinary", 1);
    }

    public static void witnessedCrime(ServerPlayer player, Villager villager) {
        if (!enabled(player)) return;
        long now = now();
        // The six-second throttle is per player, so one crime seen by several villagers yields one
        // line.
        if (now - CRIME_COOLDOWN.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2) < 6_000L) return;
        CRIME_COOLDOWN.put(player.getUUID(), now);
        if (CRIME_COOLDOWN.size() > 8192) CRIME_COOLDOWN.remove(CRIME_COOLDOWN.keySet().iterator().next());
        queue(player, villager, "crime_witnessed", 6);
    }

    public static void afterTrade(ServerPlayer player, Villager villager) {
        if (!enabled(player)) return;
        ConversationMemory memory = memory(player, villager);
        // The open container menu identifies the trading screen, so several exchanges in one
        // screen give one line.
        if (!memory.newTradeSession(player.containerMenu)) return; // once per villager interface, not per exchange
        // The config value is raised to at least ten seconds; a setting of 5 still requires 10 000
        // ms since the last trade line.
        if (now() - memory.lastTrade >= Math.max(10, FriendshipConfig.DIALOGUE_COOLDOWN.get()) * 1_000L)
            queue(player, villager, "trade", 3);
    }

    public static void say(ServerPlayer player, Villager villager, String situation) {
        if (!enabled(player)) return;
        if (situation.equals("greeting")) { greet(player, villager); return; }
        if (situation.equals("trade")) { afterTrade(player, villager); return; }
        // Skip the repeat-gift line when the villager has just spoken.
        if (situation.equals("gift_already") && now() - memory(player, villager).lastSpoken < 6_000L) return;
        // Gifts and requests count toward the click tally that makes `greet` switch to annoyed
        // lines.
        if (situation.equals("request") || (situation.startsWith("gift_") && !situation.equals("gift_already")))
            memory(player, villager).interact(now());
        // Priorities are: gifts 5, requests 4, and any other situation 1, which also stamps the
        // ordinary cooldown when sent. Crime uses 6, so it outranks everything.
        queue(player, villager, situation, situation.startsWith("gift_") ? 5 : situation.equals("request") ? 4 : 1);
    }

    private static void queue(ServerPlayer player, Villager villager, String category, int priority) {
        Pair key = new Pair(player.getUUID(), villager.getUUID());
        Pending current = PENDING.get(key);
        // Only a strictly higher priority replaces a queued line, so at equal priority the first
        // one queued stays.
        if (current == null || priority > current.priority) PENDING.put(key, new Pending(player, villager, category, priority));
        if (PENDING.size() > 8192) PENDING.remove(PENDING.keySet().iterator().next());
    }

    public static void flush() {
        // Snapshots and clears the queue so each pair is spoken for at most once per flush.
        ArrayList<Pending> due = new ArrayList<>(PENDING.values()); PENDING.clear();
        for (Pending p : due) {
            ServerPlayer player = p.player;
            Villager villager = p.villager;
            // Drops a line if dialogue was disabled since queuing, either side has died, or they
            // are no longer in the same level.
            if (!enabled(player) || !player.isAlive() || !villager.isAlive() || player.level() != villager.level()) continue;
            ConversationMemory memory = memory(player, villager);
            long time = now();
            String style = FriendshipService.data(villager).personality(villager).id();
            String tier = tierOf(FriendshipService.relation(villager, player));
            String category = p.category;
            IncidentMemory.Incident incident = null;
            if (category.equals("ordinary")) {
                // An ordinary slot is first offered to a village incident; if there is none, a
                // category is rolled.
                incident = VillageIncidents.choose(villager).orElse(null);
                category = incident == null ? ordinaryCategory(style, FriendshipService.relation(villager, player), villager) : incident.kind.category();
            }
            boolean workTalk = category.equals("profession");
            List<String> pool;
            if (workTalk) {
                // Grumpy villagers lean negative about their work, cheerful ones positive.
                String base = villager.getRandom().nextInt(100) < (style.equals("grumpy") ? 75 : style.equals("cheerful") ? 25 : 50) ? "negative" : "positive";
                pool = DialogueLibrary.pool("profession", Requests.profession(villager), base);
            } else pool = DialogueLibrary.pool(style, category, tier);
            // Chooses from the pool, avoiding the last five keys used with this villager.
            String key = DialogueLibrary.choose(pool, memory.recent, villager.getRandom());
            memory.remember(key);
            Component line = Component.translatable(key);
            // Preference hints only replace plain ordinary chatter, never incident lines or other
            // categories.
            Component preferenceHint = p.category.equals("ordinary") && incident == null ? PreferenceHints.choose(player, villager) : null;
            // Wrap profession lines in the personality's work framing for the current tier.
            if (workTalk && key.contains(".profession.")) line = Component.translatable("villagerfriendship.dialogue.v2." + style + ".work." + tier, line);
            if (preferenceHint != null) line = preferenceHint;
            player.sendSystemMessage(Component.translatable("villagerfriendship.dialogue.format",
                ProfessionColors.name(FriendshipService.name(villager), Requests.profession(villager)), line));
            // Only send the payload to clients that registered the dialogue channel.
            if (player.connection != null && player.connection.hasChannel(DialoguePayload.TYPE))
                PacketDistributor.sendToPlayer(player, new DialoguePayload(villager.getUUID(), line));
            // The incident is marked as spoken at the level's game time, not the millisecond
            // clock.
            if (incident != null) VillageIncidents.MEMORY.spoken(incident, villager.level().getGameTime());
            memory.lastSpoken = time;
            // Cooldowns are stamped by the queued priority, so only the kind of line actually
            // delivered starts its own cooldown.
            if (p.priority == 1) memory.lastOrdinary = time;
            if (p.priority == 2) memory.lastAnnoyance = time;
            if (p.priority == 3) memory.lastTrade = time;
        }
        long time = now();
        // Once a minute, memories idle for ten minutes and crime stamps older than a minute are
        // discarded.
        if (time - lastPrune >= 60_000L) {
            MEMORY.values().removeIf(m -> m.touched < time - 600_000L);
            CRIME_COOLDOWN.values().removeIf(t -> time - t > 60_000L);
            lastPrune = time;
        }
    }

    public static String ordinaryCategory(String style, PlayerRelation relation, Villager villager) {
        RandomSource random = villager.getRandom();
        // At five or more hearts there is a 1 in 10 chance of a memory line, chosen among the
        // milestones reached; if none is reached, the weighted roll below runs.
        if (relation.wholeHearts() >= 5 && random.nextInt(10) == 0) {
            List<String> memories = new ArrayList<>();
            if (relation.totalRequests() >= 3) memories.add("memory_requests");
            if (relation.totalGifts() >= 5) memories.add("memory_gifts");
            if (relation.totalTrades() >= 15) memories.add("memory_trades");
            if (!memories.isEmpty()) return memories.get(random.nextInt(memories.size()));
        }
        // Each row sums to 100, in the order greeting, work, gossip, joke.
        int[] weights = switch (style) {
            case "shy"       -> new int[]{55, 20, 10, 15}; // greeting, work, gossip, joke
            case "gossipy"   -> new int[]{30, 15, 40, 15};
            case "grumpy"    -> new int[]{30, 35, 15, 20};
            case "playful", "thoughtful" -> new int[]{30, 20, 15, 35};
            case "cheerful"  -> new int[]{45, 20, 15, 20};
            default          -> new int[]{40, 20, 20, 20};
        };
        int roll = random.nextInt(100), index = 0;
        // Subtracts weights until the roll goes negative; a gossipy roll of 50 gives 20, then 5,
        // then -35, stopping at index 2 for gossip. The bound caps the index at 3.
        for (; index < weights.length - 1 && (roll -= weights[index]) >= 0; index++) {}
        return switch (index) {
            case 0 -> "greeting";
            // Professions without a positive work pool talk about observations instead.
            case 1 -> DialogueLibrary.pools().containsKey("profession/" + Requests.profession(villager) + "/positive") ? "profession" : "observation";
            case 2 -> "gossip";
            // In the joke slot, thoughtful and shy speakers make an observation, and cheerful ones
            // do so half the time.
            default -> style.equals("thoughtful") || style.equals("shy") || (style.equals("cheerful") && random.nextBoolean()) ? "observation" : "joke";
        };
    }

    public static String tierOf(PlayerRelation relation) {
        int hearts = relation.wholeHearts();
        // Ten or more whole hearts is high, five to nine is mid, and below five is low.
        return hearts >= 10 ? "high" : hearts >= 5 ? "mid" : "low";
    }
}
