package no.syrifen.simplepleasures.bundle;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import no.syrifen.simplepleasures.SimplePleasures;
import no.syrifen.simplepleasures.api.PlayerStorage;
import no.syrifen.simplepleasures.compat.QuestStages;
import no.syrifen.simplepleasures.inventory.ModAttachments;

/**
 * Submission, completion, rewards and resets of bundles.
 */
public final class BundleService {
    private BundleService() {}

    public enum Result {
        SUBMITTED,
        UNKNOWN,
        ALREADY_COMPLETE,
        LOCKED,
        MISSING_ITEMS,
        /** Automatic bundles complete themselves and cannot be submitted. */
        AUTOMATIC,
    }

    public static BundleProgress progress(ServerPlayer player) {
        return player.getData(ModAttachments.BUNDLE_PROGRESS);
    }

    /**
     * The quest stage that marks a bundle as completed.
     */
    public static String stageTag(ResourceLocation id) {
        // For example, simplepleasures:farm/crops gives sp_bundle.simplepleasures.farm.crops.
        return "sp_bundle." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /**
     * Takes what the player has toward one line, up to what the line still needs, and returns the
     * amount taken.
     */
    public static int deposit(ServerPlayer player, ResourceLocation id, int line, long alreadyDeposited) {
        BundleDefinition def = Bundles.get(id);
        // An unknown bundle or an out-of-range line takes nothing. Lock and completion state are
        // not checked here.
        if (def == null || line < 0 || line >= def.items().size()) return 0;
        BundleRequirement req = def.items().get(line);
        long need = req.count() - alreadyDeposited;
        // For example, a line count of 64 with 40 already deposited and 30 held takes 24. Zero or
        // negative need takes nothing.
        int take = (int) Math.min(need, have(player, req));
        if (take <= 0) return 0;
        // Lowest quality is taken first.
        return PlayerStorage.extractAll(player, List.of(new PlayerStorage.Request(
                        req::matches, take, java.util.Comparator.comparingInt(QualityReader::level))))
                .map(parts -> parts.get(0).stream().mapToInt(ItemStack::getCount).sum())
                .orElse(0);
    }

    public static boolean isUnlocked(ServerPlayer player, BundleDefinition def) {
        BundleProgress progress = progress(player);
        // A bundle with no "requires" is always unlocked.
        return def.requires().stream().allMatch(progress::isComplete);
    }

    /** Counts the player's items matching the line. */
    public static int have(ServerPlayer player, BundleRequirement req) {
        return PlayerStorage.count(player, req::matches);
    }

    public static Result submit(ServerPlayer player, ResourceLocation id) {
        BundleDefinition def = Bundles.get(id);
        // Check order sets which Result wins when several apply: unknown, complete, automatic,
        // locked.
        if (def == null) return Result.UNKNOWN;
        if (progress(player).isComplete(id)) return Result.ALREADY_COMPLETE;
        if (def.auto()) return Result.AUTOMATIC;
        if (!isUnlocked(player, def)) return Result.LOCKED;

        // Atomic: every line must extract, or nothing does.
        // For a CHOICE bundle only the first satisfiable lines that are needed take part.
        List<BundleRequirement> pool = new java.util.ArrayList<>(def.items());
        // Each line is checked against the player's items alone. Two lines wanting the same items
        // can both pass here, then fail together at extraction.
        if (def.isChoice()) pool.removeIf(req -> have(player, req) < req.count());
        if (pool.size() < def.linesNeeded()) return Result.MISSING_ITEMS;
        // Of the satisfiable lines, the first ones in definition order are used.
        if (def.isChoice()) pool = new java.util.ArrayList<>(pool.subList(0, def.linesNeeded()));

        // Lines are extracted in ascending specificity.
        pool.sort(java.util.Comparator.comparingInt(BundleRequirement::specificity));
        List<PlayerStorage.Request> requests = new java.util.ArrayList<>();
        for (BundleRequirement req : pool) {
            requests.add(new PlayerStorage.Request(req::matches, req.count(),
                    java.util.Comparator.comparingInt(QualityReader::level)));
        }
        // An empty result means extraction failed and, per the atomic rule, nothing was taken.
        if (PlayerStorage.extractAll(player, requests).isEmpty()) return Result.MISSING_ITEMS;

        complete(player, id, def);
        return Result.SUBMITTED;
    }

    public static void complete(ServerPlayer player, ResourceLocation id, BundleDefinition def) {
        complete(player, id, def, true);
    }

    /**
     * {@code giveItems} controls whether the reward items are handed out.
     */
    public static void complete(ServerPlayer player, ResourceLocation id, BundleDefinition def, boolean giveItems) {
        // Already complete: no repeat of stage, rewards, message or chain check.
        if (!progress(player).markComplete(id)) return;
        // Players who completed bundles earlier also get their stages at login.
        QuestStages.add(player, stageTag(id));
        grantRewards(player, id, def, giveItems);
        player.sendSystemMessage(Component.translatable("simplepleasures.bundle.completed", def.displayName())
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        player.playNotifySound(net.minecraft.sounds.SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.0f);
        // Completing one bundle may satisfy the "requires" of others — follow the chain.
        checkAutomatic(player);
    }

    private static void grantRewards(ServerPlayer player, ResourceLocation id, BundleDefinition def, boolean giveItems) {
        var reward = def.reward();
        // The grant key guards the slot reward, so it is only granted once per bundle.
        if (reward.inventorySlots() > 0
                && no.syrifen.simplepleasures.inventory.ExtraInventoryManager.get(player).addGrantKey("bundle:" + id)) {
            no.syrifen.simplepleasures.inventory.ExtraInventoryManager.add(player, reward.inventorySlots(), true);
        }

        // With giveItems false, only item rewards are skipped; slots and commands still apply.
        for (var item : giveItems ? reward.items() : List.<BundleDefinition.RewardItem>of()) {
            ItemStack stack = item.toStack();
            if (stack.isEmpty()) {
                SimplePleasures.LOGGER.warn("Bundle {} reward item {} is not registered; skipped", id, item.id());
                continue;
            }
            no.syrifen.simplepleasures.api.PlayerStorage.giveOrDrop(player, stack);
        }
        for (String command : reward.commands()) {
            // Fills in the {player} and {bundle} placeholders.
            String cmd = command.replace("{player}", player.getGameProfile().getName())
                    .replace("{bundle}", id.toString());
            try {
                // Runs as the player at gamemaster permission level with output hidden. A throwing
                // command is logged and the remaining commands still run.
                player.server.getCommands().performPrefixedCommand(
                        player.createCommandSourceStack()
                                .withPermission(net.minecraft.commands.Commands.LEVEL_GAMEMASTERS)
                                .withSuppressedOutput(),
                        cmd);
            } catch (RuntimeException e) {
                SimplePleasures.LOGGER.error("Bundle {} reward command failed: {}", id, cmd, e);
            }
        }
    }

    /**
     * Complete every auto bundle whose unlock chain is satisfied, until nothing changes.
     */
    public static void checkAutomatic(ServerPlayer player) {
        // Repeats passes until one completes nothing. Auto bundles with empty "requires" are never
        // completed here.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (var e : Bundles.all().entrySet()) {
                BundleDefinition def = e.getValue();
                if (!def.auto() || progress(player).isComplete(e.getKey()) || def.requires().isEmpty()) continue;
                if (!isUnlocked(player, def)) continue;
                complete(player, e.getKey(), def);
                changed = true;
            }
        }
    }

    /**
     * Replay every completed bundle's stage, then complete any automatic bundles now unlocked.
     */
    public static void onLogin(ServerPlayer player) {
        // Stages are re-added for every completed bundle, including ones completed before stages
        // existed for them.
        for (ResourceLocation id : progress(player).completed()) {
            QuestStages.add(player, stageTag(id));
        }
        checkAutomatic(player);
    }

    /**
     * Un-complete a bundle: clear its completion and its stage. Inventory slots and items are left
     * alone.
     */
    public static boolean reset(ServerPlayer player, ResourceLocation id) {
        // The stage is removed even if the bundle was not complete. The return value says whether
        // it was.
        QuestStages.remove(player, stageTag(id));
        return progress(player).reset(id);
    }

    /** See {@link #reset(ServerPlayer, ResourceLocation)}: slots and items are kept. */
    public static void resetAll(ServerPlayer player) {
        // Because slot grant keys survive a reset, completing a bundle again grants no further
        // slots.
        for (ResourceLocation id : List.copyOf(progress(player).completed())) {
            QuestStages.remove(player, stageTag(id));
        }
        progress(player).resetAll();
    }
}
