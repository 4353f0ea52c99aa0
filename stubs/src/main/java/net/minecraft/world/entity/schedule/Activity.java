// Stand-in for Minecraft's Activity: what a villager's brain is busy with.
package net.minecraft.world.entity.schedule;

public record Activity(String name) {
	public static final Activity CORE = new Activity("core"), IDLE = new Activity("idle"), WORK = new Activity("work"),
			MEET = new Activity("meet"), REST = new Activity("rest"), PANIC = new Activity("panic"),
			RAID = new Activity("raid"), PRE_RAID = new Activity("pre_raid");
}
