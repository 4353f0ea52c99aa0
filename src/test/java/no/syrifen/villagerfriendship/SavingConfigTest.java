/*
 * Checks saving and config reload: a villager's seed, personality and tastes and the player's
 * relation with it survive a host restart, and an edited common config is reloaded, taking a good
 * value and refusing a bad threshold list. The restart replaces the player entity, so the static
 * player is rejoined and the villager is found again by UUID.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerFriendshipData;
import no.syrifen.villagerfriendship.dialogue.Personality;

import org.junit.jupiter.api.Test;

class SavingConfigTest extends HostTest {
	@Test
	void friendshipOutlivesARestart() {
		Villager villager = villager(VillagerProfession.CLERIC, 3, 0);
		VillagerFriendshipData data = FriendshipService.data(villager);
		long seed = data.seed(villager);
		Personality personality = data.personality(villager);
		Map<PreferenceLevel, ?> tastes = data.preferences(villager).asMap();
		Item loved = GiftTest.itemFor(villager, PreferenceLevel.LOVED);
		// Two of a loved item give points, discover the taste, leave a loved_gift memory and use
		// up the day's gift.
		GiftTest.give(player, villager, new ItemStack(loved, 2));
		PlayerRelation relation = FriendshipService.relation(villager, player);
		int points = relation.points();
		// Copied so the check compares with the values from before the restart.
		Map<String, PreferenceLevel> discovered = Map.copyOf(relation.discovered());
		host.restart();
		player = host.joinLocal("Tester");
		Villager back = (Villager) player.serverLevel().getEntity(villager.getUUID());
		VillagerFriendshipData read = FriendshipService.data(back);
		assertEquals(seed, read.seed(back));
		assertEquals(personality, read.personality(back));
		assertEquals(tastes, read.preferences(back).asMap());
		// Looked up by UUID, since the player entity is new after the restart.
		PlayerRelation after = read.existingRelation(player.getUUID());
		assertEquals(points, after.points());
		assertEquals(discovered, after.discovered());
		assertEquals(List.of("loved_gift"), after.memories.available(0));
		// A second loved gift the same day is handed back whole, both items.
		assertEquals(2, GiftTest.give(player, back, new ItemStack(loved, 2)).getCount(), "today's gift is remembered");
	}

	@Test
	void changedConfigTakesEffectAndBadThresholdsAreRejected() throws Exception {
		Path file = host.gameDir.resolve("config/villagerfriendship-common.toml");
		String toml = Files.readString(file);
		assertTrue(toml.contains("lovedPoints = 50") && toml.contains("discountThresholds = [\"5:10\", \"10:20\"]"), toml);
		// Loved points go from 50 to 70, and the second threshold becomes 5: with nothing after
		// the colon.
		Files.writeString(file, toml.replace("lovedPoints = 50", "lovedPoints = 70").replace("[\"5:10\", \"10:20\"]", "[\"5:10\", \"5:\"]"));
		host.reloadConfigs();
		assertEquals(70, PreferenceLevel.LOVED.points());
		// The bad list is refused and the old thresholds are kept, while lovedPoints is still
		// taken.
		assertEquals(List.of("5:10", "10:20"), FriendshipConfig.DISCOUNT_THRESHOLDS.get());
		// The file keeps the edit as written.
		assertTrue(Files.readString(file).contains("lovedPoints = 70"));
	}
}
