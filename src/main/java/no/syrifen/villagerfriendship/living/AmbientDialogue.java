/*
 * Every 20 server ticks, picks a random nearby villager for each player and sends one translated
 * line, as an AmbientPayload, to the players who can see it. Event listeners feed this: block
 * breaks and monster kills mark what a player is doing, and a cured zombie villager leaves a
 * "cured" memory. Static maps shared across calls hold cooldowns per player and per villager, each
 * villager's recent line ids, and pending two-villager exchanges. In each pass the choice falls
 * through situational context, then a shared memory, then a social chat, then a general topic.
 */
package no.syrifen.villagerfriendship.living;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.dialogue.Dialogue;
import no.syrifen.villagerfriendship.dialogue.DialogueLibrary;
import no.syrifen.villagerfriendship.requests.Requests;

/**
 * Speaks unprompted lines for villagers near players — short, context-aware,
 * low frequency.
 */
public final class AmbientDialogue {
    private AmbientDialogue() {}

    /**
     * Player UUID to the game tick before which that player gets no new unprompted line; emit sets
     * it for every viewer in sight.
     */
    private static final Map<UUID, Long> OBSERVERS = new HashMap<>();
    /**
     * Villager UUID to the tick before which that villager may not start a line; entries that have
     * run out are dropped every 1200 ticks, together with the villager's RECENT history.
     */
    private static final Map<UUID, Long> SPEAKERS = new HashMap<>();

    /**
     * Per-player state: the last activity category, the tick it stops counting, and, per category,
     * the tick a villager last reacted to it.
     */
    private static final class Observation {
        String activity = "";
        long until;
        final Map<String, Long> reacted = new HashMap<>();
    }

    private static final Map<UUID, Observation> OBSERVATIONS = new HashMap<>();
    /**
     * The last five line ids each villager spoke, handed to DialogueLibrary.choose as its recent
     * list.
     */
    private static final Map<UUID, Deque<String>> RECENT = new HashMap<>();
    /**
     * Social openings waiting for their reply; they hold live entity references, so each pass
     * checks that both villagers still exist.
     */
    private static final List<Exchange> EXCHANGES = new ArrayList<>();

    private record Exchange(Villager first, Villager second, long due, String category) {}

