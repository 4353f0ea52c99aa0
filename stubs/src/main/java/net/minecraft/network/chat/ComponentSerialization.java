// Stand-in for Minecraft's ComponentSerialization: components on the wire, as their JSON text.
package net.minecraft.network.chat;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
	private ComponentSerialization() {}

	public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
			(buf, c) -> buf.writeUtf(Component.Serializer.toJson(c, RegistryAccess.EMPTY)),
			buf -> Component.Serializer.fromJson(buf.readUtf(), RegistryAccess.EMPTY));
}
