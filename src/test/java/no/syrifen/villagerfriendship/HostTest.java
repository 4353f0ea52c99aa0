package no.syrifen.villagerfriendship;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInfo;

import standin.host.Host;

/**
 * Starts the mod in the stand-in host once per test class (each class runs in its own JVM) with one local player. A
 * class's tags name the optional mods that count as installed.
 */
abstract class HostTest {
	static Host host;
	static ServerPlayer player;

	@BeforeAll
	static void startHost(TestInfo info) throws Exception {
		System.setProperty("host.mods", String.join(",", info.getTags()));
		host = Host.start();
		if (player == null) {
			player = host.joinLocal("Tester");
			host.server.setOp(player.getUUID(), 2);
		}
	}

	static Villager villager(VillagerProfession profession, double x, double z) {
		Villager villager = host.spawn(EntityType.VILLAGER, player.serverLevel(), x, 64, z);
		villager.setVillagerData(new VillagerData(profession, 1));
		return villager;
	}

	static Item item(String path) { return BuiltInRegistries.ITEM.get(id("minecraft", path)); }

	/** A random source that always draws zero, so a villager's chance rolls all succeed the same way. */
	static final RandomSource ZERO = new RandomSource() {
		@Override public int nextInt() { return 0; }
		@Override public int nextInt(int bound) { return 0; }
		@Override public long nextLong() { return 0; }
		@Override public double nextDouble() { return 0; }
		@Override public float nextFloat() { return 0; }
		@Override public boolean nextBoolean() { return false; }
	};

	static Villager steadyVillager(VillagerProfession profession, double x, double z) {
		Villager villager = new Villager(EntityType.VILLAGER, player.serverLevel()) {
			@Override public RandomSource getRandom() { return ZERO; }
		};
		villager.setVillagerData(new VillagerData(profession, 1));
		villager.setPos(x, 64, z);
		player.serverLevel().addFreshEntity(villager);
		return villager;
	}

	/** The translation key of a component's text, or of the line inside "name: line". */
	static String key(Component c) {
		Component line = c.getContents().key().equals("villagerfriendship.dialogue.format") ? (Component) c.getContents().args().get(1) : c;
		return line.getContents().key();
	}

	static ResourceLocation id(String ns, String path) { return ResourceLocation.fromNamespaceAndPath(ns, path); }

	static List<String> text(List<Component> lines) { return lines.stream().map(Component::getString).toList(); }
}
