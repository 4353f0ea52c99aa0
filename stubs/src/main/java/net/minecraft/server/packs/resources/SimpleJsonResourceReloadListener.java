// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every JSON file of one data directory and applies them.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
	private final String directory;

	/**
	 * The Gson argument is ignored here, whereas Minecraft parses the files with it.
	 */
	protected SimpleJsonResourceReloadListener(Gson gson, String directory) { this.directory = directory; }

	protected abstract void apply(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler);

	@Override public void reload(ResourceManager manager) { apply(manager.listJson(directory), manager, ProfilerFiller.EMPTY); }
}
