/*
 * Stores one villager's persistent state: a seed drawn on first use, the gift preferences and
 * personality derived from that seed, and one PlayerRelation per player UUID. The seed,
 * preferences and personality are each computed on first access and then cached. serializeNBT
 * writes only the fields that exist, and deserializeNBT replaces every field from the tag.
 */
package no.syrifen.villagerfriendship.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.common.util.INBTSerializable;

import no.syrifen.villagerfriendship.dialogue.Personality;

import org.jetbrains.annotations.Nullable;

/** Persistent per-villager data, including one relationship state per player. */
public final class VillagerFriendshipData implements INBTSerializable<CompoundTag> {
    private long seed;
    private boolean hasSeed;
    @Nullable
    private VillagerPreferences preferences;
    private final Map<UUID, PlayerRelation> relations = new HashMap<>();
    @Nullable
    private Personality personality;

    /** Personlighet avledet av landsbyboerens frø, ikke av spilleren. */
    public Personality personality(Villager villager) {
        // Cached after the first call; rerollPreferences does not clear it, so the personality
        // stays as it was after a reroll.
        if (personality == null) personality = Personality.fromSeed(seed(villager));
        return personality;
    }

    public long seed(Villager villager) {
        // A separate flag is needed because any long, including 0, is a valid seed.
        if (!hasSeed) {
            seed = villager.getRandom().nextLong();
            hasSeed = true;
        }
        return seed;
    }

    public PlayerRelation relation(UUID player) {
        // Creates and stores an empty relation on first access; existingRelation looks one up
        // without creating it.
        return relations.computeIfAbsent(player, k -> new PlayerRelation());
    }

    @Nullable
    public PlayerRelation existingRelation(UUID player) {
        return relations.get(player);
    }

    /** Fjerner relasjonen til én spiller. */
    public void removeRelation(UUID player) {
        relations.remove(player);
    }

    /** Fjerner alle spillerrelasjoner. */
    public void clearRelations() {
        relations.clear();
    }

    public boolean hasPreferences() {
        return preferences != null;
    }

    public VillagerPreferences preferences(Villager villager) {
        if (preferences == null) {
            ResourceLocation professionId = BuiltInRegistries.VILLAGER_PROFESSION
                    .getKey(villager.getVillagerData().getProfession());
            // Uses the profession at the first lookup. The cached result does not change with
            // later profession changes until rerollPreferences or setPreferences replaces it.
            preferences = PreferenceGenerator.generate(seed(villager), professionId);
        }
        return preferences;
    }

    public void setPreferences(VillagerPreferences preferences) { this.preferences = preferences; }

    /** Nullstiller frø og ønsker; neste oppslag genererer et nytt utvalg. */
    public void rerollPreferences() {
        preferences = null;
        // Clearing hasSeed makes the next seed() call draw a new value, so the regenerated
        // preferences differ.
        hasSeed = false;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        if (hasSeed) tag.putLong("Seed", seed);
        if (preferences != null) tag.put("GiftPreferences", preferences.save());
        if (personality != null) tag.putString("Personality", personality.id());
        CompoundTag players = new CompoundTag();
        relations.forEach((uuid, relation) -> players.put(uuid.toString(), relation.save()));
        tag.put("Players", players);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        // A missing Seed reads as 0, but hasSeed stays false, so seed() will still draw a fresh
        // value.
        hasSeed = tag.contains("Seed");
        seed = tag.getLong("Seed");
        preferences = tag.contains("GiftPreferences") ? VillagerPreferences.load(tag.getCompound("GiftPreferences")) : null;
        personality = tag.contains("Personality") ? Personality.byId(tag.getString("Personality")) : null;
        // Clearing first ensures relations missing from the tag do not survive the load.
        relations.clear();
        CompoundTag players = tag.getCompound("Players");
        for (String key : players.getAllKeys()) {
            try {
                // UUID.fromString throws IllegalArgumentException for malformed keys, and such
                // entries are skipped.
                relations.put(UUID.fromString(key), PlayerRelation.load(players.getCompound(key)));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
