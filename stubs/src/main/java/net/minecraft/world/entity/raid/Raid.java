// Stand-in for Minecraft's Raid: raiders around a village centre; when all are beaten the raid is won and its heroes recorded.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class Raid {
	private final Set<UUID> heroesOfTheVillage = new HashSet<>();
	private final ServerLevel level;
	private BlockPos center;
	private final List<LivingEntity> raiders = new ArrayList<>();
	private boolean victory;

	public Raid(ServerLevel level, BlockPos center) { this.level = level; this.center = center; }

	public void addRaider(LivingEntity raider) { raiders.add(raider); }
	public boolean isVictory() { return victory; }
	public boolean isActive() { return !victory; }
	public BlockPos getCenter() { return center; }
	/** Players near the centre while the raid goes on take part and become heroes if it is won. */
	public void tick() {
		if (!isActive()) return;
		raiders.removeIf(r -> !r.isAlive());
		for (ServerPlayer p : level.players()) if (p.isAlive() && p.blockPosition().distSqr(center) < 96 * 96) heroesOfTheVillage.add(p.getUUID());
		if (raiders.isEmpty()) {
			victory = true;
			for (ServerPlayer p : level.players()) if (heroesOfTheVillage.contains(p.getUUID())) p.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 48000, 0));
		}
	}
}
