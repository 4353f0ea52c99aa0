// Stand-in for Minecraft's ZombieVillager: cured by a player, it converts into a villager after a countdown.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

public class ZombieVillager extends Monster {
	private UUID conversionStarter;
	private int villagerConversionTime;

	public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }

	public boolean isConverting() { return villagerConversionTime > 0; }
	/** Starts curing, remembering the player who did it. */
	public void startConverting(UUID player, int ticks) { conversionStarter = player; villagerConversionTime = ticks; }

	@Override
	public void tick() {
		super.tick();
		// Counts down one per tick: Minecraft counts faster near iron bars and beds.
		if (!level.isClientSide && isAlive() && isConverting() && --villagerConversionTime == 0) finishConversion((ServerLevel) level);
	}

	private void finishConversion(ServerLevel level) {
		// The villager keeps only position and custom name, and the starter gains no reputation:
		// Minecraft also carries over profession, offers and gossip and rewards the curing player.
		Villager villager = EntityType.VILLAGER.create(level);
		villager.setPos(getX(), getY(), getZ());
		if (hasCustomName()) villager.setCustomName(getCustomName());
		level.addFreshEntity(villager);
		discard();
		NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(this, villager));
	}

	@Override protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("ConversionTime", isConverting() ? villagerConversionTime : -1);
		if (conversionStarter != null) tag.putUUID("ConversionPlayer", conversionStarter);
	}
	@Override protected void readAdditionalSaveData(CompoundTag tag) {
		villagerConversionTime = tag.getInt("ConversionTime");
		conversionStarter = tag.hasUUID("ConversionPlayer") ? tag.getUUID("ConversionPlayer") : null;
	}
}
