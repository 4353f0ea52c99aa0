/*
 * Brackets Thief's block-interaction handler with TrustedScope.enter at its head and
 * TrustedScope.clear on return. Code Thief runs in between, such as Crime.commit hooked by
 * CrimeFeedbackMixin, can then match the exact player and position.
 */
package no.syrifen.villagerfriendship.compatmixin.thief;

import io.github.mortuusars.thief.event.ServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import no.syrifen.villagerfriendship.living.TrustedScope;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entering here lets {@link CrimeFeedbackMixin} identify the exact block the
 * player interacted with; the scope is cleared when Thief's handler returns.
 */
@Mixin(value = ServerEvents.class, remap = false)
public abstract class TrustedInteractionMixin {
    @Inject(method = "onBlockInteract", at = @At("HEAD"), require = 1)
    private static void enter(ServerPlayer player, BlockPos pos, InteractionHand hand,
                              CallbackInfo ci) {
        // The kind is always "chest" here, so CrimeFeedbackMixin's bed branch never matches a
        // scope opened by this handler.
        TrustedScope.enter(player, pos, "chest");
    }

    @Inject(method = "onBlockInteract", at = @At("RETURN"), require = 1)
    private static void leave(ServerPlayer player, BlockPos pos, InteractionHand hand,
                              CallbackInfo ci) {
        // Clearing on return keeps a later commit outside this handler from matching a leftover
        // scope.
        TrustedScope.clear();
    }
}
