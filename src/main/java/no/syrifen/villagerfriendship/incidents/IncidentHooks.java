/*
 * Turns player actions inside protected structures into village incident memories. Break and
 * right-click events become Attempt entries that are checked against the world after the server
 * tick, so only actions that took effect are recorded. A container open is matched to its
 * right-click in the same tick and starts a Session. Clicks inside that menu are snapshotted
 * before and after to keep a ledger of unwitnessed removals that reached the player, and on close
 * the ledger decides whether items went missing. All per-player state sits in static maps keyed by
 * UUID and is cleared on close, logout and server stop.
 */
package no.syrifen.villagerfriendship.incidents;

import io.github.mortuusars.thief.Config;
import io.github.mortuusars.thief.neoforge.api.event.CrimeCommitedEvent;
import io.github.mortuusars.thief.world.Crime;
import io.github.mortuusars.thief.world.Witness;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import no.syrifen.villagerfriendship.compat.ProgressionCompat;
import no.syrifen.villagerfriendship.dialogue.Dialogue;
import no.syrifen.villagerfriendship.living.TrustedFriends;

public final class IncidentHooks {
    /**
     * trusted is set when TrustedFriends accepts the actor for all current witnesses; record skips
     * such attempts.
     */
    private record Attempt(UUID actor, ServerLevel level, BlockPos pos, BlockState before, IncidentMemory.Kind kind, boolean witnessed, long tick, Object event, boolean trusted) {}
    /**
     * containers are the menu's slot containers that back the clicked block. initialPossessions is
     * the player's snapshot at open, and unobservedRemovals is the mutable ledger built by clicks.
     */
    private record Session(AbstractContainerMenu menu, ServerLevel level, BlockPos pos, List<Container> containers, List<ItemStack> initialPossessions, List<ItemStack> unobservedRemovals) {}
    /**
     * One click's before-snapshot, created by beforeClick and consumed by afterClick.
     */
    private record Transfer(Session session, List<ItemStack> storage, List<ItemStack> player, boolean witnessed) {}
    /**
     * Attempts waiting to be checked at the end of the server tick.
     */
    private static final Deque<Attempt> PENDING = new ArrayDeque<>();
    /**
     * Holds at most one container attempt per player, waiting for the matching open event.
     */
    private static final Map<UUID, Attempt> OPENING = new HashMap<>();
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final Map<UUID, Transfer> TRANSFERS = new HashMap<>();
    private IncidentHooks() {}

    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.HIGHEST, false, BlockEvent.BreakEvent.class, IncidentHooks::breaking);
        bus.addListener(EventPriority.HIGHEST, false, PlayerInteractEvent.RightClickBlock.class, IncidentHooks::interacting);
        bus.addListener(IncidentHooks::opened);
        // finishSession must run before clearPlayer, because clearPlayer discards the session that
        // finishSession reads.
        bus.addListener((PlayerContainerEvent.Close event)->{if(event.getEntity() instanceof ServerPlayer player)finishSession(player,event.getContainer()); clearPlayer(event.getEntity().getUUID());});
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent event)->clearPlayer(event.getEntity().getUUID()));
        bus.addListener(IncidentHooks::tick);
        bus.addListener((ServerStoppedEvent event)->{PENDING.clear();OPENING.clear();SESSIONS.clear();TRANSFERS.clear();});
        // Only the nearest villager among the witnesses reacts, measured by squared distance to
        // the criminal.
        bus.addListener((CrimeCommitedEvent event)->{if(event.criminal instanceof ServerPlayer player)event.witnesses.stream().filter(Villager.class::isInstance).map(Villager.class::cast).min(Comparator.comparingDouble(villager->villager.distanceToSqr(player))).ifPresent(villager->Dialogue.witnessedCrime(player,villager));});
    }
    /**
     * Only per-player maps are cleared; PENDING keeps its entries so queued attempts are still
     * checked.
     */
    private static void clearPlayer(UUID id){OPENING.remove(id);SESSIONS.remove(id);TRANSFERS.remove(id);}
    /**
     * An action counts only for a real, living player who is not in creative or spectator mode, at
     * a loaded position inside a protected structure.
     */
    public static boolean protectedAction(ServerPlayer player, BlockPos pos) {return !(player instanceof FakePlayer)&&!player.isCreative()&&!player.isSpectator()&&player.isAlive()&&(!Config.Server.HERO_OF_THE_VILLAGE_CAN_COMMIT_CRIMES.get()||!player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE))&&player.serverLevel().hasChunkAt(pos)&&Crime.isInProtectedStructure(player.serverLevel(),pos);}
    /**
     * Uses the witnesses the crime mod reports at the moment of the call.
     */
    public static boolean witnessed(ServerPlayer player) {return !Witness.getWitnesses(player).isEmpty();}
    /**
     * Keeps at most 512 pending attempts, dropping the oldest first.
     */
    private static void add(Attempt attempt) {PENDING.addLast(attempt); while(PENDING.size()>512) PENDING.removeFirst();}
    /**
     * Witnessing is fixed when the attempt is made, not when it is verified. Trust can apply only
     * to bed use and chest rummaging. The position is made immutable so the stored value cannot
     * change with the event's object.
     */
    private static Attempt attempt(ServerPlayer actor,BlockPos pos,BlockState before,IncidentMemory.Kind kind,Object event){boolean witnessed=witnessed(actor);boolean trusted=(kind==IncidentMemory.Kind.BED_USED||(kind==IncidentMemory.Kind.CONTAINER_RUMMAGED&&before.getBlock() instanceof ChestBlock))&&TrustedFriends.allTrust(actor,Witness.getWitnesses(actor));return new Attempt(actor.getUUID(),actor.serverLevel(),pos.immutable(),before,kind,witnessed,actor.serverLevel().getGameTime(),event,trusted);}

    private static void breaking(BlockEvent.BreakEvent event) {
        // Only breaks that the crime mod treats as crimes, with its breaking option on and in a
        // protected spot, go further.
        if(!(event.getPlayer() instanceof ServerPlayer player)||!Config.Server.CRIME_FOR_BREAKING_PROTECTED_BLOCKS.get()||Crime.fromBlockStateBreaking(player,event.getPos(),event.getState()).getCrime().isEmpty()||!protectedAction(player,event.getPos()))return;
        // Crops take precedence. A bed counts as BED_REMOVED only if some villager claims it;
        // every other break is BLOCK_BROKEN.
        var kind=event.getState().is(BlockTags.CROPS)?IncidentMemory.Kind.CROPS_MISSING:(event.getState().getBlock() instanceof BedBlock&&claimedBed(player.serverLevel(),event.getPos(),event.getState())?IncidentMemory.Kind.BED_REMOVED:IncidentMemory.Kind.BLOCK_BROKEN);add(attempt(player,event.getPos(),event.getState(),kind,event));
    }

    private static void interacting(PlayerInteractEvent.RightClickBlock event) {
        if(!(event.getEntity() instanceof ServerPlayer player)||event.getHand()!=InteractionHand.MAIN_HAND)return; BlockPos pos=event.getPos(); BlockState state=player.serverLevel().getBlockState(pos);
        // One click can qualify as container, crop and bed at once; each case that applies is
        // handled separately below.
        boolean container=Config.Server.CRIME_FOR_INTERACTING_WITH_PROTECTED_BLOCKS.get()&&Crime.fromBlockStateInteracting(player,pos,state).getCrime().isPresent()&&player.serverLevel().getBlockEntity(pos) instanceof Container;
        boolean crop=state.is(BlockTags.CROPS)&&Config.Server.CRIME_FOR_BREAKING_PROTECTED_BLOCKS.get()&&Crime.fromBlockStateBreaking(player,pos,state).getCrime().isPresent();
        boolean bed=state.getBlock() instanceof BedBlock&&Config.Server.CRIME_FOR_SLEEPING_IN_VILLAGERS_BED.get().getCrime().isPresent();
        if(!container&&!crop&&!bed||!protectedAction(player,pos))return;
        // Container attempts wait for the matching open event in the same tick
        if(container){Attempt attempt=attempt(player,pos,state,IncidentMemory.Kind.CONTAINER_RUMMAGED,event);OPENING.put(player.getUUID(),attempt);if(OPENING.size()>512)OPENING.remove(OPENING.keySet().iterator().next());}
        // Crop and bed attempts go straight to the pending queue. Bed use is stored at the head,
        // which is where the sleeping check compares.
        if(crop){add(attempt(player,pos,state,IncidentMemory.Kind.CROPS_MISSING,event));}
        if(bed&&claimedBed(player.serverLevel(),pos,state)){add(attempt(player,bedHead(pos,state),state,IncidentMemory.Kind.BED_USED,event));}
    }

    /**
     * Maps either half of a bed to its head. For example, a foot at (0,64,0) facing north gives
     * (0,64,-1). A head half, or any block that is not a bed, is returned unchanged.
     */
    public static BlockPos bedHead(BlockPos pos,BlockState state){return state.getBlock() instanceof BedBlock&&state.getValue(BedBlock.PART)==BedPart.FOOT?pos.relative(state.getValue(BedBlock.FACING)):pos;}
    /**
     * A bed is claimed if any living villager within 64 blocks of its head has a HOME memory in
     * this dimension pointing at that head.
     */
    public static boolean claimedBed(ServerLevel level,BlockPos pos,BlockState state){BlockPos head=bedHead(pos,state);return level.getEntitiesOfClass(Villager.class,new AABB(head).inflate(64),LivingEntity::isAlive).stream().anyMatch(villager->villager.getBrain().getMemory(MemoryModuleType.HOME).map(home->home.dimension().equals(level.dimension())&&home.pos().equals(head)).orElse(false));}

    private static void opened(PlayerContainerEvent.Open event) {
        // The pending attempt is removed whether or not it matches. It counts only for an open in
        // the same level and game tick, and only if its right-click was not cancelled.
        if(!(event.getEntity() instanceof ServerPlayer player))return; Attempt attempt=OPENING.remove(player.getUUID()); if(attempt==null||attempt.level!=player.level()||attempt.tick!=player.serverLevel().getGameTime()||((PlayerInteractEvent.RightClickBlock)attempt.event).isCanceled())return;
        // Keeps the distinct slot containers that are the block's container, or a compound
        // container that includes it. A menu with no such slot is not treated as rummaging.
        if(!(player.serverLevel().getBlockEntity(attempt.pos) instanceof Container blockContainer))return; List<Container> storage=new ArrayList<>(); for(Slot slot:event.getContainer().slots){Container container=slot.container;if((container==blockContainer||container instanceof CompoundContainer compound&&compound.contains(blockContainer))&&!storage.contains(container))storage.add(container);} if(storage.isEmpty())return;
        // Rummaging is recorded as soon as the menu opens, not through the pending queue. When
        // there are more than 512 sessions, an arbitrary one is dropped.
        Session session=new Session(event.getContainer(),player.serverLevel(),attempt.pos,List.copyOf(storage),possessions(player,event.getContainer()),new ArrayList<>());SESSIONS.put(player.getUUID(),session);if(SESSIONS.size()>512)SESSIONS.remove(SESSIONS.keySet().iterator().next());record(attempt);
    }

    /**
     * Trusted attempts leave no memory; all others are stored with their original tick and witness
     * flag.
     */
    private static void record(Attempt attempt){if(attempt.trusted)return;VillageIncidents.MEMORY.record(attempt.kind,attempt.level.dimension(),attempt.pos,attempt.tick,attempt.witnessed,attempt.actor);}

    /**
     * A block of a different type counts only if it became air. The same block counts if its first
     * integer property named age went down, for example wheat going from age 7 to 0. A block
     * without an age property never counts.
     */
    public static boolean harvested(BlockState before,BlockState after){if(before.getBlock()!=after.getBlock())return after.isAir();for(var property:before.getProperties())if(property instanceof IntegerProperty age&&age.getName().equals("age"))return after.getValue(age)<before.getValue(age);return false;}

    /**
     * Runs after each server tick, so attempts queued during the tick see the world as the tick
     * left it.
     */
    private static void tick(ServerTickEvent.Post event){verifyPending();}

    /**
     * Skips cancelled breaks, cancelled clicks that did not consume the action, and positions that
     * are not loaded. A break succeeds if the block type changed. Bed use succeeds only if the
     * actor is online, in the same level and sleeping at the recorded head. Crop clicks use
     * harvested. After the queue drains, OPENING entries from earlier ticks are removed, so a
     * later open never matches them.
     */
    public static void verifyPending(){while(!PENDING.isEmpty()){Attempt attempt=PENDING.removeFirst();if(attempt.event instanceof BlockEvent.BreakEvent breaking&&breaking.isCanceled()||attempt.event instanceof PlayerInteractEvent.RightClickBlock interact&&interact.isCanceled()&&!interact.getCancellationResult().consumesAction()||!attempt.level.hasChunkAt(attempt.pos))continue;BlockState after=attempt.level.getBlockState(attempt.pos);boolean success;if(attempt.event instanceof BlockEvent.BreakEvent)success=after.getBlock()!=attempt.before.getBlock();else if(attempt.kind==IncidentMemory.Kind.BED_USED){ServerPlayer player=attempt.level.getServer().getPlayerList().getPlayer(attempt.actor);success=player!=null&&player.level()==attempt.level&&player.isSleeping()&&player.getSleepingPos().filter(attempt.pos::equals).isPresent();}else success=harvested(attempt.before,after);if(success)record(attempt);}OPENING.entrySet().removeIf(entry->entry.getValue().level.getGameTime()>entry.getValue().tick);}

    /**
     * Copies every slot, so the snapshot is not affected by later changes to the containers.
     */
    private static List<ItemStack> storage(Session session){List<ItemStack> result=new ArrayList<>();for(Container container:session.containers)for(int i=0;i<container.getContainerSize();i++)result.add(container.getItem(i).copy());return result;}
    /**
     * The player side covers the inventory, the stack on the cursor and the extra items from
     * ProgressionCompat, all copied.
     */
    private static List<ItemStack> possessions(ServerPlayer player,AbstractContainerMenu menu){List<ItemStack> result=new ArrayList<>();for(int i=0;i<player.getInventory().getContainerSize();i++)result.add(player.getInventory().getItem(i).copy());result.add(menu.getCarried().copy());for(ItemStack stack:ProgressionCompat.extraItems(player))result.add(stack.copy());return result;}
    /**
     * Drops any earlier transfer first. A new snapshot is taken only while the session's menu is
     * open, the player is in the same level, within 8 blocks of the container centre (squared
     * distance 64), and the action is still protected. In afterClick, storage going from 10 to 4
     * bread while the player gains 3 adds 3 to the ledger; putting 2 back later lowers it to 1.
     */
    public static void beforeClick(AbstractContainerMenu menu,ServerPlayer player){TRANSFERS.remove(player.getUUID());Session session=SESSIONS.get(player.getUUID());if(session==null||session.menu!=menu||player.containerMenu!=menu||session.level!=player.level()||player.distanceToSqr(session.pos.getCenter())>64||!protectedAction(player,session.pos))return;TRANSFERS.put(player.getUUID(),new Transfer(session,storage(session),possessions(player,menu),witnessed(player)));}
    // Tracks unwitnessed removals from storage that ended up with the player; returned items are taken off the ledger
    public static void afterClick(AbstractContainerMenu menu,ServerPlayer player){Transfer transfer=TRANSFERS.remove(player.getUUID());if(transfer==null||transfer.session.menu!=menu||player.containerMenu!=menu)return;List<ItemStack> after=storage(transfer.session),playerAfter=possessions(player,menu);List<ItemStack> distinct=new ArrayList<>();for(ItemStack item:transfer.storage)if(!item.isEmpty()&&distinct.stream().noneMatch(other->ItemStack.isSameItemSameComponents(item,other)))distinct.add(item);for(ItemStack item:after)if(!item.isEmpty()&&distinct.stream().noneMatch(other->ItemStack.isSameItemSameComponents(item,other)))distinct.add(item);for(ItemStack item:distinct){long loss=count(transfer.storage,item)-count(after,item);List<ItemStack> ledger=transfer.session.unobservedRemovals;ItemStack existing=ledger.stream().filter(stored->ItemStack.isSameItemSameComponents(stored,item)).findFirst().orElse(null);if(loss<0&&existing!=null){existing.shrink((int)Math.min(-loss,existing.getCount()));ledger.removeIf(ItemStack::isEmpty);continue;}if(loss>0&&!transfer.witnessed&&count(playerAfter,item)>count(transfer.player,item)){int amount=(int)Math.min(loss,count(playerAfter,item)-count(transfer.player,item));if(existing!=null)existing.grow(amount);else if(ledger.size()<128)ledger.add(item.copyWithCount(amount));}}}
    /**
     * Records an unwitnessed ITEMS_MISSING when the player ends with more of any ledger item than
     * at open. For example, with 3 bread on the ledger, a player who started with 0 and now holds
     * 1 triggers it because 1 > 0.
     */
    private static void finishSession(ServerPlayer player,AbstractContainerMenu menu){Session session=SESSIONS.get(player.getUUID());if(session==null||session.menu!=menu||player.level()!=session.level)return;List<ItemStack> current=possessions(player,menu);if(session.unobservedRemovals.stream().anyMatch(item->count(current,item)>count(session.initialPossessions,item)))VillageIncidents.MEMORY.record(IncidentMemory.Kind.ITEMS_MISSING,session.level.dimension(),session.pos,session.level.getGameTime(),false,player.getUUID());}
    /**
     * True if any non-empty storage item fell in count while the player's count of the same item
     * and components rose.
     */
    public static boolean confirmedRemoval(List<ItemStack> before,List<ItemStack> after,List<ItemStack> playerBefore,List<ItemStack> playerAfter){for(ItemStack item:before)if(!item.isEmpty()&&count(before,item)>count(after,item)&&count(playerAfter,item)>count(playerBefore,item))return true;return false;}
    /**
     * Adds up stack sizes, so one item split across several stacks is counted as a single total.
     */
    private static long count(List<ItemStack> stacks,ItemStack item){return stacks.stream().filter(stored->ItemStack.isSameItemSameComponents(stored,item)).mapToLong(ItemStack::getCount).sum();}
}
