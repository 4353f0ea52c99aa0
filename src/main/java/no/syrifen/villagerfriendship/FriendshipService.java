/*
 * Holds the friendship rules that the rest of the mod calls into: which villagers take part, the
 * day number, fetching a relation with decay applied, resolving a held-item gift, handling trades
 * and discounts, and syncing a villager's state to the client. Relations live in the villager's
 * FRIENDSHIP attachment and are reached through data and relation. Most methods start with
 * relation, which first brings decay up to the current day. Gifts and trades change points, then
 * fire advancement triggers and dialogue. Trades may queue a reprice of the open merchant screen,
 * and sendInfo packs points, discount and preference slots into a FriendshipInfoPayload.
 */
package no.syrifen.villagerfriendship;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.advancement.ModTriggers;
import no.syrifen.villagerfriendship.compat.VillagerNamesCompat;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPreference;
import no.syrifen.villagerfriendship.data.ModAttachments;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerFriendshipData;
import no.syrifen.villagerfriendship.data.VillagerPreferences;
import no.syrifen.villagerfriendship.dialogue.Dialogue;
import no.syrifen.villagerfriendship.mixin.VillagerPricesAccessor;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;
import no.syrifen.villagerfriendship.requests.ProfessionColors;
import no.syrifen.villagerfriendship.requests.ReputationBridge;
import no.syrifen.villagerfriendship.requests.Requests;

/** Mod-wide operations shared by the network handlers, events and gift logic. */
public final class FriendshipService {

	private FriendshipService() {}

	/** True for vanilla villagers and any configured mod-added entity type. */
	public static boolean participates(Villager villager) {
		// Vanilla villagers take part without a config lookup. Any other type must have its
		// registry id, as the string namespace:path, listed in EXTRA_ENTITY_TYPES.
		if (villager.getType() == EntityType.VILLAGER) return true;
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(villager.getType());
		return FriendshipConfig.EXTRA_ENTITY_TYPES.get().contains(id.toString());
	}

	/** The current in-game day number. */
	public static long day(ServerLevel level) {
		// Integer division of the total day time, so the number steps up once every Requests.DAY
		// ticks. The gift, trade and decay records all take this number.
		return level.getDayTime() / Requests.DAY;
	}

	public static VillagerFriendshipData data(Villager villager) {
		return villager.getData(ModAttachments.FRIENDSHIP);
	}

	/** A relation with pending decay applied. */
	public static PlayerRelation relation(Villager villager, ServerPlayer player) {
		// Decay is brought up to today on every fetch, so callers work on points that already
		// include it.
		PlayerRelation relation = data(villager).relation(player.getUUID());
		relation.applyDecay(day(player.serverLevel()));
		return relation;
	}

	/** The villager's name, after letting the naming compat repair it. */
	public static Component name(Villager villager) {
		VillagerNamesCompat.repair(villager);
		return villager.getName();
	}

	public enum GiftResult { GIVEN, ALREADY_GIFTED_TODAY }

	/** Consume one item of the stack and resolve the villager's reaction. */
	public static GiftResult giveGift(ServerPlayer player, Villager villager, ItemStack stack) {
		ServerLevel level = player.serverLevel();
		long day = day(level);
		PlayerRelation relation = relation(villager, player);

		// A refused gift leaves the stack untouched and only shows the action-bar line and the
		// dialogue.
		if (!relation.canGift(day)) {
			actionBar(player, Component.translatable("villagerfriendship.gift.already", name(villager)));
			Dialogue.say(player, villager, "gift_already");
			return GiftResult.ALREADY_GIFTED_TODAY;
		}

		VillagerPreferences prefs = data(villager).preferences(villager);
		VillagerPreferences.Match match = prefs.match(stack);
		// An item that matches no preference counts as NEUTRAL and leaves nothing to discover.
		PreferenceLevel reaction = match == null ? PreferenceLevel.NEUTRAL : match.level();

		// Apply everything off the stack before shrinking it.
		relation.addPoints(reaction.points());
		relation.recordGift(day);
		if (reaction.isPositive() || reaction == PreferenceLevel.NEUTRAL) {
			// Positive or neutral gifts restore a little reputation.
			ReputationBridge.restore(player, villager, 1);
		}
		// discover is called only on a match. Its true result marks a first discovery and later
		// fires the extra discover trigger.
		boolean discoveredNow = match != null && relation.discover(match.preference(), reaction);
		stack.consume(1, player);

		react(player, villager, reaction);
		if (reaction == PreferenceLevel.LOVED && FriendshipConfig.MEMORIES.get()) {
			relation.memories.remember("loved_gift");
		}
		Dialogue.say(player, villager, "gift_" + reaction.getSerializedName());
		String reactionName = reaction.getSerializedName();
		// The gift, discover and hearts triggers all receive the whole hearts after the new points
		// were added.
		ModTriggers.fire(player, "gift", reactionName, relation.wholeHearts());
		if (discoveredNow) {
			ModTriggers.fire(player, "discover", reactionName, relation.wholeHearts());
		}
		ModTriggers.fire(player, "hearts", "", relation.wholeHearts());
		return GiftResult.GIVEN;
	}