    public static void register(IEventBus bus) {
        bus.addListener(AmbientDialogue::tick);
        // Track what the player is doing so villagers can remark on it.
        bus.addListener(BlockEvent.BreakEvent.class, event -> {
            if (!(event.getPlayer() instanceof ServerPlayer player)) return;
            // Crops are tested first, so a block that is both a crop and pickaxe-mineable counts
            // as farming.
            if (event.getState().getBlock() instanceof CropBlock) {
                activity(player, "farming");
            } else if (event.getState().is(BlockTags.MINEABLE_WITH_PICKAXE)) {
                activity(player, "mining");
            }
        });
        bus.addListener(LivingDeathEvent.class, event -> {
            if (!(event.getEntity() instanceof Monster)) return;
            if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
            activity(player, "combat");
        });
        // The zombie's saved data still names the player who cured it.
        bus.addListener(EventPriority.LOWEST, false,
                LivingConversionEvent.Post.class, event -> {
                    // Registered at LOWEST priority, so it runs after other listeners have handled
                    // the conversion.
                    if (!FriendshipConfig.MEMORIES.get()) return;
                    if (!(event.getEntity() instanceof ZombieVillager zombie)) return;
                    if (!(event.getOutcome() instanceof Villager villager) || villager.level().isClientSide) return;
                    CompoundTag tag = zombie.saveWithoutId(new CompoundTag());
                    // A zombie whose saved data has no ConversionPlayer leaves no memory.
                    if (tag.hasUUID("ConversionPlayer")) {
                        FriendshipService.data(villager).relation(tag.getUUID("ConversionPlayer")).memories
                                .remember("cured");
                    }
                });
        // Only per-player state is dropped here; SPEAKERS and RECENT are keyed by villager and
        // stay until their own cleanup.
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            UUID id = event.getEntity().getUUID();
            OBSERVERS.remove(id);
            OBSERVATIONS.remove(id);
        });
        // These maps are static and would otherwise carry over into the next server started in the
        // same process.
        bus.addListener(ServerStoppedEvent.class, event -> {
            OBSERVERS.clear();
            SPEAKERS.clear();
            OBSERVATIONS.clear();
            RECENT.clear();
            EXCHANGES.clear();
        });
    }

    private static void activity(ServerPlayer player, String category) {
        Observation state = OBSERVATIONS.computeIfAbsent(player.getUUID(), ignored -> new Observation());
        state.activity = category;
        // An activity counts for 400 ticks (20 seconds) from the latest event; a newer activity
        // replaces the older one.
        state.until = player.serverLevel().getGameTime() + 400L;
    }

    /** Alive, awake, adult, not trading, not hurt and not in panic or a raid. */
    public static boolean safe(Villager villager) {
        // Casts the level to ServerLevel, so it must only be called on the server side.
        return villager.isAlive()
                && !villager.isSleeping()
                && !villager.isBaby()
                && FriendshipService.participates(villager)
                && villager.getTradingPlayer() == null
                && villager.hurtTime == 0
                && villager.getLastHurtByMob() == null
                && !villager.getBrain().isActive(Activity.PANIC)
                && !villager.getBrain().isActive(Activity.RAID)
                && !villager.getBrain().isActive(Activity.PRE_RAID)
                && !villager.getBrain().hasMemoryValue(MemoryModuleType.HURT_BY)
                && !((ServerLevel) villager.level()).isRaided(villager.blockPosition());
    }

    private static boolean observer(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator() && !(player instanceof FakePlayer);
    }

    /**
     * Returns a value from base to twice base; with AMBIENT_SECONDS at 30, base is 600 ticks and
     * the result lies between 600 and 1200.
     */
    private static long interval(Villager villager) {
        int base = FriendshipConfig.AMBIENT_SECONDS.get() * 20;
        return base + villager.getRandom().nextInt(base + 1);
    }

    /**
     * Resolve with fallback: personality at this tier → personality "all" →
     * any personality at this tier → any personality "all" → generic pool.
     */
    public static List<String> pool(String personality, String category, String tier) {
        Map<String, List<String>> pools = DialogueLibrary.pools();
        for (String candidate : List.of(
                "ambient/" + personality + "/" + category + "/" + tier,
                "ambient/" + personality + "/" + category + "/all",
                "ambient/all/" + category + "/" + tier,
                "ambient/all/" + category + "/all")) {
            List<String> found = pools.get(candidate);
            // Empty lists are skipped like missing keys, so the search goes on to the next,
            // broader path.
            if (found != null && !found.isEmpty()) return found;
        }
        return pools.get("ambient/all/generic/all");
    }

    private static Component line(Villager villager, String category, String tier) {
        Deque<String> recent = RECENT.computeIfAbsent(villager.getUUID(), ignored -> new ArrayDeque<>());
        String id = DialogueLibrary.choose(
                pool(FriendshipService.data(villager).personality(villager).id(), category, tier),
                recent,
                villager.getRandom());
        // Keeps only the last five ids, so the window passed to choose covers the villager's five
        // newest lines.
        recent.addLast(id);
        while (recent.size() > 5) recent.removeFirst();
        return Component.translatable(id);
    }

    /** Sends a line to viewers in sight; returns whether any client received it. */
    private static boolean emit(Villager villager, ServerPlayer addressed, String category,
                                String tier, boolean overhear, boolean reply) {
        if (!FriendshipConfig.AMBIENT.get() || !safe(villager)) return false;
        long now = villager.level().getGameTime();
        List<ServerPlayer> viewers = ((ServerLevel) villager.level()).players().stream()
                .filter(AmbientDialogue::observer)
                .filter(player -> player.distanceToSqr(villager) <= 16.0D * 16.0D
                        && villager.hasLineOfSight(player))
                .toList();
        // While any viewer is still on cooldown the line is dropped for everyone; replies skip
        // this test so a started exchange can finish.
        if (viewers.isEmpty() || (!reply && viewers.stream()
                .anyMatch(viewer -> OBSERVERS.getOrDefault(viewer.getUUID(), 0L) > now))) return false;
        // Replies also skip the villager's own cooldown, which the opening set to 2400 ticks for
        // the answerer.
        if (!reply && SPEAKERS.getOrDefault(villager.getUUID(), 0L) > now) return false;
        Component text = line(villager, category, tier);
        boolean sent = false;
        for (ServerPlayer viewer : viewers) {
            // Every viewer in sight gets a cooldown, including those skipped below, so bystanders
            // also wait before hearing another line.
            OBSERVERS.put(viewer.getUUID(), now + interval(villager));
            // Lines that may not be overheard go only to the addressed player; clients without the
            // registered channel are skipped.
            if ((!overhear && viewer != addressed)
                    || viewer.connection == null
                    || !viewer.connection.hasChannel(AmbientPayload.TYPE)) continue;
            PacketDistributor.sendToPlayer(viewer, new AmbientPayload(villager.getId(), villager.getUUID(), text));
            sent = true;
        }
        // Normal lines put the villager on 400 ticks, replies on 2400; merging with max keeps a
        // later deadline already in place.
        SPEAKERS.merge(villager.getUUID(), now + (reply ? 2400 : 400), Math::max);
        // Callers use this result to mark a reaction or a memory only when the line actually
        // reached a client.
        return sent;
    }

    /** Speaks a high-tier line reacting to a trusted action, to that player only. */
    public static void trusted(ServerPlayer player, Villager villager, String action) {
        // Uses the same cooldowns as other lines, so the reaction is dropped if the player or
        // villager is still on cooldown.
        emit(villager, player, "trusted_" + action, "high", false, false);
    }

    /**
     * First situational category that applies to the player right now and was
     * not reacted to in the last 12000 ticks, or null.
     */
    private static String context(ServerPlayer player, Villager villager, Observation state, long now) {
        // The order of checks sets the priority: low health wins over thunder, thunder over the
        // current activity, and so on.
        ArrayList<String> candidates = new ArrayList<>();
        // Below 30% of max health, e.g. under 6 of 20.
        if (player.getHealth() < player.getMaxHealth() * 0.3F) candidates.add("health");
        if (player.serverLevel().isThundering()) candidates.add("thunder");
        // A fresh Observation has until 0, so its empty activity is never added.
        if (state.until > now) candidates.add(state.activity);
        if (player.fishing != null) candidates.add("fishing");
        if (player.getVehicle() instanceof AbstractHorse) candidates.add("horse");
        if (player.getMainHandItem().is(ItemTags.FISHES)) candidates.add("fish");
        if (player.getMainHandItem().isEnchanted()) candidates.add("enchanted");
        if (player.getMainHandItem().is(Items.ENDER_EYE)
                || player.getMainHandItem().is(Items.AMETHYST_SHARD)) candidates.add("unusual");
        for (ItemStack stack : player.getArmorSlots()) {
            if (stack.is(Items.DIAMOND_CHESTPLATE) || stack.is(Items.NETHERITE_CHESTPLATE)) {
                candidates.add("armor");
                break;
            }
        }
        if (player.serverLevel().isNight() && player.isSprinting()) candidates.add("night_running");
        for (String category : candidates) {
            // The default of -24000 lets a category never reacted to pass at once; at now 100 the
            // gap is 24100, over 12000.
            if (now - state.reacted.getOrDefault(category, -24000L) >= 12000L) return category;
        }
        return null;
    }

    private static void tick(ServerTickEvent.Post event) {
        // This runs on every tick, before the 20-tick gate below.
        TrustedScope.clear();
        if (event.getServer().getTickCount() % 20 != 0) return;
        // With ambient lines off, pending exchanges are dropped so they cannot fire once ambient
        // lines are turned back on.
        if (!FriendshipConfig.AMBIENT.get()) {
            EXCHANGES.clear();
            return;
        }
        // Deliver due replies; drop exchanges whose pair is no longer together.
        for (Iterator<Exchange> it = EXCHANGES.iterator(); it.hasNext(); ) {
            Exchange exchange = it.next();
            long now = exchange.first.level().getGameTime();
            // 16.0 is a squared distance, so the pair must stay within 4 blocks and in sight of
            // each other.
            if (!FriendshipConfig.SOCIAL.get() || !safe(exchange.first) || !safe(exchange.second)
                    || exchange.first.isRemoved() || exchange.second.isRemoved()
                    || exchange.first.level() != exchange.second.level()
                    || exchange.first.distanceToSqr(exchange.second) > 16.0D
                    || !exchange.first.hasLineOfSight(exchange.second)) {
                it.remove();
            } else if (now >= exchange.due) {
                emit(exchange.second, null, exchange.category, "all", true, true);
                it.remove();
            }
        }

        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            if (!observer(player)) continue;
            long now = player.serverLevel().getGameTime();
            // The box is a fast prefilter; the squared-distance test then keeps villagers within a
            // 12-block sphere.
            List<Villager> nearby = player.serverLevel().getEntitiesOfClass(Villager.class,
                    player.getBoundingBox().inflate(12.0D),
                    villager -> villager.distanceToSqr(player) <= 12.0D * 12.0D
                            && safe(villager)
                            && villager.hasLineOfSight(player));
            for (Villager companion : nearby) {
                PlayerRelation known = FriendshipService.data(companion).existingRelation(player.getUUID());
                // Encounters are logged for every villager in sight that already has a relation
                // with this player, even when nobody speaks.
                if (known != null && FriendshipConfig.MEMORIES.get()) known.memories.encounter(now, known.wholeHearts() >= 5);
            }
            // The player's own cooldown or an empty neighbourhood skips the rest of this player's
            // turn.
            if (OBSERVERS.getOrDefault(player.getUUID(), 0L) > now || nearby.isEmpty()) continue;

            // Only villagers off their speaking cooldown may talk.
            nearby = nearby.stream()
                    .filter(villager -> SPEAKERS.getOrDefault(villager.getUUID(), 0L) <= now)
                    .toList();
            if (nearby.isEmpty()) continue;
            Villager villager = nearby.get(player.getRandom().nextInt(nearby.size()));
            PlayerRelation relation = FriendshipService.relation(villager, player);
            String tier = Dialogue.tierOf(relation);
            Observation state = OBSERVATIONS.computeIfAbsent(player.getUUID(), ignored -> new Observation());
            String category = context(player, villager, state, now);
            if (category != null) {
                String original = category;
                // For category c and profession value p, the specialised pool
                // "ambient/all/c_p/all" is used only if it exists.
                String specialized = category + "_" + Requests.profession(villager);
                if (DialogueLibrary.pools().containsKey("ambient/all/" + specialized + "/all")) {
                    category = specialized;
                }
                // The reaction is stored under the unspecialised category, so the 12000-tick gap
                // covers both variants.
                if (emit(villager, player, category, tier, false, false)) state.reacted.put(original, now);
                // A matching context ends this player's turn even when emit sends nothing, so
                // memories and chats wait for the next pass.
                continue;
            }
            // Sometimes bring up a shared memory with this player.
            List<String> remembered = FriendshipConfig.MEMORIES.get()
                    ? relation.memories.available(now) : List.of();
            // One chance in three to speak a memory when any are available.
            if (!remembered.isEmpty() && villager.getRandom().nextInt(3) == 0) {
                String memory = remembered.get(villager.getRandom().nextInt(remembered.size()));
                if (emit(villager, player, "memory_" + memory, tier, false, false)) {
                    // A memory is marked as spoken only when a client received it, so an
                    // undelivered one stays available.
                    relation.memories.spoken(memory, now);
                }
                continue;
            }
            // Idle villagers sometimes start a chat with an idle neighbour, who replies later.
            if (FriendshipConfig.SOCIAL.get() && villager.getRandom().nextInt(5) == 0 && idle(villager)) {
                Optional<Villager> partner = nearby.stream()
                        .filter(other -> other != villager && idle(other)
                                && villager.distanceToSqr(other) <= 16.0D
                                && villager.hasLineOfSight(other))
                        .findFirst();
                if (partner.isPresent()) {
                    Villager answerer = partner.get();
                    if (emit(villager, null, "social_open", tier, true, false)) {
                        // Both villagers are blocked for 2400 ticks so neither starts another
                        // line; the reply bypasses this as a reply.
                        SPEAKERS.put(villager.getUUID(), now + 2400L);
                        SPEAKERS.put(answerer.getUUID(), now + 2400L);
                        // Due 90 ticks later; exchanges are checked only on 20-tick passes, so the
                        // reply usually comes on the first pass at or after that tick, about 100
                        // ticks on.
                        EXCHANGES.add(new Exchange(villager, answerer, now + 90L, "social_reply"));
                    }
                    // The turn ends once a partner is found, even if the opening was not
                    // delivered.
                    continue;
                }
            }
            // Values 0 to 5: greeting, profession, weather and time of day each take one, and 4
            // and 5 both give generic, two chances in six.
            int variety = villager.getRandom().nextInt(6);
            // Time of day inside one Requests.DAY cycle: below 2000 is morning, above 12000 night,
            // 10001 to 12000 evening, the rest generic; e.g. 11000 gives evening.
            long timeOfDay = Math.floorMod(player.serverLevel().getDayTime(), Requests.DAY);
            category = variety == 0 ? "greeting"
                    : variety == 1 ? "profession_" + Requests.profession(villager)
                    : variety == 2 ? player.serverLevel().isRaining() ? "rain"
                    : player.serverLevel().isNight() ? "night" : "clear"
                    : variety == 3 ? (timeOfDay < 2000L ? "morning" : timeOfDay > 12000L ? "night"
                            : timeOfDay > 10000L ? "evening" : "generic") : "generic";
            // Greetings go only to this player; other topics may be overheard by everyone in
            // sight.
            emit(villager, player, category, tier, !category.equals("greeting"), false);
        }
        if (event.getServer().getTickCount() % 1200 == 0) {
            // All villager cooldowns are compared with overworld time here, whatever level the
            // villager is in.
            long now = event.getServer().overworld().getGameTime();
            SPEAKERS.entrySet().removeIf(entry -> {
                if (entry.getValue() > now) return false;
                RECENT.remove(entry.getKey());
                return true;
            });
        }
    }

    private static boolean idle(Villager villager) {
        return villager.getBrain().isActive(Activity.MEET) || villager.getBrain().isActive(Activity.IDLE);
    }
}
