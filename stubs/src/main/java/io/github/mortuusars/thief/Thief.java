// Stand-in for the Thief mod's entry point: registers its game event listeners when the host says Thief is installed.
package io.github.mortuusars.thief;

import io.github.mortuusars.thief.event.CommonEvents;
import io.github.mortuusars.thief.event.ServerEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Thief {
	private Thief() {}

	public static void init(IEventBus bus) {
		bus.addListener((PlayerInteractEvent.EntityInteract e) -> {
			InteractionResult result = CommonEvents.onEntityInteracted(e.getEntity(), e.getHand(), e.getTarget());
			if (result != InteractionResult.PASS) { e.setCanceled(true); e.setCancellationResult(result); }
		});
		bus.addListener((PlayerInteractEvent.RightClickBlock e) -> { if (e.getEntity() instanceof ServerPlayer p) ServerEvents.onBlockInteract(p, e.getPos(), e.getHand()); });
		bus.addListener((BlockEvent.BreakEvent e) -> { if (e.getPlayer() instanceof ServerPlayer p) ServerEvents.onBlockBreak(p, e.getPos(), e.getState()); });
		bus.addListener((CanPlayerSleepEvent e) -> { if (e.getProblem() == null) ServerEvents.onSleep(e.getEntity(), e.getPos()); });
	}
}
