// Stand-in for Minecraft's NbtIo: writes and reads compound tags as gzipped binary NBT files.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
	private NbtIo() {}

	public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
		// Missing parent folders are created here; Minecraft's NbtIo does not create them.
		Files.createDirectories(file.getParent());
		try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
			out.writeByte(Tag.TAG_COMPOUND);
			out.writeUTF("");
			write(tag, out);
		}
	}

	public static CompoundTag readCompressed(Path file) throws IOException {
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
			if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound");
			in.readUTF();
			// No size limit is applied while reading here, unlike Minecraft, which counts the
			// bytes read against a quota.
			return (CompoundTag) read(Tag.TAG_COMPOUND, in);
		}
	}

	private static void write(Tag tag, DataOutput out) throws IOException {
		switch (tag) {
			case NumericTag n when n.getId() == Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
			case NumericTag n when n.getId() == Tag.TAG_INT -> out.writeInt(n.value().intValue());
			case NumericTag n when n.getId() == Tag.TAG_LONG -> out.writeLong(n.value().longValue());
			// Any numeric tag other than byte, int or long is written as a double here, so its
			// type changes on reading, while Minecraft keeps each numeric type.
			case NumericTag n -> out.writeDouble(n.value().doubleValue());
			case StringTag s -> out.writeUTF(s.value());
			case IntArrayTag a -> { out.writeInt(a.values().length); for (int v : a.values()) out.writeInt(v); }
			case ListTag l -> { out.writeByte(l.getElementType()); out.writeInt(l.size()); for (Tag t : l) write(t, out); }
			case CompoundTag c -> {
				for (String key : c.getAllKeys()) { Tag t = c.get(key); out.writeByte(t.getId()); out.writeUTF(key); write(t, out); }
				out.writeByte(0);
			}
			default -> throw new IOException("Unsupported tag " + tag);
		}
	}

	private static Tag read(byte type, DataInput in) throws IOException {
		return switch (type) {
			case Tag.TAG_BYTE -> new NumericTag(type, in.readByte());
			case Tag.TAG_INT -> new NumericTag(type, in.readInt());
			case Tag.TAG_LONG -> new NumericTag(type, in.readLong());
			case Tag.TAG_DOUBLE -> new NumericTag(type, in.readDouble());
			case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
			case Tag.TAG_INT_ARRAY -> { int[] v = new int[in.readInt()]; for (int i = 0; i < v.length; i++) v[i] = in.readInt(); yield new IntArrayTag(v); }
			case Tag.TAG_LIST -> { byte element = in.readByte(); int n = in.readInt(); ListTag l = new ListTag(); for (int i = 0; i < n; i++) l.add(read(element, in)); yield l; }
			case Tag.TAG_COMPOUND -> {
				CompoundTag c = new CompoundTag();
				for (byte t; (t = in.readByte()) != 0; ) { String key = in.readUTF(); c.put(key, read(t, in)); }
				yield c;
			}
			// Short, float, byte-array and long-array tags throw here, though Minecraft reads
			// them.
			default -> throw new IOException("Unsupported tag type " + type);
		};
	}
}
