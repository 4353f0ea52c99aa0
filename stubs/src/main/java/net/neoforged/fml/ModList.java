// Stand-in for FML's ModList: which mods are loaded (this mod, plus the optional ones the host setting names).
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
	private static final ModList INSTANCE = new ModList();
	private Set<String> loaded = Set.of();

	public static ModList get() { return INSTANCE; }
	public boolean isLoaded(String modId) { return loaded.contains(modId); }
	public void setLoaded(Set<String> modIds) { loaded = Set.copyOf(modIds); }
}
