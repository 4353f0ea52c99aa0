// Stand-in for Thief's Crime: light and heavy crimes, what counts as one, and committing it before witnesses.
package io.github.mortuusars.thief.world;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.neoforge.api.event.CrimeCommitedEvent;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

public enum Crime {
	LIGHT(GossipType.MINOR_NEGATIVE, 20), HEAVY(GossipType.MAJOR_NEGATIVE, 10);

	private final GossipType gossip;
	private final int amount;
	Crime(GossipType gossip, int amount) { this.gossip = gossip; this.amount = amount; }

	/** How a deed is judged: no crime, a light one or a heavy one. */
	public enum Choice {
		NONE, LIGHT, HEAVY;
		public Optional<Crime> getCrime() { return this == NONE ? Optional.empty() : Optional.of(Crime.valueOf(name())); }
	}

	public record Outcome(boolean punished) {
		public static final Outcome NONE = new Outcome(false);
	}

	/** A village is protected: any spot within 48 blocks of a villager. */
	public static boolean isInProtectedStructure(ServerLevel level, BlockPos pos) {
		return !level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(48), LivingEntity::isAlive).isEmpty();
	}

	/** Breaking a bed or a container is heavy, any other block light. */
	public static Choice fromBlockStateBreaking(ServerPlayer player, BlockPos pos, BlockState state) {
		if (state.isAir()) return Choice.NONE;
		return state.getBlock() instanceof BedBlock || player.serverLevel().getBlockEntity(pos) instanceof Container ? Choice.HEAVY : Choice.LIGHT;
	}

	/** Using a container is light; other blocks are no crime to use. */
	public static Choice fromBlockStateInteracting(ServerPlayer player, BlockPos pos, BlockState state) {
		return player.serverLevel().getBlockEntity(pos) instanceof Container ? Choice.LIGHT : Choice.NONE;
	}

	/**
	 * Witnesses lower their gossip about the criminal, unless a light crime is overlooked by a witness who likes them.
	 * Creative and spectator players, heroes (when allowed) and deeds outside villages (when so set) are no crime.
	 */
	public Outcome commit(ServerLevel level, LivingEntity criminal, BlockPos target) {
		if (criminal instanceof Player p && (p.isCreative() || p.isSpectator())) return Outcome.NONE;
		if (Config.Server.HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES.get() && criminal.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) return Outcome.NONE;
		if (Config.Server.CRIME_ONLY_IN_PROTECTED_STRUCTURE.get() && !isInProtectedStructure(level, target)) return Outcome.NONE;
		List<LivingEntity> witnesses = Witness.getWitnesses(criminal);
		boolean punished = false;
		for (LivingEntity witness : witnesses) {
			if (!(witness instanceof Villager v)) continue;
			if (this == LIGHT && criminal instanceof Player p && Reputation.fromValue(v, p).ordinal() >= Reputation.LIKED.ordinal()) continue;
			v.getGossips().add(criminal.getUUID(), gossip, amount);
			punished = true;
		}
		NeoForge.EVENT_BUS.post(new CrimeCommitedEvent(criminal, this, witnesses));
		return new Outcome(punished);
	}
}
