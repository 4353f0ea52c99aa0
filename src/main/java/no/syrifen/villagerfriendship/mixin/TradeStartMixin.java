package no.syrifen.villagerfriendship.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import no.syrifen.villagerfriendship.FriendshipService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the friendship discount after vanilla has set its own special prices, both when trading
 * starts and when an open trade is repriced.
 */
@Mixin(Villager.class)
public abstract class TradeStartMixin {
	@Inject(method = "updateSpecialPrices", at = @At("RETURN"))
	private void villagerfriendship$applyTradeStart(Player player, CallbackInfo ci) {
		Villager villager = (Villager) (Object) this;
		if (player instanceof ServerPlayer serverPlayer && FriendshipService.participates(villager)) {
			FriendshipService.applyTradeStart(serverPlayer, villager);
		}
	}
}
