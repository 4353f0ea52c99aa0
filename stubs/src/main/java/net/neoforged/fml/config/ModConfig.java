// Stand-in for FML's ModConfig: one mod config file of a type; load reads, corrects or creates it.
package net.neoforged.fml.config;

import java.nio.file.Path;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
	public enum Type { COMMON, CLIENT, SERVER, STARTUP }

	private final IConfigSpec spec;
	private final String fileName;

	public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) { this.spec = spec; this.fileName = fileName; }

	public void load(Path configDir) { ((ModConfigSpec) spec).load(configDir.resolve(fileName)); }
}
