package no.syrifen.simplepleasures.compatmixin.stardew_fishing;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import no.syrifen.simplepleasures.compat.Pmmo;
import no.syrifen.simplepleasures.compat.TreasureBalance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts Stardew Fishing treasure chest loot by the fisher's Project MMO fishing level.
 *
 * <p>The fisher is remembered only for the duration of giveRewards; the treasure loot is
 * rolled inside that call, so the player is known when the loot is returned.
 */
@Mixin(targets = "com.bonker.stardewfishing.common.FishingHookLogic", remap = false)
public abstract class TreasureProgressionMixin {

    @Unique
    private static ServerPlayer sp$fisher;

    @Inject(method = "giveRewards", at = @At("HEAD"), require = 1)
    private static void begin(ServerPlayer player, double accuracy, boolean chest, ItemStack rod, CallbackInfo ci) {
        sp$fisher = player;
    }

    @Inject(method = "giveRewards", at = @At("RETURN"), require = 1)
    private static void end(ServerPlayer player, double accuracy, boolean chest, ItemStack rod, CallbackInfo ci) {
        sp$fisher = null;
    }

    @Inject(method = "getTreasureChestLoot", at = @At("RETURN"), require = 1)
    private static void balance(ServerLevel level, boolean golden, CallbackInfoReturnable<List<ItemStack>> ci) {
        if (sp$fisher != null) {
            TreasureBalance.apply(ci.getReturnValue(), Pmmo.level(sp$fisher, "fishing"));
        }
    }
}
