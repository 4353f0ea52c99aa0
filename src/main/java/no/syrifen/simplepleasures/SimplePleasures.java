/*
 * Mod entry point: the loader constructs this class with the mod event bus and container. It
 * registers the common config, and the client config only on a client distribution, then attaches
 * the attachment and item registers and the creative-tab, network and capability listeners to the
 * mod bus. Commands, datapack reload, extra-inventory, ammo and tutorial handlers go on the global
 * game bus. Finally it starts the villager friendship module on the same bus and container.
 */
package no.syrifen.simplepleasures;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import no.syrifen.simplepleasures.api.ModCapabilities;
import no.syrifen.simplepleasures.bundle.Bundles;
import no.syrifen.simplepleasures.command.BundleCommand;
import no.syrifen.simplepleasures.command.InventoryCommand;
import no.syrifen.simplepleasures.command.TutorialCommand;
import no.syrifen.simplepleasures.compat.AmmoCompat;
import no.syrifen.simplepleasures.compat.ftbquests.BundleTasks;
import no.syrifen.simplepleasures.config.ClientConfig;
import no.syrifen.simplepleasures.config.ProgressionConfig;
import no.syrifen.simplepleasures.inventory.ExtraInventoryEvents;
import no.syrifen.simplepleasures.inventory.ModAttachments;
import no.syrifen.simplepleasures.item.ModItems;
import no.syrifen.simplepleasures.network.ModNetwork;
import no.syrifen.simplepleasures.tutorial.TutorialEvents;
import no.syrifen.villagerfriendship.VillagerFriendship;

import org.slf4j.Logger;

@Mod(SimplePleasures.MOD_ID)
public final class SimplePleasures {
    public static final String MOD_ID = "simplepleasures";
    /**
     * Shared logger, used for example by BundleService when a reward item is unregistered or a
     * reward command throws.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public SimplePleasures(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, ProgressionConfig.SPEC);
        // A dedicated server never registers the client config spec.
        if (FMLEnvironment.dist.isClient()) {
            container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        }

        // Deferred registers must be attached to the mod bus during construction, before its
        // registry events fire.
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        modBus.addListener(ModItems::addToCreativeTabs);
        modBus.addListener(ModNetwork::register);
        modBus.addListener(ModCapabilities::register);

        NeoForge.EVENT_BUS.addListener(InventoryCommand::register);
        NeoForge.EVENT_BUS.addListener(BundleCommand::register);
        // A fresh Bundles instance joins each datapack reload, so bundle definitions are reloaded
        // with the server's data.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) -> e.addListener(new Bundles()));
        ExtraInventoryEvents.register(NeoForge.EVENT_BUS);
        NeoForge.EVENT_BUS.addListener(AmmoCompat::onGetProjectile);
        NeoForge.EVENT_BUS.addListener(TutorialCommand::register);
        TutorialEvents.register(NeoForge.EVENT_BUS);
        // FTB Quests tasks.
        BundleTasks.register();

        new VillagerFriendship(modBus, container);
    }

    /**
     * Builds an id in this mod's namespace, e.g. id("bundle") gives simplepleasures:bundle.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
