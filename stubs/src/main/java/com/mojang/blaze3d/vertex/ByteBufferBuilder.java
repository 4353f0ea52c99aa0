// Stand-in for Blaze3D's ByteBufferBuilder: the memory behind an immediate buffer source (vertices are kept as objects here).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
	public ByteBufferBuilder(int capacity) {}
}
