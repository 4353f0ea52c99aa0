// Stand-in for Minecraft's ResourceManager: the data packs, here every data/ folder on the classpath.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import standin.host.ClasspathResources;

public class ResourceManager {
	/** Every data/<namespace>/<directory>/**.json, by namespace:path-without-extension; unreadable files are logged and skipped. */
	public Map<ResourceLocation, JsonElement> listJson(String directory) {
		Map<ResourceLocation, JsonElement> found = new LinkedHashMap<>();
		// Files are read straight from the classpath, not from the server's ordered stack of data
		// packs as in Minecraft.
		ClasspathResources.list("data").forEach((path, opener) -> {
			String[] parts = path.split("/", 3);
			if (parts.length < 3 || !parts[2].startsWith(directory + "/") || !path.endsWith(".json")) return;
			String name = parts[2].substring(directory.length() + 1, parts[2].length() - 5);
			ResourceLocation id = ResourceLocation.tryBuild(parts[1], name);
			if (id == null) { LogUtils.getLogger().error("Invalid path in data pack: {}", path); return; }
			try (var reader = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
				found.put(id, JsonParser.parseReader(reader));
			} catch (Exception e) {
				LogUtils.getLogger().error("Couldn't parse data file '{}' from '{}': {}", id, path, e.getMessage());
			}
		});
		return found;
	}
}
