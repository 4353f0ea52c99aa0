/*
 * Declares the server-side progression settings as one NeoForge ModConfigSpec. A static block
 * fills it section by section: extra inventory slots, compatibility switches, Project MMO
 * animal-care XP, trough domestication, and item-quality lookup for community bundles. Other code
 * reads the public static values through the spec. Each push opens a TOML section, and the values
 * defined before the matching pop become its keys.
 */
package no.syrifen.simplepleasures.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ProgressionConfig {
    /**
     * Assigned last in the static block, after every value has been defined on the builder, so the
     * built spec contains all five sections.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue STARTING_EXTRA_SLOTS;
    public static final ModConfigSpec.IntValue MAX_EXTRA_SLOTS;
    public static final ModConfigSpec.IntValue DEFAULT_GRANT_AMOUNT;
    public static final ModConfigSpec.BooleanValue UNLOCK_MESSAGES;
    public static final ModConfigSpec.BooleanValue UNLOCK_SOUND;

    public static final ModConfigSpec.BooleanValue AMMO_FROM_EXTRA_SLOTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> QUICK_MOVE_MENUS;
    public static final ModConfigSpec.BooleanValue FTB_QUESTS_COUNT_EXTRA;

    public static final ModConfigSpec.ConfigValue<String> XP_SKILL;
    public static final ModConfigSpec.IntValue XP_HAND_FEED;
    public static final ModConfigSpec.IntValue XP_TROUGH;
    public static final ModConfigSpec.IntValue XP_BRUSH;
    public static final ModConfigSpec.IntValue XP_TROUGH_COOLDOWN;
    public static final ModConfigSpec.BooleanValue TROUGH_DOMESTICATION;
    public static final ModConfigSpec.IntValue TROUGH_DOMESTICATION_RANGE;

    public static final ModConfigSpec.ConfigValue<String> QUALITY_COMPONENT;
    public static final ModConfigSpec.ConfigValue<String> QUALITY_LEVEL_FIELD;

    static {
        // The order of calls on the builder sets the file layout. For example, push("inventory")
        // followed by defineInRange("startingExtraSlots", …) yields the key
        // inventory.startingExtraSlots.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("inventory");
        STARTING_EXTRA_SLOTS = b
                .comment("Extra inventory slots every player has before any progression rewards.")
                .defineInRange("startingExtraSlots", 0, 0, 27);
        // Both slot counts are limited to 0–27. The default of 27 lets players unlock the full 27.
        MAX_EXTRA_SLOTS = b
                .comment("Maximum extra inventory slots a player can unlock (hard limit 27).",
                        "Lowering this never deletes items: items in slots that become locked are moved to the main inventory or dropped at the player's feet.")
                .defineInRange("maxExtraSlots", 27, 0, 27);
        // The minimum is 1, so a grant with no amount always adds at least one slot. The default
        // is 3.
        DEFAULT_GRANT_AMOUNT = b
                .comment("Slots granted by '/simplepleasures inventory add <player>' when no amount is given.")
                .defineInRange("defaultGrantAmount", 3, 1, 27);
        UNLOCK_MESSAGES = b
                .comment("Show a chat message to the player when they unlock new inventory slots.")
                .define("unlockMessages", true);
        UNLOCK_SOUND = b
                .comment("Play a sound to the player when they unlock new inventory slots.")
                .define("unlockSound", true);
        b.pop();

        // The comment is set before push, so it documents the compat section itself rather than a
        // single value.
        b.comment("Targeted compatibility: places where the extra slots act as part of the normal inventory.",
                        "Vanilla inventory slot numbering is never changed.")
                .push("compat");
        AMMO_FROM_EXTRA_SLOTS = b
                .comment("Bows and crossbows may use ammunition from extra slots when the vanilla inventory has none.")
                .define("ammoFromExtraSlots", true);
        // Defaults to nine vanilla container menu IDs. An empty list is allowed. New entries start
        // as "minecraft:generic_9x3". The validator accepts any String, so a mistyped ID passes
        // the config check.
        QUICK_MOVE_MENUS = b
                .comment("Menu types (registry IDs) where shift-clicking a container slot puts whatever does not fit in the",
                        "vanilla inventory into unlocked extra slots. Only list simple storage menus.",
                        "Add a modded storage menu's ID here if it behaves like a chest.")
                .defineListAllowEmpty("quickMoveIntoExtraMenus",
                        List.of("minecraft:generic_9x1", "minecraft:generic_9x2", "minecraft:generic_9x3",
                                "minecraft:generic_9x4", "minecraft:generic_9x5", "minecraft:generic_9x6",
                                "minecraft:generic_3x3", "minecraft:shulker_box", "minecraft:hopper"),
                        () -> "minecraft:generic_9x3", o -> o instanceof String);
        FTB_QUESTS_COUNT_EXTRA = b
                .comment("FTB Quests item tasks that only check for items (not consume them) also count extra slots.",
                        "Consuming tasks still take items from the vanilla inventory only.")
                .define("ftbQuestsCountExtraSlots", true);
        b.pop();

        b.comment("Project MMO XP for animal care. Only successful actions count: feeding a full animal or brushing",
                        "a clean one gives nothing. Values use the pack's PMMO XP scale.")
                .push("animal_care_xp");
        // This key has no range or validation. Any skill name string is accepted, and the default
        // is "farming".
        XP_SKILL = b.define("skill", "farming");
        // The three XP amounts share the range 0–10,000. The defaults are 6 for hand-feeding and 4
        // each for trough filling and brushing.
        XP_HAND_FEED = b.comment("Hand-feeding (or domesticating) an animal.").defineInRange("handFeed", 6, 0, 10_000);
        XP_TROUGH = b.comment("Filling a feeding or water trough.").defineInRange("troughFill", 4, 0, 10_000);
        XP_BRUSH = b.comment("Brushing an animal that needed it.").defineInRange("brush", 4, 0, 10_000);
        // Measured in seconds, from 0 up to 86,400 (24 × 3,600, one day). The default is 60.
        XP_TROUGH_COOLDOWN = b
                .comment("Seconds before the same trough gives XP again.")
                .defineInRange("troughCooldownSeconds", 60, 0, 86_400);
        b.pop();

        b.comment("Animal Husbandry: wild animals near a stocked feeding trough walk over, eat and become domesticated,",
                        "as if hand-fed. Only adults of the species Animal Husbandry manages, and only food they would eat.")
                .push("trough_domestication");
        TROUGH_DOMESTICATION = b.define("enabled", true);
        // Limited to 2–16 blocks, with a default of 8.
        TROUGH_DOMESTICATION_RANGE = b
                .comment("How far (blocks) a wild animal notices a stocked trough.")
                .defineInRange("range", 8, 2, 16);
        b.pop();

        b.comment("Community bundles: definitions are data files in data/<namespace>/simplepleasures/bundles/.")
                .push("bundles");
        // Together with qualityLevelField, this names where an item's quality level is read: the
        // "level" field of the "quality_food:quality" component by default. Both are free-form
        // strings.
        QUALITY_COMPONENT = b
                .comment("Data component holding item quality (Quality Food: quality_food:quality). Used by min_quality.")
                .define("qualityComponent", "quality_food:quality");
        QUALITY_LEVEL_FIELD = b
                .comment("Integer field inside that component holding the quality level.")
                .define("qualityLevelField", "level");
        b.pop();

        SPEC = b.build();
    }

    /**
     * The private constructor prevents instances. All state lives in the static fields set up
     * above.
     */
    private ProgressionConfig() {
    }
}
