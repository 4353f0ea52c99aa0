// Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codecs and handlers, per direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
	public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler, boolean toClient, String version) {}

	/** Every registered payload by its id. */
	public static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();
	/**
	 * Stored in each registration but never checked against the peer's version, unlike NeoForge.
	 */
	private final String version;

	public PayloadRegistrar(String version) { this.version = version; }
	/**
	 * Returns this unchanged, while NeoForge's returns a registrar that marks later payloads
	 * optional.
	 */
	public PayloadRegistrar optional() { return this; }
	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		return add(new Registration<>(type, codec, handler, true, version));
	}
	public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
		return add(new Registration<>(type, codec, handler, false, version));
	}
	private PayloadRegistrar add(Registration<?> r) {
		if (PAYLOADS.putIfAbsent(r.type().id(), r) != null) throw new IllegalStateException("Payload " + r.type().id() + " registered twice");
		return this;
	}
}
