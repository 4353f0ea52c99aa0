/*
 * Registers one NeoForge data attachment, friendship, whose values are VillagerFriendshipData made
 * by its no-argument constructor, saved with the holder and copied over on player death;
 * ATTACHMENT_TYPES must be registered on the mod event bus.
 */
package no.syrifen.villagerfriendship.data;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "villagerfriendship");

    public static final Supplier<AttachmentType<VillagerFriendshipData>> FRIENDSHIP =
            ATTACHMENT_TYPES.register("friendship", () -> AttachmentType.serializable(VillagerFriendshipData::new).copyOnDeath().build());

    private ModAttachments() {
    }
}
