// Stand-in for Minecraft's PlayerAdvancements: one player's criterion progress, listening while unfinished.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
	private final ServerPlayer player;
	private final Map<ResourceLocation, Set<String>> granted = new HashMap<>();
	private ServerAdvancementManager manager;

	public PlayerAdvancements(ServerPlayer player) { this.player = player; }

	public Set<String> getProgress(ResourceLocation advancement) { return granted.getOrDefault(advancement, Set.of()); }
	public boolean isDone(ResourceLocation advancement) {
		var criteria = manager == null ? null : manager.get(advancement);
		return criteria != null && getProgress(advancement).containsAll(criteria.keySet());
	}

	/**
	 * Takes an id and returns nothing here, while the game's award takes an AdvancementHolder,
	 * returns whether a criterion was granted, and gives rewards and announcements.
	 */
	public void award(ResourceLocation advancement, String criterion) {
		granted.computeIfAbsent(advancement, k -> new HashSet<>()).add(criterion);
		listen(player.server);
	}

	/** Registers a listener for every criterion not yet granted, with each criterion's trigger. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void listen(MinecraftServer server) {
		stopListening();
		manager = server.getAdvancements();
		manager.all().forEach((id, criteria) -> criteria.forEach((name, criterion) -> {
			if (!getProgress(id).contains(name)) ((CriterionTrigger) criterion.trigger()).addPlayerListener(this, new CriterionTrigger.Listener(criterion.instance(), id, name));
		}));
	}

	public void stopListening() { if (manager != null) manager.triggers().forEach(t -> t.removePlayerListeners(this)); }

	public record Criterion(CriterionTrigger<?> trigger, CriterionTriggerInstance instance) {}
}
