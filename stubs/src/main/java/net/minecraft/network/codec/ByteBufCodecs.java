// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values and lists.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
	private ByteBufCodecs() {}

	public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

	public static <B extends FriendlyByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return codec -> StreamCodec.of((buf, list) -> { buf.writeVarInt(list.size()); list.forEach(v -> codec.encode(buf, v)); },
				buf -> {
					int n = buf.readVarInt();
					// The size is checked against the bytes left in the buffer here, where the
					// game checks it against a maximum count.
					if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad list size " + n);
					List<V> list = new ArrayList<>(n);
					for (int i = 0; i < n; i++) list.add(codec.decode(buf));
					return list;
				});
	}
}
