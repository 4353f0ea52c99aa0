// Stand-in for Minecraft's Brain: memories and the active activity (besides CORE).
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E extends LivingEntity> {
	private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
	private Activity active = Activity.IDLE;

	@SuppressWarnings("unchecked")
	public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
	public <U> void setMemory(MemoryModuleType<U> type, U value) { if (value == null) memories.remove(type); else memories.put(type, value); }
	public void eraseMemory(MemoryModuleType<?> type) { memories.remove(type); }
	public boolean hasMemoryValue(MemoryModuleType<?> type) { return memories.containsKey(type); }
	public boolean isActive(Activity activity) { return activity == Activity.CORE || activity == active; }
	/**
	 * Switches unconditionally: Minecraft only switches when the activity's memory requirements
	 * hold.
	 */
	public void setActiveActivityIfPossible(Activity activity) { active = activity; }
}
