/*
 * Runs one scripted visit between a player and a farmer villager and prints what that player ends
 * up seeing. The host is started, the player joins and gets operator level 2, and the villager is
 * spawned and made a farmer before any interaction. Each interaction is followed by one host tick
 * before its result is read. At the end, the chat, the action bar and the texts of one rendered
 * client frame are printed, the frame is saved as a PNG in the game directory, and the server is
 * stopped.
 */
package example;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.PreferenceLevel;

import standin.host.Host;

/** Starts the mod in the stand-in host, lets one player visit one villager, and prints what the player sees. */
public final class VisitExample {
	public static void main(String[] args) throws Exception {
		Host host = Host.start();
		ServerPlayer alex = host.joinLocal("Alex");
		// The info command at the end is sent as this player, so the player is given operator
		// level 2 before that.
		host.server.setOp(alex.getUUID(), 2);
		Villager farmer = host.spawn(EntityType.VILLAGER, alex.serverLevel(), 2, 64, 0);
		// The profession decides which tastes the villager draws, and the loved item used below is
		// read from those tastes.
		farmer.setVillagerData(new VillagerData(VillagerProfession.FARMER, 1));

		// Sneak and hand over one item the farmer loves.
		var loved = FriendshipService.data(farmer).preferences(farmer).get(PreferenceLevel.LOVED).getFirst();
		// Takes the first member of the villager's first loved group, in a stack of 3. A gift
		// takes one item, so the print below should show 2 left.
		alex.setMainHandItem(new ItemStack(GiftGroups.members(loved).iterator().next(), 3));
		alex.setShiftKeyDown(true);
		alex.interactOn(farmer, InteractionHand.MAIN_HAND);
		host.tick(1);
		System.out.println("In hand after the gift: " + alex.getMainHandItem());

		// Sneak with an empty hand: the friendship view opens on the client.
		alex.setMainHandItem(ItemStack.EMPTY);
		// Sneaking is still on from the gift step, so with the empty hand this is the
		// friendship-view interaction.
		alex.interactOn(farmer, InteractionHand.MAIN_HAND);
		host.tick(1);

		// The villager is addressed by its UUID and the player by name, and both are given as
		// plain text in the command.
		host.command(alex, "/villagerfriendship info " + farmer.getUUID() + " Alex");

		print("Chat", alex.connection.chat);
		print("Action bar", alex.connection.actionBar);
		var frame = host.client.renderFrame(0, 0, 0);
		System.out.println("Screen: " + String.join(" | ", frame.texts));
		Path shot = host.gameDir.resolve("friendship.png");
		frame.writePng(shot);
		System.out.println("Screenshot: " + shot.toAbsolutePath());
		host.server.stopServer();
	}

	private static void print(String title, List<Component> lines) {
		System.out.println(title + ":");
		lines.forEach(l -> System.out.println("  " + l.getString()));
	}
}
