// Stand-in for Minecraft's AgeableMob: a mob that is a baby while its age is below zero.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
	private int age;

	protected AgeableMob(EntityType<?> type, Level level) { super(type, level); }
	@Override public boolean isBaby() { return age < 0; }
	public void setAge(int age) { this.age = age; }
	@Override public void tick() { super.tick(); if (age < 0) age++; }
}
