/*
 * Holds the friendship state one villager keeps about one player: a clamped point total, lifetime
 * counters, per-day gift and trade limits, decay bookkeeping, request scheduling fields and the
 * gift tastes the player has discovered. Daily counters roll over lazily. Each record method
 * compares its stored day with the day passed in and resets the count only when they differ, so
 * the check methods never change state. recordGift and recordTrade also stamp lastInteractionDay,
 * which applyDecay uses as the start of its grace period. save and load round-trip every field
 * through NBT, and load falls back to defaults for keys an older tag lacks.
 */
package no.syrifen.villagerfriendship.data;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;

import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.living.VillagerMemories;

/** Vennskapsdata mellom én landsbyboer og én spiller. */
public final class PlayerRelation {

    /** Levende hukommelser om denne spilleren. */
    public final VillagerMemories memories = new VillagerMemories();

    /**
     * setPoints and addPoints keep this within minPoints() and maxPoints(), while applyDecay and
     * load assign it directly.
     */
    private int points;
    private int totalGifts;
    private int totalTrades;
    private int totalRequests;

    public int totalGifts() {
        return totalGifts;
    }

    public int totalTrades() {
        return totalTrades;
    }

    public int totalRequests() {
        return totalRequests;
    }

    /** Øker antall ønsker, uten overløp. */
    public void recordRequest() {
        // The increment stops at Integer.MAX_VALUE rather than wrapping around to a negative
        // count.
        totalRequests = increment(totalRequests);
    }

    private static int increment(int value) {
        return value == Integer.MAX_VALUE ? value : value + 1;
    }

    // -- Ønsker --
    public CompoundTag request = new CompoundTag();
    /** Tidspunkt for neste ønske; -1 når det ikke er satt. */
    public long nextRequest = -1;
    public boolean requestScheduleInitialized;
    /**
     * -1 means no reputation day has been recorded yet, and load restores -1 when the key is
     * absent.
     */
    public long lastReputationDay = -1;
    public int reputationToday;

    // -- Grenser --
    private long lastGiftDay = Long.MIN_VALUE;
    /**
     * Counts gifts only for lastGiftDay; the Long.MIN_VALUE start value never equals a real day,
     * so the first gift always passes canGift.
     */
    private int giftsToday;
    private long lastTradeDay = Long.MIN_VALUE;
    private int tradePointsToday;
    /**
     * Counts trades that earned points today; recordTrade stops rewarding once this reaches 5.
     */
    private int rewardedTradesToday;

    // -- Vennskapsforfall --
    private long lastInteractionDay = Long.MIN_VALUE;
    /**
     * Marks the last day decay was charged, so applyDecay never charges the same days twice.
     */
    private long lastDecayDay = Long.MIN_VALUE;

    // -- Vennegaver --
    private long lastFriendGiftDay = Long.MIN_VALUE;

    // -- Oppdagede smaker --
    private final Map<String, PreferenceLevel> discovered = new LinkedHashMap<>();

    public int points() {
        return points;
    }

    /** Setter poeng, begrenset til de konfigurerte grensene. */
    public void setPoints(int value) {
        // Clamped to the configured bounds. For example, with 10 hearts of 100 points each,
        // setPoints(1200) stores 1000.
        points = Mth.clamp(value, minPoints(), maxPoints());
    }

    public void addPoints(int delta) {
        setPoints(points + delta);
    }

    public static int maxPoints() {
        return FriendshipConfig.MAX_HEARTS.get() * FriendshipConfig.POINTS_PER_HEART.get();
    }

    public static int minPoints() {
        // The floor is the configured minimum only when negative friendship is allowed; otherwise
        // it is 0.
        return FriendshipConfig.ALLOW_NEGATIVE.get() ? FriendshipConfig.MIN_FRIENDSHIP.get() : 0;
    }

    public int wholeHearts() {
        // Negative points count as zero hearts, and integer division rounds down, so 349 points at
        // 100 per heart gives 3.
        return Math.max(0, points) / FriendshipConfig.POINTS_PER_HEART.get();
    }

    // -- Gavegrense --
    // Read-metoder laster ingenting; dag-rullering skjer bare når en skriving faktisk følger.

