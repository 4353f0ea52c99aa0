// Stand-in for Minecraft's HolderLookup: the registry context passed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
	interface Provider {}
}
