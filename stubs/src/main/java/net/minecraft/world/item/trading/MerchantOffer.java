// Stand-in for Minecraft's MerchantOffer: a trade with its base cost, special price difference and uses.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
	private final ItemStack baseCostA, result;
	private final int maxUses;
	private final float priceMultiplier;
	private int uses, specialPriceDiff;

	public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, float priceMultiplier) {
		this.baseCostA = baseCostA; this.result = result; this.maxUses = maxUses; this.priceMultiplier = priceMultiplier;
	}
	/** Reads a trade that createTag wrote. */
	public MerchantOffer(CompoundTag tag) {
		this(ItemStack.parseOptional(tag.getCompound("buy")), ItemStack.parseOptional(tag.getCompound("sell")), tag.getInt("maxUses"), (float) tag.getDouble("priceMultiplier"));
		uses = tag.getInt("uses");
	}
	/** The trade as the villager's save data keeps it: cost, result, uses, max uses and price multiplier. */
	public CompoundTag createTag() {
		CompoundTag tag = new CompoundTag();
		tag.put("buy", baseCostA.save());
		tag.put("sell", result.save());
		tag.putInt("uses", uses);
		tag.putInt("maxUses", maxUses);
		tag.put("priceMultiplier", new NumericTag(Tag.TAG_DOUBLE, priceMultiplier));
		return tag;
	}

	public ItemStack getBaseCostA() { return baseCostA; }
	/** What the player pays: the base cost plus the special price difference, at least 1 and at most a stack. */
	public ItemStack getCostA() {
		int count = Math.max(1, Math.min(baseCostA.getCount() + specialPriceDiff, baseCostA.getMaxStackSize()));
		return baseCostA.copyWithCount(count);
	}
	public ItemStack getResult() { return result; }
	public float getPriceMultiplier() { return priceMultiplier; }
	public int getSpecialPriceDiff() { return specialPriceDiff; }
	public void addToSpecialPriceDiff(int add) { specialPriceDiff += add; }
	public void resetSpecialPriceDiff() { specialPriceDiff = 0; }
	public int getUses() { return uses; }
	public void increaseUses() { uses++; }
	public boolean isOutOfStock() { return uses >= maxUses; }
}
