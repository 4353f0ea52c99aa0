/*
 * Checks that starting the mod wires up each piece it registers: network payloads, the friendship
 * attachment and advancement trigger, both config files, the data-pack reload listeners, the
 * command, client-side drawing and mixins. Each test works against the host and operator player
 * that the base class starts once, and spawns its own villager near the origin at a different x or
 * z.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import no.syrifen.villagerfriendship.client.AmbientClient;
import no.syrifen.villagerfriendship.client.ClientFriendshipState;
import no.syrifen.villagerfriendship.client.RequestClient;
import no.syrifen.villagerfriendship.data.GiftCategories;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPools;
import no.syrifen.villagerfriendship.living.AmbientPayload;
import no.syrifen.villagerfriendship.mixin.VillagerPricesAccessor;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;
import no.syrifen.villagerfriendship.requests.RequestPayload;
import no.syrifen.villagerfriendship.requests.RequestPools;

import org.junit.jupiter.api.Test;

class ModStartTest extends HostTest {
	@Test
	void startRegistersEveryPart() {
		// Exactly these six payload paths must be registered under the mod's namespace; adding or
		// dropping a payload changes the set and fails this check.
		assertEquals(Set.of("panel_dialogue", "ambient", "requests", "fulfill", "track_request", "friendship_info"),
				PayloadRegistrar.PAYLOADS.keySet().stream().filter(i -> i.getNamespace().equals("villagerfriendship")).map(ResourceLocation::getPath).collect(Collectors.toSet()));
		// The attachment and the trigger share the id friendship but sit in separate registries.
		assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.containsKey(VillagerFriendship.id("friendship")));
		assertTrue(BuiltInRegistries.TRIGGER_TYPES.containsKey(VillagerFriendship.id("friendship")));
		// Both the common and the client config are written to the game directory at start.
		assertTrue(Files.exists(host.gameDir.resolve("config/villagerfriendship-common.toml")));
		assertTrue(Files.exists(host.gameDir.resolve("config/villagerfriendship-client.toml")));
		// All four reload listeners read the test data pack.
		assertNotNull(GiftGroups.get(id("vftest", "treats")));
		// The test data pack gives two gift pools for the vftest:tester profession and one request
		// entry keyed by the plain string tester.
		assertEquals(2, GiftPools.profession(id("vftest", "tester")).size());
		assertEquals(1, RequestPools.entries("tester").size());
		assertNotNull(GiftCategories.get(id("vftest", "sweet")));
		// The command answers an operator.
		Villager villager = host.spawn(EntityType.VILLAGER, player.serverLevel(), 0, 64, 3);
		// The player was made an operator at level 2 when the host started; the command reports 1
		// for the single villager the selector picks.
		assertEquals(1, host.command(player, "/villagerfriendship reroll @e[type=minecraft:villager,limit=1,sort=nearest]"));
	}

	@Test
	void clientSubscribersAreReachable() {
		Villager villager = host.spawn(EntityType.VILLAGER, player.serverLevel(), 0, 64, 4);
		// An offer of 4 emeralds for a poppy gives the merchant menu a trade to hold.
		villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 4), new ItemStack(Items.POPPY), 8, 0.05F));
		// FriendshipPanel puts its heart button on the merchant screen the info belongs to.
		ClientFriendshipState.accept(new FriendshipInfoPayload(villager.getId(), Component.literal("Vera"), 0, 100, 10, 0, List.of(), false, false));
		host.client.setScreen(new MerchantScreen(new MerchantMenu(1, host.client.player.getInventory(), villager), Component.literal("Vera")));
		// RequestClient lists a tracked request in the HUD, and AmbientClient floats a line above the villager.
		RequestClient.accept(new RequestPayload(List.of(new RequestPayload.Entry(villager.getId(), villager.getUUID(), UUID.randomUUID(),
				id("minecraft", "compass"), 2, 0, 100, 30000, 30000, "minecraft:compass", Component.literal("Vera"), Component.literal("Compass"), true))));
		AmbientClient.accept(new AmbientPayload(villager.getId(), villager.getUUID(), Component.literal("Fine weather!")));
		// DRAWN gathers world-space draws; clearing it first limits the check to this frame.
		MultiBufferSource.BufferSource.DRAWN.clear();
		List<String> texts = host.client.renderFrame(0, 0, 0).texts;
		// The heart is the panel's button text on the merchant screen, and Compass is the tracked
		// item's name in the HUD.
		assertTrue(texts.contains("♥"), texts::toString);
		assertTrue(texts.contains("Compass"), texts::toString);
		assertTrue(MultiBufferSource.BufferSource.DRAWN.stream().anyMatch(d -> "Fine weather!".equals(d.text())));
		// Closing the screen keeps it from drawing in later tests in this JVM.
		host.client.setScreen(null);
	}

	@Test
	void mixinsAreApplied() {
		Villager villager = host.spawn(EntityType.VILLAGER, player.serverLevel(), 2, 64, 0);
		// A price of 20 emeralds makes a 20% cut a whole 4.
		MerchantOffer offer = new MerchantOffer(new ItemStack(Items.EMERALD, 20), new ItemStack(Items.POPPY), 8, 0.05F);
		villager.getOffers().add(offer);
		// 1000 points is 10 hearts; the common config's default thresholds 5:10 and 10:20 give 20%
		// there, so 20 emeralds drop by 4, held as a special price diff of -4.
		FriendshipService.relation(villager, player).setPoints(1000);
		// The invoker reaches the private method, and the trade hook adds the 20% friendship discount after it.
		((VillagerPricesAccessor) villager).villagerfriendship$updateSpecialPrices(player);
		assertEquals(-4, offer.getSpecialPriceDiff());
		((VillagerPricesAccessor) villager).villagerfriendship$resetSpecialPrices();
		assertEquals(0, offer.getSpecialPriceDiff());
	}
}
