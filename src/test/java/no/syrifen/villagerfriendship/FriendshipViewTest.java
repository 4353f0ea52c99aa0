/*
 * Checks the friendship view. A sneak click with an empty hand, or a plain click on a baby or on a
 * villager without offers, sends a FriendshipInfoPayload and opens FriendshipScreen on the client.
 * The tests check the points, the discount and the discovered slots that the screen shows. They
 * also check when the screen closes: the villager walks off, the baby dies, or the inventory key
 * is pressed.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.client.FriendshipScreen;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;

import org.junit.jupiter.api.Test;

class FriendshipViewTest extends HostTest {
	static void use(Villager villager, boolean sneaking) {
		// Stands 2 blocks west of the villager with an empty hand. Sneaking is set only for this
		// one click.
		player.setPos(villager.getX() - 2, 64, villager.getZ());
		player.setMainHandItem(ItemStack.EMPTY);
		player.setShiftKeyDown(sneaking);
		player.interactOn(villager, InteractionHand.MAIN_HAND);
		player.setShiftKeyDown(false);
	}

	@Test
	void sneakingWithAnEmptyHandShowsTheFriendship() {
		Villager villager = villager(VillagerProfession.FARMER, 0, 10);
		var relation = FriendshipService.relation(villager, player);
		// 520 points should show as a 10 percent discount.
		relation.setPoints(520);
		var loved = FriendshipService.data(villager).preferences(villager).get(PreferenceLevel.LOVED).getFirst();
		relation.discover(loved, PreferenceLevel.LOVED);
		use(villager, true);
		// The view is the last payload sent, so it is cast straight from the end of the list.
		FriendshipInfoPayload info = (FriendshipInfoPayload) player.connection.payloads.getLast();
		assertEquals(520, info.points());
		assertEquals(10, info.discountPercent());
		assertTrue(info.slots(PreferenceLevel.LOVED).getFirst().discovered());
		assertInstanceOf(FriendshipScreen.class, host.client.screen);
		var frame = host.client.renderFrame(0, 0, 0);
		assertTrue(frame.texts.containsAll(List.of("Farmer", "10% off trades", "Loves", "Likes", "Dislikes")), frame.texts::toString);
		// Three taste rows of 5 slots make 15 slots. With one loved taste discovered, 14 stay
		// hidden as "?".
		assertEquals(14, Collections.frequency(frame.texts, "?"));
		// One tick later the screen is still open while the villager stays close.
		host.tick(1);
		assertInstanceOf(FriendshipScreen.class, host.client.screen);
		// Moving the villager 9 blocks further puts it 11 blocks from the player, which is far
		// enough to close the screen.
		villager.setPos(villager.getX() + 9, 64, villager.getZ());
		host.tick(1);
		assertNull(host.client.screen, "closes when the villager walks away");
	}

	@Test
	void plainClickOnABabyShowsItUntilItDies() {
		Villager baby = villager(VillagerProfession.NONE, 0, 20);
		// A negative age makes the villager a baby, so a plain click is enough to show its view.
		baby.setAge(-24000);
		use(baby, false);
		assertInstanceOf(FriendshipScreen.class, host.client.screen);
		// 100 damage kills the baby, and the open screen closes on the next tick.
		baby.hurt(DamageSource.generic(), 100);
		host.tick(1);
		assertNull(host.client.screen);
		use(villager(VillagerProfession.NONE, 0, 30), false);
		assertInstanceOf(FriendshipScreen.class, host.client.screen, "an offerless villager shows it too");
		host.client.keyPressed(69, 0, 0);
		assertNull(host.client.screen, "the inventory key closes it");
	}
}
