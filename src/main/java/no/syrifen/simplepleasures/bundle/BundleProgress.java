/*
 * Holds the set of bundle ids a player has completed and round-trips it through NBT as a string
 * list under "Completed". Readers get a read-only view; only same-package code can add, remove or
 * clear ids.
 */
package no.syrifen.simplepleasures.bundle;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.UnknownNullability;

/**
 * Which bundles a player has completed, saved as one set of ids.
 */
public final class BundleProgress implements INBTSerializable<CompoundTag> {
    /**
     * Insertion order is kept, so the saved list follows completion order; adding an id twice
     * keeps a single entry.
     */
    private final Set<ResourceLocation> completed = new LinkedHashSet<>();

    public boolean isComplete(ResourceLocation id) {
        return completed.contains(id);
    }

    public Set<ResourceLocation> completed() {
        return Collections.unmodifiableSet(completed);
    }

    // Mutation is package-private: progress changes only through BundleService.
    boolean markComplete(ResourceLocation id) { return completed.add(id); }

    boolean reset(ResourceLocation id) { return completed.remove(id); }

    void resetAll() { completed.clear(); }

    @Override
    public @UnknownNullability CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        completed.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        tag.put("Completed", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // Clearing first makes loading replace the current set instead of merging into it.
        completed.clear();
        // A missing key or a list of another tag type yields an empty list, leaving no
        // completions.
        ListTag list = tag.getList("Completed", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            // Entries that fail to parse come back null and are dropped without notice.
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) completed.add(id);
        }
    }
}
