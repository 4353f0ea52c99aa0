// Stand-in for Minecraft's MemoryModuleType: a kind of brain memory.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.damagesource.DamageSource;

public record MemoryModuleType<U>(String name) {
	public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>("home");
	public static final MemoryModuleType<DamageSource> HURT_BY = new MemoryModuleType<>("hurt_by");
}
