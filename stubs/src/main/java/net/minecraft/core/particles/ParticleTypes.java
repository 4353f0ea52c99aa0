// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
	private ParticleTypes() {}

	/**
	 * Only these three particle kinds exist in this stub.
	 */
	public static final ParticleOptions HEART = new ParticleOptions(ResourceLocation.withDefaultNamespace("heart"));
	public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions(ResourceLocation.withDefaultNamespace("happy_villager"));
	public static final ParticleOptions ANGRY_VILLAGER = new ParticleOptions(ResourceLocation.withDefaultNamespace("angry_villager"));
}
