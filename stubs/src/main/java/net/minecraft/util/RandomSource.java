// Stand-in for Minecraft's RandomSource: a seeded random number generator.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these draws exist, whereas Minecraft's also offers setSeed, fork and ranged draws.
 */
public interface RandomSource {
	int nextInt();
	int nextInt(int bound);
	long nextLong();
	double nextDouble();
	float nextFloat();
	boolean nextBoolean();

	static RandomSource create() { return create(new Random().nextLong()); }
	static RandomSource create(long seed) {
		Random r = new Random(seed);
		return new RandomSource() {
			@Override public int nextInt() { return r.nextInt(); }
			@Override public int nextInt(int bound) { return r.nextInt(bound); }
			@Override public long nextLong() { return r.nextLong(); }
			@Override public double nextDouble() { return r.nextDouble(); }
			@Override public float nextFloat() { return r.nextFloat(); }
			@Override public boolean nextBoolean() { return r.nextBoolean(); }
		};
	}
}
