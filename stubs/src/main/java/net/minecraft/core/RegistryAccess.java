// Stand-in for Minecraft's RegistryAccess: the server's registry context.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess EMPTY = new RegistryAccess() {};
}
