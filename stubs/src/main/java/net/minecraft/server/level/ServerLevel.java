// Stand-in for Minecraft's ServerLevel: a dimension on the server, ticking its entities and raids, saving its clock, entities and saved data.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level {
	public record Particles(ParticleOptions type, Vec3 at, int count) {}
	public record Sound(SoundEvent sound, Vec3 at, float volume, float pitch) {}

	private final MinecraftServer server;
	private final DimensionDataStorage dataStorage;
	private final List<Raid> raids = new ArrayList<>();
	/** What players here saw and heard. */
	public final List<Particles> particles = new ArrayList<>();
	public final List<Sound> sounds = new ArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false, new Shared());
		this.server = server;
		dataStorage = new DimensionDataStorage(server.getWorldPath().resolve(dimension.location().getPath()).resolve("data"));
	}

	@Override public MinecraftServer getServer() { return server; }
	public DimensionDataStorage getDataStorage() { return dataStorage; }
	public List<ServerPlayer> players() { return getEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList(); }
	public Entity getEntity(UUID id) { return getEntities().stream().filter(e -> e.getUUID().equals(id)).findFirst().orElse(null); }
	public void setDayTime(long time) { shared.dayTime = time; }
	public void setGameTime(long time) { shared.gameTime = time; }
	/**
	 * clearTime and weatherTime are ignored here, and only the raining and thundering flags are
	 * set.
	 */
	public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) { shared.raining = raining; shared.thundering = thundering; }
	public Raid addRaid(BlockPos center) { Raid raid = new Raid(this, center); raids.add(raid); return raid; }
	public boolean isRaided(BlockPos pos) { return raids.stream().anyMatch(r -> r.isActive() && r.getCenter().distSqr(pos) < 96 * 96); }

	/**
	 * Records the call and returns count here, while the game returns how many players the
	 * particles were sent to.
	 */
	public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		particles.add(new Particles(type, new Vec3(x, y, z), count));
		return count;
	}
	@Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, float volume, float pitch) { sounds.add(new Sound(sound, new Vec3(x, y, z), volume, pitch)); }

	private Path levelFile() { return server.getWorldPath().resolve(dimension().location().getPath()).resolve("level.dat"); }

	/** Writes the clock, every entity but players (its type id and save data) and the saved data into the world folder. */
	public void save() {
		// Clock and entities go into one compressed file per dimension here, while the game keeps
		// level.dat for the world and stores entities in chunk region files.
		CompoundTag tag = new CompoundTag();
		tag.putLong("GameTime", shared.gameTime);
		tag.putLong("DayTime", shared.dayTime);
		ListTag entities = new ListTag();
		for (Entity e : getEntities()) {
			if (e instanceof Player) continue;
			CompoundTag saved = e.saveWithoutId(new CompoundTag());
			saved.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
			entities.add(saved);
		}
		tag.put("Entities", entities);
		try {
			NbtIo.writeCompressed(tag, levelFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		dataStorage.save();
	}

	/** Reads back what save wrote: the clock, then each entity made from its type, loaded and added. */
	public void load() {
		if (!Files.exists(levelFile())) return;
		CompoundTag tag;
		try {
			tag = NbtIo.readCompressed(levelFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		shared.gameTime = tag.getLong("GameTime");
		shared.dayTime = tag.getLong("DayTime");
		for (Tag t : tag.getList("Entities", Tag.TAG_COMPOUND)) {
			CompoundTag saved = (CompoundTag) t;
			EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(saved.getString("id")));
			Entity entity = type == null ? null : type.create(this);
			if (entity == null) continue;
			entity.load(saved);
			addFreshEntity(entity);
		}
	}

	public void tick() {
		shared.gameTime++;
		shared.dayTime++;
		for (Entity e : getEntities()) if (!e.isRemoved()) e.tick();
		raids.forEach(Raid::tick);
	}
}
