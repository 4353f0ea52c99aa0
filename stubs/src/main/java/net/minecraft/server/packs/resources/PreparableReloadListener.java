// Stand-in for Minecraft's PreparableReloadListener: something that rereads data packs on reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
	void reload(ResourceManager manager);
}
