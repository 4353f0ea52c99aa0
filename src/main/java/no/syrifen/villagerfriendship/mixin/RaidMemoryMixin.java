/*
 * After each raid tick, once the raid is won, gives every living, participating villager near the
 * raid centre a defended memory for each hero of the village. A per-raid flag limits this to the
 * first winning tick.
 */
package no.syrifen.villagerfriendship.mixin;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.phys.AABB;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.config.FriendshipConfig;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Raid.class)
public abstract class RaidMemoryMixin {
	@Shadow
	public abstract boolean isVictory();

	@Shadow
	@Final
	private Set<UUID> heroesOfTheVillage;

	@Shadow
	@Final
	private ServerLevel level;

	@Shadow
	private BlockPos center;

	@Unique
	private boolean simplepleasures$remembered;

	@Inject(method = "tick", at = @At("RETURN"))
	private void rememberVictory(CallbackInfo ci) {
		if (!isVictory() || simplepleasures$remembered) {
			return;
		}
		// The flag is set before the config and hero checks, so a raid won with memories off or
		// with no heroes is never revisited.
		simplepleasures$remembered = true;
		if (!FriendshipConfig.MEMORIES.get() || heroesOfTheVillage.isEmpty()) {
			return;
		}
		// The search box is the centre block grown by 48 blocks each way. For example, 3 villagers
		// and 2 heroes give 6 remember calls, and the memory set ignores repeats.
		for (Villager villager : level.getEntitiesOfClass(Villager.class,
			new AABB(center).inflate(48.0D), candidate -> candidate.isAlive() && FriendshipService.participates(candidate))) {
			for (UUID hero : heroesOfTheVillage) {
				FriendshipService.data(villager).relation(hero).memories.remember("defended");
			}
		}
	}
}
