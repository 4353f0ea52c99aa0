// Stand-in for Minecraft's ItemEntity: an item stack lying or flying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
	private final ItemStack item;
	private Vec3 motion = new Vec3(0, 0, 0);

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) { super(EntityType.ITEM, level); this.item = item; setPos(x, y, z); }
	public ItemStack getItem() { return item; }
	public void setDeltaMovement(Vec3 motion) { this.motion = motion; }
}
