// Stand-in for Minecraft's AbstractVillager: a merchant with offers and a trading player.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

public abstract class AbstractVillager extends AgeableMob {
	private final MerchantOffers offers = new MerchantOffers();
	private Player tradingPlayer;
	private int unhappyCounter;

	protected AbstractVillager(EntityType<?> type, Level level) { super(type, level); }

	public MerchantOffers getOffers() { return offers; }
	public Player getTradingPlayer() { return tradingPlayer; }
	public void setTradingPlayer(Player player) { tradingPlayer = player; }
	public boolean isTrading() { return tradingPlayer != null; }
	public int getUnhappyCounter() { return unhappyCounter; }
	public void setUnhappyCounter(int ticks) { unhappyCounter = ticks; }
	/**
	 * Fixed at 1.5 for babies and 1.0 otherwise: Minecraft adds a small random spread.
	 */
	public float getVoicePitch() { return isBaby() ? 1.5F : 1.0F; }
	/** A completed trade: tells NeoForge's listeners. */
	public void notifyTrade(Player player, MerchantOffer offer) { NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(player, offer, this)); }
	@Override public void tick() { super.tick(); if (unhappyCounter > 0) unhappyCounter--; }
}
