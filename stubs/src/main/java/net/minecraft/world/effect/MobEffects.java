// Stand-in for Minecraft's MobEffects: the status effects the mod checks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
	private MobEffects() {}

	public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = Holder.direct(new MobEffect("hero_of_the_village"));
}
