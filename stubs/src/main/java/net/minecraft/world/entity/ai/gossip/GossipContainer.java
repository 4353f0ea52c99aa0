// Stand-in for Minecraft's GossipContainer: gossip values per player, capped per type.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class GossipContainer {
	private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

	public void add(UUID target, GossipType type, int amount) {
		Map<GossipType, Integer> values = gossips.computeIfAbsent(target, k -> new EnumMap<>(GossipType.class));
		values.put(type, Math.max(0, Math.min(type.max, values.getOrDefault(type, 0) + amount)));
	}
	public void remove(UUID target, GossipType type, int amount) { add(target, type, -amount); }
	/** The weighted sum of the gossip types that pass the filter. */
	public int getReputation(UUID target, Predicate<GossipType> filter) {
		int sum = 0;
		for (var e : gossips.getOrDefault(target, Map.of()).entrySet()) if (filter.test(e.getKey())) sum += e.getValue() * e.getKey().weight;
		return sum;
	}
}
