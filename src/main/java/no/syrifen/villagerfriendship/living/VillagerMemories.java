/*
 * Stores the events a villager remembers about one player, plus tick stamps for the last sighting,
 * speech and hint, and saves them to and loads them from NBT. A stamp of -1 means never.
 */
package no.syrifen.villagerfriendship.living;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public final class VillagerMemories {
	public static final List<String> EVENTS = List.of("cured", "defended", "loved_gift", "returning");
	private final Set<String> events = new LinkedHashSet<>();
	public long lastSeen = -1;
	public long lastSpoken = -1;
	public long lastHint = -1;

	public void remember(String event) {
		// Unknown names are dropped. The set ignores repeats and keeps first-seen order.
		if (EVENTS.contains(event)) {
			events.add(event);
		}
	}

	public void encounter(long now, boolean familiar) {
		// A familiar player unseen for 72000 ticks or more counts as returning. For example, a
		// player seen at 10000 and met again at 90000 is 80000 ticks away.
		if (familiar && lastSeen >= 0 && now - lastSeen >= 72000L) {
			remember("returning");
		}
		lastSeen = now;
	}

	public List<String> available(long now) {
		// Nothing is offered within 24000 ticks of the last speech.
		return lastSpoken >= 0 && now - lastSpoken < 24000L ? List.of() : List.copyOf(events);
	}

	public void spoken(String event, long now) {
		lastSpoken = now;
		// Only returning is forgotten once spoken, so it can fire again after another absence.
		// Other events stay.
		if (event.equals("returning")) {
			events.remove(event);
		}
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		for (String event : events) {
			tag.putBoolean(event, true);
		}
		tag.putLong("Seen", lastSeen);
		tag.putLong("Spoken", lastSpoken);
		tag.putLong("Hint", lastHint);
		return tag;
	}

	public void load(CompoundTag tag) {
		events.clear();
		// Only known event names are read back, and missing stamps fall back to -1.
		for (String event : EVENTS) {
			if (tag.getBoolean(event)) {
				events.add(event);
			}
		}
		lastSeen = tag.contains("Seen") ? tag.getLong("Seen") : -1;
		lastSpoken = tag.contains("Spoken") ? tag.getLong("Spoken") : -1;
		lastHint = tag.contains("Hint") ? tag.getLong("Hint") : -1;
	}
}
