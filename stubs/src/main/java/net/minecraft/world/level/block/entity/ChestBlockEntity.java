// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements SimpleContainer.Delegating {
	private final SimpleContainer items = new SimpleContainer(27);

	/**
	 * The state goes to the BlockEntity stub, which drops it; Minecraft's block entity keeps it
	 * for getBlockState.
	 */
	public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
	@Override public SimpleContainer delegate() { return items; }
}
