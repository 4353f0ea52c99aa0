/*
 * Registers the mod's custom payloads with NeoForge, each marked optional under its own version
 * string. Four payloads go to the client and two go to the server. The client-bound ones are
 * forwarded to client classes through the nested ClientHooks class. The server-bound ones act only
 * when the sender is a ServerPlayer, and then hand the villager UUID and request token to the
 * request logic. All handlers except the info one wrap their work in enqueueWork.
 */
package no.syrifen.villagerfriendship.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import no.syrifen.villagerfriendship.client.AmbientClient;
import no.syrifen.villagerfriendship.client.ClientFriendshipState;
import no.syrifen.villagerfriendship.client.DialogueClient;
import no.syrifen.villagerfriendship.client.RequestClient;
import no.syrifen.villagerfriendship.living.AmbientPayload;
import no.syrifen.villagerfriendship.requests.FulfillPayload;
import no.syrifen.villagerfriendship.requests.RequestPayload;
import no.syrifen.villagerfriendship.requests.RequestTracking;
import no.syrifen.villagerfriendship.requests.Requests;
import no.syrifen.villagerfriendship.requests.TrackRequestPayload;

public final class FriendshipNetwork {
    private FriendshipNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Each registrar call carries its own version string ("1", "3" or "4"). The payloads
        // registered through it are checked against that version when the two sides negotiate
        // channels.
        event.registrar("1").optional().playToClient(DialoguePayload.TYPE, DialoguePayload.CODEC,
                (p, c) -> c.enqueueWork(() -> ClientHooks.dialogue(p)));
        event.registrar("1").optional().playToClient(AmbientPayload.TYPE, AmbientPayload.CODEC,
                (p, c) -> c.enqueueWork(() -> ClientHooks.ambient(p)));
        event.registrar("3").optional().playToClient(RequestPayload.TYPE, RequestPayload.CODEC,
                (p, c) -> c.enqueueWork(() -> ClientHooks.requests(p)));
        event.registrar("1").optional().playToServer(FulfillPayload.TYPE, FulfillPayload.CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    // The sending player comes from the context, not from the payload, and nothing
                    // happens unless that player is a ServerPlayer.
                    if (c.player() instanceof ServerPlayer player) {
                        Requests.fulfill(player, p.villager(), p.token());
                    }
                }));
        event.registrar("1").optional().playToServer(TrackRequestPayload.TYPE, TrackRequestPayload.CODEC,
                (p, c) -> c.enqueueWork(() -> {
                    if (c.player() instanceof ServerPlayer player) {
                        RequestTracking.toggle(player, p.villager(), p.token(), p.tracked());
                    }
                }));
        // Unlike the handlers above, this one is a method reference and does not call enqueueWork.
        event.registrar("4").optional().playToClient(FriendshipInfoPayload.TYPE, FriendshipInfoPayload.STREAM_CODEC,
                FriendshipNetwork::handleInfo);
    }

    /**
     * The dist check keeps ClientHooks, and the client classes it names, from being touched when
     * this runs on a dedicated server.
     */
    private static void handleInfo(FriendshipInfoPayload payload, IPayloadContext context) {
        // Client-only code is only reached on the client.
        if (FMLEnvironment.dist.isClient()) {
            ClientHooks.accept(payload);
        }
    }

    /**
     * Client-only calls, kept in a nested class so the client classes are only
     * loaded when these methods run.
     */
    private static final class ClientHooks {
        /**
         * Each hook only forwards its payload, so the references to client classes stay inside
         * this nested class.
         */
        static void dialogue(DialoguePayload p) {
            DialogueClient.accept(p);
        }

        static void ambient(AmbientPayload p) {
            AmbientClient.accept(p);
        }

        static void requests(RequestPayload p) {
            RequestClient.accept(p);
        }

        static void accept(FriendshipInfoPayload payload) {
            ClientFriendshipState.accept(payload);
        }
    }
}
