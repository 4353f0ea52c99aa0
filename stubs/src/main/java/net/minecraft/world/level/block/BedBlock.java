// Stand-in for Minecraft's BedBlock: two halves; using either starts sleeping at the head.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class BedBlock extends Block {
	public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
	public static final EnumProperty<BedPart> PART = EnumProperty.create("part", BedPart.class);
	public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");

	public BedBlock() { super(false, FACING, PART, OCCUPIED); }

	@Override
	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
		if (level.isClientSide) return InteractionResult.SUCCESS;
		BlockPos head = state.getValue(PART) == BedPart.HEAD ? pos : pos.relative(state.getValue(FACING));
		// Starts sleeping with no checks, unlike Minecraft, which first rejects beds in dimensions
		// where they explode, occupied beds, and unsafe or daytime sleeping.
		player.startSleepInBed(head);
		return InteractionResult.SUCCESS;
	}
}