	/**
	 * Feedback scales with the reaction. LOVED gets six heart particles and the celebrate sound,
	 * and LIKED gets six happy particles. NEUTRAL gets one happy particle at half volume, DISLIKED
	 * one angry particle, and HATED three angry particles with the no sound at pitch 0.8.
	 */
	private static void react(ServerPlayer player, Villager villager, PreferenceLevel reaction) {
		villager.getLookControl().setLookAt(player);

		String key = "villagerfriendship.gift." + reaction.getSerializedName();
		actionBar(player, Component.translatable(key, name(villager)));

		if (FriendshipConfig.PARTICLES.get()) {
			switch (reaction) {
				case LOVED -> particles(villager, ParticleTypes.HEART, 6);
				case LIKED -> particles(villager, ParticleTypes.HAPPY_VILLAGER, 6);
				case NEUTRAL -> particles(villager, ParticleTypes.HAPPY_VILLAGER, 1);
				case DISLIKED -> particles(villager, ParticleTypes.ANGRY_VILLAGER, 1);
				case HATED -> particles(villager, ParticleTypes.ANGRY_VILLAGER, 3);
			}
		}
		if (FriendshipConfig.SOUNDS.get()) {
			SoundEvent sound = switch (reaction) {
				case LOVED -> SoundEvents.VILLAGER_CELEBRATE;
				case LIKED -> SoundEvents.VILLAGER_YES;
				case NEUTRAL -> SoundEvents.VILLAGER_AMBIENT;
				case DISLIKED, HATED -> SoundEvents.VILLAGER_NO;
			};
			float pitch = reaction == PreferenceLevel.HATED ? 0.8F : 1.0F;
			villager.playSound(sound, reaction == PreferenceLevel.NEUTRAL ? 0.5F : 1.0F, pitch);
		}

		// Negative gifts leave the villager shaking its head.
		if (!reaction.isPositive() && reaction != PreferenceLevel.NEUTRAL) {
			villager.setUnhappyCounter(40);
		}
	}

	private static void particles(Villager villager, ParticleOptions type, int count) {
		// Particles are sent only from a server level. They are centred 0.25 blocks above the
		// head, with a 0.3 by 0.15 by 0.3 spread and speed 0.02.
		if (villager.level() instanceof ServerLevel level) {
			level.sendParticles(type, villager.getX(), villager.getY() + villager.getBbHeight() + 0.25,
					villager.getZ(), count, 0.3, 0.15, 0.3, 0.02);
		}
	}

	private static void actionBar(ServerPlayer player, Component message) {
		if (FriendshipConfig.ACTION_BAR.get()) {
			player.displayClientMessage(message, true);
		}
	}

	/** Called after a completed trade. */
	public static void onTrade(ServerPlayer player, Villager villager) {
		// The discount is compared before and after recordTrade, because it depends only on whole
		// hearts. It changes only when the recorded trade moves the hearts across a configured
		// threshold.
		PlayerRelation relation = relation(villager, player);
		double before = discountPercent(relation);
		relation.recordTrade(day(player.serverLevel()));
		// If this trade moved the discount, reprice the open trade on a later tick.
		if (discountPercent(relation) != before) {
			// The task is queued on the server with the current tick count. repriceOpenTrade
			// rechecks that the screen is still open when the task runs.
			player.server.tell(new TickTask(player.server.getTickCount(),
					() -> repriceOpenTrade(player, villager)));
		}
		ModTriggers.fire(player, "hearts", "", relation.wholeHearts());
		Dialogue.afterTrade(player, villager);
		sendInfo(player, villager);
	}

	/** The best configured discount for the relation's hearts, clamped to the maximum. */
	public static double discountPercent(PlayerRelation relation) {
		int heartsNow = relation.wholeHearts();
		double pct = 0;
		int best = Integer.MIN_VALUE;
		// Each entry has the form hearts:percent, and the entry with the highest threshold not
		// above the current hearts wins, whatever the list order. For example, with 2:5, 5:10 and
		// 8:20 and six hearts, threshold 5 is best, so 10 is returned. For duplicate thresholds
		// the first one listed stays, because the test is strictly greater. Entries with no colon
		// or unparsable numbers throw and are skipped.
		for (String entry : FriendshipConfig.DISCOUNT_THRESHOLDS.get()) {
			String[] parts = entry.split(":");
			try {
				int hearts = Integer.parseInt(parts[0].trim());
				double p = Double.parseDouble(parts[1].trim());
				if (heartsNow >= hearts && hearts > best) {
					best = hearts;
					pct = p;
				}
			} catch (RuntimeException ignored) {
			}
		}
		// With no matching entry the result is 0, and the result is always held between 0 and
		// MAX_DISCOUNT_PERCENT.
		return Mth.clamp(pct, 0, FriendshipConfig.MAX_DISCOUNT_PERCENT.get());
	}

