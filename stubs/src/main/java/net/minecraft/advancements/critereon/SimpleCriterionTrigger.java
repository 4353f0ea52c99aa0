// Stand-in for Minecraft's SimpleCriterionTrigger: fires the matching listeners of one player.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
	private final Map<PlayerAdvancements, Set<Listener<T>>> players = new HashMap<>();

	public interface SimpleInstance extends CriterionTriggerInstance {
		Optional<ContextAwarePredicate> player();
	}

	@Override public void addPlayerListener(PlayerAdvancements advancements, Listener<T> listener) { players.computeIfAbsent(advancements, k -> new LinkedHashSet<>()).add(listener); }
	@Override public void removePlayerListeners(PlayerAdvancements advancements) { players.remove(advancements); }

	protected void trigger(ServerPlayer player, Predicate<T> test) {
		PlayerAdvancements advancements = player.getAdvancements();
		List<Listener<T>> matched = new ArrayList<>();
		// Player conditions are tested on the entity itself, where Minecraft tests them against a
		// loot context built from the player.
		for (Listener<T> l : players.getOrDefault(advancements, Set.of()))
			if (l.trigger().player().map(p -> p.matches(player)).orElse(true) && test.test(l.trigger())) matched.add(l);
		matched.forEach(l -> l.run(advancements));
	}
}
