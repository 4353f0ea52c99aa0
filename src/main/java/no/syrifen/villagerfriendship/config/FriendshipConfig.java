/*
 * Builds the gameplay configuration spec, grouping entries into the sections hearts, gifts,
 * trading, friendGifts, decay, feedback, compatibility and livingVillagers, each opened by push
 * and closed by pop. Every public field is a handle that other code reads at run time, and all of
 * them, plus SPEC, are assigned once in the static initializer. The file layout follows the order
 * of builder calls, not the order of the field declarations, so the livingVillagers entries come
 * last although they are declared first. Threshold strings in the trading section are checked by
 * isThreshold.
 */
package no.syrifen.villagerfriendship.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FriendshipConfig {
    public static final ModConfigSpec SPEC;

    // Living villagers
    public static final ModConfigSpec.BooleanValue AMBIENT;

    public static final ModConfigSpec.BooleanValue SOCIAL;
    public static final ModConfigSpec.BooleanValue MEMORIES;
    public static final ModConfigSpec.BooleanValue TRUSTED;
    public static final ModConfigSpec.IntValue AMBIENT_SECONDS;
    // Hearts
    public static final ModConfigSpec.IntValue MAX_HEARTS;
    public static final ModConfigSpec.IntValue POINTS_PER_HEART;
    public static final ModConfigSpec.BooleanValue ALLOW_NEGATIVE;
    /**
     * Described as applying only when ALLOW_NEGATIVE is true; the spec keeps it between -100000
     * and 0.
     */
    public static final ModConfigSpec.IntValue MIN_FRIENDSHIP;
    // Gifts
    public static final ModConfigSpec.IntValue GIFTS_PER_DAY;
    public static final ModConfigSpec.IntValue LOVED_POINTS;
    public static final ModConfigSpec.IntValue LIKED_POINTS;
    public static final ModConfigSpec.IntValue NEUTRAL_POINTS;
    public static final ModConfigSpec.IntValue DISLIKED_POINTS;
    public static final ModConfigSpec.IntValue REQUEST_POINTS;
    // Trading
    public static final ModConfigSpec.IntValue TRADE_POINTS;
    public static final ModConfigSpec.IntValue MAX_DAILY_TRADE_POINTS;
    /**
     * Each element is a "hearts:percent" string; the spec accepts an empty list, and isThreshold
     * validates every element.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISCOUNT_THRESHOLDS;
    public static final ModConfigSpec.IntValue MAX_DISCOUNT_PERCENT;
    // Friend gifts
    public static final ModConfigSpec.BooleanValue FRIEND_GIFTS;
    public static final ModConfigSpec.IntValue FRIEND_GIFT_HEARTS;
    public static final ModConfigSpec.DoubleValue FRIEND_GIFT_RANGE;
    // Decay
    public static final ModConfigSpec.BooleanValue DECAY_ENABLED;
    public static final ModConfigSpec.IntValue DECAY_GRACE_DAYS;
    public static final ModConfigSpec.IntValue DECAY_POINTS_PER_DAY;
    // Feedback
    public static final ModConfigSpec.BooleanValue PARTICLES;
    public static final ModConfigSpec.BooleanValue SOUNDS;
    public static final ModConfigSpec.BooleanValue ACTION_BAR;
    public static final ModConfigSpec.BooleanValue DIALOGUE;
    public static final ModConfigSpec.IntValue DIALOGUE_COOLDOWN;
    // Compatibility
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_ENTITY_TYPES;

    static {
        // One builder collects every section; each comment call attaches only to the next push or
        // define, so likedPoints, neutralPoints and dislikedPoints carry no description of their
        // own.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Friendship is stored per player and per villager.").push("hearts");
        MAX_HEARTS = b.comment("Number of hearts shown at maximum friendship.")
                .defineInRange("maxHearts", 10, 1, 20);
        POINTS_PER_HEART = b.comment("Friendship points per heart.")
                .defineInRange("pointsPerHeart", 100, 1, 10000);
        ALLOW_NEGATIVE = b.comment("Allow friendship below zero (shown as zero hearts).")
                .define("allowNegativeFriendship", false);
        MIN_FRIENDSHIP = b.comment("Lowest possible friendship when allowNegativeFriendship is true.")
                .defineInRange("minFriendship", -300, -100000, 0);
        // Every push must be matched by a pop before the next section starts, otherwise later
        // entries would nest inside this one.
        b.pop();

        b.comment("Each villager has 5 Loved, 5 Liked and 5 Disliked gift preferences (items or groups such as Cakes",
                "or Blue Flowers; data/villagerfriendship/villagerfriendship/gift_groups and gift_pools). Everything else is Neutral.")
                .push("gifts");
        GIFTS_PER_DAY = b.comment("Friendship-affecting gifts each player may give each villager per Minecraft day.")
                .defineInRange("giftsPerDay", 1, 1, 100);
        LOVED_POINTS = b.comment("Friendship per gift, with pointsPerHeart = 100: a Loved gift is half a heart, two Liked gifts",
                "are half a heart, five Neutral gifts are half a heart.").defineInRange("lovedPoints", 50, -10000, 10000);
        LIKED_POINTS = b.defineInRange("likedPoints", 25, -10000, 10000);
        NEUTRAL_POINTS = b.defineInRange("neutralPoints", 10, -10000, 10000);
        DISLIKED_POINTS = b.defineInRange("dislikedPoints", -10, -10000, 10000);
        REQUEST_POINTS = b.comment("Friendship for completing a villager's request (about one heart: requests take resources and have a cooldown).")
                .defineInRange("requestPoints", 100, 0, 10000);
        b.pop();

        b.push("trading");
        TRADE_POINTS = b.comment("Friendship gained per completed trade.").defineInRange("tradePoints", 5, 0, 10000);
        MAX_DAILY_TRADE_POINTS = b.comment("Maximum friendship from trading per villager per player per Minecraft day.")
                .defineInRange("maxDailyTradePoints", 25, 0, 10000);
        DISCOUNT_THRESHOLDS = b.comment("Friendship discounts as \"hearts:percent\". The highest reached threshold applies.",
                        "Each offer's price the player pays drops by percent of its base cost (rounded to the nearest item), added",
                        "to vanilla reputation, curing and Hero of the Village discounts; final prices are clamped to at least 1.",
                        "Only what the player pays changes: emeralds a villager pays for your goods never go up.")
                .defineListAllowEmpty("discountThresholds", List.of("5:10", "10:20"), () -> "10:20", FriendshipConfig::isThreshold);
        MAX_DISCOUNT_PERCENT = b.comment("Upper limit for the friendship discount, in percent.")
                .defineInRange("maxDiscountPercent", 20, 0, 100);
        b.pop();

        b.comment("Villagers at high friendship toss each such friend a gift once per Minecraft day when they see them up close,",
                "from the same profession gift pools as Hero of the Village (independent of it).").push("friendGifts");
        FRIEND_GIFTS = b.define("enabled", true);
        FRIEND_GIFT_HEARTS = b.comment("Whole hearts needed.").defineInRange("hearts", 10, 1, 20);
        FRIEND_GIFT_RANGE = b.comment("How close (blocks) the villager must be, with a clear line of sight.")
                .defineInRange("range", 5.0, 1.0, 16.0);
        b.pop();

        b.comment("Passive decay is off by default: this is meant to be a relaxed system.").push("decay");
        DECAY_ENABLED = b.define("enabled", false);
        DECAY_GRACE_DAYS = b.comment("Minecraft days without gifts or trades before decay starts.")
                .defineInRange("graceDays", 7, 0, 10000);
        DECAY_POINTS_PER_DAY = b.defineInRange("pointsPerDay", 2, 0, 10000);
        b.pop();

        b.push("feedback");
        PARTICLES = b.define("giftParticles", true);
        SOUNDS = b.define("giftSounds", true);
        ACTION_BAR = b.comment("Short action-bar messages for gift reactions.").define("actionBarMessages", true);
        DIALOGUE = b.comment("Villagers say a short line in chat when greeted, after trading and when given gifts.",
                "Lines depend on a hidden per-villager personality and on your hearts with them.").define("dialogue", true);
        DIALOGUE_COOLDOWN = b.comment("Seconds before the same villager repeats a greeting or trade line to you.")
                .defineInRange("dialogueCooldownSeconds", 60, 0, 86400);
        b.pop();

        b.push("compatibility");
        EXTRA_ENTITY_TYPES = b.comment("By default only minecraft:villager takes part. Add entity type IDs here to include",
                        "other villager types that extend the vanilla Villager class. Leave mods with their own relationship systems out.")
                .defineListAllowEmpty("extraEntityTypes", List.of(), () -> "modid:villager", value -> value instanceof String);
        b.pop();

        b.push("livingVillagers");
        AMBIENT = b.define("ambientDialogue", true);
        AMBIENT_SECONDS = b.comment("Minimum spontaneous interval per observer; randomized up to twice this value.")
                .defineInRange("ambientIntervalSeconds", 15, 5, 3600);
        SOCIAL = b.define("villagerConversations", true);
        MEMORIES = b.define("memories", true);
        TRUSTED = b.comment("Only bed use and protected chest interactions; every Thief witness must be a trusted villager.")
                .define("trustedFriendExceptions", true);
        b.pop();
        // Built after the last pop, so the spec contains every section above.
        SPEC = b.build();
    }

    /**
     * Accepts only a String with exactly one colon-separated pair: an integer heart count and a
     * decimal percent, each trimmed. For example "5:10" and " 10 : 20.5 " pass, "5.5:10" fails
     * because hearts must be an integer, "5:10:1" has three parts, and "5:" fails because split
     * drops the trailing empty part, leaving one. Ranges are not checked, so "-1:500" passes.
     */
    private static boolean isThreshold(Object value) {
        if (!(value instanceof String s)) return false;
        String[] parts = s.split(":");
        if (parts.length != 2) return false;
        try {
            Integer.parseInt(parts[0].trim());
            Double.parseDouble(parts[1].trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private FriendshipConfig() {
    }
}
