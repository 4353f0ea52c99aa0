/*
 * Hooks Thief's interaction handler just before it calls Villager.setUnhappy, the point where
 * Thief refuses a trade. A player whose client registered the friendship info channel, facing an
 * awake, living, participating villager, gets the friendship screen instead of text. Any other
 * case gets a red action-bar line and a gold chat explanation naming the current and required
 * reputation. That text is throttled by a game-time stamp kept in the player's persistent data.
 */
package no.syrifen.villagerfriendship.compatmixin.thief;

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
import net.neoforged.neoforge.common.util.FakePlayer;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When Thief refuses a trade, shows Friendship info to players whose client
 * supports it, and otherwise explains the refusal with the villager's current
 * and required reputation, at most once every 60 ticks.
 */
@Mixin(value = CommonEvents.class, remap = false)
public abstract class TradeRefusalMessageMixin {
    /**
     * An INVOKE injection fires each time the handler reaches that call. remap = true is set on
     * the At because its target is a Minecraft method, while the mixin as a whole is unmapped.
     */
    @Inject(method = "onEntityInteracted", require = 1,
            at = @At(value = "INVOKE", remap = true,
                    target = "Lnet/minecraft/world/entity/npc/Villager;setUnhappy()V"))
    private static void simplepleasures$explain(Player player, InteractionHand hand, Entity entity,
                                                CallbackInfoReturnable<InteractionResult> cir) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || !(entity instanceof Villager villager)) {
            return;
        }
        // hasChannel checks that the client registered the friendship payload; fake players are
        // excluded since they have no real client to show it.
        if (!serverPlayer.isSpectator() && villager.isAlive() && !villager.isSleeping()
                && FriendshipService.participates(villager)
                && !(serverPlayer instanceof FakePlayer)
                && serverPlayer.connection.hasChannel(FriendshipInfoPayload.TYPE)) {
            FriendshipService.showFriendship(serverPlayer, villager);
            return;
        }
        long now = serverPlayer.serverLevel().getGameTime();
        CompoundTag data = serverPlayer.getPersistentData();
        // The contains check is needed because getLong returns 0 for a missing key. Without it, a
        // player in a world younger than 60 ticks would be throttled before ever seeing the
        // message.
        long last = data.getLong("sp_trade_refused_time");
        // With last = 1000, now = 1059 is suppressed and now = 1060 is shown. The now >= last
        // guard means a clock that moved backwards, such as after changing levels, shows the
        // message and resets the stamp.
        if (data.contains("sp_trade_refused_time") && now >= last && now - last < 60) {
            return;
        }
        // The stamp only moves when a message is actually sent, so clicks inside the window do not
        // extend it.
        data.putLong("sp_trade_refused_time", now);

        Component name = villager.getDisplayName();
        Component current = Reputation.fromValue(villager, serverPlayer).getLocalizedNameWithColor();
        Component needed = Config.Server.TRADE_REPUTATION_THRESHOLD.get().getLocalizedNameWithColor();
        // true sends this line to the action bar; the longer help below goes to chat with the same
        // three arguments.
        serverPlayer.displayClientMessage(Component.translatable(
                "villagerfriendship.thief.trade_refused", name, current, needed)
                .withStyle(ChatFormatting.RED), true);
        serverPlayer.sendSystemMessage(Component.translatable(
                "villagerfriendship.thief.trade_refused.help", name, current, needed)
                .withStyle(ChatFormatting.GOLD));
    }
}
