// Stand-in for Minecraft's Block: a kind of block, its properties and what using it does.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
	/**
	 * One flag serves for both collision and sight here, while Minecraft keeps collision and
	 * occlusion as separate block properties.
	 */
	private final boolean solid;
	private final BlockState defaultState;

	public Block(boolean solid, Property<?>... properties) {
		this.solid = solid;
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (Property<?> p : properties) values.put(p, p.getPossibleValues().getFirst());
		defaultState = new BlockState(this, values);
	}
	public BlockState defaultBlockState() { return defaultState; }
	public boolean isAir() { return this == Blocks.AIR; }
	/** Whether entities collide with it and it hides what is behind it. */
	public boolean hasCollision() { return solid; }
	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) { return InteractionResult.PASS; }
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
	@Override public String toString() { return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
