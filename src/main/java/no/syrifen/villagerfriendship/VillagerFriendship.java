/*
 * Entry point constructed by the mod loader: its constructor registers both config files and the
 * mod-bus registries and network setup, then hooks every game-bus feature. On the mod bus it
 * registers the data attachment types, the advancement triggers and the payload registration. On
 * the game bus it hooks the datapack reload loaders, the command, the event handlers, dialogue,
 * gift and request ticking, and the reputation bridge. id builds resource locations in the mod's
 * namespace.
 */
package no.syrifen.villagerfriendship;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import no.syrifen.villagerfriendship.advancement.ModTriggers;
import no.syrifen.villagerfriendship.command.FriendshipCommand;
import no.syrifen.villagerfriendship.compat.VillagerNamesCompat;
import no.syrifen.villagerfriendship.config.FriendshipClientConfig;
import no.syrifen.villagerfriendship.config.FriendshipConfig;
import no.syrifen.villagerfriendship.data.GiftCategories;
import no.syrifen.villagerfriendship.data.GiftGroups;
import no.syrifen.villagerfriendship.data.GiftPools;
import no.syrifen.villagerfriendship.data.ModAttachments;
import no.syrifen.villagerfriendship.dialogue.Dialogue;
import no.syrifen.villagerfriendship.event.FriendshipEvents;
import no.syrifen.villagerfriendship.incidents.VillageIncidents;
import no.syrifen.villagerfriendship.living.AmbientDialogue;
import no.syrifen.villagerfriendship.network.FriendshipNetwork;
import no.syrifen.villagerfriendship.requests.ReputationBridge;
import no.syrifen.villagerfriendship.requests.RequestPools;
import no.syrifen.villagerfriendship.requests.RequestTracking;
import no.syrifen.villagerfriendship.requests.Requests;

import org.slf4j.Logger;

@Mod(VillagerFriendship.MOD_ID)
public final class VillagerFriendship {

	public static final String MOD_ID = "villagerfriendship";
	public static final Logger LOGGER = LogUtils.getLogger();

	public VillagerFriendship(IEventBus modBus, ModContainer container) {
		// The COMMON spec is written to villagerfriendship-common.toml and the CLIENT spec to
		// villagerfriendship-client.toml.
		container.registerConfig(ModConfig.Type.COMMON, FriendshipConfig.SPEC, MOD_ID + "-common.toml");
		container.registerConfig(ModConfig.Type.CLIENT, FriendshipClientConfig.SPEC, MOD_ID + "-client.toml");

		ModAttachments.ATTACHMENT_TYPES.register(modBus);
		ModTriggers.TRIGGERS.register(modBus);
		modBus.addListener(FriendshipNetwork::register);

		// Each data reload adds fresh instances of the four data loaders, so gift groups, gift
		// pools, request pools and gift categories are loaded again along with the datapacks.
		NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent event) -> {
			event.addListener(new GiftGroups());
			event.addListener(new GiftPools());
			event.addListener(new RequestPools());
			event.addListener(new GiftCategories());
		});
		// The GiftGroups cache is cleared whenever tags are updated, so no cached result outlives
		// a tag change.
		NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent event) -> GiftGroups.clearCache());
		NeoForge.EVENT_BUS.addListener(FriendshipCommand::register);
		FriendshipEvents.register(NeoForge.EVENT_BUS);
		VillagerNamesCompat.register(NeoForge.EVENT_BUS);
		VillageIncidents.register(NeoForge.EVENT_BUS);
		Dialogue.register(NeoForge.EVENT_BUS);
		AmbientDialogue.register(NeoForge.EVENT_BUS);
		FriendGifts.register(NeoForge.EVENT_BUS);
		NeoForge.EVENT_BUS.addListener(Requests::tick);
		NeoForge.EVENT_BUS.addListener(RequestTracking::onLeave);
		ReputationBridge.register(NeoForge.EVENT_BUS);
	}

	/**
	 * Prefixes a path with the mod id, so id("gift") gives villagerfriendship:gift.
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
	}
}
