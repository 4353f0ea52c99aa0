/*
 * Registers two Brigadier command trees on the server dispatcher: a player-facing "bundles" root
 * with list and info, and an operator-only "simplepleasures bundle" root with complete, reset and
 * reset_all. Each executor reads its arguments from the command context and looks bundle
 * definitions up through Bundles. It reads or changes per-player bundle state through
 * BundleService and reports back with styled chat components. Player commands act on the calling
 * player, while admin commands act on a player argument. An unknown bundle id sends a failure
 * message and the command returns 0.
 */
package no.syrifen.simplepleasures.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import no.syrifen.simplepleasures.bundle.BundleDefinition;
import no.syrifen.simplepleasures.bundle.BundleRequirement;
import no.syrifen.simplepleasures.bundle.BundleService;
import no.syrifen.simplepleasures.bundle.Bundles;

/**
 * The bundle command surface.
 *
 * <p>Player-facing:</p>
 * <pre>
 *   /bundles list              all bundles, grouped, with completion state
 *   /bundles info &lt;id&gt;        what a bundle needs, and what you have
 * </pre>
 *
 * <p>Admin: {@code /simplepleasures bundle complete|reset|reset_all ...}.</p>
 */
public final class BundleCommand {

    /**
     * The lambda calls Bundles.all() on each suggestion request, so the offered ids reflect the
     * registry at typing time rather than at registration time.
     */
    private static final SuggestionProvider<CommandSourceStack> BUNDLES =
            (ctx, builder) -> SharedSuggestionProvider.suggestResource(Bundles.all().keySet(), builder);

    private BundleCommand() {}

    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    @SuppressWarnings("unchecked")
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The cast through Object gives register the LiteralArgumentBuilder type it takes, which
        // is why the method carries the unchecked suppression.
        dispatcher.register((LiteralArgumentBuilder<CommandSourceStack>)(Object) Commands.literal("bundles")
                .then(Commands.literal("list")
                        .executes(BundleCommand::list))
                .then(Commands.literal("info")
                        .then(Commands.argument("bundle", ResourceLocationArgument.id())
                                .suggests(BUNDLES)
                                .executes(BundleCommand::info))));

