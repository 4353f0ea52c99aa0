/*
 * Injects at the start and at each return of AbstractContainerMenu.clicked, passing the menu and
 * the player to VillageIncidents.beforeClick and then afterClick, so every before call for a click
 * is paired with its after call.
 */
package no.syrifen.villagerfriendship.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import no.syrifen.villagerfriendship.incidents.VillageIncidents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets every server-side inventory click so {@link VillageIncidents} can track what the click changed.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerIncidentMixin {
	@Inject(method = "clicked", at = @At("HEAD"))
	private void simplepleasures$beforeIncidentTransfer(int slotId, int button, ClickType clickType, Player player,
			CallbackInfo ci) {
		// Non-server players are ignored in both hooks, so only server clicks are paired.
		if (player instanceof ServerPlayer serverPlayer) {
			// The cast through Object is needed because the mixin class is not declared as a menu.
			// At runtime, this is the menu instance.
			VillageIncidents.beforeClick((AbstractContainerMenu) (Object) this, serverPlayer);
		}
	}

	@Inject(method = "clicked", at = @At("RETURN"))
	private void simplepleasures$afterIncidentTransfer(int slotId, int button, ClickType clickType, Player player,
			CallbackInfo ci) {
		if (player instanceof ServerPlayer serverPlayer) {
			VillageIncidents.afterClick((AbstractContainerMenu) (Object) this, serverPlayer);
		}
	}
}
