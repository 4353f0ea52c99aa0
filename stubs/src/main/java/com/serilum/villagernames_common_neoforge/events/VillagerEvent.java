// Stand-in for Villager Names' VillagerEvent: names new villagers and tags them villagernames.named.
package com.serilum.villagernames_common_neoforge.events;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class VillagerEvent {
	private VillagerEvent() {}

	private static final List<String> NAMES = List.of("Alda", "Bram", "Cora", "Dunstan", "Elsie", "Finn", "Greta", "Hob", "Ivy", "Jory");

	/** Registers the naming of villagers as they join a level (when the host says Villager Names is installed). */
	public static void init(IEventBus bus) { bus.addListener((EntityJoinLevelEvent e) -> { if (!e.getLevel().isClientSide()) onSpawn(e.getLevel(), e.getEntity()); }); }

	/** A villager not yet tagged gets a name and the tag; the tag keeps it from being named again. */
	public static void onSpawn(Level level, Entity entity) {
		if (!(entity instanceof Villager villager) || villager.getTags().contains("villagernames.named")) return;
		villager.setCustomName(Component.literal(NAMES.get(level.getRandom().nextInt(NAMES.size()))));
		villager.addTag("villagernames.named");
	}
}
