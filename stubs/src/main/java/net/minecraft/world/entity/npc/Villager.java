// Stand-in for Minecraft's Villager: profession, brain, gossip, trading with special prices, sleeping, saving with its offers.
package net.minecraft.world.entity.npc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
	private final Brain<Villager> brain = new Brain<>();
	private final GossipContainer gossips = new GossipContainer();
	private VillagerData villagerData = new VillagerData(VillagerProfession.NONE, 1);
	private int villagerXp;

	public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

	public Brain<Villager> getBrain() { return brain; }
	public GossipContainer getGossips() { return gossips; }
	public VillagerData getVillagerData() { return villagerData; }
	public void setVillagerData(VillagerData data) { villagerData = data; }
	public int getVillagerXp() { return villagerXp; }
	public boolean showProgressBar() { return true; }
	public boolean canRestock() { return true; }
	public int getPlayerReputation(Player player) { return gossips.getReputation(player.getUUID(), t -> true); }

	@Override
	public Component getName() {
		if (hasCustomName()) return getCustomName();
		VillagerProfession p = villagerData.getProfession();
		return Component.translatable(getType().getDescriptionId() + (p == VillagerProfession.NONE ? "" : "." + p.name()));
	}

	/** Shakes its head and says no. */
	public void setUnhappy() { setUnhappyCounter(40); if (!level.isClientSide) playSound(SoundEvents.VILLAGER_NO, 1, getVoicePitch()); }

	/** Babies and villagers without offers shake their heads; others start trading. */
	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		// Sneaking players still trade here: Minecraft passes when secondary use is active.
		if (!isAlive() || isTrading() || isSleeping()) return InteractionResult.PASS;
		if (isBaby() || getOffers().isEmpty()) { if (hand == InteractionHand.MAIN_HAND) setUnhappy(); return InteractionResult.sidedSuccess(level.isClientSide); }
		if (!level.isClientSide) startTrading(player);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}

	private void startTrading(Player player) {
		updateSpecialPrices(player);
		setTradingPlayer(player);
		player.openMenu((id, inventory, p) -> new MerchantMenu(id, inventory, this));
		if (player instanceof ServerPlayer sp) sp.sendMerchantOffers(sp.containerMenu.containerId, getOffers(), villagerData.getLevel(), villagerXp, showProgressBar(), canRestock());
	}

	/** The player's reputation lowers prices, and a Hero of the Village gets about a third off. */
	private void updateSpecialPrices(Player player) {
		int reputation = getPlayerReputation(player);
		for (MerchantOffer offer : getOffers()) {
			if (reputation != 0) offer.addToSpecialPriceDiff(-(int) Math.floor(reputation * offer.getPriceMultiplier()));
			// Ignores the effect's amplifier: Minecraft takes floor((0.3 + 0.0625 × amplifier) ×
			// count), so a 64-item cost loses 21 here but 19 there at level I.
			if (player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) offer.addToSpecialPriceDiff(-Math.max(1, offer.getBaseCostA().getCount() / 3));
		}
	}

	private void resetSpecialPrices() { getOffers().forEach(MerchantOffer::resetSpecialPriceDiff); }

	@Override
	public void setTradingPlayer(Player player) {
		boolean stopping = player == null && getTradingPlayer() != null;
		super.setTradingPlayer(player);
		if (stopping) resetSpecialPrices();
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		boolean hurt = super.hurt(source, amount);
		if (hurt) brain.setMemory(MemoryModuleType.HURT_BY, source);
		return hurt;
	}

	@Override public void tick() { super.tick(); if (getLastHurtByMob() == null && hurtTime == 0) brain.eraseMemory(MemoryModuleType.HURT_BY); }

	/**
	 * Saves only profession, level and offers: Minecraft also stores the villager type, xp and
	 * gossip.
	 */
	@Override protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putString("Profession", BuiltInRegistries.VILLAGER_PROFESSION.getKey(villagerData.getProfession()).toString());
		tag.putInt("Level", villagerData.getLevel());
		ListTag offers = new ListTag();
		getOffers().forEach(o -> offers.add(o.createTag()));
		tag.put("Offers", offers);
	}
	@Override protected void readAdditionalSaveData(CompoundTag tag) {
		villagerData = new VillagerData(BuiltInRegistries.VILLAGER_PROFESSION.get(ResourceLocation.parse(tag.getString("Profession"))), tag.getInt("Level"));
		getOffers().clear();
		for (Tag t : tag.getList("Offers", Tag.TAG_COMPOUND)) getOffers().add(new MerchantOffer((CompoundTag) t));
	}
}
