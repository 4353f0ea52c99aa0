/*
 * Fixes the vanilla villager professions as one ordered list for tests, with a second list of only
 * the working professions' names derived from it.
 */
package no.syrifen.villagerfriendship;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerProfession;

/** The vanilla professions: none and nitwit first, then the 13 with work. */
final class VillagerFriendshipProfessions {
	static final List<VillagerProfession> ALL = List.of(VillagerProfession.NONE, VillagerProfession.NITWIT, VillagerProfession.ARMORER,
			VillagerProfession.BUTCHER, VillagerProfession.CARTOGRAPHER, VillagerProfession.CLERIC, VillagerProfession.FARMER,
			VillagerProfession.FISHERMAN, VillagerProfession.FLETCHER, VillagerProfession.LEATHERWORKER, VillagerProfession.LIBRARIAN,
			VillagerProfession.MASON, VillagerProfession.SHEPHERD, VillagerProfession.TOOLSMITH, VillagerProfession.WEAPONSMITH);
	/**
	 * Dropping indices 0 and 1 by position needs NONE and NITWIT to stay first; of the 15 entries,
	 * 13 names remain.
	 */
	static final List<String> PROFESSIONS = ALL.subList(2, ALL.size()).stream().map(VillagerProfession::name).toList();

	private VillagerFriendshipProfessions() {}
}
