// Stand-in for Thief's ServerEvents: using a container, breaking a block or sleeping in a villager's bed in a village is a crime.
package io.github.mortuusars.thief.event;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.world.Crime;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class ServerEvents {
	private ServerEvents() {}

	public static void onBlockInteract(ServerPlayer player, BlockPos pos, InteractionHand hand) {
		if (hand != InteractionHand.MAIN_HAND || !Config.Server.CRIME_FOR_INTERACTING_WITH_PROTECTED_BLOCKS.get()) return;
		Crime.fromBlockStateInteracting(player, pos, player.serverLevel().getBlockState(pos)).getCrime().ifPresent(c -> c.commit(player.serverLevel(), player, pos));
	}

	public static void onBlockBreak(ServerPlayer player, BlockPos pos, BlockState state) {
		if (Config.Server.CRIME_FOR_BREAKING_PROTECTED_BLOCKS.get()) Crime.fromBlockStateBreaking(player, pos, state).getCrime().ifPresent(c -> c.commit(player.serverLevel(), player, pos));
	}

	/** Sleeping in a bed that is some villager's home. */
	public static void onSleep(ServerPlayer player, BlockPos head) {
		boolean claimed = !player.serverLevel().getEntitiesOfClass(Villager.class, new AABB(head).inflate(64), LivingEntity::isAlive).stream()
				.filter(v -> v.getBrain().getMemory(MemoryModuleType.HOME).filter(h -> h.dimension() == player.level().dimension() && h.pos().equals(head)).isPresent()).toList().isEmpty();
		if (claimed) Config.Server.CRIME_FOR_SLEEPING_IN_VILLAGERS_BED.get().getCrime().ifPresent(c -> c.commit(player.serverLevel(), player, head));
	}
}