	/** Greets a newly trading player and applies the friendship discount to every offer. */
	public static void applyTradeStart(ServerPlayer player, Villager villager) {
		// The greeting runs only when the villager is not already trading with this player.
		if (villager.getTradingPlayer() != player) {
			Dialogue.greet(player, villager);
		}
		PlayerRelation relation = relation(villager, player);
		double pct = discountPercent(relation);
		if (pct > 0) {
			for (MerchantOffer offer : villager.getOffers()) {
				// The cut is a rounded share of each offer's base first cost. For example, 20
				// emeralds at 10% lowers the special price by 2. By contrast, 3 emeralds at 10%
				// rounds 0.3 to 0, which leaves the offer unchanged.
				int offerDiscount = (int) Math.round(offer.getBaseCostA().getCount() * pct / 100.0);
				if (offerDiscount > 0) {
					offer.addToSpecialPriceDiff(-offerDiscount);
				}
			}
		}
		sendInfo(player, villager);
	}

	/** Recomputes the special prices of an open trade and resends the offers. */
	static void repriceOpenTrade(ServerPlayer player, Villager villager) {
		// Does nothing if the player has closed the merchant screen, the villager is now trading
		// with someone else, or it has died since the task was queued.
		if (!(player.containerMenu instanceof MerchantMenu menu)
				|| villager.getTradingPlayer() != player || !villager.isAlive()) return;
		VillagerPricesAccessor prices = (VillagerPricesAccessor) villager;
		// Special prices are reset before they are recomputed for this player, so the new discount
		// starts from zero price differences.
		prices.villagerfriendship$resetSpecialPrices();
		prices.villagerfriendship$updateSpecialPrices(player);
		player.sendMerchantOffers(menu.containerId, villager.getOffers(),
				villager.getVillagerData().getLevel(), villager.getVillagerXp(),
				villager.showProgressBar(), villager.canRestock());
		// Marking the first slot's container as changed makes the menu recompute its result
		// against the new prices.
		menu.slotsChanged(menu.getSlot(0).container);
	}

	public static void sendInfo(ServerPlayer player, Villager villager) {
		sendInfo(player, villager, false);
	}

	/** Greets, then opens the friendship screen. */
	public static void showFriendship(ServerPlayer player, Villager villager) {
		Dialogue.greet(player, villager);
		sendInfo(player, villager, true);
	}

	private static void sendInfo(ServerPlayer player, Villager villager, boolean openScreen) {
		// The view trigger fires for every caller, fake players included, before the early returns
		// below.
		ModTriggers.fire(player, "view", "", relation(villager, player).wholeHearts());
		if (player instanceof FakePlayer) return;
		// Nothing is sent to a player without a connection or whose connection lacks the
		// FriendshipInfoPayload channel.
		if (player.connection == null || !player.connection.hasChannel(FriendshipInfoPayload.TYPE)) return;

		PlayerRelation relation = relation(villager, player);
		VillagerPreferences prefs = data(villager).preferences(villager);

		List<FriendshipInfoPayload.Slot> slots = new ArrayList<>();
		// Discovered slots first, in discovery order.
		List<String> order = new ArrayList<>(relation.discovered().keySet());
		// Every discoverable level gives one slot per preference, so the client sees how many
		// preferences each level has before any are found.
		for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) {
			List<GiftPreference> entries = new ArrayList<>(prefs.get(level));
			// Discovered entries are sorted by their key's position in the discovery order, and
			// undiscovered ones go last. List.sort is stable, so undiscovered entries keep the
			// preferences' own order.
			entries.sort(Comparator.comparingInt(p -> relation.hasDiscovered(p, level)
					? order.indexOf(p.key()) : Integer.MAX_VALUE));
			for (GiftPreference preference : entries) {
				if (relation.hasDiscovered(preference, level)) {
					slots.add(new FriendshipInfoPayload.Slot(level, GiftGroups.icon(preference),
							GiftGroups.displayName(preference)));
				} else {
					// An undiscovered preference is sent as a placeholder that carries only its
					// level.
					slots.add(FriendshipInfoPayload.Slot.unknown(level));
				}
			}
		}

		// Sync the requests alongside the friendship info.
		Requests.sync(player);
		// The payload carries the raw points along with points-per-heart and max hearts, so the
		// client can work out the hearts itself. It also carries the discount narrowed to float,
		// the slots, whether to open the screen, and whether reputation blocks trading.
		PacketDistributor.sendToPlayer(player, new FriendshipInfoPayload(villager.getId(),
				ProfessionColors.name(name(villager), Requests.profession(villager)),
				relation.points(), FriendshipConfig.POINTS_PER_HEART.get(),
				FriendshipConfig.MAX_HEARTS.get(), (float) discountPercent(relation), slots,
				openScreen,
				ReputationBridge.tradingBlocked(player, villager)));
	}
}
