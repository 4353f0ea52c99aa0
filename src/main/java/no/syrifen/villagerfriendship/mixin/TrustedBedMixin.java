/*
 * Wraps Player.startSleepInBed so code running during a bed attempt can read the player, the bed
 * position and the kind "bed" from TrustedScope.
 */
package no.syrifen.villagerfriendship.mixin;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Player;

import no.syrifen.villagerfriendship.living.TrustedScope;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Opens a {@link TrustedScope} for a server-side bed attempt and clears it when startSleepInBed returns.
 */
@Mixin(value = Player.class, priority = 900)
public abstract class TrustedBedMixin {
	@Inject(method = "startSleepInBed", at = @At("HEAD"))
	private void enter(BlockPos pos, CallbackInfoReturnable<Either<Player.BedSleepingProblem, Unit>> cir) {
		// Client-side calls open no scope.
		if (!((Player) (Object) this).level().isClientSide) {
			TrustedScope.enter((Player) (Object) this, pos, "bed");
		}
	}

	@Inject(method = "startSleepInBed", at = @At("RETURN"))
	private void leave(BlockPos pos, CallbackInfoReturnable<Either<Player.BedSleepingProblem, Unit>> cir) {
		// Clearing runs on both sides at each normal return, so the scope and any exemption never
		// carry over to a later action on this thread.
		TrustedScope.clear();
	}
}
