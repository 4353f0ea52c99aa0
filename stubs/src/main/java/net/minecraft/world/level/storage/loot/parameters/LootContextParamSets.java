// Stand-in for Minecraft's LootContextParamSets: the gift roll's parameters.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
	private LootContextParamSets() {}

	public static final LootContextParamSet GIFT = new LootContextParamSet(Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
}
