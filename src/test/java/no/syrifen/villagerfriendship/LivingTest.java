/*
 * Checks the ways a villager comes to remember or act on a player: curing it, winning a raid near
 * it, coming back after days away, and tossing daily friend gifts. Each scene moves the player 300
 * blocks further along x through the shared area counter before spawning, so villagers from
 * earlier tests in the same JVM stay out of reach. Memories are read from the player's relation
 * with a time argument of zero, and gifts are found by ticking and then collecting item entities
 * around the villager.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import no.syrifen.villagerfriendship.living.AmbientPayload;

import org.junit.jupiter.api.Test;

class LivingTest extends HostTest {
	/**
	 * Running x offset for scenes, raised by 300 before each one, so the first scene sits at
	 * x=300.
	 */
	static int area;

	/**
	 * Lists the memory keys this villager holds for the test player, passing 0 as the time
	 * argument.
	 */
	static List<String> memories(Villager villager) { return FriendshipService.relation(villager, player).memories.available(0); }

	@Test
	void aCuredVillagerRemembersItsCurer() {
		player.setPos(area += 300, 64, 0);
		ZombieVillager zombie = host.spawn(EntityType.ZOMBIE_VILLAGER, player.serverLevel(), area + 2, 64, 0);
		// The cure is credited to the player's UUID with a 5-tick conversion, so five ticks finish
		// it and leave a villager in the zombie's place.
		zombie.startConverting(player.getUUID(), 5);
		host.tick(5);
		// Searches one block around the zombie's spot, grown by 1 on each side; getFirst expects
		// the cured villager to be found there.
		Villager cured = player.serverLevel().getEntitiesOfClass(Villager.class, new AABB(new BlockPos((int) area + 2, 64, 0)).inflate(1)).getFirst();
		assertEquals(List.of("cured"), memories(cured));
	}

	@Test
	void wonRaidsAreRememberedForEveryHero() {
		player.setPos(area += 300, 64, 0);
		Villager villager = villager(VillagerProfession.CLERIC, area + 20, 0);
		var raid = player.serverLevel().addRaid(new BlockPos((int) area, 64, 0));
		ZombieVillager raider = host.spawn(EntityType.ZOMBIE_VILLAGER, player.serverLevel(), area + 5, 64, 0);
		raid.addRaider(raider);
		host.tick(1);
		// One tick with a living raider leaves the raid undecided, so no memory has been written
		// yet.
		assertEquals(List.of(), memories(villager));
		// 100 damage credited to the player kills the only raider, so the next tick ends the raid
		// as a victory.
		raider.hurt(DamageSource.attack(player), 100);
		host.tick(1);
		assertTrue(raid.isVictory());
		assertEquals(List.of("defended"), memories(villager));
	}

	@Test
	void aFriendSeenAgainAfterThreeDaysIsWelcomedBack() {
		player.setPos(area += 300, 64, 0);
		// A steady villager draws zero on every roll, so a chance-gated greeting fires on its
		// first check.
		Villager villager = steadyVillager(VillagerProfession.MASON, area + 3, 0);
		FriendshipService.relation(villager, player).setPoints(500);
		host.tick(20);
		assertEquals(List.of(), memories(villager));
		// 72000 ticks is three days at 24000 ticks a day, the absence the welcome-back memory
		// needs.
		player.serverLevel().setGameTime(player.serverLevel().getGameTime() + 72000);
		// Payloads sent so far, so the line spoken after the jump is read at this index.
		int heard = player.connection.payloads.size();
		host.tick(20);
		AmbientPayload line = (AmbientPayload) player.connection.payloads.get(heard);
		assertEquals("villagerfriendship.ambient.memory_returning", key(line.line()));
		// Even with the largest time argument, returning is absent, showing the memory was spent
		// when spoken.
		assertFalse(FriendshipService.relation(villager, player).memories.available(Long.MAX_VALUE).contains("returning"), "spent once spoken");
	}

	/** What this villager tossed during the next friend-gift check. */
	static List<String> tossed(Villager villager) {
		// Items within 2 blocks count, so a drop from an earlier call is seen again; one bread on
		// a second call means nothing new was thrown.
		host.tick(40);
		return player.serverLevel().getEntitiesOfClass(ItemEntity.class, villager.getBoundingBox().inflate(2))
				.stream().map(i -> BuiltInRegistries.ITEM.getKey(i.getItem().getItem()).getPath()).toList();
	}

	static Villager friend(VillagerProfession profession, int hearts) {
		player.setPos(area += 300, 64, 0);
		Villager villager = villager(profession, area + 3, 0);
		// Hearts are stored as 100 points each, so 10 hearts sets 1000.
		FriendshipService.relation(villager, player).setPoints(hearts * 100);
		return villager;
	}

	@Test
	void goodFriendsTossAGiftOnceADay() {
		Villager farmer = friend(VillagerProfession.FARMER, 10);
		assertEquals(List.of("bread"), tossed(farmer));
		// The gift is also announced on the action bar with the villager's name.
		assertEquals(Component.translatable("villagerfriendship.friend_gift", farmer.getName()).getString(), player.connection.actionBar.getLast().getString());
		assertEquals(List.of("bread"), tossed(farmer), "once a day");
		Villager baby = friend(VillagerProfession.FARMER, 10);
		// A negative age makes the farmer a baby, which tosses a poppy in place of the adult's
		// bread.
		baby.setAge(-24000);
		assertEquals(List.of("poppy"), tossed(baby));
		assertEquals(List.of("wheat_seeds"), tossed(friend(VillagerProfession.NONE, 10)));
		// Nine hearts (900 points) brings no gift, so tossing starts at ten.
		assertEquals(List.of(), tossed(friend(VillagerProfession.FARMER, 9)));
		Villager hidden = friend(VillagerProfession.FARMER, 10);
		// A stone wall at x+1, y 63 to 67, z -2 to 2 stands between the player at x and the
		// villager at x+3 and blocks sight.
		for (int y = 63; y <= 67; y++) for (int z = -2; z <= 2; z++) player.serverLevel().setBlock(new BlockPos((int) area + 1, y, z), Blocks.STONE.defaultBlockState());
		assertEquals(List.of(), tossed(hidden), "out of sight");
	}
}
