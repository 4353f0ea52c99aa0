// Stand-in for Minecraft's ClientLevel: the client's view of the dimension its player is in, and the scoreboard.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
	private final Scoreboard scoreboard = new Scoreboard();

	public ClientLevel(ServerLevel shown) { super(shown.dimension(), true, sharedOf(shown)); }
	public Scoreboard getScoreboard() { return scoreboard; }
}
