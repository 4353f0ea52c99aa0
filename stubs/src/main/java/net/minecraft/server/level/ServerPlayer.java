// Stand-in for Minecraft's ServerPlayer: a player on the server, with a connection, menus and what it is told.
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
	public final MinecraftServer server;
	public ServerGamePacketListenerImpl connection;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
	private final PlayerAdvancements advancements;
	private int containerCounter;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level, name);
		this.server = server;
		this.advancements = new PlayerAdvancements(this);
		// Unlike Minecraft, where a player gets its connection only when the player list places
		// it, every player here starts with a connection that has no channels and no client.
		connection = new ServerGamePacketListenerImpl(this, Set.of(), null);
	}

	/** Connects a client: its registered channels and, for the local client, the client itself. */
	public void connect(Set<ResourceLocation> channels, Minecraft client) { connection = new ServerGamePacketListenerImpl(this, channels, client); }
	public ServerLevel serverLevel() { return (ServerLevel) level; }
	public RegistryAccess registryAccess() { return server.registryAccess(); }
	public PlayerAdvancements getAdvancements() { return advancements; }
	public void setGameMode(GameType mode) { gameMode.changeGameModeForPlayer(mode); }
	@Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
	@Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

	@Override public void displayClientMessage(Component message, boolean actionBar) { (actionBar ? connection.actionBar : connection.chat).add(message); }
	@Override public void sendSystemMessage(Component message) { connection.chat.add(message); }
	/**
	 * Every argument is ignored and the call is only counted, whereas Minecraft sends the offers
	 * to the client.
	 */
	public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) { connection.offersSent++; }

	/** Uses an entity: posts PlayerInteractEvent.EntityInteract, and unless cancelled the entity acts. */
	public InteractionResult interactOn(Entity target, InteractionHand hand) {
		PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
		return event.isCanceled() ? event.getCancellationResult() : target.interact(this, hand);
	}

	@Override
	public void openMenu(MenuProvider provider) {
		if (containerMenu != inventoryMenu) closeContainer();
		containerCounter = containerCounter % 100 + 1;
		// A null menu from the provider is still used here, whereas Minecraft returns without
		// opening anything when the provider gives none.
		containerMenu = provider.createMenu(containerCounter, getInventory(), this);
		NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, containerMenu));
		if (connection.client != null) connection.client.openMenu(containerMenu);
	}

	@Override
	public void closeContainer() {
		NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
		containerMenu.removed(this);
		super.closeContainer();
		if (connection.client != null) connection.client.closeMenu();
	}
}
