// Stand-in for FML's FMLEnvironment: which side this game runs as; the host runs a client with its own server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
	private FMLEnvironment() {}

	public static Dist dist = Dist.CLIENT;
}
