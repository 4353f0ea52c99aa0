/*
 * Checks the /villagerfriendship subcommands (set, add, info, reveal and forget) against the
 * nearest villager and the player named Tester. It looks at each command's return value and at the
 * chat reply it leaves. It also checks that failures report an error rather than changing
 * anything: a player where a villager is expected, a count that is not a number, a villager where
 * a player is expected, and a player without permission.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;

import no.syrifen.villagerfriendship.data.VillagerPreferences;

import org.junit.jupiter.api.Test;

class CommandTest extends HostTest {
	/**
	 * Selects the nearest villager, followed by the player name that every subcommand takes.
	 */
	static final String TARGET = " @e[type=minecraft:villager,limit=1,sort=nearest] Tester";

	/**
	 * Text of the last chat line, where each command leaves its reply.
	 */
	static String reply() { return player.connection.chat.getLast().getString(); }

	@Test
	void subcommandsChangeAndReport() {
		Villager villager = villager(VillagerProfession.LIBRARIAN, 1, 0);
		// set returns the new point total, here 250.
		assertEquals(250, host.command(player, "/villagerfriendship set" + TARGET + " 250"));
		assertEquals(Component.translatable("villagerfriendship.command.set", villager.getName(), player.getDisplayName(), 250).getString(), reply());
		// add applies the signed amount, so 250 and -50 give 200.
		assertEquals(200, host.command(player, "/villagerfriendship add" + TARGET + " -50"));
		assertEquals(200, host.command(player, "/villagerfriendship info" + TARGET));
		assertTrue(reply().startsWith(Component.translatable("villagerfriendship.command.info", villager.getName(), player.getDisplayName(), 200, 2, 0.0).getString()), reply());
		assertTrue(reply().contains("personality: ") && reply().contains("emerald: "));
		host.command(player, "/villagerfriendship reveal" + TARGET);
		var relation = FriendshipService.relation(villager, player);
		var prefs = FriendshipService.data(villager).preferences(villager);
		// After reveal, every taste at every discoverable level counts as discovered.
		VillagerPreferences.DISCOVERABLE.forEach(level -> prefs.get(level).forEach(p -> assertTrue(relation.hasDiscovered(p, level))));
		host.command(player, "/villagerfriendship forget" + TARGET);
		assertEquals(Component.translatable("villagerfriendship.command.forget", villager.getName(), player.getDisplayName()).getString(), reply());
		// existingRelation reads the relation without creating one, so after forget it returns
		// null.
		assertNull(FriendshipService.data(villager).existingRelation(player.getUUID()));
	}

	@Test
	void wrongTargetsAndSourcesFail() {
		villager(VillagerProfession.LIBRARIAN, 1, 5);
		// A player given as the villager argument is rejected with not_villager, and the command
		// returns 0.
		assertEquals(0, host.command(player, "/villagerfriendship info Tester Tester"));
		assertEquals(Component.translatable("villagerfriendship.command.not_villager").getString(), reply());
		host.command(player, "/villagerfriendship set" + TARGET + " many");
		assertTrue(reply().startsWith("Expected integer"), reply());
		// The second argument selects a villager, which the player argument refuses with the usual
		// message.
		host.command(player, "/villagerfriendship info @e[limit=1,sort=nearest] @e[type=minecraft:villager,limit=1]");
		assertTrue(reply().startsWith("Only players may be affected"), reply());
		ServerPlayer guest = host.join("Guest", true);
		// The guest was never made operator, so the command is not even known to it and returns 0.
		assertEquals(0, host.command(guest, "/villagerfriendship info" + TARGET));
		assertTrue(guest.connection.chat.getLast().getString().startsWith("Unknown or incomplete command"));
	}
}
