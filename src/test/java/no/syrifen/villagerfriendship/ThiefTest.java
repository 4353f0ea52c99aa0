/*
 * Runs with the thief and villager-name mods counted as installed through the class tags, and
 * checks how villagers answer crime and trust: hurting and witnessed crimes cost points, gifts and
 * requests restore trading gossip, unseen crimes become rumours, close friends may use a bed or
 * chest, and crime and refused-trade feedback is held back after it is given. scene moves the
 * player 300 blocks along x, witness places farmers 4 blocks east that see the player, and teller
 * puts a villager behind a stone wall to the west. Outcomes are read from the action bar, chat and
 * the village incident memory near a spot.
 */
package no.syrifen.villagerfriendship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;

import no.syrifen.villagerfriendship.client.FriendshipScreen;
import no.syrifen.villagerfriendship.incidents.IncidentMemory;
import no.syrifen.villagerfriendship.incidents.VillageIncidents;
import no.syrifen.villagerfriendship.living.AmbientPayload;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** With the Thief and Villager Names stand-ins installed. */
@Tag("thief")
@Tag("villagernames")
class ThiefTest extends HostTest {
	/**
	 * Running x offset, raised by 300 in each scene.
	 */
	static int area;
	static Level level() { return player.serverLevel(); }

	/** Moves the player to a new spot in a village; the villagers given stand 4 blocks away and see it. */
	static BlockPos scene() { player.setPos(area += 300, 64, 0); host.tick(1); return new BlockPos(area, 64, 0); }
	/**
	 * Hearts become points at 100 each; the farmer stands 4 blocks east of the scene at the given
	 * z.
	 */
	static Villager witness(BlockPos at, int z, int hearts) {
		Villager villager = villager(VillagerProfession.FARMER, at.getX() + 4, z);
		FriendshipService.relation(villager, player).setPoints(hearts * 100);
		return villager;
	}
	/** An awake villager behind a wall: in the village, but no witness. */
	static Villager teller(BlockPos at) {
		// Stone one block thick at x-5, y 63 to 68, z -3 to 3; the teller at x-7 stands on the far
		// side from the player.
		for (int y = 63; y <= 68; y++) for (int z = -3; z <= 3; z++) level().setBlock(at.offset(-5, y - 64, z), Blocks.STONE.defaultBlockState());
		// A steady villager draws zero on every roll, so its greeting's chance checks all pass.
		return steadyVillager(VillagerProfession.FARMER, at.getX() - 7, 0);
	}
	/**
	 * Dirt is placed first so destroyBlock has a block to break; the tick lets the incident be
	 * handled.
	 */
	static void breakAt(BlockPos pos) { level().setBlock(pos, Blocks.DIRT.defaultBlockState()); player.gameMode.destroyBlock(pos); host.tick(1); }
	static List<String> chat() { return text(player.connection.chat); }
	static String feedback() { return player.connection.actionBar.getLast().getString(); }
	static String tr(String key) { return Component.translatable(key).getString(); }

	static List<IncidentMemory.Kind> incidents(BlockPos near) {
		// A squared distance below 100 keeps incidents within 10 blocks of the spot.
		return VillageIncidents.MEMORY.entries().stream().filter(i -> i.pos.distSqr(near) < 100).map(i -> i.kind).toList();
	}

	@Test
	void hurtingAndWitnessedCrimesCostPoints() {
		BlockPos at = scene();
		Villager a = witness(at, 0, 5), b = witness(at, 2, 5);
		// From 500 points, two hits in the same tick cost 40 once, leaving 460.
		a.hurt(DamageSource.attack(player), 1);
		a.hurt(DamageSource.attack(player), 1);
		assertEquals(460, FriendshipService.relation(a, player).points(), "once per 10 ticks");
		host.tick(10);
		a.hurt(DamageSource.attack(player), 1);
		// After 10 ticks a hit counts again: 460 to 420.
		assertEquals(420, FriendshipService.relation(a, player).points());
		host.tick(10);
		breakAt(at.offset(-1, 0, 0));
		assertEquals(380, FriendshipService.relation(a, player).points());
		// b was never hurt, so its drop from 500 to 460 comes from witnessing the break.
		assertEquals(460, FriendshipService.relation(b, player).points(), "each witness");
		assertEquals(tr("villagerfriendship.crime.witnessed"), feedback());
		assertTrue(chat().contains(feedback()));
	}

