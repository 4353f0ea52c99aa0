/*
 * Routes player right-clicks on villagers, and villager trades, into FriendshipService. A
 * right-click without secondary use may open the friendship view in place of trading. A
 * secondary-use click with an empty main hand opens that view, and a secondary-use click with
 * another giftable item becomes a gift. Gift clicks are cancelled on both logical sides, but only
 * the server side calls into FriendshipService.
 */
package no.syrifen.villagerfriendship.event;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WritableBookContent;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;

import no.syrifen.villagerfriendship.FriendshipService;
import no.syrifen.villagerfriendship.VillagerFriendship;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;
import no.syrifen.villagerfriendship.requests.ReputationBridge;

public final class FriendshipEvents {
    /**
     * Stacks in this tag are never taken as gifts; onInteract returns early for them and leaves
     * the click to normal handling.
     */
    public static final TagKey<Item> NOT_GIFTABLE = TagKey.create(Registries.ITEM, VillagerFriendship.id("not_giftable"));
    private FriendshipEvents() {}
    /**
     * The interact listener runs at HIGHEST priority and skips events that are already cancelled,
     * so it can cancel the click before later listeners and vanilla trading act on it; trades use
     * the default priority.
     */
    public static void register(IEventBus bus) { bus.addListener(EventPriority.HIGHEST, false, PlayerInteractEvent.EntityInteract.class, FriendshipEvents::onInteract); bus.addListener(FriendshipEvents::onTrade); }
    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Villager villager) || !villager.isAlive()) return;
        Player player = event.getEntity(); ItemStack stack = event.getItemStack();
        // Without secondary use, only the server side considers showing friendship; the client
        // returns here and keeps its normal interaction.
        if (!player.isSecondaryUseActive()) { if (player instanceof ServerPlayer serverPlayer) tryShowFriendship(event, serverPlayer, villager); return; }
        // An empty main hand with secondary use opens the friendship view on the server. An empty
        // off-hand event does not match here and returns on the next check.
        if (stack.isEmpty() && event.getHand() == InteractionHand.MAIN_HAND && !player.isSpectator() && player instanceof ServerPlayer sp && FriendshipService.participates(villager)) { event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS); FriendshipService.showFriendship(sp, villager); return; }
        // Refuses items that carry player-made data, as well as tagged items and clicks from
        // spectators.
        if (stack.isEmpty() || stack.is(NOT_GIFTABLE) || player.isSpectator() || carriesPlayerData(stack)) return;
        // The server checks participation directly. The client accepts only the plain villager
        // entity type, so the two sides agree on which clicks are cancelled.
        if (!event.getLevel().isClientSide && !FriendshipService.participates(villager)) return;
        if (event.getLevel().isClientSide && villager.getType() != EntityType.VILLAGER) return;
        // sidedSuccess gives the result suited to the calling side; the gift itself is applied
        // only for a ServerPlayer.
        event.setCanceled(true); event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide)); if (player instanceof ServerPlayer serverPlayer) FriendshipService.giveGift(serverPlayer, villager, stack);
    }
    /**
     * True when the stack holds any of these: a non-empty container or bundle, a custom name,
     * written book content, a writable book with pages, a map id, enchantments that make
     * isEnchanted true, or saved block-entity data.
     */
    public static boolean carriesPlayerData(ItemStack stack) {
        ItemContainerContents container=stack.get(DataComponents.CONTAINER); if(container!=null && container.nonEmptyStream().findAny().isPresent()) return true;
        BundleContents bundle=stack.get(DataComponents.BUNDLE_CONTENTS); if(bundle!=null && !bundle.isEmpty()) return true;
        WritableBookContent writable=stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
        return stack.has(DataComponents.CUSTOM_NAME) || stack.has(DataComponents.WRITTEN_BOOK_CONTENT) || (writable!=null && !writable.pages().isEmpty()) || stack.has(DataComponents.MAP_ID) || (stack.has(DataComponents.ENCHANTMENTS) && stack.isEnchanted()) || stack.has(DataComponents.BLOCK_ENTITY_DATA);
    }
    /**
     * Shows friendship in place of trading when ReputationBridge blocks trading. When trading is
     * allowed, it shows friendship only if the main hand is empty and the villager is a baby or
     * has no offers. For example, an adult with offers clicked with an empty hand returns early,
     * so trading opens. Fake players and clients without the FriendshipInfoPayload channel keep
     * the normal interaction.
     */
    private static void tryShowFriendship(PlayerInteractEvent.EntityInteract event, ServerPlayer player, Villager villager) { if(event.getHand()!=InteractionHand.MAIN_HAND||player.isSpectator()||!FriendshipService.participates(villager)||villager.isSleeping())return; boolean blocked=ReputationBridge.tradingBlocked(player,villager); if(!blocked&&!player.getMainHandItem().isEmpty()||!blocked&&!villager.isBaby()&&!villager.getOffers().isEmpty())return; if(player instanceof FakePlayer||!player.connection.hasChannel(FriendshipInfoPayload.TYPE))return; event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS); villager.getLookControl().setLookAt(player); FriendshipService.showFriendship(player,villager); }
    /**
     * Trades count only for participating villagers and only while TRADE_POINTS is above zero, so
     * 0 turns trade rewards off.
     */
    private static void onTrade(TradeWithVillagerEvent event) { if (event.getEntity() instanceof ServerPlayer player && event.getAbstractVillager() instanceof Villager villager && FriendshipService.participates(villager) && FriendshipConfig.TRADE_POINTS.get() > 0) FriendshipService.onTrade(player, villager); }
}
