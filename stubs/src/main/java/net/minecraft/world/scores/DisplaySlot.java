// Stand-in for Minecraft's DisplaySlot: where a scoreboard objective is shown.
package net.minecraft.world.scores;

public enum DisplaySlot { LIST, SIDEBAR, BELOW_NAME }