        // The requires check on the root hides the whole admin tree from sources below permission
        // level 2. Complete has two endings: without the trailing "quest" literal it passes
        // giveItems true, and with it it passes false.
        dispatcher.register((LiteralArgumentBuilder<CommandSourceStack>)(Object) Commands.literal("simplepleasures")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("bundle")
                        .then(Commands.literal("complete")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("bundle", ResourceLocationArgument.id())
                                                .suggests(BUNDLES)
                                                .executes(ctx -> adminComplete(ctx, true))
                                                .then(Commands.literal("quest")
                                                        .executes(ctx -> adminComplete(ctx, false))))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("bundle", ResourceLocationArgument.id())
                                                .suggests(BUNDLES)
                                                .executes(BundleCommand::adminReset))))
                        .then(Commands.literal("reset_all")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(BundleCommand::adminResetAll)))));
    }

    // ---------------------------------------------------------------------------
    // Player commands
    // ---------------------------------------------------------------------------

    private static BundleDefinition bundle(CommandContext<CommandSourceStack> ctx, ResourceLocation id) {
        // Sends the failure message itself and still returns null, so callers only need to return
        // 0 when the result is null.
        BundleDefinition def = Bundles.get(id);
        if (def == null) {
            ctx.getSource().sendFailure(Component.translatable("simplepleasures.bundle.unknown", id.toString()));
        }
        return def;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Headers are printed whenever an entry's category differs from the previous one. They
        // group cleanly only if Bundles.all() yields a category's entries together; an order of A,
        // A, B, A prints the A header twice.
        String category = null;
        for (var e : Bundles.all().entrySet()) {
            BundleDefinition def = e.getValue();
            if (!def.category().equals(category)) {
                category = def.category();
                // A separate local is needed because category is reassigned in the loop, and the
                // lambda may only capture an effectively final variable.
                String cat = category;
                ctx.getSource().sendSuccess(() -> Component
                        .translatableWithFallback("simplepleasures.bundle.category." + cat, cat)
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            }

            // Completion outranks unlock state: a bundle that is done but not unlocked still shows
            // a green check, and only an incomplete, locked bundle shows the padlock.
            boolean done = BundleService.progress(player).isComplete(e.getKey());
            boolean open = BundleService.isUnlocked(player, def);
            MutableComponent line = Component.literal(done ? " ✔ " : (open ? " ○ " : " 🔒 "))
                    .withStyle(done ? ChatFormatting.GREEN : (open ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY))
                    .append(def.displayName().copy()
                            .withStyle(Style.EMPTY
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                            "/bundles info " + e.getKey()))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                            Component.translatable("simplepleasures.bundle.click_info")))));

            // Clicking the bundle name runs "/bundles info <id>" for that entry, and hovering
            // shows the click hint.
            ctx.getSource().sendSuccess(() -> line, false);
        }
        // The result is the number of bundles listed, not the number of chat lines, and it does
        // not depend on the player's progress.
        return Bundles.all().size();
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The player is needed for the progress and item counts, so running this from the console
        // throws a syntax exception.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "bundle");
        BundleDefinition def = bundle(ctx, id);
        if (def == null) {
            return 0;
        }

        boolean done = BundleService.progress(player).isComplete(id);
        ctx.getSource().sendSuccess(() -> def.displayName().copy()
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .append(done ? Component.literal(" ✔").withStyle(ChatFormatting.GREEN) : Component.empty()), false);

        // The description serves as both translation key and fallback, so plain text with no
        // matching translation is shown unchanged.
        if (!def.description().isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component
                    .translatableWithFallback(def.description(), def.description())
                    .withStyle(ChatFormatting.GRAY), false);
        }

        for (BundleRequirement r : def.items()) {
            int have = BundleService.have(player, r);
            // A requirement passes once the held count reaches its count. The shown progress is
            // capped at the requirement: holding 10 of 4 prints "(4/4)".
            boolean ok = have >= r.count();
            ctx.getSource().sendSuccess(() -> Component
                    .literal(ok ? " ✔ " : " ✘ ")
                    .withStyle(ok ? ChatFormatting.GREEN : ChatFormatting.RED)
                    .append(r.describe())
                    .append(Component.literal("  (" + Math.min(have, r.count()) + "/" + r.count() + ")")
                            .withStyle(ChatFormatting.GRAY)), false);
        }
        return 1;
    }

    // ---------------------------------------------------------------------------
    // Admin commands
    // ---------------------------------------------------------------------------

    private static int adminComplete(CommandContext<CommandSourceStack> ctx, boolean giveItems)
            throws CommandSyntaxException {
        // The target comes from the player argument rather than the source, so this works from the
        // console or a command block.
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "bundle");
        BundleDefinition def = bundle(ctx, id);
        if (def == null) {
            return 0;
        }
        // The giveItems flag is passed through unchanged; the plain form sends true and the
        // "quest" form sends false.
        BundleService.complete(player, id, def, giveItems);
        // Passing true lets the confirmation be broadcast to other operators as well as shown to
        // the sender.
        ctx.getSource().sendSuccess(
                () -> Component.translatable("simplepleasures.bundle.admin.completed", id.toString(), player.getDisplayName()),
                true);
        return 1;
    }

    private static int adminReset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "bundle");
        // Unlike complete, this path does not look the id up in Bundles, so it calls reset and
        // reports success for any well-formed id.
        BundleService.reset(player, id);
        ctx.getSource().sendSuccess(
                () -> Component.translatable("simplepleasures.bundle.admin.reset", id.toString(), player.getDisplayName()),
                true);
        return 1;
    }

    private static int adminResetAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
        // Clears the player's progress for every bundle in one call. The message names only the
        // player, because there is no bundle id.
        BundleService.resetAll(player);
        ctx.getSource().sendSuccess(
                () -> Component.translatable("simplepleasures.bundle.admin.reset_all", player.getDisplayName()),
                true);
        return 1;
    }
}
