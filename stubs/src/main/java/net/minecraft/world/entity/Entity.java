// Stand-in for Minecraft's Entity: position, identity, names and tags, NeoForge data and attachments, saving.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class Entity {
	private static final AtomicInteger IDS = new AtomicInteger();

	public enum RemovalReason {
		KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
		private final boolean destroy;
		RemovalReason(boolean destroy) { this.destroy = destroy; }
		public boolean shouldDestroy() { return destroy; }
	}

	private final EntityType<?> type;
	protected Level level;
	private final int id = IDS.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	public double xOld, yOld, zOld;
	private RemovalReason removalReason;
	private Component customName;
	private final Set<String> tags = new LinkedHashSet<>();
	private CompoundTag persistentData;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private Entity vehicle;
	private boolean sprinting;
	protected final RandomSource random = RandomSource.create();

	protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

	public EntityType<?> getType() { return type; }
	public Level level() { return level; }
	public void setLevel(Level level) { this.level = level; }
	public int getId() { return id; }
	public UUID getUUID() { return uuid; }
	public void setUUID(UUID uuid) { this.uuid = uuid; }
	public RandomSource getRandom() { return random; }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public Vec3 position() { return new Vec3(x, y, z); }
	public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
	public void setPos(double x, double y, double z) { xOld = this.x; yOld = this.y; zOld = this.z; this.x = x; this.y = y; this.z = z; }
	public float getBbWidth() { return type.width; }
	public float getBbHeight() { return type.height; }
	public float getEyeHeight() { return getBbHeight() * 0.85F; }
	public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
	public AABB getBoundingBox() { double w = getBbWidth() / 2; return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w); }
	public double distanceToSqr(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
	public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
	public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
	public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

	public boolean isAlive() { return removalReason == null; }
	public boolean isRemoved() { return removalReason != null; }
	public RemovalReason getRemovalReason() { return removalReason; }
	/** Takes the entity out of its level; the level tells listeners it left. */
	public void remove(RemovalReason reason) { if (removalReason == null) { removalReason = reason; level.removeEntity(this); } }
	/**
	 * Removal here only marks the entity and tells its level; unlike Minecraft, it does not
	 * dismount the entity from its vehicle or drop its riders.
	 */
	public void discard() { remove(RemovalReason.DISCARDED); }
	public boolean isSpectator() { return false; }
	/**
	 * This is a fixed value, whereas Minecraft checks the invisible flag.
	 */
	public boolean isInvisible() { return false; }
	public boolean isSprinting() { return sprinting; }
	public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
	public Entity getVehicle() { return vehicle; }
	/**
	 * Riding always succeeds here without checks, and the vehicle gets no passenger list, unlike
	 * Minecraft.
	 */
	public boolean startRiding(Entity vehicle) { this.vehicle = vehicle; return true; }
	/**
	 * Only the old position is recorded, whereas Minecraft's base tick also handles fire, air,
	 * portals and more.
	 */
	public void tick() { xOld = x; yOld = y; zOld = z; }

	public Component getName() { return customName != null ? customName : type.getDescription(); }
	/**
	 * Minecraft adds team formatting and a hover event here, but this stub returns the plain name.
	 */
	public Component getDisplayName() { return getName(); }
	public boolean hasCustomName() { return customName != null; }
	public Component getCustomName() { return customName; }
	public void setCustomName(Component name) { customName = name; }
	public Set<String> getTags() { return tags; }
	public boolean addTag(String tag) { return tags.add(tag); }
	public boolean removeTag(String tag) { return tags.remove(tag); }
	public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

	@SuppressWarnings("unchecked")
	public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> t.create()); }
	public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

	/**
	 * Unlike Minecraft, this plays even for a silent entity.
	 */
	public void playSound(SoundEvent sound, float volume, float pitch) { level.playSound(null, x, y, z, sound, volume, pitch); }
	/** What the entity does when a player uses it. */
	public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

	public CompoundTag saveWithoutId(CompoundTag tag) {
		tag.putUUID("UUID", uuid);
		ListTag pos = new ListTag();
		for (double d : new double[] {x, y, z}) pos.add(new NumericTag(Tag.TAG_DOUBLE, d));
		tag.put("Pos", pos);
		if (customName != null) tag.putString("CustomName", Component.Serializer.toJson(customName, RegistryAccess.EMPTY));
		// Tags is always written, even when empty, whereas Minecraft writes it only when there are
		// tags.
		ListTag tagList = new ListTag();
		tags.forEach(t -> tagList.add(StringTag.valueOf(t)));
		tag.put("Tags", tagList);
		if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
		CompoundTag saved = new CompoundTag();
		// Values must implement INBTSerializable here, whereas NeoForge writes each attachment
		// through its type's serializer.
		attachments.forEach((type, value) -> {
			ResourceLocation key = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
			if (type.isSerializable() && key != null) saved.put(key.toString(), ((INBTSerializable<?>) value).serializeNBT(RegistryAccess.EMPTY));
		});
		if (!saved.isEmpty()) tag.put("neoforge:attachments", saved);
		addAdditionalSaveData(tag);
		return tag;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void load(CompoundTag tag) {
		uuid = tag.getUUID("UUID");
		ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
		setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
		customName = tag.contains("CustomName") ? Component.Serializer.fromJson(tag.getString("CustomName"), RegistryAccess.EMPTY) : null;
		tags.clear();
		for (Tag t : tag.getList("Tags", Tag.TAG_STRING)) tags.add(t.getAsString());
		persistentData = tag.contains("NeoForgeData") ? tag.getCompound("NeoForgeData").copy() : null;
		attachments.clear();
		CompoundTag saved = tag.getCompound("neoforge:attachments");
		for (String key : saved.getAllKeys()) {
			AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
			if (type == null) continue;
			Object value = type.create();
			((INBTSerializable) value).deserializeNBT(RegistryAccess.EMPTY, saved.get(key));
			attachments.put(type, value);
		}
		readAdditionalSaveData(tag);
	}

	protected void addAdditionalSaveData(CompoundTag tag) {}
	protected void readAdditionalSaveData(CompoundTag tag) {}
	@Override public String toString() { return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + "]"; }
}
