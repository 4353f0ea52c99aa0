// Stand-in for Minecraft's DamageSource: what caused damage, and which entity.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(String type, Entity getEntity) {
	public static DamageSource attack(Entity attacker) { return new DamageSource("attack", attacker); }
	public static DamageSource generic() { return new DamageSource("generic", null); }
}
