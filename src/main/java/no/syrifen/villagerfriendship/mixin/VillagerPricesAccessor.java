/*
 * Exposes Villager's updateSpecialPrices and resetSpecialPrices to other code, which reaches them
 * by casting a Villager to this interface.
 */
package no.syrifen.villagerfriendship.mixin;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Villager.class)
public interface VillagerPricesAccessor {
	@Invoker("updateSpecialPrices")
	void villagerfriendship$updateSpecialPrices(Player player);

	@Invoker("resetSpecialPrices")
	void villagerfriendship$resetSpecialPrices();
}
