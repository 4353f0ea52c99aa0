// Stand-in for Minecraft's Horse: a horse that a player mounts by using it.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
	public Horse(EntityType<? extends Horse> type, Level level) { super(type, level); }
	@Override public InteractionResult interact(Player player, InteractionHand hand) { if (!level.isClientSide) player.startRiding(this); return InteractionResult.sidedSuccess(level.isClientSide); }
}
