// Stand-in for Minecraft's ServerPlayerGameMode: the game mode, and breaking and using blocks with NeoForge's events.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
	private final ServerPlayer player;
	private GameType mode = GameType.SURVIVAL;

	public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }
	public GameType getGameModeForPlayer() { return mode; }
	public void changeGameModeForPlayer(GameType mode) { this.mode = mode; }

	/** Posts BlockEvent.BreakEvent; unless cancelled the block (both halves of a bed) becomes air. */
	public boolean destroyBlock(BlockPos pos) {
		ServerLevel level = player.serverLevel();
		BlockState state = level.getBlockState(pos);
		// Unlike Minecraft, no game-mode or tool check runs and nothing drops: the block just
		// turns to air.
		if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
		if (state.getBlock() instanceof BedBlock) {
			BlockPos other = pos.relative(state.getValue(BedBlock.PART) == net.minecraft.world.level.block.state.properties.BedPart.HEAD
					? state.getValue(BedBlock.FACING).getOpposite() : state.getValue(BedBlock.FACING));
			if (level.getBlockState(other).getBlock() instanceof BedBlock) level.setBlock(other, Blocks.AIR.defaultBlockState());
		}
		level.setBlock(pos, Blocks.AIR.defaultBlockState());
		return true;
	}

	/** Right-clicks a block: posts PlayerInteractEvent.RightClickBlock, then lets the block act unless cancelled. */
	public InteractionResult useItemOn(BlockPos pos, InteractionHand hand) {
		ServerLevel level = player.serverLevel();
		PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
		if (event.isCanceled()) return event.getCancellationResult();
		BlockState state = level.getBlockState(pos);
		// The held item never acts here, whereas Minecraft lets the item use the block before the
		// block's own use.
		return state.getBlock().useWithoutItem(state, level, pos, player);
	}
}
