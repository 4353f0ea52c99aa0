// Stand-in for Minecraft's SoundEvents: the villager sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
	private SoundEvents() {}

	public static final SoundEvent VILLAGER_AMBIENT = sound("entity.villager.ambient");
	public static final SoundEvent VILLAGER_CELEBRATE = sound("entity.villager.celebrate");
	public static final SoundEvent VILLAGER_YES = sound("entity.villager.yes");
	public static final SoundEvent VILLAGER_NO = sound("entity.villager.no");

	/**
	 * Unlike Minecraft's sounds, these are not put in any registry.
	 */
	private static SoundEvent sound(String id) { return new SoundEvent(ResourceLocation.withDefaultNamespace(id)); }
}
