package no.syrifen.simplepleasures.compatmixin.thief;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.event.CommonEvents;
import io.github.mortuusars.thief.world.Reputation;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When Thief makes a villager refuse to trade, tells the player why: their current
 * reputation with the villager and the reputation needed to trade. Throttled so it
 * cannot turn into spam while clicking.
 */
@Mixin(value = CommonEvents.class, remap = false)
public abstract class TradeRefusalMessageMixin {

    @Inject(
        method = "onEntityInteracted",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/world/entity/npc/Villager;setUnhappy()V",
                 remap = true),
        require = 1
    )
    private static void simplepleasures$explain(Player player, InteractionHand hand, Entity entity,
                                                CallbackInfoReturnable<InteractionResult> cir) {
        if (!(player instanceof ServerPlayer sp) || !(entity instanceof Villager villager)) return;

        long now = sp.serverLevel().getGameTime();
        CompoundTag data = sp.getPersistentData();
        long last = data.getLong("sp_trade_refused_time");
        // Throttle: repeated refusals within 60 ticks say it once.
        if (data.contains("sp_trade_refused_time") && now >= last && now - last < 60) return;
        data.putLong("sp_trade_refused_time", now);

        Component villagerName = villager.getDisplayName();
        Component current = Reputation.fromValue(villager, sp).getLocalizedNameWithColor();
        Component needed = Config.Server.TRADE_REPUTATION_THRESHOLD.get().getLocalizedNameWithColor();

        // Short line on the action bar, full explanation in chat.
        sp.displayClientMessage(Component.translatable(
                "simplepleasures.thief.trade_refused", villagerName, current, needed)
                .withStyle(ChatFormatting.RED), true);
        sp.sendSystemMessage(Component.translatable(
                "simplepleasures.thief.trade_refused.help", villagerName, current, needed)
                .withStyle(ChatFormatting.GOLD));
    }
}