    public boolean canGift(long day) {
        // A stored day other than today means giftsToday is stale, so a gift is allowed whatever
        // its value.
        return lastGiftDay != day || giftsToday < FriendshipConfig.GIFTS_PER_DAY.get();
    }

    public void recordGift(long day) {
        totalGifts = increment(totalGifts);
        // The reset happens before the increment, so the first gift of a new day leaves giftsToday
        // at 1.
        if (lastGiftDay != day) {
            lastGiftDay = day;
            giftsToday = 0;
        }
        giftsToday++;
        lastInteractionDay = day;
    }

    /** Høyst én vennegave per dag. */
    public boolean canReceiveFriendGift(long day) {
        return lastFriendGiftDay != day;
    }

    public void recordFriendGift(long day) {
        lastFriendGiftDay = day;
    }

    // -- Handelsgrense --

    /** Teller handelen og gir poeng innenfor den daglige grensen. Returnerer poeng tildelt. */
    public int recordTrade(long day) {
        totalTrades = increment(totalTrades);
        if (lastTradeDay != day) {
            lastTradeDay = day;
            tradePointsToday = 0;
            rewardedTradesToday = 0;
        }
        lastInteractionDay = day;

        // The gain is the configured trade points, trimmed to what remains of the daily budget and
        // floored at 0. For example, with 4 points per trade, an 18-point cap and 16 already
        // earned, the gain is min(4, 2) = 2. After 5 rewarded trades the gain is 0.
        int gain = rewardedTradesToday >= 5
                ? 0
                : Math.max(0, Math.min(
                FriendshipConfig.TRADE_POINTS.get(),
                FriendshipConfig.MAX_DAILY_TRADE_POINTS.get() - tradePointsToday));
        // Only trades that earned points count toward the limit of 5.
        if (gain > 0) rewardedTradesToday++;
        tradePointsToday += gain;
        // addPoints clamps, so at maximum points the returned gain can be larger than the actual
        // change.
        addPoints(gain);
        return gain;
    }

    // -- Vennskapsforfall --

    /** Trekker forfall for alle dager etter nådeperioden på én gang, uten løkke. */
    public void applyDecay(long day) {
        // With decay off, no interaction yet, or no positive points, only the decay marker moves
        // forward. Those skipped days are therefore never charged later.
        if (!FriendshipConfig.DECAY_ENABLED.get() || lastInteractionDay == Long.MIN_VALUE || points <= 0) {
            lastDecayDay = day;
            return;
        }
        // Decay starts from whichever comes later, the end of the grace period or the last charged
        // day. For example, with the last interaction on day 10, a grace of 3 and lastDecayDay at
        // 12, start is 13, and a call on day 16 charges 3 days.
        long start = Math.max(lastInteractionDay + FriendshipConfig.DECAY_GRACE_DAYS.get(), lastDecayDay);
        long days = day - start;
        if (days > 0) {
            // The long product cannot overflow int, and after the floor at 0 the result is at most
            // points, so the cast back is lossless.
            long loss = days * FriendshipConfig.DECAY_POINTS_PER_DAY.get();
            points = (int) Math.max(0, points - loss);
        }
        // Taking the max stops a call with an earlier day from moving the marker backwards.
        lastDecayDay = Math.max(lastDecayDay, day);
    }

    // -- Smaker --

    public Map<String, PreferenceLevel> discovered() {
        // Returns the live map itself; its LinkedHashMap iteration order is the discovery order.
        return discovered;
    }

    /** Returnerer true bare når gradlisten faktisk endrer seg, ikke når samme smak bekreftes. */
    public boolean discover(GiftPreference preference, PreferenceLevel level) {
        // put returns the previous level, so a new key returns true (null differs from level), and
        // re-confirming the same level returns false. Changing the level of an existing key keeps
        // its original position in the order.
        return discovered.put(preference.key(), level) != level;
    }

    public boolean hasDiscovered(GiftPreference preference, PreferenceLevel level) {
        return discovered.get(preference.key()) == level;
    }

