/*
 * Caches the most recent dialogue line per villager UUID on the client, clears the cache whenever
 * the level object changes, and answers lookups by network entity id.
 */
package no.syrifen.villagerfriendship.client;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import no.syrifen.villagerfriendship.network.DialoguePayload;

public final class DialogueClient {
	private static Object world;
	private static final LinkedHashMap<UUID, Component> LINES = new LinkedHashMap<>();

	private static void checkWorld() {
		ClientLevel current = Minecraft.getInstance().level;
		if (world != current) {
			LINES.clear();
			world = current;
		}
	}

	public static void accept(DialoguePayload payload) {
		checkWorld();
		// Removing first moves an existing key to the end of the insertion order, so the first key
		// is always the least recently updated.
		LINES.remove(payload.villager());
		LINES.put(payload.villager(), payload.line());
		// drop the oldest entry once the cap is exceeded
		if (LINES.size() > 128) {
			LINES.remove(LINES.keySet().iterator().next());
		}
	}

	public static Component line(int entityId) {
		checkWorld();
		ClientLevel level = Minecraft.getInstance().level;
		Entity entity = level == null ? null : level.getEntity(entityId);
		// Null when there is no level, the id is unknown, or no line exists for that UUID.
		return entity == null ? null : LINES.get(entity.getUUID());
	}
}
