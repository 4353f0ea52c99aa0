package no.syrifen.villagerfriendship.dialogue;

import java.util.Locale;

/** Cosmetic speaking style. Older ids are still accepted by byId. */
public enum Personality {
    CHEERFUL,
    SHY,
    GRUMPY,
    THOUGHTFUL,
    GOSSIPY,
    PLAYFUL;

    /**
     * Ids are the lowercase constant names, so renaming a constant changes saved ids.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public static Personality byId(String id) {
        if (id.equals("scholarly")) return THOUGHTFUL; // older id
        if (id.equals("chatty")) return GOSSIPY;       // older id
        for (Personality personality : values()) {
            if (personality.id().equals(id)) return personality;
        }
        // Unknown ids fall back to CHEERFUL.
        return CHEERFUL;
    }

    /**
     * The result depends on constant order, so reordering changes personalities from existing
     * seeds. floorMod keeps the index in 0..5 for negative seeds.
     */
    public static Personality fromSeed(long seed) {
        // Deterministic choice from the seed.
        return values()[Math.floorMod(seed ^ 0x5DEECE66DL, values().length)];
    }
}
