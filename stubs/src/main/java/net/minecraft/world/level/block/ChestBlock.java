// Stand-in for Minecraft's ChestBlock: opens its container, joined with a neighbouring chest into a double chest.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block {
	public ChestBlock() { super(true); }

	@Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }

	@Override
	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
		if (level.isClientSide || !(level.getBlockEntity(pos) instanceof Container self)) return InteractionResult.SUCCESS;
		Container container = self;
		// Joins with any adjacent chest, unlike Minecraft, which pairs only chests whose type and
		// facing state mark them as two halves.
		for (Direction d : Direction.HORIZONTAL)
			if (level.getBlockState(pos.relative(d)).getBlock() == this && level.getBlockEntity(pos.relative(d)) instanceof Container other) {
				container = d == Direction.NORTH || d == Direction.WEST ? new CompoundContainer(other, self) : new CompoundContainer(self, other);
				break;
			}
		Container opened = container;
		player.openMenu((id, inventory, p) -> new ChestMenu(id, inventory, opened));
		return InteractionResult.CONSUME;
	}
}
