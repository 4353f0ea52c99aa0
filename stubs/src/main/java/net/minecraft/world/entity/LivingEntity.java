// Stand-in for Minecraft's LivingEntity: health, hurting and dying with NeoForge's events, effects, sleep, sight.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
	private float health, maxHealth = 20;
	public int hurtTime;
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTime;
	private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
	private BlockPos sleepingPos;
	private ItemStack mainHand = ItemStack.EMPTY;
	protected int tickCount;

	protected LivingEntity(EntityType<?> type, Level level) { super(type, level); health = maxHealth; }

	public float getHealth() { return health; }
	public void setHealth(float health) { this.health = Math.max(0, Math.min(health, maxHealth)); }
	public float getMaxHealth() { return maxHealth; }
	@Override public boolean isAlive() { return super.isAlive() && health > 0; }
	public boolean isBaby() { return false; }
	public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

	/** Takes damage, posts LivingDamageEvent.Post, and dies when no health is left. */
	public boolean hurt(DamageSource source, float amount) {
		// Every hit lands in full: Minecraft ignores hits during the invulnerability window after
		// a hit and reduces damage by armour and effects first.
		if (!isAlive() || level.isClientSide || amount <= 0) return false;
		hurtTime = 10;
		if (source.getEntity() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTime = tickCount; }
		setHealth(health - amount);
		NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
		if (health <= 0) die(source);
		return true;
	}
	/** Posts LivingDeathEvent; unless a listener cancels it, the entity is removed as killed. */
	public void die(DamageSource source) {
		if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) { if (health <= 0) health = 1; return; }
		// Removed at once: Minecraft marks the entity dead, drops its loot and removes it only
		// after a 20-tick death animation.
		remove(RemovalReason.KILLED);
	}
	@Override public void tick() {
		super.tick();
		tickCount++;
		if (hurtTime > 0) hurtTime--;
		// Forgets the attacker only after 100 ticks, not also when the attacker dies as in
		// Minecraft.
		if (lastHurtByMob != null && tickCount - lastHurtByMobTime > 100) lastHurtByMob = null;
	}

	public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
	/**
	 * Replaces any instance of the same effect and never counts it down: Minecraft merges with an
	 * existing instance and ticks durations away.
	 */
	public void addEffect(MobEffectInstance effect) { effects.put(effect.getEffect(), effect); }

	public ItemStack getMainHandItem() { return mainHand; }
	public void setMainHandItem(ItemStack stack) { mainHand = stack; }
	public Iterable<ItemStack> getArmorSlots() { return List.of(); }

	public boolean isSleeping() { return sleepingPos != null; }
	public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
	public void startSleeping(BlockPos pos) { occupy(pos, true); sleepingPos = pos; }
	public void stopSleeping() { if (sleepingPos != null) occupy(sleepingPos, false); sleepingPos = null; }
	/** Marks both halves of the bed at the head position as occupied or free. */
	private void occupy(BlockPos head, boolean occupied) {
		BlockState state = level.getBlockState(head);
		if (!(state.getBlock() instanceof BedBlock)) return;
		level.setBlock(head, state.setValue(BedBlock.OCCUPIED, occupied));
		BlockPos foot = head.relative(state.getValue(BedBlock.FACING).getOpposite());
		if (level.getBlockState(foot).getBlock() instanceof BedBlock) level.setBlock(foot, level.getBlockState(foot).setValue(BedBlock.OCCUPIED, occupied));
	}

	/** True when no block that stops movement lies between the two entities' eyes (within 128 blocks). */
	public boolean hasLineOfSight(Entity other) {
		if (other.level() != level || other.getEyePosition().distanceToSqr(getEyePosition()) > 128 * 128) return false;
		return level.clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}
}
