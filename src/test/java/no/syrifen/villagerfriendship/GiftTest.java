package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemEnchantments;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.util.FakePlayer;

import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerPreferences;

import org.junit.jupiter.api.Test;

class GiftTest extends HostTest {
	/**
	 * Shared z counter, so that each farmer() stands on its own spot in every test of the class.
	 */
	static int spot;

	static Villager farmer() { return villager(VillagerProfession.FARMER, 2, spot++); }

	/** Sneak and use the villager holding the stack, as a player gives a gift. */
	static ItemStack give(ServerPlayer giver, Villager villager, ItemStack stack) {
		// Stands 1.5 blocks west, within reach, then sneak-uses the villager with the stack in
		// hand.
		giver.setPos(villager.getX() - 1.5, 64, villager.getZ());
		giver.setMainHandItem(stack);
		giver.setShiftKeyDown(true);
		giver.interactOn(villager, InteractionHand.MAIN_HAND);
		giver.setShiftKeyDown(false);
		// The same stack is returned, so the caller can read how many items the gift took.
		return stack;
	}

	/** An item the villager feels this way about; a neutral one matches none of its tastes. */
	static Item itemFor(Villager villager, PreferenceLevel level) {
		VillagerPreferences prefs = FriendshipService.data(villager).preferences(villager);
		// For a real taste, takes the first member of the last group at that level.
		if (level != PreferenceLevel.NEUTRAL) return GiftGroups.members(prefs.get(level).getLast()).iterator().next();
		// For NEUTRAL, scans the whole item registry. It skips air, the emerald and the compass,
		// and takes the first item that match() finds no taste for. It throws if no such item
		// exists.
		return BuiltInRegistries.ITEM.keySet().stream().map(BuiltInRegistries.ITEM::get)
				.filter(i -> i != Items.AIR && i != Items.EMERALD && i != item("compass") && prefs.match(new ItemStack(i)) == null).findFirst().orElseThrow();
	}

	@Test
	void giftsFollowTheVillagersTastes() {
		// Points after one gift from a start of 100: loved +50, liked +25, neutral +10, disliked
		// -10.
		Map<PreferenceLevel, Integer> points = Map.of(PreferenceLevel.LOVED, 150, PreferenceLevel.LIKED, 125, PreferenceLevel.NEUTRAL, 110, PreferenceLevel.DISLIKED, 90);
		for (PreferenceLevel level : List.of(PreferenceLevel.LOVED, PreferenceLevel.LIKED, PreferenceLevel.NEUTRAL, PreferenceLevel.DISLIKED)) {
			host.tick(1);
			Villager villager = farmer();
			PlayerRelation relation = FriendshipService.relation(villager, player);
			// Starting at 100 lets the disliked loss show as 90 instead of stopping at zero.
			relation.setPoints(100);
			ItemStack stack = give(player, villager, new ItemStack(itemFor(villager, level), 2));
			assertEquals(1, stack.getCount(), level + " gift takes one item");
			assertEquals(points.get(level), relation.points(), level.name());
			assertEquals(Component.translatable("villagerfriendship.gift." + level.getSerializedName(), villager.getName()).getString(),
					player.connection.actionBar.getLast().getString());
			// Only a real taste becomes discovered. A neutral gift discovers nothing.
			assertEquals(level != PreferenceLevel.NEUTRAL, relation.discovered().containsValue(level), level + " taste discovered");
			assertEquals(level == PreferenceLevel.DISLIKED, villager.getUnhappyCounter() > 0, "head shake");
			assertTrue(villager.getLookControl().isLookingAtTarget());
			// Only a loved gift leaves a loved_gift memory that is available at once.
			assertEquals(level == PreferenceLevel.LOVED, relation.memories.available(0).contains("loved_gift"));
			int chat = player.connection.chat.size();
			// The gift's chat line comes one tick after the gift, as exactly one line that starts
			// with the villager's name.
			host.tick(1);
			assertTrue(player.connection.chat.getLast().getString().startsWith("Farmer: "), "a gift line follows");
			assertEquals(chat + 1, player.connection.chat.size());
		}
		// At least one of the four gifts made the villager play its celebrate sound.
		assertTrue(player.serverLevel().sounds.stream().anyMatch(s -> s.sound() == SoundEvents.VILLAGER_CELEBRATE));
	}

	@Test
	void oneGiftPerDay() {
		Villager villager = farmer();
		give(player, villager, new ItemStack(itemFor(villager, PreferenceLevel.LIKED), 3));
		// A second gift on the same day is refused, so all 3 items stay and the points stay at the
		// 25 from the liked gift.
		ItemStack second = give(player, villager, new ItemStack(itemFor(villager, PreferenceLevel.LOVED), 3));
		assertEquals(3, second.getCount());
		assertEquals(25, FriendshipService.relation(villager, player).points());
		assertEquals(Component.translatable("villagerfriendship.gift.already", villager.getName()).getString(), player.connection.actionBar.getLast().getString());
		player.serverLevel().setDayTime(player.serverLevel().getDayTime() + 24000);
		// Moving forward 24000 ticks starts a new day, so the same stack now gives one item and
		// drops from 3 to 2.
		assertEquals(2, give(player, villager, second).getCount());
	}

