// Stand-in for Minecraft's MinecraftServer: levels, players, commands, data reloads, queued tasks and the tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
	private final Path worldPath;
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final Commands commands = new Commands();
	private final ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder();
	private final Queue<TickTask> tasks = new ArrayDeque<>();
	private final Map<UUID, Integer> ops = new HashMap<>();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager(this);
	private int tickCount;

	public MinecraftServer(Path worldPath) {
		this.worldPath = worldPath;
		// Only the overworld and the Nether are created here, while the game also loads the End
		// and any dimensions from data packs.
		for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER)) levels.put(key, new ServerLevel(this, key));
		levels.values().forEach(ServerLevel::load);
	}

	public Path getWorldPath() { return worldPath; }
	public int getTickCount() { return tickCount; }
	public PlayerList getPlayerList() { return playerList; }
	public Commands getCommands() { return commands; }
	public ServerAdvancementManager getAdvancements() { return advancements; }
	/**
	 * Always the empty registry access here, unlike the game, which returns the server's loaded
	 * registries.
	 */
	public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
	public ReloadableServerRegistries.Holder reloadableRegistries() { return registries; }
	public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
	public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
	public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
	public void tell(TickTask task) { tasks.add(task); }
	public void setOp(UUID player, int level) { ops.put(player, level); }
	/**
	 * Takes a UUID here, where the game's method takes a GameProfile.
	 */
	public int getProfilePermissions(UUID player) { return ops.getOrDefault(player, 0); }

	/** Reloads data: listeners from AddReloadListenerEvent (after the host's own) each read the data packs, then tags are announced. */
	public void reloadResources(List<PreparableReloadListener> hostListeners) {
		List<PreparableReloadListener> listeners = new ArrayList<>(hostListeners);
		NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(listeners));
		ResourceManager manager = new ResourceManager();
		listeners.forEach(l -> l.reload(manager));
		NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
	}

	/** One tick: queued tasks first, then ServerTickEvent.Pre, the levels, and ServerTickEvent.Post. */
	public void tickServer() {
		for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
		tickCount++;
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
		levels.values().forEach(ServerLevel::tick);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	/** Saves the levels (clock, entities, saved data) and tells listeners the server stopped. */
	public void stopServer() {
		new ArrayList<>(playerList.getPlayers()).forEach(playerList::remove);
		levels.values().forEach(ServerLevel::save);
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
	}
}
