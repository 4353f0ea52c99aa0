/*
 * Checks the data-driven content against the test data pack. A reload keeps good files and entries
 * and skips bad ones. Taste generation depends only on the seed and the profession and gives a
 * fixed number of tastes per level. The reroll command draws new tastes. Every dialogue and
 * ambient pool the code asks for exists, and every key in those pools has a translation.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPools;
import no.syrifen.villagerfriendship.data.GiftPreference;
import no.syrifen.villagerfriendship.data.PreferenceGenerator;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerPreferences;
import no.syrifen.villagerfriendship.dialogue.DialogueLibrary;
import no.syrifen.villagerfriendship.dialogue.Personality;
import no.syrifen.villagerfriendship.incidents.IncidentMemory;
import no.syrifen.villagerfriendship.living.AmbientDialogue;
import no.syrifen.villagerfriendship.requests.RequestPools;

import org.junit.jupiter.api.Test;

class DataPackTest extends HostTest {
	@Test
	void reloadKeepsGoodDataAndSkipsBad() {
		// Reads the data packs again, so the skip and keep results below come from one load.
		host.reload();
		// The unreadable and the invalid group file are skipped; the good one expands its tag and drops the unknown id.
		assertNull(GiftGroups.get(id("vftest", "unreadable")));
		assertNull(GiftGroups.get(id("vftest", "broken")));
		// Compared as a set, so the order of the group's members does not matter.
		assertEquals(Set.of(item("cookie"), item("cod"), item("salmon"), item("pufferfish")), GiftGroups.members(GiftPreference.group(id("vftest", "treats"))));
		// A pool keeps its good entries: the bad id and the zero weight are dropped.
		assertEquals(List.of("minecraft:compass", "@vftest:treats"), GiftPools.profession(id("vftest", "tester")).stream().map(e -> e.preference().key()).toList());
		// Request entries with an unknown item or a bad count are skipped, the rest of the file loads.
		assertEquals(List.of("minecraft:compass"), RequestPools.entries("tester").stream().map(RequestPools.Entry::item).toList());
		// Counts how many of the mod's professions have request entries after the reload.
		assertEquals(13, VillagerFriendshipProfessions.PROFESSIONS.stream().filter(RequestPools::supports).count());
	}

	@Test
	void everyVillagerGetsFullTastesFromItsSeed() {
		for (VillagerProfession profession : VillagerFriendshipProfessions.ALL) {
			var id = BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
			// Generated twice from seed 42 with the same profession, so equal maps show the result
			// depends only on those two inputs.
			VillagerPreferences prefs = PreferenceGenerator.generate(42, id);
			assertEquals(prefs.asMap(), PreferenceGenerator.generate(42, id).asMap());
			// Each discoverable level must hold exactly 5 tastes.
			for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) assertEquals(5, prefs.get(level).size(), id + " " + level);
			Set<Item> protectedItems = PreferenceGenerator.protectedItems(id);
			for (GiftPreference disliked : prefs.get(PreferenceLevel.DISLIKED)) {
				// A disliked group must never contain an item the profession protects, nor the
				// emerald.
				assertTrue(GiftGroups.members(disliked).stream().noneMatch(protectedItems::contains), id + " dislikes its own " + disliked);
				assertFalse(GiftGroups.members(disliked).contains(Items.EMERALD));
			}
			// The emerald is a taste exactly when the emerald roll made it loved or liked.
			long emeralds = prefs.asMap().values().stream().flatMap(List::stream).filter(p -> p.key().equals("minecraft:emerald")).count();
			// If emerald() is NEUTRAL there is no emerald taste. Any other level gives exactly
			// one.
			assertEquals(prefs.emerald() == PreferenceLevel.NEUTRAL ? 0 : 1, emeralds);
			// The one emerald taste must sit at the level that emerald() reports.
			if (emeralds == 1) assertTrue(prefs.get(prefs.emerald()).stream().anyMatch(p -> p.key().equals("minecraft:emerald")));
		}
	}

	@Test
	void rerollDrawsNewTastes() {
		Villager villager = villager(VillagerProfession.FARMER, 3, 3);
		var before = FriendshipService.data(villager).preferences(villager).asMap();
		// reroll returns 1 for the one villager it selects.
		assertEquals(1, host.command(player, "/villagerfriendship reroll @e[type=minecraft:villager,limit=1,sort=nearest]"));
		assertNotEquals(before, FriendshipService.data(villager).preferences(villager).asMap());
	}

	@Test
	void everyDialoguePoolResolvesToTranslatedLines() {
		List<String> categories = new ArrayList<>(List.of("greeting", "gossip", "joke", "observation", "memory_requests", "memory_gifts", "memory_trades",
				"annoyed", "mild", "trade", "request", "crime_witnessed", "gift_loved", "gift_liked", "gift_neutral", "gift_disliked", "gift_already"));
		// Each incident kind adds its own dialogue category to the list.
		for (IncidentMemory.Kind kind : IncidentMemory.Kind.values()) categories.add(kind.category());
		List<String> ambient = new ArrayList<>(List.of("health", "thunder", "farming", "mining", "combat", "fishing", "horse", "fish", "enchanted",
				"unusual", "armor", "night_running", "memory_cured", "memory_defended", "memory_loved_gift", "memory_returning", "social_open",
				"social_reply", "greeting", "rain", "night", "clear", "morning", "evening", "generic", "trusted_bed", "trusted_chest"));
		for (VillagerProfession p : VillagerFriendshipProfessions.ALL) {
			ambient.add("profession_" + p.name());
			// The first two entries of ALL are left out of the positive and negative profession
			// pools. Every later profession must have both.
			if (VillagerFriendshipProfessions.ALL.indexOf(p) > 1) for (String side : List.of("positive", "negative"))
				assertTrue(DialogueLibrary.pools().containsKey("profession/" + p.name() + "/" + side), p.name());
		}
		for (Personality personality : Personality.values()) for (String tier : List.of("low", "mid", "high")) {
			for (String category : categories) {
				// Only the greeting pool depends on the tier. For example, the keys are
				// "<id>/greeting/mid" and "<id>/joke/all".
				String key = personality.id() + "/" + category + "/" + (category.equals("greeting") ? tier : "all");
				assertTrue(DialogueLibrary.pools().containsKey(key), key);
			}
			// Ambient pools are looked up through AmbientDialogue, and each must have lines for
			// every personality and tier.
			for (String category : ambient) assertFalse(AmbientDialogue.pool(personality.id(), category, tier).isEmpty(), category);
		}
		// Every key in every loaded pool must have a translation in the current language.
		DialogueLibrary.pools().forEach((pool, keys) -> keys.forEach(k -> assertTrue(Language.getInstance().has(k), pool + " " + k)));
	}
}
