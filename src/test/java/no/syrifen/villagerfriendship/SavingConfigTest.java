package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;

import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerFriendshipData;

import org.junit.jupiter.api.Test;

class SavingConfigTest extends HostTest {
	@Test
	void friendshipIsSavedWithTheVillager() {
		Villager villager = villager(VillagerProfession.CLERIC, 3, 0);
		VillagerFriendshipData data = FriendshipService.data(villager);
		PlayerRelation relation = FriendshipService.relation(villager, player);
		relation.setPoints(345);
		relation.recordGift(FriendshipService.day(player.serverLevel()));
		relation.discover(data.preferences(villager).get(PreferenceLevel.LIKED).get(2), PreferenceLevel.LIKED);
		relation.memories.remember("cured");
		Villager copy = new Villager(EntityType.VILLAGER, player.serverLevel());
		copy.load(villager.saveWithoutId(new CompoundTag()));
		VillagerFriendshipData read = FriendshipService.data(copy);
		assertEquals(data.seed(villager), read.seed(copy));
		assertEquals(data.personality(villager), read.personality(copy));
		assertEquals(data.preferences(villager).asMap(), read.preferences(copy).asMap());
		PlayerRelation back = read.existingRelation(player.getUUID());
		assertEquals(345, back.points());
		assertEquals(relation.discovered(), back.discovered());
		assertEquals(List.of("cured"), back.memories.available(0));
		assertFalse(back.canGift(FriendshipService.day(player.serverLevel())), "today's gift is remembered");
	}

	@Test
	void changedConfigTakesEffectAndBadThresholdsAreRejected() throws Exception {
		Path file = host.gameDir.resolve("config/villagerfriendship-common.toml");
		String toml = Files.readString(file);
		assertTrue(toml.contains("lovedPoints = 50") && toml.contains("discountThresholds = [\"5:10\", \"10:20\"]"), toml);
		Files.writeString(file, toml.replace("lovedPoints = 50", "lovedPoints = 70").replace("[\"5:10\", \"10:20\"]", "[\"5:10\", \"5:\"]"));
		host.reloadConfigs();
		assertEquals(70, PreferenceLevel.LOVED.points());
		assertEquals(List.of("5:10", "10:20"), FriendshipConfig.DISCOUNT_THRESHOLDS.get());
		assertTrue(Files.readString(file).contains("lovedPoints = 70"));
	}
}
