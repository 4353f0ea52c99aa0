// Stand-in for Minecraft's MobEffectInstance: an effect on an entity for some ticks.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> getEffect, int getDuration, int getAmplifier) {}
