// Stand-in for NeoForge's TradeWithVillagerEvent: a player completed a trade.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

public class TradeWithVillagerEvent extends PlayerEvent {
	/**
	 * Kept without a getter here, unlike NeoForge's getMerchantOffer.
	 */
	private final MerchantOffer offer;
	private final AbstractVillager villager;

	public TradeWithVillagerEvent(Player player, MerchantOffer offer, AbstractVillager villager) { super(player); this.offer = offer; this.villager = villager; }
	public AbstractVillager getAbstractVillager() { return villager; }
}
