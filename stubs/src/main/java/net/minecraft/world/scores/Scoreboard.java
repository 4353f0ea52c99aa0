// Stand-in for Minecraft's Scoreboard: which objective each display slot shows.
package net.minecraft.world.scores;

import java.util.EnumMap;
import java.util.Map;

public class Scoreboard {
	private final Map<DisplaySlot, Objective> display = new EnumMap<>(DisplaySlot.class);

	public Objective getDisplayObjective(DisplaySlot slot) { return display.get(slot); }
	public void setDisplayObjective(DisplaySlot slot, Objective objective) { if (objective == null) display.remove(slot); else display.put(slot, objective); }
}
