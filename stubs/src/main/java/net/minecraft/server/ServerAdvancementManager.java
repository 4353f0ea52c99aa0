// Stand-in for Minecraft's ServerAdvancementManager: advancements' criteria read from data/<ns>/advancement.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

public class ServerAdvancementManager implements PreparableReloadListener {
	private final MinecraftServer server;
	private Map<ResourceLocation, Map<String, PlayerAdvancements.Criterion>> advancements = Map.of();
	private final Set<CriterionTrigger<?>> triggers = new HashSet<>();

	public ServerAdvancementManager(MinecraftServer server) { this.server = server; }

	public Map<ResourceLocation, Map<String, PlayerAdvancements.Criterion>> all() { return advancements; }
	public Map<String, PlayerAdvancements.Criterion> get(ResourceLocation id) { return advancements.get(id); }
	Set<CriterionTrigger<?>> triggers() { return triggers; }

	@Override
	public void reload(ResourceManager manager) {
		Map<ResourceLocation, Map<String, PlayerAdvancements.Criterion>> read = new HashMap<>();
		manager.listJson("advancement").forEach((id, json) -> {
			try {
				Map<String, PlayerAdvancements.Criterion> criteria = new HashMap<>();
				// Only each criterion's trigger and conditions are read, and parent, display,
				// rewards and requirements are ignored, so isDone here needs every criterion
				// granted.
				for (var e : json.getAsJsonObject().getAsJsonObject("criteria").entrySet()) {
					JsonObject c = e.getValue().getAsJsonObject();
					CriterionTrigger<?> trigger = BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse(c.get("trigger").getAsString()));
					if (trigger == null) throw new IllegalArgumentException("Unknown criterion trigger " + c.get("trigger"));
					CriterionTriggerInstance instance = trigger.codec().parse(JsonOps.INSTANCE, c.has("conditions") ? c.get("conditions") : new JsonObject()).getOrThrow();
					criteria.put(e.getKey(), new PlayerAdvancements.Criterion(trigger, instance));
					triggers.add(trigger);
				}
				read.put(id, criteria);
			} catch (RuntimeException e) {
				LogUtils.getLogger().error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
			}
		});
		advancements = read;
		server.getPlayerList().getPlayers().forEach(p -> p.getAdvancements().listen(server));
	}
}
