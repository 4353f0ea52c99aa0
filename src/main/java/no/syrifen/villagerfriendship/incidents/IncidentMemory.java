package no.syrifen.villagerfriendship.incidents;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Incident log for all dimensions. Each dimension is pruned against its own game time, which is
 * passed in by the caller.
 */
public final class IncidentMemory {
    /**
     * Kinds of incidents villagers can notice. Witnessed incidents are never
     * offered as rumours.
     */
    public enum Kind {
        BLOCK_BROKEN,
        CROPS_MISSING,
        CONTAINER_RUMMAGED,
        ITEMS_MISSING,
        BED_USED,
        BED_REMOVED;

        /** Translation category / dialogue pool folder. */
        public String category() {
            return "incident_" + name().toLowerCase(Locale.ROOT);
        }
    }

    /** Ticks an incident is kept before it is pruned. */
    public static final long LIFETIME = 60_000L;
    /** Ticks before the same incident may be told again. */
    public static final long RUMOR_COOLDOWN = 6_000L;
    /** Ticks after any nearby incident was told during which no rumour is offered. */
    public static final long LOCAL_COOLDOWN = 1_200L;
    /**
     * Most records kept; record() drops the oldest beyond this.
     */
    public static final int LIMIT = 512;

    public static final class Incident {
        public final Kind kind;
        public final ResourceKey<Level> dimension;
        public final BlockPos pos;
        /** Witnessed incidents are never spoken as rumours. */
        public final boolean witnessed;
        private final UUID actor;
        public long occurred;
        /**
         * Starts far in the past, so a never-told incident is off both cooldowns and now -
         * lastRumor cannot overflow.
         */
        private long lastRumor = Long.MIN_VALUE / 2;

        Incident(Kind kind, ResourceKey<Level> dimension, BlockPos pos, long occurred, boolean witnessed,
                 UUID actor) {
            this.kind = kind;
            this.dimension = dimension;
            this.pos = pos.immutable();
            this.occurred = occurred;
            this.witnessed = witnessed;
            this.actor = actor;
        }
    }

    /** Oldest records first; the oldest are dropped when over the limit. */
    private final Deque<Incident> records = new ArrayDeque<>();

    /**
     * Adds an incident or merges it into a matching one. A match has the same dimension, kind,
     * witness flag and actor, lies within 8 blocks (distSqr 64) and is no more than 200 ticks old.
     * Pruning first keeps expired records from absorbing new ones.
     */
    public void record(Kind kind, ResourceKey<Level> dimension, BlockPos pos, long time,
                       boolean witnessed, UUID actor) {
        prune(dimension, time);
        // Missing items replace the earlier rummaging record at the same container
        // by the same actor, so one theft is one incident.
        if (kind == Kind.ITEMS_MISSING) {
            records.removeIf(old -> old.dimension.equals(dimension)
                    && old.kind == Kind.CONTAINER_RUMMAGED && old.pos.equals(pos)
                    && Objects.equals(old.actor, actor));
        }
        for (Incident existing : records) {
            if (existing.dimension.equals(dimension)
                    && existing.kind == kind && existing.witnessed == witnessed
                    && Objects.equals(existing.actor, actor)
                    && existing.pos.distSqr(pos) <= 64.0D
                    && time - existing.occurred <= 200L) {
                // Refreshing the time extends the record's lifetime, so a steady run of events
                // (one every 150 ticks, say) stays a single incident.
                existing.occurred = time;
                return;
            }
        }
        records.addLast(new Incident(kind, dimension, pos, time, witnessed, actor));
        while (records.size() > LIMIT) {
            records.removeFirst();
        }
    }

    /** Drops expired incidents in this dimension, and those dated in the future. */
    public void prune(ResourceKey<Level> dimension, long now) {
        // Without the future check, a record stamped after now would stay until the clock caught
        // up with it.
        records.removeIf(e -> e.dimension.equals(dimension)
                && (now - e.occurred >= LIFETIME || now < e.occurred));
    }

    /**
     * Best unwitnessed rumour near this villager: nothing is offered while any
     * nearby incident was told recently; otherwise the newest, closest incident
     * off its rumour cooldown wins.
     */
    public Optional<Incident> recent(ResourceKey<Level> dimension, BlockPos villager, long now) {
        prune(dimension, now);
        // This local silence also counts witnessed incidents and ignores height. Any incident
        // within 64 blocks told in the last 1200 ticks blocks all rumours.
        if (records.stream().anyMatch(e -> e.dimension.equals(dimension)
                && e.pos.distSqr(villager) <= 64.0D * 64.0D
                && now - e.lastRumor < LOCAL_COOLDOWN)) return Optional.empty();
        return records.stream()
                .filter(e -> !e.witnessed
                        && e.dimension.equals(dimension)
                        && e.pos.distSqr(villager) <= 64.0D * 64.0D
                        && Math.abs(e.pos.getY() - villager.getY()) <= 24
                        && now - e.lastRumor >= RUMOR_COOLDOWN)
                .max(Comparator.comparingDouble(e -> e.occurred - e.pos.distSqr(villager) * 2.0D));
    }

    /**
     * Starts both cooldowns for this incident. The cooldown lives on the object, so pass the
     * instance returned by recent().
     */
    public void spoken(Incident incident, long now) {
        incident.lastRumor = now;
    }

    public int size() {
        return records.size();
    }

    /**
     * Snapshot copy; changing the memory later does not change the returned list.
     */
    public List<Incident> entries() {
        return List.copyOf(records);
    }

    public void clear() {
        records.clear();
    }
}
