// Stand-in for NeoForge's LivingDamageEvent: damage that landed on a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
	protected LivingDamageEvent(LivingEntity entity) { super(entity); }

	public static class Post extends LivingDamageEvent {
		private final DamageSource source;
		private final float damage;
		public Post(LivingEntity entity, DamageSource source, float damage) { super(entity); this.source = source; this.damage = damage; }
		public DamageSource getSource() { return source; }
		/**
		 * Returns the damage as passed in, where NeoForge's reports the damage left after
		 * reductions.
		 */
		public float getNewDamage() { return damage; }
	}
}
