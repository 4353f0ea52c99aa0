package no.syrifen.simplepleasures.bundle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One bundle, as written in a datapack JSON.
 */
public record BundleDefinition(
        String name,
        String description,
        String category,
        ResourceLocation icon,
        List<ResourceLocation> requires,
        boolean auto,
        List<BundleRequirement> items,
        int required,
        Reward reward
) {
    /** A permanent storage-slot unlock, a few individual items, and/or commands are a bundle's reward. */
    public record Reward(int inventorySlots, List<RewardItem> items, List<String> commands) {
        /**
         * Used when a bundle has no "reward" key: no slots, items or commands.
         */
        public static final Reward NONE = new Reward(0, List.of(), List.of());

        /**
         * inventory_slots must be 0 to 100. Every key is optional.
         */
        public static final Codec<Reward> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 100).optionalFieldOf("inventory_slots", 0).forGetter(Reward::inventorySlots),
                RewardItem.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(Reward::items),
                Codec.STRING.listOf().optionalFieldOf("commands", List.of()).forGetter(Reward::commands)
        ).apply(i, Reward::new));
    }

    /**
     * One reward stack: an item id and a count, no NBT.
     */
    public record RewardItem(ResourceLocation id, int count) {
        /**
         * count must be 1 to 6400 and defaults to 1.
         */
        public static final Codec<RewardItem> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("id").forGetter(RewardItem::id),
                Codec.intRange(1, 6400).optionalFieldOf("count", 1).forGetter(RewardItem::count)
        ).apply(i, RewardItem::new));

        /**
         * An id not in the item registry yields ItemStack.EMPTY instead of failing. grantRewards
         * logs and skips such stacks.
         */
        public ItemStack toStack() {
            return BuiltInRegistries.ITEM.getOptional(id)
                    .map(item -> new ItemStack(item, count))
                    .orElse(ItemStack.EMPTY);
        }
    }

    /**
     * Only "name" is mandatory. RAW does no cross-field check; use CODEC, which rejects a required
     * count the lines cannot meet.
     */
    private static final Codec<BundleDefinition> RAW = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(BundleDefinition::name),
            Codec.STRING.optionalFieldOf("description", "").forGetter(BundleDefinition::description),
            Codec.STRING.optionalFieldOf("category", "misc").forGetter(BundleDefinition::category),
            ResourceLocation.CODEC.optionalFieldOf("icon",
                    ResourceLocation.withDefaultNamespace("bundle")).forGetter(BundleDefinition::icon),
            ResourceLocation.CODEC.listOf().optionalFieldOf("requires", List.of()).forGetter(BundleDefinition::requires),
            Codec.BOOL.optionalFieldOf("auto", false).forGetter(BundleDefinition::auto),
            BundleRequirement.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(BundleDefinition::items),
            Codec.intRange(0, 64).optionalFieldOf("required", 0).forGetter(BundleDefinition::required),
            Reward.CODEC.optionalFieldOf("reward", Reward.NONE).forGetter(BundleDefinition::reward)
    ).apply(i, BundleDefinition::new));

    public static final Codec<BundleDefinition> CODEC = RAW.validate(d ->
            // required == items.size() means all lines; above it nothing could ever submit.
            d.required() <= d.items().size() ? DataResult.success(d) : DataResult.error(
                    () -> "required (" + d.required() + ") is more than the " + d.items().size() + " item lines"));

    /** Lines that must be met: all of them, or the declared choose-K. */
    public int linesNeeded() {
        // A required of 0 means all lines. With 5 lines, required 2 gives 2 and required 0 gives
        // 5.
        return required > 0 ? required : items.size();
    }

    /** A CHOICE bundle lets the player pick which lines to satisfy. */
    public boolean isChoice() {
        // Only true when required is set below the line count. Required equal to the line count,
        // or 0, is not a choice.
        return linesNeeded() < items.size();
    }

    /** The name used as a translation key, falling back to the name itself. */
    public Component displayName() {
        // The name doubles as its own translation key; untranslated names show as written.
        return Component.translatableWithFallback(name, name);
    }
}
