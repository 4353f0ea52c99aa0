// Stand-in for Minecraft's LocalPlayer: the client's own player, following its server player's position.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	private final ServerPlayer server;

	public LocalPlayer(ClientLevel level, ServerPlayer server) { super(level, server.getName().getString()); this.server = server; setUUID(server.getUUID()); follow(); }
	/** Takes the server player's position, as the client hears of it. */
	public void follow() { setPos(server.getX(), server.getY(), server.getZ()); }
	@Override public boolean isCreative() { return server.isCreative(); }
	@Override public boolean isSpectator() { return server.isSpectator(); }
}
