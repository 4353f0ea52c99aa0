// Stand-in for Minecraft's AbstractHorse: a rideable horse.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's AbstractHorse, which extends Animal, this stub extends AgeableMob directly.
 */
public abstract class AbstractHorse extends AgeableMob {
	protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }
}
