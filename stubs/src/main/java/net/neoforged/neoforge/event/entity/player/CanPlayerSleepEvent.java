// Stand-in for NeoForge's CanPlayerSleepEvent: listeners judge a bed attempt before the player sleeps.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class CanPlayerSleepEvent extends PlayerEvent {
	private final BlockPos pos;
	/**
	 * Fixed here, while NeoForge's event lets listeners replace it through setProblem.
	 */
	private final Player.BedSleepingProblem problem;

	public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, Player.BedSleepingProblem problem) { super(player); this.pos = pos; this.problem = problem; }
	@Override public ServerPlayer getEntity() { return (ServerPlayer) super.getEntity(); }
	public BlockPos getPos() { return pos; }
	public Player.BedSleepingProblem getProblem() { return problem; }
}
