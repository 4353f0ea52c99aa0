// Stand-in for Minecraft's Mth: small maths helpers.
package net.minecraft.util;

public final class Mth {
	private Mth() {}

	public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
	public static double clamp(double v, double min, double max) { return Math.min(Math.max(v, min), max); }
	public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
}
