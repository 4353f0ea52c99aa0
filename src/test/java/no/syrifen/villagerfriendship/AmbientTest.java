/*
 * Checks the remarks villagers say on their own. The server sends each remark as an AmbientPayload
 * to players nearby, and the client draws it above the villager only when the villager is near and
 * in sight, then lets it fade. The tests cover three triggers on the player (thunder, low health,
 * riding a horse), villagers that are busy and stay quiet, and two idle neighbours trading an
 * opening line and a reply. Each test places its players far apart in x, so that one test's
 * villagers never talk to another test's viewer.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.level.block.Blocks;

import no.syrifen.villagerfriendship.client.AmbientClient;
import no.syrifen.villagerfriendship.living.AmbientPayload;

import org.junit.jupiter.api.Test;

class AmbientTest extends HostTest {
	/**
	 * Shared x offset. Each viewer() call moves it 200 blocks further. For example, the first call
	 * names "Viewer0" and puts it at x=200, and the next call names "Viewer200" and puts it at
	 * x=400.
	 */
	static int area;

	/** A player with the mod's client, alone with its villagers far from the other tests. */
	static ServerPlayer viewer() {
		ServerPlayer viewer = host.join("Viewer" + area, true);
		viewer.setPos(area += 200, 64, 0);
		return viewer;
	}

	/**
	 * Keeps only the ambient payloads from everything the connection recorded, in the order they
	 * arrived.
	 */
	static List<AmbientPayload> heard(ServerPlayer viewer) { return viewer.connection.payloads.stream().filter(AmbientPayload.class::isInstance).map(AmbientPayload.class::cast).toList(); }

	static boolean drawn(String text) {
		// The drawn-text record adds up across frames, so it is cleared first. That way only this
		// frame's draws are checked.
		MultiBufferSource.BufferSource.DRAWN.clear();
		host.client.renderFrame(0, 0, 0);
		// Counts a drawn piece that is a prefix of the line, so a shortened line still matches.
		// Empty pieces are skipped because every string starts with "", and an empty piece would
		// match any line.
		return MultiBufferSource.BufferSource.DRAWN.stream().anyMatch(d -> d.text() != null && !d.text().isEmpty() && text.startsWith(d.text()));
	}

	@Test
	void aLineFloatsAboveTheVillagerThenFades() throws Exception {
		player.setPos(-3000, 64, 0);
		Villager villager = villager(VillagerProfession.FARMER, -3000, 4);
		// Forty ticks give the villager time to say at least one line to the player.
		host.tick(40);
		AmbientPayload line = heard(player).getLast();
		assertEquals(villager.getId(), line.entityId());
		String text = line.line().getString();
		assertTrue(drawn(text), "drawn above the villager");
		// The fade is checked with a real sleep rather than ticks. The 5900 ms wait is 100 ms past
		// the limit named in the message.
		Thread.sleep(5900);
		assertFalse(drawn(text), "gone after 5.8 s");
	}

	@Test
	void notDrawnTooFarOrBehindAWall() {
		player.setPos(-6000, 64, 0);
		host.tick(1);
		Villager far = villager(VillagerProfession.FARMER, -6000, 20);
		// The payload is handed straight to the client, so only the client's distance and sight
		// checks decide what gets drawn. This villager stands 20 blocks from the player.
		AmbientClient.accept(new AmbientPayload(far.getId(), far.getUUID(), Component.literal("Far away")));
		assertFalse(drawn("Far away"));
		Villager walled = villager(VillagerProfession.FARMER, -6000, 6);
		// Builds a stone wall at z=3, 7 blocks wide and 6 high. It stands between the player at
		// z=0 and the villager at z=6.
		for (int x = -6003; x <= -5997; x++) for (int y = 63; y <= 68; y++) player.serverLevel().setBlock(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState());
		AmbientClient.accept(new AmbientPayload(walled.getId(), walled.getUUID(), Component.literal("Behind stone")));
		assertFalse(drawn("Behind stone"));
		Villager near = villager(VillagerProfession.FARMER, -6000, 2);
		AmbientClient.accept(new AmbientPayload(near.getId(), near.getUUID(), Component.literal("Right here")));
		assertTrue(drawn("Right here"));
	}

	@Test
	void thunderIsRemarkedOnceInItsCooldown() {
		ServerPlayer viewer = viewer();
		villager(VillagerProfession.MASON, viewer.getX() + 3, 0);
		// Turns on rain and thunder at the same time.
		player.serverLevel().setWeatherParameters(0, 0, true, true);
		host.tick(20);
		assertEquals("villagerfriendship.ambient.thunder", key(heard(viewer).getLast().line()));
		// After 620 more ticks, exactly one more line has come, and it is not about thunder.
		// Thunder is therefore not brought up again during its cooldown.
		host.tick(620);
		assertEquals(2, heard(viewer).size());
		assertNotEquals("villagerfriendship.ambient.thunder", key(heard(viewer).getLast().line()));
		// The weather is cleared so that the next viewers' villagers react only to health and
		// riding.
		player.serverLevel().setWeatherParameters(0, 0, false, false);
		ServerPlayer hurt = viewer();
		villager(VillagerProfession.MASON, hurt.getX() + 3, 0);
		// Four health points leaves the player badly hurt, and that triggers the health remark.
		hurt.setHealth(4);
		host.tick(20);
		assertEquals("villagerfriendship.ambient.health", key(heard(hurt).getLast().line()));
		ServerPlayer rider = viewer();
		villager(VillagerProfession.MASON, rider.getX() + 3, 0);
		// Using the spawned horse mounts it, so the rider remark can fire.
		rider.interactOn(host.spawn(EntityType.HORSE, rider.serverLevel(), rider.getX(), 64, 2), InteractionHand.MAIN_HAND);
		host.tick(20);
		assertEquals("villagerfriendship.ambient.horse", key(heard(rider).getLast().line()));
	}

	@Test
	void busyVillagersStaySilent() {
		// Each of the three players gets its own villager 3 blocks east, so each silence can be
		// checked separately.
		ServerPlayer sleeper = viewer(), trader = viewer(), panicked = viewer();
		villager(VillagerProfession.MASON, sleeper.getX() + 3, 0).startSleeping(new BlockPos((int) sleeper.getX() + 3, 64, 0));
		villager(VillagerProfession.MASON, trader.getX() + 3, 0).setTradingPlayer(trader);
		villager(VillagerProfession.MASON, panicked.getX() + 3, 0).getBrain().setActiveActivityIfPossible(Activity.PANIC);
		// This span is as long as the one in which the thunder test heard two lines, so silence
		// here comes from the busy state and not from the wait being too short.
		host.tick(620);
		for (ServerPlayer p : List.of(sleeper, trader, panicked)) assertEquals(List.of(), heard(p));
	}

	@Test
	void idleNeighboursExchangeLines() {
		ServerPlayer viewer = viewer();
		// The two masons stand 2 blocks apart, close enough to count as neighbours.
		Villager a = steadyVillager(VillagerProfession.MASON, viewer.getX() + 3, 0), b = steadyVillager(VillagerProfession.MASON, viewer.getX() + 3, 2);
		host.tick(20);
		AmbientPayload open = heard(viewer).getLast();
		assertEquals("villagerfriendship.ambient.social_open", key(open.line()));
		host.tick(80);
		// After 100 ticks in total there is still only the opening line, because the reply comes
		// 90 ticks after it.
		assertEquals(1, heard(viewer).size(), "the reply waits 90 ticks");
		host.tick(20);
		AmbientPayload reply = heard(viewer).getLast();
		assertEquals("villagerfriendship.ambient.social_reply", key(reply.line()));
		// The reply always comes from whichever of the two villagers did not open.
		assertEquals(open.entityId() == a.getId() ? b.getId() : a.getId(), reply.entityId());
	}
}
