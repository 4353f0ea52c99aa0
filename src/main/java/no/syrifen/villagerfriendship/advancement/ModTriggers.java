/*
 * Registers the friendship criterion in the trigger registry and gives game code one entry point
 * to fire it. The deferred holder is bound only after registration, so fire must not run before
 * the registry is populated.
 */
package no.syrifen.villagerfriendship.advancement;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModTriggers {
	public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
			DeferredRegister.create(Registries.TRIGGER_TYPE, "villagerfriendship");

	public static final DeferredHolder<CriterionTrigger<?>, FriendshipTrigger> FRIENDSHIP =
			TRIGGERS.register("friendship", FriendshipTrigger::new);

	private ModTriggers() {
	}

	/** Fires the friendship trigger, skipping fake players. */
	public static void fire(ServerPlayer player, String action, String reaction, int hearts) {
		// Fake players are skipped, so they never advance this criterion.
		if (!(player instanceof FakePlayer)) {
			FRIENDSHIP.get().trigger(player, action, reaction, hearts);
		}
	}
}
