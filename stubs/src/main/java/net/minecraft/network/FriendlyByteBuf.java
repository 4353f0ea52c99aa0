// Stand-in for Minecraft's FriendlyByteBuf: var ints, UUIDs, strings and ids over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's FriendlyByteBuf, which itself extends ByteBuf, this wraps a ByteBuf and offers
 * only the calls listed here.
 */
public class FriendlyByteBuf {
	protected final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) { this.source = source; }

	public FriendlyByteBuf writeVarLong(long v) {
		while ((v & ~0x7FL) != 0) { source.writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
		source.writeByte((int) v);
		return this;
	}
	public long readVarLong() {
		long v = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
			byte b = source.readByte();
			v |= (long) (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
	}
	public FriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }
	public int readVarInt() { long v = readVarLong(); if (v >>> 32 != 0) throw new IllegalArgumentException("VarInt too big"); return (int) v; }
	public FriendlyByteBuf writeUUID(UUID id) { source.writeLong(id.getMostSignificantBits()); source.writeLong(id.getLeastSignificantBits()); return this; }
	public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }
	public FriendlyByteBuf writeUtf(String s) { byte[] b = s.getBytes(StandardCharsets.UTF_8); writeVarInt(b.length); source.writeBytes(b); return this; }
	/**
	 * No maximum string length is enforced here, unlike the game, whose readUtf limits strings to
	 * 32767 characters by default.
	 */
	public String readUtf() {
		int n = readVarInt();
		if (n < 0 || n > source.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
		byte[] b = new byte[n];
		source.readBytes(b);
		return new String(b, StandardCharsets.UTF_8);
	}
	public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
	public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
	public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
	public boolean readBoolean() { return source.readBoolean(); }
	public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
	public float readFloat() { return source.readFloat(); }
	public int readableBytes() { return source.readableBytes(); }
}
