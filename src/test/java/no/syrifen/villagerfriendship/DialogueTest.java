/*
 * Checks what villagers say in chat. Sneak clicks with an empty hand give one greeting, then
 * nothing during the cooldown, then mild and annoyed lines as clicks pile up. A trade window gives
 * one trade line however many trades are made in it. A hint names a taste and marks it discovered
 * for the player. The greeting test uses real sleeps because the click counting is timed by the
 * clock rather than by ticks.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.client.DialogueClient;
import no.syrifen.villagerfriendship.data.PreferenceLevel;

import org.junit.jupiter.api.Test;

class DialogueTest extends HostTest {
	/** One greeting click (sneaking with an empty hand), then the lines it queued are said. */
	static List<Component> greet(Villager villager) {
		// Records the chat length so that only the lines this click adds are returned.
		int before = player.connection.chat.size();
		player.setPos(villager.getX() - 2, 64, villager.getZ());
		player.setMainHandItem(ItemStack.EMPTY);
		player.setShiftKeyDown(true);
		player.interactOn(villager, InteractionHand.MAIN_HAND);
		// Sneaking is switched off right away, so later moves in the test are not sneak clicks.
		player.setShiftKeyDown(false);
		host.tick(1);
		// Returns a view of the chat list. It is read before the next greeting adds more lines.
		return player.connection.chat.subList(before, player.connection.chat.size());
	}

	@Test
	void greetingsComeOnceThenClicksAnnoy() throws Exception {
		Villager villager = villager(VillagerProfession.FARMER, 0, 5);
		List<Component> first = greet(villager);
		assertEquals(1, first.size());
		// The first argument of the greeting line is the villager's name component.
		Component name = (Component) first.getFirst().getContents().args().getFirst();
		assertEquals("Farmer", name.getString());
		assertEquals(TextColor.fromRgb(0x55AA55), name.getStyle().getColor(), "in the farmer's colour");
		assertEquals(key(first.getFirst()), DialogueClient.line(villager.getId()).getContents().key(), "the panel's bubble has the line");
		// A click right after the first is taken as the same click, so it says nothing and is not
		// counted.
		assertEquals(0, greet(villager).size(), "a quick second click counts once");
		Thread.sleep(1600);
		assertEquals(0, greet(villager).size(), "no second greeting within the cooldown");
		Thread.sleep(1600);
		// Counted clicks at 0, 1.6 and 3.2 seconds make three within 30 s, which gives the mild
		// line.
		assertTrue(key(greet(villager).getFirst()).endsWith(".mild"), "three clicks in 30 s");
		for (int i = 0; i < 3; i++) { Thread.sleep(1600); greet(villager); }
		Thread.sleep(1600);
		// Three more clicks at 4.8, 6.4 and 8.0 s and this one at 9.6 s make seven counted clicks,
		// which is over five.
		assertTrue(key(greet(villager).getFirst()).endsWith(".annoyed"), "five or more");
	}

	@Test
	void aTradeLineComesOncePerTradeWindow() {
		Villager villager = TradingTest.trader(player, 0);
		MerchantMenu menu = TradingTest.open(player, villager);
		host.tick(1);
		int before = player.connection.chat.size();
		TradingTest.buyPoppy(player, menu);
		TradingTest.buyPoppy(player, menu);
		host.tick(1);
		// Two purchases in one window add just one chat line.
		assertEquals(before + 1, player.connection.chat.size());
		assertTrue(key(player.connection.chat.getLast()).endsWith(".trade"));
		// The trade menu is closed so that it does not stay open into other tests.
		player.closeContainer();
	}

	@Test
	void aHintNamesATasteAndDiscoversIt() {
		Villager villager = steadyVillager(VillagerProfession.FARMER, 0, 40);
		var prefs = FriendshipService.data(villager).preferences(villager);
		Component line = greet(villager).getFirst();
		// The first greeting of this villager is a hint naming a loved taste.
		assertEquals("villagerfriendship.living.hint.loved.0", key(line));
		assertTrue(FriendshipService.relation(villager, player).hasDiscovered(prefs.get(PreferenceLevel.LOVED).getFirst(), PreferenceLevel.LOVED));
	}
}
