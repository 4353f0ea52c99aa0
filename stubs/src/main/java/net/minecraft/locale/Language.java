// Stand-in for Minecraft's Language: en_us strings from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.host.ClasspathResources;

public final class Language {
	private static Language instance;
	private final Map<String, String> strings = new HashMap<>();

	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = new Language();
			ClasspathResources.list("assets").forEach((path, opener) -> {
				if (!path.matches("assets/[^/]+/lang/en_us\\.json")) return;
				try (var reader = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					json.entrySet().forEach(e -> instance.strings.put(e.getKey(), e.getValue().getAsString()));
				} catch (Exception e) {
					// A file that fails to parse stops loading here, where Minecraft's default
					// language logs the error and goes on.
					throw new IllegalStateException("Bad language file " + path, e);
				}
			});
		}
		return instance;
	}
	public String getOrDefault(String key, String fallback) { return strings.getOrDefault(key, fallback); }
	public boolean has(String key) { return strings.containsKey(key); }
}
