/*
 * Checks on a hosted server and client that friendship points cut a villager's prices while its
 * trade menu is open, that trades earn points under a daily limit, that a trade crossing a price
 * step reprices the open menu a tick later, and where the client's panel sits. Each test spawns a
 * fresh armorer with trader, opens it with open and buys through buyPoppy. All tests share one
 * player, the spot counter and the config.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import no.syrifen.villagerfriendship.config.FriendshipConfig;

import org.junit.jupiter.api.Test;

class TradingTest extends HostTest {
	/**
	 * Shared by all tests; trader adds 10 before each spawn, so villagers stand at z 20, 30, 40
	 * and on.
	 */
	static int spot = 10;

	static Villager trader(ServerPlayer who, int points) { return trader(who, points, EntityType.VILLAGER); }

	static Villager trader(ServerPlayer who, int points, EntityType<Villager> type) {
		Villager villager = host.spawn(type, player.serverLevel(), 2, 64, spot += 10);
		villager.setVillagerData(new VillagerData(VillagerProfession.ARMORER, 1));
		// Offer 0 sells a chestplate for 20 emeralds and offer 1 sells a poppy for 8; costs and
		// the offer lookups by index rely on this order.
		villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 20), new ItemStack(Items.DIAMOND_CHESTPLATE), 12, 0.05F));
		villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 8), new ItemStack(Items.POPPY), 99, 0.05F));
		// Points are set before any menu opens, so open already prices the trades with them.
		FriendshipService.relation(villager, who).setPoints(points);
		return villager;
	}

	static MerchantMenu open(ServerPlayer who, Villager villager) {
		who.setPos(villager.getX() - 2, 64, villager.getZ());
		// Refilled on every open: 64 emeralds pay for eight poppies at 8, the most bought on one
		// opening here.
		who.getInventory().items.set(5, new ItemStack(Items.EMERALD, 64));
		who.interactOn(villager, InteractionHand.MAIN_HAND);
		return (MerchantMenu) who.containerMenu;
	}

	/** Buys one poppy through the menu, as a player selects the trade and takes the result. */
	static void buyPoppy(ServerPlayer who, MerchantMenu menu) {
		// Index 1 selects the poppy offer; slot 2 is the menu's result slot, taken with a
		// shift-click.
		menu.tryMoveItems(1);
		menu.clicked(2, 0, ClickType.QUICK_MOVE, who);
	}

	static List<Integer> costs(Villager villager) { return villager.getOffers().stream().map(o -> o.getCostA().getCount()).toList(); }

	@Test
	void friendshipDiscountFollowsTheHearts() {
		// Rows hold points, chestplate cost and poppy cost: nothing off below 500, 10% at 500, 20%
		// at 1000; the poppy prices fit 0.8 and 1.6 off rounding to 1 and 2.
		int[][] expected = {{0, 20, 8}, {499, 20, 8}, {500, 18, 7}, {1000, 16, 6}};
		for (int[] row : expected) {
			Villager villager = trader(player, row[0]);
			open(player, villager);
			assertEquals(List.of(row[1], row[2]), costs(villager), row[0] + " points");
			player.closeContainer();
			assertEquals(List.of(20, 8), costs(villager), "closing resets the prices");
		}
		// A 15% cap at 1000 points takes 3 off 20, and takes 1.2, rounded to 1, off 8.
		FriendshipConfig.MAX_DISCOUNT_PERCENT.set(15);
		Villager capped = trader(player, 1000);
		open(player, capped);
		assertEquals(List.of(17, 7), costs(capped));
		player.closeContainer();
		// Put back to 20 so tests run after this one see the cap that gave 20% at 1000 points.
		FriendshipConfig.MAX_DISCOUNT_PERCENT.set(20);
		// Added to vanilla's Hero of the Village discount, a third of the base cost: 20 - 6 - 4 and 8 - 2 - 2.
		ServerPlayer hero = host.join("Hero", true);
		hero.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 1000, 0));
		Villager forHero = trader(hero, 1000);
		open(hero, forHero);
		assertEquals(List.of(10, 4), costs(forHero));
		hero.closeContainer();
	}

	@Test
	void tradesGivePointsWithinTheDailyCaps() {
		Villager villager = trader(player, 0);
		MerchantMenu menu = open(player, villager);
		for (int i = 0; i < 7; i++) buyPoppy(player, menu);
		assertEquals(7, villager.getOffers().get(1).getUses());
		// All seven buys went through, yet points stop at 25: a buy is worth 5 (the next day's buy
		// adds 30 - 25), so the day's cap withheld 10.
		assertEquals(25, FriendshipService.relation(villager, player).points());
		// 24000 ticks is one game day, which renews the daily allowance.
		player.serverLevel().setDayTime(player.serverLevel().getDayTime() + 24000);
		buyPoppy(player, menu);
		assertEquals(30, FriendshipService.relation(villager, player).points());
		player.closeContainer();
		// A second villager type, built by Villager::new but not EntityType.VILLAGER; its trades
		// earn nothing.
		EntityType<Villager> other = BuiltInRegistries.ENTITY_TYPE.register(id("vftest", "merchant"), new EntityType<>(Villager::new, 0.6F, 1.95F));
		Villager stranger = trader(player, 0, other);
		buyPoppy(player, open(player, stranger));
		assertEquals(0, FriendshipService.relation(stranger, player).points());
		player.closeContainer();
	}

	@Test
	void aTradeThatMovesTheDiscountRepricesTheOpenTrade() {
		// At 495 points one poppy buy, worth 5, reaches the 500 step for 10% off.
		Villager villager = trader(player, 495);
		MerchantMenu menu = open(player, villager);
		// One tick lets the greeting arrive, so the count taken next already includes it.
		host.tick(1);
		int chat = player.connection.chat.size();
		assertTrue(player.connection.chat.getLast().getString().startsWith("Armorer: "), "greeted on opening");
		int sent = player.connection.offersSent;
		buyPoppy(player, menu);
		assertEquals(List.of(20, 8), costs(villager), "repriced on the next tick, not during the trade");
		host.tick(1);
		assertEquals(List.of(18, 7), costs(villager));
		assertEquals(sent + 1, player.connection.offersSent);
		assertEquals(chat + 1, player.connection.chat.size(), "a trade line, and no second greeting");
		player.closeContainer();
	}

	@Test
	void panelSitsBesideAWideWindowAndOverANarrowOne() {
		// 640 by 360 GUI pixels leaves room for the panel beside the trade window, shown on
		// opening.
		host.client.getWindow().setSize(640, 360);
		Villager villager = trader(player, 500);
		open(player, villager);
		MerchantScreen screen = assertInstanceOf(MerchantScreen.class, host.client.screen);
		List<String> texts = host.client.renderFrame(0, 0, 0).texts;
		assertTrue(texts.containsAll(List.of("Armorer", "10% off trades", "Loves", "♥")), texts::toString);
		player.closeContainer();
		assertNull(host.client.screen);

		// At 427 by 240 the panel would cover the trade window, so it starts closed.
		host.client.getWindow().setSize(427, 240);
		MerchantMenu menu = open(player, villager);
		screen = assertInstanceOf(MerchantScreen.class, host.client.screen);
		assertFalse(host.client.renderFrame(0, 0, 0).texts.contains("Loves"), "too narrow: starts closed");
		// A point on the heart toggle, 5 right of and 7 above the trade window's top-left corner.
		int heartX = screen.getGuiLeft() + 5, heartY = screen.getGuiTop() - 7;
		host.client.mouseClicked(heartX, heartY, 0);
		host.client.mouseReleased(heartX, heartY, 0);
		assertTrue(host.client.renderFrame(0, 0, 0).texts.contains("Loves"), "the heart opens it");
		// The first trade's row lies under the panel: the click does not reach the merchant screen.
		int overTrade = screen.getGuiTop() + 22;
		host.client.mouseClicked(screen.getGuiLeft() + 30, overTrade, 0);
		// Selecting a trade fills payment slot 0 with its cost, so an empty slot shows the click
		// was blocked.
		assertTrue(menu.getSlot(0).getItem().isEmpty());
		// A press alone, without a release, closes the panel.
		host.client.mouseClicked(heartX, heartY, 0);
		host.client.mouseClicked(screen.getGuiLeft() + 30, overTrade, 0);
		assertFalse(menu.getSlot(0).getItem().isEmpty(), "closed again, the click selects the trade");
		player.closeContainer();
	}

	@Test
	void infoArrivingAfterTheTradeScreenOpenedStillReachesIt() {
		host.client.getWindow().setSize(640, 360);
		Villager villager = trader(player, 500);
		MerchantMenu menu = open(player, villager);
		// The client shows the trade screen before any data for it has come.
		host.client.setScreen(new MerchantScreen(menu, villager.getDisplayName()));
		assertFalse(host.client.renderFrame(0, 0, 0).texts.contains("Loves"));
		buyPoppy(player, menu);
		List<String> texts = host.client.renderFrame(0, 0, 0).texts;
		assertTrue(texts.containsAll(List.of("Armorer", "Loves", "♥")), texts::toString);
		player.closeContainer();
	}
}
