/*
 * Decides whether a whole group of witnesses trusts a player. Every witness must be a living,
 * participating villager in the player's level, with an existing relation of at least 10 whole
 * hearts.
 */
package no.syrifen.villagerfriendship.living;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;

public final class TrustedFriends {
	private TrustedFriends() {
	}

	public static boolean trusted(int hearts) {
		return hearts >= 10;
	}

	public static boolean allTrust(ServerPlayer player, List<? extends LivingEntity> witnesses) {
		// A disabled option or an empty list both mean no trust, so an unwitnessed action is never
		// trusted.
		if (!FriendshipConfig.TRUSTED.get() || witnesses.isEmpty()) {
			return false;
		}
		for (LivingEntity witness : witnesses) {
			// A single witness that is not a villager, is dead, is in another level or does not
			// participate fails the whole group.
			if (!(witness instanceof Villager villager) || !villager.isAlive() || villager.level() != player.level()
				|| !FriendshipService.participates(villager)) {
				return false;
			}
			PlayerRelation relation = FriendshipService.data(villager).existingRelation(player.getUUID());
			if (relation == null || !trusted(relation.wholeHearts())) {
				return false;
			}
		}
		return true;
	}
}