    // -- NBT --

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("LivingMemories", memories.save());
        tag.putInt("Points", points);
        tag.putInt("TotalGifts", totalGifts);
        tag.putInt("TotalTrades", totalTrades);
        tag.putInt("TotalRequests", totalRequests);
        tag.put("Request", request.copy());
        tag.putLong("NextRequest", nextRequest);
        tag.putBoolean("RequestScheduleInitialized", requestScheduleInitialized);
        tag.putLong("ReputationDay", lastReputationDay);
        tag.putInt("ReputationToday", reputationToday);
        tag.putLong("LastGiftDay", lastGiftDay);
        tag.putInt("GiftsToday", giftsToday);
        tag.putLong("LastTradeDay", lastTradeDay);
        tag.putInt("TradePointsToday", tradePointsToday);
        tag.putInt("RewardedTradesToday", rewardedTradesToday);
        tag.putLong("LastInteractionDay", lastInteractionDay);
        tag.putLong("LastDecayDay", lastDecayDay);
        tag.putLong("FriendGiftDay", lastFriendGiftDay);
        // Levels are stored by key in a compound. The separate DiscoveryOrder list records the
        // map's order, which load replays first.
        CompoundTag disc = new CompoundTag();
        discovered.forEach((k, v) -> disc.putString(k, v.getSerializedName()));
        tag.put("Discovered", disc);
        ListTag order = new ListTag();
        discovered.keySet().forEach(k -> order.add(StringTag.valueOf(k)));
        tag.put("DiscoveryOrder", order);
        return tag;
    }

    public static PlayerRelation load(CompoundTag tag) {
        PlayerRelation r = new PlayerRelation();
        // Missing keys read as an empty compound, 0 or false, so the contains checks below exist
        // only where those defaults would be wrong.
        r.memories.load(tag.getCompound("LivingMemories"));
        r.points = tag.getInt("Points");
        r.totalGifts = Math.max(0, tag.getInt("TotalGifts"));
        r.totalTrades = Math.max(0, tag.getInt("TotalTrades"));
        r.totalRequests = Math.max(0, tag.getInt("TotalRequests"));
        r.request = tag.getCompound("Request").copy();
        r.requestScheduleInitialized = tag.getBoolean("RequestScheduleInitialized");
        // Without the contains check, a missing key would read as 0 instead of the "not set" value
        // -1.
        r.nextRequest = tag.contains("NextRequest") ? tag.getLong("NextRequest") : -1;
        r.lastReputationDay = tag.contains("ReputationDay") ? tag.getLong("ReputationDay") : -1;
        r.reputationToday = tag.getInt("ReputationToday");
        r.lastGiftDay = tag.getLong("LastGiftDay");
        r.giftsToday = tag.getInt("GiftsToday");
        r.lastTradeDay = tag.getLong("LastTradeDay");
        r.tradePointsToday = tag.getInt("TradePointsToday");
        // When an older tag lacks the count, it is estimated as the ceiling of tradePointsToday /
        // 4, capped at 5; for example, 10 points gives 3.
        r.rewardedTradesToday = tag.contains("RewardedTradesToday")
                ? tag.getInt("RewardedTradesToday")
                : Math.min(5, (r.tradePointsToday + 3) / 4);
        r.lastInteractionDay = tag.getLong("LastInteractionDay");
        r.lastDecayDay = tag.getLong("LastDecayDay");
        // Falls back to Long.MIN_VALUE so that a relation without this key can receive a friend
        // gift today.
        r.lastFriendGiftDay = tag.contains("FriendGiftDay") ? tag.getLong("FriendGiftDay") : Long.MIN_VALUE;
        CompoundTag disc = tag.getCompound("Discovered");
        ListTag order = tag.getList("DiscoveryOrder", Tag.TAG_STRING);
        // The first pass rebuilds entries in their saved order and skips any stored as "hated".
        for (int i = 0; i < order.size(); i++) {
            String key = order.getString(i);
            if (disc.contains(key) && !disc.getString(key).equals("hated")) {
                r.discovered.put(key, PreferenceLevel.byName(disc.getString(key)));
            }
        }
        // The second pass adds keys missing from the order list; putIfAbsent leaves first-pass
        // positions untouched.
        for (String key : disc.getAllKeys()) {
            if (!disc.getString(key).equals("hated")) {
                r.discovered.putIfAbsent(key, PreferenceLevel.byName(disc.getString(key)));
            }
        }
        return r;
    }
}
