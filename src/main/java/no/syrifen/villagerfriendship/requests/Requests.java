/*
 * Schedules, sends and completes villager item requests for each player. Every 20 server ticks
 * tick gathers participating adult villagers near each player, lets updateNearby expire, cap and
 * create requests held in each PlayerRelation, then sends a RequestPayload of live requests plus
 * tracked snapshots from RequestTracking. fulfill checks token and inventory, puts the request on
 * cooldown and removes the items. Each villager's last three request identities sit in its
 * persistent data so RequestPools.choose can avoid repeats.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.advancement.ModTriggers;
import no.syrifen.villagerfriendship.compat.ProgressionCompat;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.dialogue.Dialogue;
import no.syrifen.villagerfriendship.living.RequestDialogue;

public final class Requests {
	public static final long DAY = 24000L;
	private static final String HISTORY = "sp_request_history";
	/**
	 * An empty tag means no request; a request counts as expired from the tick equal to Expires
	 * onward.
	 */
	public static boolean active(PlayerRelation relation, long now) { return !relation.request.isEmpty() && now < relation.request.getLong("Expires"); }

	public static void cooldown(Villager villager, PlayerRelation relation, long now) {
		relation.requestScheduleInitialized = true; relation.request = new CompoundTag();
		// The next request comes 3 to 5 days later: from tick 0 that is 72000, 96000 or 120000.
		relation.nextRequest = now + (3 + villager.getRandom().nextInt(3)) * DAY;
	}

	/**
	 * Armor slots are not included. The list holds the inventory's own stack objects, so shrinking
	 * them in fulfill takes items from the player.
	 */
	public static List<ItemStack> inventory(ServerPlayer player) { ArrayList<ItemStack> list = new ArrayList<>(player.getInventory().items); list.addAll(player.getInventory().offhand); list.addAll(ProgressionCompat.extraItems(player)); return list; }
	public static int count(ServerPlayer player, Item item) { return inventory(player).stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum(); }
	public static int count(ServerPlayer player, CompoundTag request) { return inventory(player).stream().filter(stack -> RequestItems.matches(request, stack)).mapToInt(ItemStack::getCount).sum(); }
	/**
	 * Searches a box reaching 64 blocks along each axis; a villager whose profession has no pool
	 * is kept while it has an active request with this player, so that request still shows.
	 */
	private static List<Villager> nearby(ServerPlayer player) { long now = player.serverLevel().getGameTime(); return player.serverLevel().getEntitiesOfClass(Villager.class, player.getBoundingBox().inflate(64), v -> v.isAlive() && !v.isBaby() && FriendshipService.participates(v) && (RequestPools.supports(profession(v)) || active(FriendshipService.relation(v, player), now))); }

	public static void tick(ServerTickEvent.Post event) {
		// Runs every 20 ticks; 1200 is a multiple of 20, so pruning happens on every 60th run.
		if (event.getServer().getTickCount() % 20 != 0) return;
		if (event.getServer().getTickCount() % 1200 == 0) RequestTracking.get(event.getServer()).pruneExpired(event.getServer());
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			if (player instanceof FakePlayer || player.isSpectator()) continue;
			// The same villager list feeds both steps so the payload includes requests created in
			// this pass.
			List<Villager> villagers = nearby(player); updateNearby(player, villagers); sync(player, villagers);
		}
	}

	public static void sync(ServerPlayer player) { sync(player, nearby(player)); }

	private static void sync(ServerPlayer player, List<Villager> villagers) { if (player.connection == null || !player.connection.hasChannel(RequestPayload.TYPE)) return;
		// reconcile runs first so the saved keys read below are valid UUIDs with known dimensions,
		// which UUID.fromString and getLevel rely on.
		RequestTracking tracking = RequestTracking.get(player.server); tracking.reconcile(player); Map<UUID, RequestPayload.Entry> entries = new LinkedHashMap<>(); long now = player.serverLevel().getGameTime();
		for (Villager villager : villagers) { PlayerRelation relation = FriendshipService.relation(villager, player); if (!active(relation, now) || !RequestItems.valid(relation.request)) continue;
			boolean tracked = tracking.tracked(player.getUUID(), villager.getUUID(), relation.request.getUUID("Token")); Component name = FriendshipService.name(villager);
			entries.put(villager.getUUID(), entry(player, villager.getUUID(), villager.getId(), relation.request, ProfessionColors.name(name, profession(villager)), tracked, now));
		}
		CompoundTag saved = tracking.entries(player.getUUID());
		// Tracked snapshots of villagers not in the list follow the live ones in sorted UUID
		// order, with entity id -1 and time read from their own dimension's clock.
		for (String key : new TreeSet<>(saved.getAllKeys())) { UUID id = UUID.fromString(key); if (entries.containsKey(id)) continue; CompoundTag snapshot = saved.getCompound(key);
			// Without a saved custom name the profession's villager name is used; a null parse
			// result falls back to the generic villager name.
			Component name = snapshot.contains("CustomName") ? Component.Serializer.fromJson(snapshot.getString("CustomName"), player.registryAccess()) : Component.translatable("entity.minecraft.villager." + snapshot.getString("Profession"));
			ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(snapshot.getString("Dimension"))); long sourceTime = player.server.getLevel(dimension).getGameTime();
			entries.put(id, entry(player, id, -1, snapshot, ProfessionColors.name(name == null ? Component.translatable("entity.minecraft.villager") : name, snapshot.getString("Profession")), true, sourceTime));
		}
		PacketDistributor.sendToPlayer(player, new RequestPayload(List.copyOf(entries.values())));
	}

	private static RequestPayload.Entry entry(ServerPlayer player, UUID villager, int entityId, CompoundTag request, Component name, boolean tracked, long now) {
		// Progress is capped at the need, so holding 12 against 8 reports 8; describe gets a
		// villager only when the entity id resolves to one in the player's level.
		int need = request.getInt("Count"); return new RequestPayload.Entry(entityId, villager, request.getUUID("Token"), ResourceLocation.parse(request.getString("Item")), need, Math.min(need, count(player, request)), FriendshipConfig.REQUEST_POINTS.get(), request.getLong("Expires") - now, request.getLong("Expires"), RequestItems.identity(request), name, RequestItems.label(request), tracked, RequestDialogue.describe(player.serverLevel().getEntity(entityId) instanceof Villager v ? v : null, request));
	}

	/**
	 * Only the path, such as "farmer", matching the keys RequestPools builds from pool file paths.
	 */
	public static String profession(Villager villager) { return BuiltInRegistries.VILLAGER_PROFESSION.getKey(villager.getVillagerData().getProfession()).getPath(); }
	/**
	 * Keeps only the last three identities.
	 */
	public static List<String> history(Villager villager) { ListTag saved = villager.getPersistentData().getList(HISTORY, Tag.TAG_STRING); ArrayList<String> result = new ArrayList<>(); for (int i = Math.max(0, saved.size() - 3); i < saved.size(); i++) result.add(saved.getString(i)); return result; }
	/**
	 * Oldest entries go first, so adding d after a, b, c stores b, c, d.
	 */
	public static void remember(Villager villager, String identity) { ArrayList<String> recent = new ArrayList<>(history(villager)); recent.add(identity); while (recent.size() > 3) recent.removeFirst(); ListTag saved = new ListTag(); recent.forEach(id -> saved.add(StringTag.valueOf(id))); villager.getPersistentData().put(HISTORY, saved); }

	/**
	 * The cap is a quarter of the nearby villagers rounded up, at least one: 10 villagers allow 3
	 * active requests, 2 allow 1.
	 */
	public static void updateNearby(ServerPlayer player, List<Villager> villagers) { long now = player.serverLevel().getGameTime(); int max = Math.max(1, (int) Math.ceil(villagers.size() * .25));
		int current = 0; HashSet<String> nearby = new HashSet<>();
		// Active requests count toward the cap and their identities go to choose for avoidance; an
		// active request with empty history is recorded.
		for (Villager villager : villagers) { PlayerRelation relation = FriendshipService.relation(villager, player); if (active(relation, now)) { current++; nearby.add(RequestItems.identity(relation.request)); if (history(villager).isEmpty()) remember(villager, RequestItems.identity(relation.request)); } }
		for (Villager villager : villagers) { PlayerRelation relation = FriendshipService.relation(villager, player);
			// A relation seen for the first time without a request gets one scheduled within the
			// next 1200 ticks.
			if (!relation.requestScheduleInitialized) { relation.requestScheduleInitialized = true; if (relation.request.isEmpty()) relation.nextRequest = now + villager.getRandom().nextInt(1201); }
			if (!relation.request.isEmpty() && !active(relation, now)) { RequestTracking.get(player.server).remove(player.getUUID(), villager.getUUID()); cooldown(villager, relation, now); }
			if (active(relation, now) || now < relation.nextRequest) continue;
			// At the cap the villager is checked again after 200 ticks.
			if (current >= max) { relation.nextRequest = now + 200; continue; }
			// null only when the profession has no entries, so that case retries after 1200 ticks.
			RequestPools.Entry entry = RequestPools.choose(profession(villager), villager.getRandom(), history(villager), nearby); if (entry == null) { relation.nextRequest = now + 1200; continue; }
			// Each request lasts 3 days with a fresh random Token; current and nearby are updated
			// so later villagers in this pass see the new count and identity.
			entry.write(relation.request); relation.request.putLong("Expires", now + 3 * DAY); relation.request.putUUID("Token", UUID.randomUUID()); remember(villager, entry.identity()); nearby.add(entry.identity()); current++;
		}
	}

	public static boolean fulfill(ServerPlayer player, UUID villagerId, UUID token) { if (player instanceof FakePlayer || player.isSpectator() || !player.isAlive()) return false;
		// The same 8 block and line-of-sight limits as tracking apply, and babies cannot be
		// served.
		if (!(player.serverLevel().getEntity(villagerId) instanceof Villager villager) || !villager.isAlive() || villager.isBaby() || !FriendshipService.participates(villager) || player.distanceToSqr(villager) > 64 || !player.hasLineOfSight(villager)) return false;
		PlayerRelation relation = FriendshipService.relation(villager, player); long now = player.serverLevel().getGameTime();
		if (!active(relation, now) || !RequestItems.valid(relation.request) || !relation.request.getUUID("Token").equals(token)) return false;
		// Copied because cooldown replaces relation.request, yet the request is still needed for
		// matching below.
		CompoundTag request = relation.request.copy(); int need = request.getInt("Count"); if (count(player, request) < need) return false;
		int reward = FriendshipConfig.REQUEST_POINTS.get(); cooldown(villager, relation, now); RequestTracking.get(player.server).remove(player.getUUID(), villagerId);
		// Stacks are drained in list order until the need is met: needing 10 from stacks of 6 and
		// 8 empties the first and leaves 4 in the second.
		for (ItemStack stack : inventory(player)) if (RequestItems.matches(request, stack)) { int take = Math.min(need, stack.getCount()); stack.shrink(take); need -= take; if (need == 0) break; }
		// Inventory and open menus are resynced so the client sees the removed items, and both
		// triggers receive the heart count after the new points.
		relation.addPoints(reward); ReputationBridge.restore(player, villager, 3); relation.recordRequest(); Dialogue.say(player, villager, "request"); player.getInventory().setChanged(); player.containerMenu.broadcastChanges(); player.inventoryMenu.broadcastChanges(); ProgressionCompat.sync(player); player.serverLevel().sendParticles(ParticleTypes.HEART, villager.getX(), villager.getY() + 2, villager.getZ(), 7, .3, .2, .3, .02); ModTriggers.fire(player, "request", "", relation.wholeHearts()); ModTriggers.fire(player, "hearts", "", relation.wholeHearts()); FriendshipService.sendInfo(player, villager); return true;
	}
}
