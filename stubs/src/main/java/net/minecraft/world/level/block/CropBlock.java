// Stand-in for Minecraft's CropBlock: a growing crop with an age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
	public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

	public CropBlock() { super(false, AGE); }
}
