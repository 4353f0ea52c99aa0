/*
 * Hooks Thief's Crime.commit at HEAD and RETURN. The HEAD hook cancels the crime with Outcome.NONE
 * when several conditions all hold. The current TrustedScope must match this criminal and block,
 * the block must be a free bed or a chest, and neither Thief setting applies. Every witness must
 * trust the player, and for a bed the owner must be among them. When it cancels, it lets awake
 * villagers who can see the player speak, and marks the scope exempted. The RETURN hook skips
 * exempted commits and otherwise tells the player whether the crime was witnessed, unnoticed or
 * overlooked.
 */
package no.syrifen.villagerfriendship.compatmixin.thief;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.world.Crime;
import io.github.mortuusars.thief.world.Witness;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

import no.syrifen.villagerfriendship.living.AmbientDialogue;
import no.syrifen.villagerfriendship.living.TrustedFriends;
import no.syrifen.villagerfriendship.living.TrustedScope;
import no.syrifen.villagerfriendship.requests.CrimeFeedback;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets players whom every witness trusts use a bed or chest without Thief
 * counting a crime, and otherwise tells the player whether Thief's crime was
 * witnessed, unnoticed or overlooked.
 */
@Mixin(value = Crime.class, remap = false)
public abstract class CrimeFeedbackMixin {
    @Inject(method = "commit", at = @At("HEAD"), cancellable = true, require = 1)
    private void trustedFriend(ServerLevel level, LivingEntity criminal, BlockPos target,
                               CallbackInfoReturnable<Crime.Outcome> cir) {
        // The scope is null outside a tracked interaction. Comparing the player by identity and
        // the position by equality means a commit aimed at any other block or entity falls through
        // to Thief unchanged.
        TrustedScope.Action scope = TrustedScope.current();
        if (scope == null || scope.player() != criminal || !scope.pos().equals(target)
                || !(criminal instanceof ServerPlayer player)) {
            return;
        }
        BlockState state = level.getBlockState(target);
        // An occupied bed is never exempted.
        boolean bed = scope.kind().equals("bed")
                && state.getBlock() instanceof BedBlock
                && !state.getValue(BedBlock.OCCUPIED);
        boolean chest = scope.kind().equals("chest") && state.getBlock() instanceof ChestBlock;
        if (!bed && !chest) {
            return;
        }
        // If either Thief setting applies, this returns early and leaves the commit to Thief's own
        // logic.
        if (Config.Server.HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES.get()
                && player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) {
            return;
        }
        if (Config.Server.CRIME_ONLY_IN_PROTECTED_STRUCTURE.get()
                && !Crime.isInProtectedStructure(level, target)) {
            return;
        }

        // Every witness is later cast to Villager, so this path relies on Thief reporting only
        // villagers. With no witnesses at all, the bed check below always returns, so an unseen
        // bed use is never exempted here.
        List<LivingEntity> witnesses = Witness.getWitnesses(player);
        if (!TrustedFriends.allTrust(player, witnesses)) {
            return;
        }
        // Using a bed also needs the villager whose home it is among the witnesses.
        if (bed && witnesses.stream().noneMatch(w -> ((Villager) w).getBrain()
                .getMemory(MemoryModuleType.HOME)
                .map(home -> home.dimension().equals(level.dimension())
                        && home.pos().equals(target))
                .orElse(false))) {
            return;
        }

        // Only awake villagers with line of sight to the player speak; sleeping or blocked
        // witnesses still count toward the trust check above.
        for (LivingEntity witness : witnesses) {
            Villager villager = (Villager) witness;
            if (!villager.isSleeping() && villager.hasLineOfSight(player)) {
                AmbientDialogue.trusted(player, villager, bed ? "bed" : "chest");
            }
        }
        // Marking the scope exempted is what keeps reportOutcome from sending a crime message for
        // this commit.
        TrustedScope.exempt();
        cir.setReturnValue(Crime.Outcome.NONE);
    }

    @Inject(method = "commit", at = @At("RETURN"), require = 1)
    private void reportOutcome(ServerLevel level, LivingEntity criminal, BlockPos target,
                               CallbackInfoReturnable<Crime.Outcome> cir) {
        if (TrustedScope.exempted()) {
            return;
        }
        // Creative and spectator players, and non-player criminals, get no feedback.
        if (!(criminal instanceof ServerPlayer player) || player.isCreative()
                || player.isSpectator()) {
            return;
        }
        if (Config.Server.HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES.get()
                && player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) {
            return;
        }
        if (Config.Server.CRIME_ONLY_IN_PROTECTED_STRUCTURE.get()
                && !Crime.isInProtectedStructure(level, target)) {
            return;
        }

        Crime.Outcome outcome = cir.getReturnValue();
        // A punished outcome maps to WITNESSED. Otherwise, witnesses are gathered again after the
        // commit: none gives UNNOTICED, and any gives OVERLOOKED.
        CrimeFeedback.notify(player, outcome.punished()
                ? CrimeFeedback.Outcome.WITNESSED
                : Witness.getWitnesses(player).isEmpty()
                        ? CrimeFeedback.Outcome.UNNOTICED
                        : CrimeFeedback.Outcome.OVERLOOKED);
    }
}
