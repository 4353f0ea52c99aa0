/*
 * Drives villager requests end to end: scheduling across a village, choosing from pools,
 * fulfilling through the network payload, the client's request card and HUD tracker, the panel's
 * tabs, and the codec's length limit. Helpers share the static area counter, moving the player 300
 * blocks along x for each new asking farmer, and read state through the player's relation with the
 * villager. askingFarmer forces the schedule to fire at once and ticks a second, so carry, token
 * and fulfil assume a request is already active.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.client.RequestClient;
import no.syrifen.villagerfriendship.client.SpeechBubble;
import no.syrifen.villagerfriendship.compat.ProgressionCompat;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.requests.FulfillPayload;
import no.syrifen.villagerfriendship.requests.RequestPayload;
import no.syrifen.villagerfriendship.requests.RequestPools;
import no.syrifen.villagerfriendship.requests.RequestTracking;
import no.syrifen.villagerfriendship.requests.Requests;

import org.junit.jupiter.api.Test;

class RequestsTest extends HostTest {
	/**
	 * Running x offset for new scenes; other classes that borrow these helpers may set it first.
	 */
	static int area;

	static long now() { return player.serverLevel().getGameTime(); }
	static PlayerRelation relation(Villager villager) { return FriendshipService.relation(villager, player); }

	/** A farmer, far from the other tests' villagers, that asks for something within the next second. */
	static Villager askingFarmer() { return askingFarmer(null); }

	static Villager askingFarmer(String name) {
		player.setPos(area += 300, 64, 0);
		Villager villager = villager(VillagerProfession.FARMER, area + 3, 0);
		if (name != null) villager.setCustomName(Component.literal(name));
		// Marking the schedule set up with the next request at time 0 makes a request due at once.
		relation(villager).requestScheduleInitialized = true;
		relation(villager).nextRequest = 0;
		// Twenty ticks is the one second the javadoc promises; the assert fails here if no request
		// came.
		host.tick(20);
		assertTrue(Requests.active(relation(villager), now()));
		return villager;
	}

	/** Gives the player the request's item, split over two stacks, count short by {@code missing}. */
	static void carry(Villager villager, int missing) {
		CompoundTag request = relation(villager).request;
		// The request's NBT holds the item id under Item and the amount under Count.
		var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(request.getString("Item")));
		int count = request.getInt("Count") - missing;
		player.getInventory().items.set(1, new ItemStack(item, 1));
		// Split as 1 plus count-1 across slots 1 and 7, so fulfilling must take from more than one
		// stack; for example Count 5 with missing 1 gives stacks of 1 and 3.
		player.getInventory().items.set(7, new ItemStack(item, count - 1));
	}

	/**
	 * Sends the fulfil payload as the client would; the token is matched against the active
	 * request's Token.
	 */
	static void fulfil(Villager villager, UUID token) { PacketDistributor.sendToServer(new FulfillPayload(villager.getUUID(), token)); }

	static UUID token(Villager villager) { return relation(villager).request.getUUID("Token"); }

	@Test
	void aQuarterOfTheVillageAsksThenRests() {
		player.setPos(-5000, 64, 0);
		List<Villager> village = new ArrayList<>();
		// Ten villagers with professions 2 to 11 of the mod's list, one block apart and 4 blocks
		// from the player.
		for (int i = 0; i < 10; i++) village.add(villager(VillagerFriendshipProfessions.ALL.get(2 + i), -5004 + i, 4));
		host.tick(1300);
		List<Villager> asking = village.stream().filter(v -> Requests.active(relation(v), now())).toList();
		// Three of the ten ask, and the last synced request payload lists those same three.
		assertEquals(3, asking.size());
		RequestPayload synced = (RequestPayload) player.connection.payloads.stream().filter(RequestPayload.class::isInstance).toList().getLast();
		assertEquals(3, synced.entries().size());
		Villager first = asking.getFirst();
		long expires = relation(first).request.getLong("Expires");
		// Expiry is 72000 ticks, three days, after the request began, which lay somewhere within
		// the 1300 ticks just run.
		assertTrue(expires - now() > 72000 - 1300 && expires - now() <= 72000, "asks for three days");
		// Jumping to the expiry and ticking past it ends the request.
		player.serverLevel().setGameTime(expires);
		host.tick(20);
		assertFalse(Requests.active(relation(first), now()));
		long rest = relation(first).nextRequest - now();
		// Rest is measured 20 ticks after expiry, hence the low bound of 72000 minus 20; the top
		// is 120000, five days.
		assertTrue(rest > 72000 - 20 && rest <= 120000, "then rests three to five days: " + rest);
		// No progression mod is tagged for this class, so it adds no items and no HUD offset.
		assertEquals(List.of(), ProgressionCompat.extraItems(player));
		assertEquals(0, ProgressionCompat.hudOffset());
	}

	@Test
	void aVillagerAvoidsItsLastThreeRequests() {
		List<RequestPools.Entry> pool = RequestPools.entries("farmer");
		// The first three distinct identities in the farmer pool serve as the villager's recent
		// history.
		List<String> history = pool.stream().map(RequestPools.Entry::identity).distinct().limit(3).toList();
		// A fixed seed of 7 keeps the 50 draws repeatable.
		var random = net.minecraft.util.RandomSource.create(7);
		// The empty set fills the second exclusion argument; every draw must miss all three
		// history identities.
		for (int i = 0; i < 50; i++) assertFalse(history.contains(RequestPools.choose("farmer", random, history, java.util.Set.of()).identity()));
	}

	@Test
	void fulfillingTakesTheItemsAndRewards() {
		Villager villager = askingFarmer();
		carry(villager, 0);
		// Tracking first lets the test check that fulfilling also ends tracking.
		clickCard(villager, true);
		host.tick(1);
		int before = relation(villager).points();
		fulfil(villager, token(villager));
		assertTrue(RequestTracking.get(host.server).entries(player.getUUID()).isEmpty(), "tracking ends with the request");
		assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty), "every requested item is taken, across stacks");
		// Fulfilling is worth 100 points, one heart.
		assertEquals(before + 100, relation(villager).points());
		assertFalse(Requests.active(relation(villager), now()));
		assertTrue(player.getAdvancements().isDone(id("vftest", "helpful")));
		assertTrue(player.serverLevel().particles.getLast().type() == ParticleTypes.HEART);
		host.tick(1);
		// The reply comes a tick later in chat, prefixed with the villager's name, which for an
		// unnamed farmer is Farmer.
		assertTrue(player.connection.chat.getLast().getString().startsWith("Farmer: "));
	}

	@Test
	void fulfillingIsRefusedWithoutEverythingInPlace() {
		Villager villager = askingFarmer();
		// Each case breaks one condition while the others hold: items, then token, then distance,
		// then age.
		carry(villager, 1);
		fulfil(villager, token(villager));
		assertTrue(Requests.active(relation(villager), now()), "too few items");
		carry(villager, 0);
		fulfil(villager, UUID.randomUUID());
		assertTrue(Requests.active(relation(villager), now()), "stale token");
		// Nine blocks is past the 8 allowed; the villager is moved back before the next case.
		villager.setPos(villager.getX() + 9, 64, 0);
		fulfil(villager, token(villager));
		assertTrue(Requests.active(relation(villager), now()), "over 8 blocks away");
		villager.setPos(villager.getX() - 9, 64, 0);
		// A negative age makes the villager a baby.
		villager.setAge(-100);
		fulfil(villager, token(villager));
		assertTrue(Requests.active(relation(villager), now()), "a baby");
	}

	/** Clicks the request card's Track box (or Fulfil button), as the player does on the panel. */
	static void clickCard(Villager villager, boolean track) {
		RequestPayload.Entry entry = RequestClient.get(villager.getId());
		// The button row's y is the bubble height for the explanation at width 100, less 12, plus
		// 60; x 80 hits Track and x 10 Fulfil.
		int y = SpeechBubble.height(host.client.font, entry.explanation(), 100) - 12 + 60;
		RequestClient.click(villager.getId(), track ? 80 : 10, y, 0, 0, 100, 0);
	}

	@Test
	void trackingShowsTheRequestUntilItEnds() {
		Villager villager = askingFarmer("Ada");
		clickCard(villager, false);
		// Without the items the Fulfil click does nothing and the request stays active.
		assertTrue(Requests.active(relation(villager), now()), "Fulfil is disabled without the items");
		clickCard(villager, true);
		host.tick(20);
		MultiBufferSource.BufferSource.DRAWN.clear();
		assertTrue(host.client.renderFrame(0, 0, 0).texts.contains("Ada"), "in the HUD tracker");
		// A tracked villager also gets a request_available texture drawn in the world.
		assertTrue(MultiBufferSource.BufferSource.DRAWN.stream().anyMatch(d -> d.texture() != null && d.texture().getPath().endsWith("request_available.png")));
		// Unloading with the chunk is not an end, so the HUD keeps the name.
		villager.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
		host.tick(20);
		assertTrue(host.client.renderFrame(0, 0, 0).texts.contains("Ada"), "unloading keeps it");

		Villager second = askingFarmer("Bo");
		clickCard(second, true);
		// One day (24000 ticks) passes before the timer is read and then compared after the
		// restart.
		player.serverLevel().setGameTime(now() + 24000);
		host.tick(20);
		String daysLeft = daysLeft("Bo");
		// A restart drops the player entity, so a new one joins and returns to the last scene at
		// area.
		host.restart();
		player = host.joinLocal("Tester");
		player.setPos(area, 64, 0);
		host.tick(20);
		assertEquals(daysLeft, daysLeft("Bo"), "tracked across a restart");

		Villager third = askingFarmer("Cy");
		clickCard(third, true);
		host.tick(20);
		assertTrue(host.client.renderFrame(0, 0, 0).texts.contains("Cy"));
		// 100 generic damage kills the villager, which must end its tracking.
		third.hurt(DamageSource.generic(), 100);
		host.tick(20);
		assertFalse(host.client.renderFrame(0, 0, 0).texts.contains("Cy"), "ends when the villager is killed");
	}

	/** The timer beside a villager's name in the HUD tracker. */
	static String daysLeft(String name) {
		List<String> texts = host.client.renderFrame(0, 0, 0).texts;
		// The timer is the text drawn right after the name.
		return texts.get(texts.indexOf(name) + 1);
	}

	static RequestPayload.Entry tracked(String name) {
		// Eight of these differ only by name, so only the count of hidden ones tells the layouts
		// apart.
		return new RequestPayload.Entry(-1, UUID.randomUUID(), UUID.randomUUID(), id("minecraft", "bread"), 3, 0, 100, 50000, 50000, "minecraft:bread",
				Component.literal(name), Component.literal("Bread"), true);
	}

	/**
	 * The more line, or empty when every entry fits.
	 */
	static String more(List<String> texts) { return texts.stream().filter(t -> t.contains("more")).findFirst().orElse(""); }

	@Test
	void trackerMakesRoomForBossBarsAndTheSidebar() {
		List<RequestPayload.Entry> entries = new ArrayList<>();
		for (int i = 0; i < 8; i++) entries.add(tracked("Villager " + i));
		RequestClient.accept(new RequestPayload(entries));
		String plain = more(host.client.renderFrame(0, 0, 0).texts);
		// Four boss bars with long names push the tracker down.
		for (int i = 0; i < 4; i++) host.client.bossEvents.add(new LerpingBossEvent(Component.literal("A very long raid name that reaches the right"), 1));
		String belowBars = more(host.client.renderFrame(0, 0, 0).texts);
		host.client.bossEvents.clear();
		host.client.level.getScoreboard().setDisplayObjective(DisplaySlot.SIDEBAR, new Objective("kills"));
		String besideSidebar = more(host.client.renderFrame(0, 0, 0).texts);
		host.client.level.getScoreboard().setDisplayObjective(DisplaySlot.SIDEBAR, null);
		// Of eight entries, 4 are hidden alone, 5 below the boss bars, and all 8 beside the
		// sidebar, leaving just the more line.
		assertEquals(Component.translatable("villagerfriendship.request.more", 4).getString(), plain);
		assertEquals(Component.translatable("villagerfriendship.request.more", 5).getString(), belowBars);
		assertEquals(Component.translatable("villagerfriendship.request.more", 8).getString(), besideSidebar);
	}

	@Test
	void thePanelOpensOnTheRequestTab() {
		Villager villager = askingFarmer();
		// Sneaking while using the asking farmer opens the panel, on the request tab first.
		player.setShiftKeyDown(true);
		player.interactOn(villager, net.minecraft.world.InteractionHand.MAIN_HAND);
		player.setShiftKeyDown(false);
		List<String> texts = host.client.renderFrame(0, 0, 0).texts;
		assertTrue(texts.contains(Component.translatable("villagerfriendship.request.fulfill").getString()) && !texts.contains("Loves"), texts::toString);
		var info = (no.syrifen.villagerfriendship.network.FriendshipInfoPayload) player.connection.payloads.stream()
				.filter(no.syrifen.villagerfriendship.network.FriendshipInfoPayload.class::isInstance).toList().getLast();
		// Centres a 113-wide panel; from 8 in on the left, a click 80 right and 10 down lands on
		// the gifts tab.
		int x = (host.client.screen.width - 113) / 2 + 8;
		int y = (host.client.screen.height - no.syrifen.villagerfriendship.client.FriendshipPanel.height(info, host.client.font)) / 2;
		host.client.mouseClicked(x + 80, y + 10, 0);
		assertTrue(host.client.renderFrame(0, 0, 0).texts.contains("Loves"), "the gifts tab");
		host.client.setScreen(null);
	}

	@Test
	void anOversizedRequestListIsRejected() {
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
		// A length of 4097, one above 4096, with no entries after it, must be refused on the
		// length alone.
		buf.writeVarInt(4097);
		assertThrows(IllegalArgumentException.class, () -> RequestPayload.CODEC.decode(buf));
	}
}
