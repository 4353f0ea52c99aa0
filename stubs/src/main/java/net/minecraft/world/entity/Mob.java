// Stand-in for Minecraft's Mob: a living entity with a look control.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
	private final LookControl lookControl = new LookControl();

	protected Mob(EntityType<?> type, Level level) { super(type, level); }
	public LookControl getLookControl() { return lookControl; }
}
