// Stand-in for NeoForge's PacketDistributor: encodes a payload with its codec, decodes it on the other side and runs its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
	private PacketDistributor() {}

	/** Sends to a player's client if it registered the channel; the local client handles it. */
	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
		for (CustomPacketPayload p : list(payload, more)) {
			PayloadRegistrar.Registration<CustomPacketPayload> r = registration(p, true);
			if (player.connection == null || !player.connection.hasChannel(p.type())) continue;
			CustomPacketPayload received = transfer(r, p);
			player.connection.payloads.add(received);
			Minecraft client = player.connection.client;
			// Unlike NeoForge, which sends the packet over the network, this decodes it in-process
			// and runs the client handler at once on the calling thread.
			if (client != null && client.player != null) r.handler().handle(received, () -> client.player);
		}
	}

	/** Sends from the local client to its player on the server. */
	public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
		ServerPlayer sender = Minecraft.getInstance().serverPlayer;
		for (CustomPacketPayload p : list(payload, more)) {
			PayloadRegistrar.Registration<CustomPacketPayload> r = registration(p, false);
			CustomPacketPayload received = transfer(r, p);
			// The server handler runs at once in-process with the local server player, with no
			// network hop as in NeoForge.
			r.handler().handle(received, () -> (Player) sender);
		}
	}

	private static CustomPacketPayload[] list(CustomPacketPayload first, CustomPacketPayload[] more) {
		CustomPacketPayload[] all = new CustomPacketPayload[more.length + 1];
		all[0] = first;
		System.arraycopy(more, 0, all, 1, more.length);
		return all;
	}

	@SuppressWarnings("unchecked")
	private static PayloadRegistrar.Registration<CustomPacketPayload> registration(CustomPacketPayload p, boolean toClient) {
		var r = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.PAYLOADS.get(p.type().id());
		if (r == null || r.toClient() != toClient) throw new IllegalStateException("Payload " + p.type().id() + " is not registered to go " + (toClient ? "to clients" : "to the server"));
		return r;
	}

	private static CustomPacketPayload transfer(PayloadRegistrar.Registration<CustomPacketPayload> r, CustomPacketPayload p) {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
		r.codec().encode(buf, p);
		CustomPacketPayload decoded = r.codec().decode(buf);
		if (buf.readableBytes() != 0) throw new IllegalStateException("Payload " + p.type().id() + " left " + buf.readableBytes() + " bytes unread");
		return decoded;
	}
}
