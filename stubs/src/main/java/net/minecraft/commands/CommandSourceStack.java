// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission level.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	private final MinecraftServer server;
	private final ServerLevel level;
	private final Vec3 position;
	private final Entity entity;
	private final int permissionLevel;
	/** Replies to a source that is not a player (the console). */
	public final List<Component> replies = new ArrayList<>();

	public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel) {
		this.server = server; this.level = level; this.position = position; this.entity = entity; this.permissionLevel = permissionLevel;
	}
	public static CommandSourceStack of(ServerPlayer player) {
		return new CommandSourceStack(player.server, player.serverLevel(), player.position(), player, player.server.getProfilePermissions(player.getUUID()));
	}

	public MinecraftServer getServer() { return server; }
	public ServerLevel getLevel() { return level; }
	public Vec3 getPosition() { return position; }
	public Entity getEntity() { return entity; }
	public boolean hasPermission(int level) { return permissionLevel >= level; }
	/**
	 * The broadcastToOps argument is ignored in this stub, while Minecraft also relays a
	 * successful message to operators when it is true.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { reply(message.get()); }
	public void sendFailure(Component message) { reply(message); }
	private void reply(Component message) { if (entity instanceof ServerPlayer p) p.sendSystemMessage(message); else replies.add(message); }
}
