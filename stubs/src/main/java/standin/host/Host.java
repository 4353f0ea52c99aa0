// Stand-in for NeoForge's loader and game start: finds the mod, constructs it, loads configs, starts a server and the local client.
package standin.host;

import com.google.gson.JsonElement;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.serialization.JsonOps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps;

/**
 * Settings (system properties): host.mods, the optional mods that count as installed (thief, villagernames);
 * host.dir, the game directory holding config/ and world/ (default: a new temporary directory).
 */
public final class Host {
	/**
	 * Unlike NeoForge, which parses neoforge.mods.toml as TOML, this stub picks mod ids out of the
	 * text with this pattern; findMods counts only those after the first [[mods]] header, before
	 * any [[dependencies header, and not neoforge or minecraft.
	 */
	private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
	private static Host instance;

	public final Path gameDir;
	public final List<ModContainer> mods = new ArrayList<>();
	public final Minecraft client = Minecraft.getInstance();
	public MinecraftServer server;

	private Host(Path gameDir) { this.gameDir = gameDir; }

	/** Starts once per JVM, as the game does; later calls return the running host. */
	public static synchronized Host start() throws Exception {
		if (instance != null) return instance;
		String dir = System.getProperty("host.dir");
		Host host = new Host(dir != null ? Path.of(dir) : Files.createTempDirectory("host"));
		Set<String> optional = new HashSet<>(Arrays.asList(System.getProperty("host.mods", "").split(",")));
		optional.remove("");
		Map<String, Path> found = findMods();
		Set<String> loaded = new HashSet<>(found.keySet());
		loaded.addAll(optional);
		ModList.get().setLoaded(loaded);
		// The side is fixed to the client here, unlike NeoForge, which sets it from the launch; so
		// only client-side @EventBusSubscriber classes get registered.
		FMLEnvironment.dist = Dist.CLIENT;
		// Optional mods named in host.mods are marked loaded and get only these init hooks; none
		// of their classes are scanned or constructed.
		if (optional.contains("thief")) io.github.mortuusars.thief.Thief.init(NeoForge.EVENT_BUS);
		if (optional.contains("villagernames")) com.serilum.villagernames_common_neoforge.events.VillagerEvent.init(NeoForge.EVENT_BUS);
		for (var mod : found.entrySet()) host.construct(mod.getKey(), mod.getValue());
		instance = host;
		host.startServer();
		return host;
	}

