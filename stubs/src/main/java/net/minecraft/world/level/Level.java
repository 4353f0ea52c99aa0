// Stand-in for Minecraft's Level: blocks, block entities, entities, time and weather of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

	/** What a dimension holds; a client level shows the same one. */
	protected static final class Shared {
		final Map<BlockPos, BlockState> blocks = new HashMap<>();
		final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
		final Map<Integer, Entity> entities = new LinkedHashMap<>();
		public long gameTime, dayTime;
		public boolean raining, thundering;
		public Shared() {}
	}

	public final boolean isClientSide;
	private final ResourceKey<Level> dimension;
	protected final Shared shared;
	private final RandomSource random = RandomSource.create();

	protected static Shared sharedOf(Level level) { return level.shared; }
	protected Level(ResourceKey<Level> dimension, boolean isClientSide, Shared shared) { this.dimension = dimension; this.isClientSide = isClientSide; this.shared = shared; }

	public ResourceKey<Level> dimension() { return dimension; }
	/**
	 * Always null here, while Minecraft's server level returns its server.
	 */
	public MinecraftServer getServer() { return null; }
	public boolean isClientSide() { return isClientSide; }
	public RandomSource getRandom() { return random; }
	public long getGameTime() { return shared.gameTime; }
	public long getDayTime() { return shared.dayTime; }
	public boolean isNight() { long t = Math.floorMod(shared.dayTime, 24000L); return t >= 13000 && t < 23000; }
	public boolean isRaining() { return shared.raining; }
	public boolean isThundering() { return shared.thundering; }

	public BlockState getBlockState(BlockPos pos) { return shared.blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
	/** Places a block; a different block replaces the block entity there. */
	public boolean setBlock(BlockPos pos, BlockState state) {
		BlockState old = getBlockState(pos);
		if (state.isAir()) shared.blocks.remove(pos); else shared.blocks.put(pos, state);
		if (old.getBlock() != state.getBlock()) {
			shared.blockEntities.remove(pos);
			BlockEntity made = state.getBlock().newBlockEntity(pos, state);
			if (made != null) shared.blockEntities.put(pos, made);
		}
		// Always true, unlike Minecraft, which returns false outside the build height or when the
		// state is unchanged.
		return true;
	}
	public BlockEntity getBlockEntity(BlockPos pos) { return shared.blockEntities.get(pos); }
	/**
	 * Checks coordinate bounds only, while Minecraft checks whether the chunk is loaded.
	 */
	public boolean hasChunkAt(BlockPos pos) { return Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000; }

	public Entity getEntity(int id) { return shared.entities.get(id); }
	public List<Entity> getEntities() { return List.copyOf(shared.entities.values()); }
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity e : getEntities()) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
		return found;
	}
	/** Adds an entity unless an EntityJoinLevelEvent listener cancels it. */
	public boolean addFreshEntity(Entity entity) {
		entity.setLevel(this);
		if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
		shared.entities.put(entity.getId(), entity);
		return true;
	}
	/** Called by Entity.remove: the entity leaves and listeners are told. */
	public void removeEntity(Entity entity) {
		if (shared.entities.remove(entity.getId()) != null) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
	}

	/** Walks the ray in small steps and stops at the first block with a collision shape. */
	public BlockHitResult clip(ClipContext ctx) {
		// Ignores the context's block and fluid modes and samples points every 0.05 blocks, while
		// Minecraft traces each block the ray crosses against the chosen shape.
		Vec3 from = ctx.getFrom(), step = ctx.getTo().subtract(from);
		int n = (int) Math.ceil(step.length() / 0.05);
		for (int i = 0; i <= n; i++) {
			Vec3 at = from.add(step.scale(n == 0 ? 0 : (double) i / n));
			BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
			if (getBlockState(pos).getBlock().hasCollision()) return new BlockHitResult(at, pos, false);
		}
		return new BlockHitResult(ctx.getTo(), BlockPos.containing(ctx.getTo().x, ctx.getTo().y, ctx.getTo().z), true);
	}
	public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
		List<VoxelShape> shapes = new ArrayList<>();
		for (int x = (int) Math.floor(box.minX); x < box.maxX; x++)
			for (int y = (int) Math.floor(box.minY); y < box.maxY; y++)
				for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					// Every colliding block counts as a full cube here, while Minecraft uses each
					// block's own collision shape.
					if (getBlockState(pos).getBlock().hasCollision() && new AABB(pos).intersects(box)) shapes.add(new VoxelShape(new AABB(pos)));
				}
		return shapes;
	}

	/**
	 * Plays nothing here, while Minecraft sends the sound to nearby players.
	 */
	public void playSound(Player except, double x, double y, double z, SoundEvent sound, float volume, float pitch) {}
}
