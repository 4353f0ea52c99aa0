/*
 * Holds, per thread, the player action in progress and an exemption flag that code inside the
 * action can raise. enter opens a scope, and clear closes it.
 */
package no.syrifen.villagerfriendship.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public final class TrustedScope {
	public record Action(Player player, BlockPos pos, String kind) {
	}

	private static final ThreadLocal<Action> CURRENT = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> EXEMPT = ThreadLocal.withInitial(() -> false);

	public static void exempt() {
		EXEMPT.set(true);
	}

	public static boolean exempted() {
		return EXEMPT.get();
	}

	public static void enter(Player player, BlockPos pos, String kind) {
		EXEMPT.set(false);
		// immutable() keeps the stored position from changing if the caller reuses a mutable one.
		CURRENT.set(new Action(player, pos.immutable(), kind));
	}

	public static Action current() {
		return CURRENT.get();
	}

	public static void clear() {
		CURRENT.remove();
		EXEMPT.remove();
	}
}
