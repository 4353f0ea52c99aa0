// Stand-in for Minecraft's LootContextParam: a named value passed to loot tables.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {}
