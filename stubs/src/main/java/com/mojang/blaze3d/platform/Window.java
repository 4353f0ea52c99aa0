// Stand-in for Blaze3D's Window: the game window's size in GUI pixels; resizing re-inits the open screen.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public class Window {
	private int width = 427, height = 240;

	public int getGuiScaledWidth() { return width; }
	public int getGuiScaledHeight() { return height; }
	public void setSize(int width, int height) {
		this.width = width; this.height = height;
		Minecraft mc = Minecraft.getInstance();
		if (mc.screen != null) mc.screen.init(mc, width, height);
	}
}
