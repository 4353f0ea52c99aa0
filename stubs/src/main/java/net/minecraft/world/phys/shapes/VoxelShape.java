// Stand-in for Minecraft's VoxelShape: a block's collision box in the world.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public record VoxelShape(AABB bounds) {}
