// Stand-in for Minecraft's FishingHook: the bobber of a player who is fishing.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Entity {
	public FishingHook(Player owner, Level level) { super(EntityType.ITEM, level); owner.fishing = this; setPos(owner.getX(), owner.getY(), owner.getZ()); }
}
