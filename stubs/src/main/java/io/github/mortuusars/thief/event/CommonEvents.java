// Stand-in for Thief's CommonEvents: villagers refuse to trade with players whose reputation is too low.
package io.github.mortuusars.thief.event;

import io.github.mortuusars.thief.world.Reputation;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public final class CommonEvents {
	private CommonEvents() {}

	public static InteractionResult onEntityInteracted(Player player, InteractionHand hand, Entity entity) {
		if (!(entity instanceof Villager villager) || villager.level().isClientSide || player.isCreative() || player.isSpectator()
				|| villager.isBaby() || Reputation.fromValue(villager, player).canTrade()) return InteractionResult.PASS;
		villager.setUnhappy();
		return InteractionResult.FAIL;
	}
}
