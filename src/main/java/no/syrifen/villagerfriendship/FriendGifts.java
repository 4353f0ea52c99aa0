/*
 * Drives unprompted villager gifts from the server tick. Every tenth tick, onServerTick picks the
 * players whose turn it is and passes each to check, which scans nearby villagers and gives for
 * the first one that passes every test. check records the friend-gift day on the relation before
 * give runs, so the per-relation cooldown is set however much the roll produces. give turns the
 * villager, throws whatever giftsOf yields toward the player, plays a sound and may show an
 * action-bar line. giftsOf chooses the items: a poppy for babies, the profession's raid-hero loot
 * table otherwise, and wheat seeds as the fallback.
 */
package no.syrifen.villagerfriendship;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.behavior.BehaviorUtils;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;
import net.neoforged.neoforge.registries.datamaps.builtin.RaidHeroGift;

import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;

/**
 * Unprompted gifts: a befriended villager nearby occasionally tosses the
 * player a gift. Each player is checked every {@link #CHECK_INTERVAL} ticks;
 * the first eligible villager gives, and the cooldown is kept per relation.
 */
public final class FriendGifts {

	/** How often each player rolls, ticks between their checks. */
	private static final int CHECK_INTERVAL = 40;

	private FriendGifts() {}

	public static void register(IEventBus bus) {
		bus.addListener(FriendGifts::onServerTick);
	}

	private static void onServerTick(ServerTickEvent.Post event) {
		int tick = event.getServer().getTickCount();
		// When the feature is off or the tick is not a multiple of 10, nothing runs, so the
		// per-player test below runs at most one tick in ten.
		if (!FriendshipConfig.FRIEND_GIFTS.get() || (tick % 10) != 0) return;

		// On the surviving ticks, (tick + id*10) % 40 == 0 holds once every 40 ticks for each
		// player, with the phase set by id mod 4. For example, id 1 rolls at ticks 30, 70 and so
		// on, while id 2 rolls at 20, 60 and so on. Fake, dead and spectating players are skipped.
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			// Spread players across the interval instead of rolling in lockstep.
			if ((tick + player.getId() * 10) % CHECK_INTERVAL != 0) continue;
			if (player instanceof FakePlayer || !player.isAlive() || player.isSpectator()) continue;
			check(player);
		}
	}

	/** One roll; returns true when a gift was actually thrown. */
	public static boolean check(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		double range = FriendshipConfig.FRIEND_GIFT_RANGE.get();
		long day = FriendshipService.day(level);

		// The box is a cube inflated by range on every side, and the distance predicate trims it
		// to a sphere. Sleeping and trading villagers are left out here.
		List<Villager> villagers = level.getEntitiesOfClass(Villager.class,
				player.getBoundingBox().inflate(range),
				v -> v.isAlive() && !v.isSleeping() && !v.isTrading() && v.distanceTo(player) <= range);
		for (Villager villager : villagers) {
			if (!FriendshipService.participates(villager)) continue;
			// existingRelation is read first, so villagers with no relation to this player are
			// skipped. The cooldown is tested on that relation, and only afterwards does
			// relation() apply decay before the hearts test.
			PlayerRelation existing = FriendshipService.data(villager).existingRelation(player.getUUID());
			if (existing == null || !existing.canReceiveFriendGift(day)) continue;
			PlayerRelation relation = FriendshipService.relation(villager, player);
			if (relation.wholeHearts() < FriendshipConfig.FRIEND_GIFT_HEARTS.get()) continue;
			if (!villager.hasLineOfSight(player)) continue;

			// Only the first villager that passes every test gives. The day is recorded before
			// throwing, so one roll yields at most one gift.
			relation.recordFriendGift(day);
			give(villager, player);
			return true;
		}
		return false;
	}

	private static void give(Villager villager, ServerPlayer player) {
		villager.getLookControl().setLookAt(player);
		for (ItemStack stack : giftsOf(villager)) {
			BehaviorUtils.throwItem(villager, stack, player.position());
		}
		villager.playSound(SoundEvents.VILLAGER_YES, 0.6F, villager.getVoicePitch());
		if (FriendshipConfig.ACTION_BAR.get()) {
			player.displayClientMessage(Component.translatable(
					"villagerfriendship.friend_gift", FriendshipService.name(villager)), true);
		}
	}

	/**
	 * Babies always give one poppy. Other villagers roll their profession's raid-hero gift loot
	 * table in the GIFT context, with the villager as origin and as this entity. That roll may
	 * return an empty list, in which case give throws nothing but still plays its sound. Wheat
	 * seeds are returned when the profession has no table or the level is not a server level.
	 */
	static List<ItemStack> giftsOf(Villager villager) {
		if (villager.isBaby()) {
			return List.of(new ItemStack(Items.POPPY));
		}
		// Reuses the raid-hero gift loot table of the villager's profession.
		RaidHeroGift table = BuiltInRegistries.VILLAGER_PROFESSION
				.wrapAsHolder(villager.getVillagerData().getProfession())
				.getData(NeoForgeDataMaps.RAID_HERO_GIFTS);
		if (table != null && villager.level() instanceof ServerLevel level) {
			LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(table.lootTable());
			LootParams params = new LootParams.Builder(level)
					.withParameter(LootContextParams.ORIGIN, villager.position())
					.withParameter(LootContextParams.THIS_ENTITY, villager)
					.create(LootContextParamSets.GIFT);
			return lootTable.getRandomItems(params);
		}
		// Fallback when the profession has no gift table.
		return List.of(new ItemStack(Items.WHEAT_SEEDS));
	}
}
