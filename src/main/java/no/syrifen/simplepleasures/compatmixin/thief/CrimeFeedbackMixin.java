/*
 * Reports each crime a player commits back to that player, by hooking the return of Thief's
 * Crime.commit and passing one of three outcomes to CrimeFeedback.notify. Non-player criminals,
 * creative and spectator players, and cases that the Thief server config rules out produce no
 * feedback.
 */
package no.syrifen.simplepleasures.compatmixin.thief;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.world.Crime;
import io.github.mortuusars.thief.world.Witness;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import no.syrifen.villagerfriendship.requests.CrimeFeedback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells the player how a committed crime turned out: witnessed, overlooked by nearby
 * witnesses, or unnoticed.
 */
@Mixin(value = Crime.class, remap = false)
public abstract class CrimeFeedbackMixin {

    @Inject(method = "commit", at = @At("RETURN"), require = 1)
    private void reportOutcome(ServerLevel level, LivingEntity criminal, BlockPos target, CallbackInfoReturnable<Crime.Outcome> cir) {
        if (!(criminal instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()) return;
        // When this Thief config flag is on, a player with the Hero of the Village effect gets no
        // feedback.
        if (Config.Server.HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES.get() && player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return;
        if (Config.Server.CRIME_ONLY_IN_PROTECTED_STRUCTURE.get() && !Crime.isInProtectedStructure(level, target)) return;

        Crime.Outcome outcome = cir.getReturnValue();
        // A punished outcome always reads as WITNESSED. Otherwise witnesses are looked up again
        // after commit: none gives UNNOTICED, and any gives OVERLOOKED.
        CrimeFeedback.notify(player, outcome.punished() ? CrimeFeedback.Outcome.WITNESSED
                : Witness.getWitnesses(player).isEmpty() ? CrimeFeedback.Outcome.UNNOTICED
                : CrimeFeedback.Outcome.OVERLOOKED);
    }
}
