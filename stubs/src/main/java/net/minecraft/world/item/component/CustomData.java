// Stand-in for Minecraft's CustomData: saved block entity data on an item.
package net.minecraft.world.item.component;

public record CustomData(net.minecraft.nbt.CompoundTag tag) {}
