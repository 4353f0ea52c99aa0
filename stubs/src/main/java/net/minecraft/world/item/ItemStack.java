// Stand-in for Minecraft's ItemStack: an item, a count and its data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	/**
	 * Writes only the count and the item id, while Minecraft's codec also writes the stack's
	 * component changes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
			(buf, s) -> { buf.writeVarInt(s.isEmpty() ? 0 : s.count); if (!s.isEmpty()) buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(s.item)); },
			buf -> { int n = buf.readVarInt(); return n <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), n); });

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) { this(item, 1); }
	public ItemStack(Item item, int count) { this.item = item; this.count = count; }

	/** The stack as save data keeps it: its item id and count. */
	public CompoundTag save() {
		// Components are not saved here, unlike Minecraft, which writes them along with the id and
		// count.
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
		tag.putInt("count", getCount());
		return tag;
	}
	/** Reads a stack that save wrote. */
	public static ItemStack parseOptional(CompoundTag tag) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count")); }

	public Item getItem() { return isEmpty() ? Items.AIR : item; }
	public int getCount() { return isEmpty() ? 0 : count; }
	public void setCount(int count) { if (this != EMPTY) this.count = count; }
	public void grow(int n) { setCount(count + n); }
	public void shrink(int n) { setCount(count - n); }
	public boolean isEmpty() { return item == Items.AIR || count <= 0; }
	/**
	 * Reads the item's default and ignores components, unlike Minecraft, which reads the stack's
	 * max stack size component.
	 */
	public int getMaxStackSize() { return item.getDefaultMaxStackSize(); }
	public boolean is(Item other) { return getItem() == other; }
	public boolean is(TagKey<Item> tag) { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag); }
	/** Uses up items unless the entity is a player with infinite materials. */
	public void consume(int n, LivingEntity entity) { if (!(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n); }

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
	public boolean has(DataComponentType<?> type) { return components.containsKey(type); }
	public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }
	public boolean isEnchanted() { var e = get(DataComponents.ENCHANTMENTS); return e != null && !e.isEmpty(); }
	public Component getHoverName() { Component name = get(DataComponents.CUSTOM_NAME); return name != null ? name : item.getDescription(); }

	public ItemStack copy() { return copyWithCount(count); }
	public ItemStack copyWithCount(int n) { if (isEmpty()) return EMPTY; ItemStack copy = new ItemStack(item, n); copy.components.putAll(components); return copy; }
	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components)); }
	@Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
