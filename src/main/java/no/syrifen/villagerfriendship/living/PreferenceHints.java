/*
 * Picks at most one gift-preference hint for a villager to give a player, limited by a random
 * chance and a cooldown kept in the player's relation memories. When a hint is chosen, the
 * cooldown is stamped and the preference is marked discovered for that player, so the message and
 * the discovery always go together.
 */
package no.syrifen.villagerfriendship.living;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPreference;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerPreferences;

public final class PreferenceHints {
	public static Component choose(ServerPlayer player, Villager villager) {
		PlayerRelation relation = FriendshipService.relation(villager, player);
		long now = villager.level().getGameTime();
		// && binds tighter than ||, so a hint within the last 72000 ticks blocks outright and the
		// 1-in-12 roll is made only after that. For example, lastHint 1000 and now 50000 give
		// 49000 < 72000, so the result is null.
		if (relation.memories.lastHint >= 0 && now - relation.memories.lastHint < 72000L
				|| villager.getRandom().nextInt(12) != 0) {
			return null;
		}
		VillagerPreferences prefs = FriendshipService.data(villager).preferences(villager);
		ArrayList<VillagerPreferences.Match> candidates = new ArrayList<>();
		for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) {
			for (GiftPreference preference : prefs.get(level)) {
				// Preferences whose gift group has no members are skipped, so a hint always names
				// a non-empty group.
				if (!GiftGroups.members(preference).isEmpty()) {
					candidates.add(new VillagerPreferences.Match(preference, level));
				}
			}
		}
		if (candidates.isEmpty()) {
			return null;
		}
		VillagerPreferences.Match match = candidates.get(villager.getRandom().nextInt(candidates.size()));
		relation.memories.lastHint = now;
		relation.discover(match.preference(), match.level());
		return Component.translatable("villagerfriendship.living.hint." + match.level().getSerializedName() + "."
			+ villager.getRandom().nextInt(3), GiftGroups.displayName(match.preference()));
	}
}
