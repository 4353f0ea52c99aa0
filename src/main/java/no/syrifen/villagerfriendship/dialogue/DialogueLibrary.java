/*
 * Loads a bundled JSON map from pool name to translation keys once, at class initialization, and
 * serves it read-only. `pool` builds a key list from a personality, category and tier, and
 * `choose` picks from it at random while avoiding recently used keys. Both fall back to the
 * cheerful low-tier greetings when nothing else applies.
 */
package no.syrifen.villagerfriendship.dialogue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.util.RandomSource;

/** Loads the bundled translation-key catalog and chooses non-repeating key pools. */
public final class DialogueLibrary {
    /**
     * Any load failure throws during class initialization, so the class cannot be used at all.
     */
    private static final Map<String, List<String>> POOLS = load();

    private DialogueLibrary() {}

    private static Map<String, List<String>> load() {
        // A missing resource throws here and is reported through the same exception as malformed
        // JSON.
        try (InputStream in = Objects.requireNonNull(DialogueLibrary.class.getResourceAsStream("/assets/villagerfriendship/dialogue/pools.json"));
             InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Map<String, List<String>> loaded = new Gson().fromJson(reader, new TypeToken<Map<String, List<String>>>() {}.getType());
            // Each list and then the map are copied into immutable collections, so callers cannot
            // alter the shared catalog.
            loaded.replaceAll((k, v) -> List.copyOf(v));
            return Map.copyOf(loaded);
        } catch (Exception e) {
            throw new IllegalStateException("Invalid bundled villager dialogue catalog", e);
        }
    }

    public static Map<String, List<String>> pools() { return POOLS; }

    /** Combines broad personality lines with lines for the current tier. Falls back to greetings if both are absent. */
    public static List<String> pool(String personality, String category, String tier) {
        // Lines keyed with "all" apply at every tier and are combined with the tier-specific
        // lines.
        List<String> out = new ArrayList<>(POOLS.getOrDefault(personality + "/" + category + "/all", List.of()));
        out.addAll(POOLS.getOrDefault(personality + "/" + category + "/" + tier, List.of()));
        // An empty result falls back to this personality's greetings for the tier, and then to the
        // cheerful low-tier greetings.
        if (out.isEmpty()) out.addAll(POOLS.getOrDefault(personality + "/greeting/" + tier, POOLS.get("cheerful/greeting/low")));
        return out;
    }

    public static String choose(List<String> pool, Collection<String> recent, RandomSource random) {
        ArrayList<String> filterable = new ArrayList<>(recent);
        while (true) {
            // Drop the oldest exclusions until some line is available.
            List<String> choices = pool.stream().filter(key -> !filterable.contains(key)).toList();
            if (!choices.isEmpty()) return choices.get(random.nextInt(choices.size()));
            // Reached only for an empty pool, once every exclusion has been dropped.
            if (filterable.isEmpty()) return POOLS.get("cheerful/greeting/low").getFirst();
            filterable.removeFirst();
        }
    }
}