	@Test
	void giftsAndRequestsRestoreTradingReputationUpToFourADay() {
		// Puts the borrowed request helpers far from this class's scenes.
		RequestsTest.area = 100_000;
		Villager villager = RequestsTest.askingFarmer();
		GiftTest.give(player, villager, new ItemStack(GiftTest.itemFor(villager, no.syrifen.villagerfriendship.data.PreferenceLevel.LIKED)));
		// One liked gift raises TRADING gossip to 2.
		assertEquals(2, villager.getGossips().getReputation(player.getUUID(), t -> t == GossipType.TRADING), "a first point counts as two");
		RequestsTest.carry(villager, 0);
		RequestsTest.fulfil(villager, RequestsTest.token(villager));
		// Fulfilling adds three more, but the day's cap holds the total at 4.
		assertEquals(4, villager.getGossips().getReputation(player.getUUID(), t -> t == GossipType.TRADING), "three more, capped at four a day");
	}

	@Test
	void unwitnessedIncidentsBecomeRumours() {
		BlockPos at = scene();
		Villager teller = teller(at);
		breakAt(at.offset(2, 0, 0));
		// Fully grown wheat, age 7, so harvesting it is recorded as crops missing.
		level().setBlock(at.offset(2, 0, 2), Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7));
		player.gameMode.destroyBlock(at.offset(2, 0, 2));
		host.tick(1);
		BlockPos chestPos = at.offset(2, 0, -2);
		level().setBlock(chestPos, Blocks.CHEST.defaultBlockState());
		((ChestBlockEntity) level().getBlockEntity(chestPos)).setItem(0, new ItemStack(Items.EMERALD, 5));
		player.gameMode.useItemOn(chestPos, InteractionHand.MAIN_HAND);
		// Opening the chest already reports the crime as unnoticed.
		assertEquals(tr("villagerfriendship.crime.unnoticed"), feedback());
		// Shift-clicking slot 0 takes the emeralds, recorded as items missing.
		player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, player);
		player.closeContainer();
		assertEquals(List.of(IncidentMemory.Kind.BLOCK_BROKEN, IncidentMemory.Kind.CROPS_MISSING, IncidentMemory.Kind.ITEMS_MISSING), incidents(at), "one incident per theft");
		player.setPos(teller.getX() - 2, 64, 0);
		// Standing 2 blocks from the teller, the greeting's first line is a rumour of the broken
		// block.
		String rumour = key(DialogueTest.greet(teller).getFirst());
		assertTrue(rumour.endsWith(".block_broken"), rumour);
		// A witnessed incident is recorded but never told.
		BlockPos seen = scene();
		witness(seen, 0, 0);
		breakAt(seen.offset(-1, 0, 0));
		assertTrue(VillageIncidents.MEMORY.entries().stream().filter(i -> i.pos.distSqr(seen) < 100).allMatch(i -> i.witnessed));
		// recent gives nothing for the witnessed spot, so it never becomes a rumour.
		assertTrue(VillageIncidents.MEMORY.recent(level().dimension(), seen, level().getGameTime()).isEmpty());
	}

	static BlockPos bed(BlockPos head) {
		// The head half, facing south, with the foot on its north side.
		level().setBlock(head, Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD));
		level().setBlock(head.relative(Direction.NORTH), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT));
		return head;
	}

	@Test
	void trustedFriendsMayUseABedOrChest() {
		// Time of day 14000 is night, so the bed can be slept in.
		player.serverLevel().setDayTime(14000);
		player.serverLevel().setGameTime(player.serverLevel().getGameTime() + 1200);
		BlockPos at = scene();
		BlockPos head = bed(at.offset(1, 0, 2));
		Villager owner = witness(at, 0, 10);
		// The HOME memory makes this villager the bed's owner.
		owner.getBrain().setMemory(MemoryModuleType.HOME, GlobalPos.of(level().dimension(), head));
		int said = player.connection.actionBar.size(), heard = player.connection.payloads.size();
		// Clicking the foot half still puts the player in the bed.
		player.gameMode.useItemOn(head.relative(Direction.NORTH), InteractionHand.MAIN_HAND);
		assertTrue(player.isSleeping());
		assertEquals(said, player.connection.actionBar.size(), "no crime feedback");
		// Using the owner's bed costs nothing: points stay at 1000.
		assertEquals(1000, FriendshipService.relation(owner, player).points());
		assertTrue(player.connection.payloads.subList(heard, player.connection.payloads.size()).stream()
				.anyMatch(p -> p instanceof AmbientPayload a && key(a.line()).equals("villagerfriendship.ambient.trusted_bed")), "the owner comments");
		player.stopSleeping();
		host.tick(1);
		assertFalse(incidents(at).contains(IncidentMemory.Kind.BED_USED));
		BlockPos chestPos = at.offset(1, 0, -2);
		level().setBlock(chestPos, Blocks.CHEST.defaultBlockState());
		player.gameMode.useItemOn(chestPos, InteractionHand.MAIN_HAND);
		assertEquals(said, player.connection.actionBar.size());
		player.closeContainer();
		// One witness below 10 hearts: the crime stands.
		witness(at, 2, 9);
		player.gameMode.useItemOn(chestPos, InteractionHand.MAIN_HAND);
		assertEquals(tr("villagerfriendship.crime.witnessed"), feedback());
		player.closeContainer();
		player.serverLevel().setDayTime(0);
	}

	@Test
	void crimeFeedbackTellsHowItWentOnce() {
		BlockPos at = scene();
		Villager friend = witness(at, 0, 0);
		// Major positive gossip of 10 makes this witness overlook the break.
		friend.getGossips().add(player.getUUID(), GossipType.MAJOR_POSITIVE, 10);
		breakAt(at.offset(-1, 0, 0));
		assertEquals(tr("villagerfriendship.crime.overlooked"), feedback());
		int told = player.connection.actionBar.size();
		breakAt(at.offset(-1, 0, 1));
		host.tick(5);
		breakAt(at.offset(-1, 0, 2));
		// Two more breaks 5 ticks apart give the same outcome within 20 ticks, so no new message
		// is shown.
		assertEquals(told, player.connection.actionBar.size(), "the same outcome is not repeated within 20 ticks");
		host.tick(20);
		breakAt(at.offset(-1, 0, 3));
		// Past 20 ticks the same outcome is shown again, once.
		assertEquals(told + 1, player.connection.actionBar.size());
	}

	@Test
	void refusedTradesExplainThemselves() {
		BlockPos at = scene();
		Villager villager = witness(at, 0, 0);
		villager.getOffers().add(new MerchantOffer(new ItemStack(Items.EMERALD, 3), new ItemStack(Items.POPPY), 9, 0.05F));
		// Major negative gossip of 10 makes the villager refuse to trade.
		villager.getGossips().add(player.getUUID(), GossipType.MAJOR_NEGATIVE, 10);
		// An empty hand so using the villager goes to trading.
		player.setMainHandItem(ItemStack.EMPTY);
		player.interactOn(villager, InteractionHand.MAIN_HAND);
		assertInstanceOf(FriendshipScreen.class, host.client.screen, "a player with the mod's client gets the friendship view");
		assertTrue(host.client.renderFrame(0, 0, 0).texts.stream().anyMatch(tr("villagerfriendship.panel.trade_blocked")::startsWith));
		host.client.setScreen(null);
		// This second player is expected to get chat and action-bar text in place of the
		// friendship view.
		ServerPlayer stranger = host.join("Stranger", false);
		stranger.setPos(at.getX(), 64, 0);
		villager.getGossips().add(stranger.getUUID(), GossipType.MAJOR_NEGATIVE, 10);
		stranger.interactOn(villager, InteractionHand.MAIN_HAND);
		assertTrue(stranger.connection.chat.getLast().getString().startsWith(villager.getName().getString() + " won't trade"), text(stranger.connection.chat).toString());
		assertEquals(1, stranger.connection.actionBar.size());
		stranger.interactOn(villager, InteractionHand.MAIN_HAND);
		// A second refusal within 60 ticks adds no action-bar note.
		assertEquals(1, stranger.connection.actionBar.size(), "not again within 60 ticks");
		host.tick(60);
		stranger.interactOn(villager, InteractionHand.MAIN_HAND);
		assertEquals(2, stranger.connection.actionBar.size());
	}

	@Test
	void aLostNameIsGivenBack() {
		Villager villager = new Villager(net.minecraft.world.entity.EntityType.VILLAGER, level());
		// The villager-name tag marks it as once named; adding it to the level must give a custom
		// name back.
		villager.addTag("villagernames.named");
		level().addFreshEntity(villager);
		assertTrue(villager.hasCustomName());
		assertTrue(villager.getTags().contains("villagernames.named"));
	}
}
