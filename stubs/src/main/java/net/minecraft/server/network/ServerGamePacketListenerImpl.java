// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, its payload channels and what it was sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	/** The payload channels the client registered; empty for a client without the mod. */
	public final Set<ResourceLocation> channels;
	/** The local client behind this connection, or null for a remote one. */
	public final Minecraft client;
	public final List<Component> chat = new ArrayList<>(), actionBar = new ArrayList<>();
	public final List<CustomPacketPayload> payloads = new ArrayList<>();
	public int offersSent;

	public ServerGamePacketListenerImpl(ServerPlayer player, Set<ResourceLocation> channels, Minecraft client) {
		this.player = player; this.channels = channels; this.client = client;
	}
	public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }
}