	private void construct(String modId, Path root) throws Exception {
		IEventBus modBus = BusBuilder.builder().build();
		ModContainer container = new ModContainer(modId, modBus);
		mods.add(container);
		List<Class<?>> subscribers = new ArrayList<>();
		Class<?> entry = null;
		for (String name : classes(root)) {
			Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
			if (c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(modId)) entry = c;
			EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
			if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) subscribers.add(c);
		}
		if (entry == null) throw new IllegalStateException("No @Mod class for " + modId);
		entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
		subscribers.forEach(NeoForge.EVENT_BUS::register);
		// RegisterEvent is posted only for these six registries, unlike NeoForge, which posts one
		// for every registry.
		for (Registry<?> r : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.VILLAGER_PROFESSION,
				BuiltInRegistries.TRIGGER_TYPES, NeoForgeRegistries.ATTACHMENT_TYPES)) modBus.post(new RegisterEvent(r));
		modBus.post(new RegisterPayloadHandlersEvent());
		reloadConfigs();
	}

	/** Reads every mod's config files again (writing defaults where absent), as NeoForge does when a file changes. */
	public void reloadConfigs() { for (ModContainer m : mods) for (ModConfig c : m.getConfigs()) c.load(gameDir.resolve("config")); }

	/** Starts a server over world/: commands, a data reload, and the tick loop's state. */
	public void startServer() {
		server = new MinecraftServer(gameDir.resolve("world"));
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
		reload();
	}

	/** A data reload: tags, loot tables, data maps and advancements, then the mods' listeners. */
	public void reload() {
		PreparableReloadListener tags = m -> {
			BuiltInRegistries.ITEM.bindTags(tagLists(m.listJson("tags/item")));
			BuiltInRegistries.BLOCK.bindTags(tagLists(m.listJson("tags/block")));
		};
		PreparableReloadListener loot = m -> {
			Map<ResourceLocation, LootTable> tables = new HashMap<>();
			m.listJson("loot_table").forEach((id, json) -> tables.put(id, LootTable.fromJson(json)));
			server.reloadableRegistries().setLootTables(tables);
			Map<ResourceLocation, net.neoforged.neoforge.registries.datamaps.builtin.RaidHeroGift> gifts = new HashMap<>();
			var type = NeoForgeDataMaps.RAID_HERO_GIFTS;
			JsonElement json = m.listJson("data_maps/villager_profession").get(type.id());
			if (json != null) json.getAsJsonObject().getAsJsonObject("values").entrySet().forEach(e ->
					type.codec().parse(JsonOps.INSTANCE, e.getValue()).result().ifPresent(g -> gifts.put(ResourceLocation.parse(e.getKey()), g)));
			BuiltInRegistries.VILLAGER_PROFESSION.bindDataMap(type, gifts);
		};
		server.reloadResources(List.of(tags, loot, server.getAdvancements()));
	}

	private static Map<ResourceLocation, List<ResourceLocation>> tagLists(Map<ResourceLocation, JsonElement> files) {
		Map<ResourceLocation, List<ResourceLocation>> tags = new HashMap<>();
		files.forEach((id, json) -> {
			List<ResourceLocation> values = new ArrayList<>();
			json.getAsJsonObject().getAsJsonArray("values").forEach(v -> values.add(ResourceLocation.parse(v.getAsString())));
			tags.put(id, values);
		});
		return tags;
	}

	/** Stops the server (saving its data) and starts a new one over the same world. */
	public void restart() { server.stopServer(); client.level = null; client.player = null; client.serverPlayer = null; client.setScreen(null); startServer(); }

	/** A player joins (with an offline-mode UUID from its name); with the mod on its client it registers every payload channel. */
	public ServerPlayer join(String name, boolean withModClient) {
		ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
		player.setUUID(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
		// Each joining player is put at 0, 64, 0, unlike the game, which uses the saved position
		// or the world spawn.
		player.setPos(0, 64, 0);
		Set<ResourceLocation> channels = withModClient ? Set.copyOf(PayloadRegistrar.PAYLOADS.keySet()) : Set.of();
		player.connect(channels, null);
		server.getPlayerList().placeNewPlayer(player);
		return player;
	}

	/** The local player: this process's client, with the mod, plays as it. */
	public ServerPlayer joinLocal(String name) {
		ServerPlayer player = join(name, true);
		client.serverPlayer = player;
		client.level = new ClientLevel(player.serverLevel());
		client.player = new LocalPlayer(client.level, player);
		player.connect(player.connection.channels, client);
		return player;
	}

	public <T extends Entity> T spawn(net.minecraft.world.entity.EntityType<T> type, ServerLevel level, double x, double y, double z) {
		T entity = type.create(level);
		entity.setPos(x, y, z);
		level.addFreshEntity(entity);
		return entity;
	}

	/** Runs ticks: the server's, then the local client's. */
	public void tick(int ticks) { for (int i = 0; i < ticks; i++) { server.tickServer(); if (client.player != null) client.tick(); } }

	public int command(ServerPlayer player, String command) { return server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), command); }

	/** Each mod: its id and the classpath root (folder or jar) holding its META-INF/neoforge.mods.toml. */
	private static Map<String, Path> findMods() throws Exception {
		Map<String, Path> mods = new HashMap<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
			String toml;
			try (InputStream in = url.openStream()) { toml = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
			Path root;
			if (url.getProtocol().equals("jar")) {
				Path jar = Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
				FileSystem fs = FileSystems.newFileSystem(jar);
				root = fs.getPath("/");
			} else root = Path.of(url.toURI()).getParent().getParent();
			Matcher m = MOD_ID.matcher(toml);
			while (m.find()) if (!m.group(1).equals("neoforge") && !m.group(1).equals("minecraft") && toml.indexOf("[[mods]]") < m.start()
					&& !toml.substring(0, m.start()).contains("[[dependencies")) mods.put(m.group(1), root);
		}
		return mods;
	}

	/** Class names under a root whose bytes name @Mod or @EventBusSubscriber. */
	private static List<String> classes(Path root) throws Exception {
		List<String> names = new ArrayList<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
				String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
				if (bytes.contains("Lnet/neoforged/fml/common/Mod;") || bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
					String rel = root.relativize(f).toString().replace('\\', '/');
					names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
				}
			}
		}
		return names;
	}
}
