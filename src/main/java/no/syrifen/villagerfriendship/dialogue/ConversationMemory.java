/*
 * Tracks one player's recent dialogue with one villager: the last few line keys used, recent
 * interaction times for spotting repeated clicking, cooldown timestamps that the dialogue code
 * reads and sets, and the trade menu last seen. Timestamps are milliseconds on whatever clock the
 * caller passes in.
 */
package no.syrifen.villagerfriendship.dialogue;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

/** Fixed-size in-memory state for dialogue variety. */
public final class ConversationMemory {
    /**
     * The five most recently spoken line keys, oldest first, so repeats can be avoided.
     */
    public final Deque<String> recent = new ArrayDeque<>();
    private final Deque<Long> interactions = new ArrayDeque<>();
    /**
     * Half of `Long.MIN_VALUE` lets `now - last` stay positive and very large without overflowing,
     * so the first check of each cooldown always passes.
     */
    private long lastInteraction = Long.MIN_VALUE / 2;
    long lastOrdinary = Long.MIN_VALUE / 2;
    long lastTrade = Long.MIN_VALUE / 2;
    long lastSpoken = Long.MIN_VALUE / 2;
    long lastAnnoyance = Long.MIN_VALUE / 2;
    long touched;
    private WeakReference<Object> tradeSession = new WeakReference<>(null);

    /**
     * Returns how many distinct interactions fell in the last 30 seconds, or 0 for a debounced
     * click; clicks at 0, 1000 and 2000 ms return 1, 0 and 2.
     */
    public int interact(long now) {
        while (!interactions.isEmpty() && now - interactions.getFirst() >= 30_000L) interactions.removeFirst();
        if (now - lastInteraction < 1_500L) return 0; // interactions within 1.5 seconds count as one
        lastInteraction = now;
        interactions.addLast(now);
        while (interactions.size() > 20) interactions.removeFirst();
        return interactions.size();
    }

    public boolean newTradeSession(Object menu) {
        // Compares by identity; the weak reference lets the closed menu be collected.
        if (tradeSession.get() == menu) return false;
        tradeSession = new WeakReference<>(menu);
        return true;
    }

    public void remember(String id) {
        // Removing first moves a repeated id to the newest end instead of storing it twice.
        recent.remove(id);
        recent.addLast(id);
        while (recent.size() > 5) recent.removeFirst();
    }
}
