/*
 * Builds the chat line a villager speaks for a request tag: a profession-and-item line, wrapped in
 * a frame chosen by personality, with the request's item label filled in.
 */
package no.syrifen.villagerfriendship.living;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.Villager;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.dialogue.DialogueLibrary;
import no.syrifen.villagerfriendship.requests.RequestItems;
import no.syrifen.villagerfriendship.requests.Requests;

public final class RequestDialogue {
	public static Component describe(Villager villager, CompoundTag request) {
		String profession = villager == null ? "all" : Requests.profession(villager);
		String personality = villager == null ? "thoughtful" : FriendshipService.data(villager).personality(villager).id();
		String item = request.getString("Item");
		// Looks in the item-specific pool first, then the profession's all pool, then falls back
		// to one generic key.
		List<String> pool = DialogueLibrary.pools().getOrDefault(
			"request/" + profession + "/" + item,
			DialogueLibrary.pools().getOrDefault("request/" + profession + "/all", List.of("villagerfriendship.living.request.generic")));
		// Token and item hashes keep the chosen line stable for a request. floorMod keeps the
		// index in range when the sum is negative, so -7 over 3 lines gives 2.
		String id = pool.get(Math.floorMod((request.hasUUID("Token") ? request.getUUID("Token").hashCode() : 0)
			+ item.hashCode(), pool.size()));
		return Component.translatable("villagerfriendship.living.request." + personality,
			Component.translatable(id, RequestItems.label(request)));
	}
}