	@Test
	void refusedGiftsAreNotTaken() {
		Villager villager = farmer();
		Item liked = itemFor(villager, PreferenceLevel.LIKED);
		// Four stacks of the liked item, each with one extra component: a custom name, book text,
		// contents or an enchantment.
		ItemStack named = new ItemStack(liked), book = new ItemStack(liked), filled = new ItemStack(liked), enchanted = new ItemStack(liked);
		named.set(DataComponents.CUSTOM_NAME, Component.literal("Mine"));
		book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent("Notes", "Tester", List.of("hello")));
		filled.set(DataComponents.CONTAINER, new ItemContainerContents(List.of(new ItemStack(Items.POPPY))));
		enchanted.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(id("minecraft", "sharpness"), 1)));
		// The compass and each marked stack are refused, so every count stays at 1.
		for (ItemStack stack : List.of(new ItemStack(item("compass")), named, book, filled, enchanted)) assertEquals(1, give(player, villager, stack).getCount(), stack.toString());
		player.setGameMode(GameType.SPECTATOR);
		// A spectator cannot give gifts either.
		assertEquals(1, give(player, villager, new ItemStack(liked)).getCount());
		player.setGameMode(GameType.SURVIVAL);
		// Another villager type takes part only once the config lists it.
		EntityType<Villager> guard = BuiltInRegistries.ENTITY_TYPE.register(id("vftest", "guard"), new EntityType<>(Villager::new, 0.6F, 1.95F));
		Villager other = host.spawn(guard, player.serverLevel(), -4, 64, spot++);
		assertEquals(1, give(player, other, new ItemStack(liked)).getCount());
		FriendshipConfig.EXTRA_ENTITY_TYPES.set(List.of("vftest:guard"));
		assertEquals(0, give(player, other, new ItemStack(liked)).getCount());
		// The list is emptied again so the other tests see only plain villagers.
		FriendshipConfig.EXTRA_ENTITY_TYPES.set(List.of());
		// No gift refused in this test gave the farmer any points.
		assertEquals(0, FriendshipService.relation(villager, player).points());
	}

	@Test
	void giftCriterionNeedsActionAndHearts() {
		var advancement = id("vftest", "gift_friend");
		Villager villager = farmer();
		give(player, villager, new ItemStack(itemFor(villager, PreferenceLevel.LIKED)));
		// One liked gift gives 25 points, which is less than one whole heart, so the criterion is
		// not met.
		assertFalse(player.getAdvancements().isDone(advancement), "25 points is no whole heart");
		FriendshipService.relation(villager, player).setPoints(100);
		host.command(player, "/villagerfriendship info @e[type=minecraft:villager,limit=1,sort=nearest] Tester");
		assertFalse(player.getAdvancements().isDone(advancement), "a view is not a gift");
		FakePlayer fake = new FakePlayer(host.server, player.serverLevel(), "Fake");
		fake.getAdvancements().listen(host.server);
		Villager second = farmer();
		// The fake player has 300 points, so the only thing missing for it is that fake players
		// never count.
		FriendshipService.relation(second, fake).setPoints(300);
		give(fake, second, new ItemStack(itemFor(second, PreferenceLevel.LIKED)));
		assertFalse(fake.getAdvancements().isDone(advancement), "fake players never progress");
		player.serverLevel().setDayTime(player.serverLevel().getDayTime() + 24000);
		// A day later, a loved gift to the villager at 100 points meets both needs: a gift was
		// given and there are enough hearts.
		give(player, villager, new ItemStack(itemFor(villager, PreferenceLevel.LOVED)));
		assertTrue(player.getAdvancements().isDone(advancement));
	}

	@Test
	void decayWaitsForTheGraceDays() {
		// Decay is off by default. It is switched on here and back off at the end of the test.
		FriendshipConfig.DECAY_ENABLED.set(true);
		Villager villager = farmer();
		long day = FriendshipService.day(player.serverLevel());
		// A loved gift from 0 gives 50 points and sets the day the grace period counts from.
		give(player, villager, new ItemStack(itemFor(villager, PreferenceLevel.LOVED)));
		int points = FriendshipService.relation(villager, player).points();
		player.serverLevel().setDayTime((day + 7) * 24000);
		assertEquals(points, FriendshipService.relation(villager, player).points(), "still within 7 grace days");
		player.serverLevel().setDayTime((day + 10) * 24000);
		// Three days past the seven grace days cost 6 points here.
		assertEquals(points - 6, FriendshipService.relation(villager, player).points());
		// Reading the points again on the same day charges nothing more.
		assertEquals(points - 6, FriendshipService.relation(villager, player).points(), "a day is charged once");
		player.serverLevel().setDayTime((day + 100) * 24000);
		// After 100 days the points stop at 0 and do not go negative.
		assertEquals(0, FriendshipService.relation(villager, player).points());
		FriendshipConfig.DECAY_ENABLED.set(false);
	}

	@Test
	void withoutTheOptionalModsTheirPartsStayQuiet() {
		Villager villager = farmer();
		// Strong negative gossip would block trading only through the reputation bridge. Without
		// that mod it blocks nothing.
		villager.getGossips().add(player.getUUID(), net.minecraft.world.entity.ai.gossip.GossipType.MAJOR_NEGATIVE, 100);
		assertFalse(no.syrifen.villagerfriendship.requests.ReputationBridge.tradingBlocked(player, villager));
		FriendshipService.relation(villager, player).setPoints(100);
		var pos = villager.blockPosition().offset(-1, 0, 0);
		player.serverLevel().setBlock(pos, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState());
		// Breaking a block right next to the villager changes no points when the crime parts have
		// no mod to work with.
		player.gameMode.destroyBlock(pos);
		host.tick(1);
		assertEquals(100, FriendshipService.relation(villager, player).points(), "breaking a block is no crime");
		Villager unnamed = new Villager(EntityType.VILLAGER, player.serverLevel());
		// The tag alone gives no custom name. The tag is kept, and the name stays empty without
		// the names mod.
		unnamed.addTag("villagernames.named");
		player.serverLevel().addFreshEntity(unnamed);
		assertFalse(unnamed.hasCustomName());
		assertTrue(unnamed.getTags().contains("villagernames.named"));
	}
}
