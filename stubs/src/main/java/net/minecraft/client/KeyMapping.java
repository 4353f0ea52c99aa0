// Stand-in for Minecraft's KeyMapping: a named action bound to a key code.
package net.minecraft.client;

public class KeyMapping {
	private final String name;
	private final int key;

	public KeyMapping(String name, int key) { this.name = name; this.key = key; }
	public boolean matches(int keyCode, int scanCode) { return keyCode == key; }
	@Override public String toString() { return name; }
}
