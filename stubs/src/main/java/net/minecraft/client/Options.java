// Stand-in for Minecraft's Options: the client's key bindings and view settings.
package net.minecraft.client;

public class Options {
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
	public boolean hideGui;
}
