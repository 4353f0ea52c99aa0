// Stand-in for FML's ModContainer: a loaded mod, its event bus and its configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
	private final String modId;
	private final IEventBus modBus;
	private final List<ModConfig> configs = new ArrayList<>();

	public ModContainer(String modId, IEventBus modBus) { this.modId = modId; this.modBus = modBus; }
	public String getModId() { return modId; }
	public List<ModConfig> getConfigs() { return configs; }
	/**
	 * Only stores the config; NeoForge also registers it with its config tracker for loading.
	 */
	public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) { configs.add(new ModConfig(type, spec, modId, fileName)); }
}
