// Stand-in for Minecraft's LerpingBossEvent: a boss bar the client shows, with its name and progress.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class LerpingBossEvent {
	private final Component name;
	private final float progress;

	public LerpingBossEvent(Component name, float progress) { this.name = name; this.progress = progress; }
	public Component getName() { return name; }
	public float getProgress() { return progress; }
}
