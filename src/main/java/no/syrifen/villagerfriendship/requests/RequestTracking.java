/*
 * Keeps, for each player, saved copies of villager requests the player chose to track, so they can
 * still be listed while that villager is far away or unloaded. Data is player UUID to villager
 * UUID to a request copy with Dimension, Profession and an optional CustomName added. toggle and
 * put add entries; remove, reconcile, pruneExpired and onLeave drop those that expired, lost their
 * dimension, belong to a dead villager or no longer match the villager's request token.
 */
package no.syrifen.villagerfriendship.requests;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.data.PlayerRelation;

public final class RequestTracking extends SavedData {
	private CompoundTag players = new CompoundTag();
	/**
	 * Stored on the overworld whatever dimension players or villagers are in, so one instance
	 * serves all dimensions.
	 */
	public static RequestTracking get(MinecraftServer server) { return server.overworld().getDataStorage().computeIfAbsent(new Factory<>(RequestTracking::new, RequestTracking::load), "simplepleasures_request_tracking"); }
	public static RequestTracking load(CompoundTag tag, HolderLookup.Provider registries) { RequestTracking data = new RequestTracking(); data.players = tag.getCompound("Players").copy(); return data; }
	@Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) { tag.put("Players", players.copy()); return tag; }
	/**
	 * For a player with no entries this returns an empty tag not attached to players, which is why
	 * put stores the tag back.
	 */
	public CompoundTag entries(UUID player) { return players.getCompound(player.toString()); }
	/**
	 * Compares tokens, so a newer request from the same villager counts as untracked.
	 */
	public boolean tracked(UUID player, UUID villager, UUID token) { CompoundTag entry = entries(player).getCompound(villager.toString()); return entry.hasUUID("Token") && entry.getUUID("Token").equals(token); }

	public void put(ServerPlayer player, Villager villager, CompoundTag request) {
		CompoundTag entries = entries(player.getUUID()); CompoundTag snapshot = request.copy();
		snapshot.putString("Dimension", villager.level().dimension().location().toString()); snapshot.putString("Profession", Requests.profession(villager));
		FriendshipService.name(villager);
		if (villager.hasCustomName()) snapshot.putString("CustomName", Component.Serializer.toJson(villager.getCustomName(), player.registryAccess()));
		// Marks dirty only on change, because reconcile re-puts every tracked loaded villager on
		// each sync.
		if (!snapshot.equals(entries.getCompound(villager.getUUID().toString()))) { entries.put(villager.getUUID().toString(), snapshot); players.put(player.getUUID().toString(), entries); setDirty(); }
	}

	/**
	 * Untracking needs only a matching saved token, so an absent villager can still be dropped;
	 * tracking needs the villager loaded in the player's level within 8 blocks, in sight, with an
	 * active valid request of that token. Returns false when nothing was done.
	 */
	public static boolean toggle(ServerPlayer player, UUID villagerId, UUID token, boolean tracked) { if (player instanceof FakePlayer || player.isSpectator() || !player.isAlive()) return false;
		RequestTracking data = RequestTracking.get(player.server);
		if (!tracked && data.tracked(player.getUUID(), villagerId, token)) { data.remove(player.getUUID(), villagerId); Requests.sync(player); return true; }
		if (!(player.serverLevel().getEntity(villagerId) instanceof Villager villager) || !villager.isAlive() || !FriendshipService.participates(villager) || player.distanceToSqr(villager) > 64 || !player.hasLineOfSight(villager)) return false;
		PlayerRelation relation = FriendshipService.relation(villager, player);
		if (!Requests.active(relation, player.serverLevel().getGameTime()) || !RequestItems.valid(relation.request) || !relation.request.getUUID("Token").equals(token)) return false;
		if (tracked) data.put(player, villager, relation.request); else data.remove(player.getUUID(), villagerId);
		Requests.sync(player); return true;
	}

	/**
	 * Dropping the last villager also drops the player's key, so empty compounds are not saved.
	 */
	public void remove(UUID player, UUID villager) { CompoundTag entries = entries(player); if (entries.contains(villager.toString())) { entries.remove(villager.toString()); setDirty(); } if (entries.isEmpty()) players.remove(player.toString()); }

	public void reconcile(ServerPlayer player) { CompoundTag entries = entries(player.getUUID());
		// Iterates a copy of the keys since entries are removed in the loop; keys that are not
		// UUIDs are discarded.
		for (String key : new HashSet<>(entries.getAllKeys())) { UUID id; try { id = UUID.fromString(key); } catch (IllegalArgumentException exception) { entries.remove(key); setDirty(); continue; }
			CompoundTag snapshot = entries.getCompound(key); ResourceLocation dim = ResourceLocation.tryParse(snapshot.getString("Dimension"));
			ServerLevel level = dim == null ? null : player.server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
			if (level == null || level.getGameTime() >= snapshot.getLong("Expires") || !RequestItems.valid(snapshot)) { remove(player.getUUID(), id); continue; }
			Entity entity = level.getEntity(id);
			// A loaded entity that is no longer a living, participating villager ends tracking,
			// while an unloaded villager keeps its snapshot until it expires.
			if (entity != null && (!(entity instanceof Villager villager) || !villager.isAlive() || !FriendshipService.participates(villager))) { remove(player.getUUID(), id); continue; }
			if (!(entity instanceof Villager villager)) continue;
			PlayerRelation relation = FriendshipService.relation(villager, player);
			// A still-matching token refreshes the snapshot through put; a new or cleared request
			// ends tracking.
			if (Requests.active(relation, level.getGameTime()) && relation.request.hasUUID("Token") && relation.request.getUUID("Token").equals(snapshot.getUUID("Token"))) put(player, villager, relation.request); else remove(player.getUUID(), id);
		}
	}

	/**
	 * Covers all players, online or not, and checks only expiry and dimension because the
	 * villagers may not be loaded.
	 */
	public void pruneExpired(MinecraftServer server) { for (String player : new HashSet<>(players.getAllKeys())) { CompoundTag entries = players.getCompound(player);
		for (String id : new HashSet<>(entries.getAllKeys())) { CompoundTag snapshot = entries.getCompound(id); ResourceLocation dim = ResourceLocation.tryParse(snapshot.getString("Dimension")); ServerLevel level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim)); if (level == null || level.getGameTime() >= snapshot.getLong("Expires")) { entries.remove(id); setDirty(); } }
		if (entries.isEmpty()) players.remove(player); }
	}

	/**
	 * Only destroying removals such as death or discard count; unloading or a dimension change
	 * keeps the snapshot. The villager is dropped from every player's list.
	 */
	public static void onLeave(EntityLeaveLevelEvent event) { if (event.getLevel().isClientSide || !(event.getEntity() instanceof Villager villager)) return; var reason = villager.getRemovalReason(); if (reason == null || !reason.shouldDestroy()) return; RequestTracking data = RequestTracking.get(event.getLevel().getServer());
		for (String player : new HashSet<>(data.players.getAllKeys())) data.remove(UUID.fromString(player), villager.getUUID());
	}
}
