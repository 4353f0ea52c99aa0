/*
 * Registers the `/villagerfriendship` command tree, gated at permission level 2. Every subcommand
 * resolves a villager argument, and all but reroll also take a player. Each then reads or changes
 * the friendship state reached through FriendshipService: its relation object for that pair, or
 * the villager's own data for preferences, personality and the relation store. Executors return an
 * int to Brigadier: the stored points for info, set and add, and 1 for the rest. Changing
 * subcommands broadcast their feedback to other operators, while info only answers the sender.
 */
package no.syrifen.villagerfriendship.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPreference;
import no.syrifen.villagerfriendship.data.PlayerRelation;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.data.VillagerFriendshipData;
import no.syrifen.villagerfriendship.data.VillagerPreferences;

/** {@code /villagerfriendship …} — inspection and tuning for the whole system. */
public final class FriendshipCommand {
    /**
     * Thrown by villager(ctx) when the selector resolves to an entity that is not a Villager;
     * being translatable, the client shows it in its own language.
     */
    private static final SimpleCommandExceptionType NOT_VILLAGER =
            new SimpleCommandExceptionType(Component.translatable("villagerfriendship.command.not_villager"));

    private FriendshipCommand() {
    }

    /**
     * The permission check sits on the root literal, so it gates every branch below. The points
     * argument is an unbounded integer, so negative values such as `add … -5` reach addPoints and
     * setPoints unchanged.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("villagerfriendship")
                .requires(s -> s.hasPermission(2))

                .then(Commands.literal("info")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendshipCommand::info))))

                .then(Commands.literal("set")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("points", IntegerArgumentType.integer())
                                                .executes(ctx -> setPoints(ctx, false))))))

                .then(Commands.literal("add")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("points", IntegerArgumentType.integer())
                                                .executes(ctx -> setPoints(ctx, true))))))

                .then(Commands.literal("reveal")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendshipCommand::reveal))))

                .then(Commands.literal("forget")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(FriendshipCommand::forget))))

                .then(Commands.literal("reroll")
                        .then(Commands.argument("villager", EntityArgument.entity())
                                .executes(FriendshipCommand::reroll))));
    }

    /**
     * EntityArgument.entity() limits the selector to a single entity of any type; this narrows it
     * to Villager and turns every other type into NOT_VILLAGER rather than a cast failure.
     */
    private static Villager villager(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.getEntity(ctx, "villager");
        if (entity instanceof Villager v) {
            return v;
        }
        throw NOT_VILLAGER.create();
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Villager villager = villager(ctx);
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        PlayerRelation relation = FriendshipService.relation(villager, player);
        // Preferences are read from the villager's own data, not the relation, so the same list is
        // shown for every player and only the discovered marks differ per player.
        VillagerPreferences prefs = FriendshipService.data(villager).preferences(villager);

        MutableComponent prefText = Component.empty();
        // Only the DISCOVERABLE levels are listed per preference; the emerald level is appended
        // once after the loop as a single value.
        for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) {
            for (GiftPreference preference : prefs.get(level)) {
                prefText.append("\n  " + level.getSerializedName() + ": ")
                        .append(GiftGroups.displayName(preference))
                        .append(" [" + preference.key() + "]"
                                + (relation.hasDiscovered(preference, level) ? " (discovered)" : ""));
            }
        }
        prefText.append("\n  emerald: " + prefs.emerald().getSerializedName());

        // sendSuccess takes a supplier, so the message is only built if it is delivered; false
        // keeps this read-only query from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable("villagerfriendship.command.info",
                FriendshipService.name(villager), player.getDisplayName(), relation.points(),
                relation.wholeHearts(), FriendshipService.discountPercent(relation))
                .append("\n  personality: " + FriendshipService.data(villager).personality(villager).id())
                .append(prefText), false);
        // Returning points lets `execute store result` capture the current value, e.g. 42 points
        // stores 42.
        return relation.points();
    }

    /**
     * The add flag is the only difference between set and add; both share argument lookup and the
     * report.
     */
    private static int setPoints(CommandContext<CommandSourceStack> ctx, boolean add)
            throws CommandSyntaxException {
        Villager villager = villager(ctx);
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        int points = IntegerArgumentType.getInteger(ctx, "points");
        PlayerRelation relation = FriendshipService.relation(villager, player);
        if (add) {
            relation.addPoints(points);
        } else {
            relation.setPoints(points);
        }
        // The points shown are read back from the relation after the change, so the message and
        // the return value reflect the stored value rather than the raw argument; true broadcasts
        // the change to other operators.
        ctx.getSource().sendSuccess(() -> Component.translatable("villagerfriendship.command.set",
                FriendshipService.name(villager), player.getDisplayName(), relation.points()), true);
        return relation.points();
    }

    private static int reveal(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Villager villager = villager(ctx);
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        PlayerRelation relation = FriendshipService.relation(villager, player);
        VillagerPreferences prefs = FriendshipService.data(villager).preferences(villager);
        // Walks the same levels and preferences that info lists, marking each one as discovered
        // for this player only.
        for (PreferenceLevel level : VillagerPreferences.DISCOVERABLE) {
            for (GiftPreference preference : prefs.get(level)) {
                relation.discover(preference, level);
            }
        }
        ctx.getSource().sendSuccess(() -> Component.translatable("villagerfriendship.command.reveal",
                FriendshipService.name(villager), player.getDisplayName()), true);
        return 1;
    }

    private static int forget(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Villager villager = villager(ctx);
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        // The relation is removed by the player's UUID from the villager's data; only this
        // player's relation is touched.
        FriendshipService.data(villager).removeRelation(player.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable("villagerfriendship.command.forget",
                FriendshipService.name(villager), player.getDisplayName()), true);
        return 1;
    }

    /**
     * Takes no player argument: rerolling acts on the villager's data rather than on any one
     * player's relation.
     */
    private static int reroll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Villager villager = villager(ctx);
        VillagerFriendshipData data = FriendshipService.data(villager);
        data.rerollPreferences();
        ctx.getSource().sendSuccess(() -> Component.translatable("villagerfriendship.command.reroll",
                FriendshipService.name(villager)), true);
        return 1;
    }
}
