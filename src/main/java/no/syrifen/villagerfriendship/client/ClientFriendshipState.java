package no.syrifen.villagerfriendship.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;

import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the friendship data for the trade screen that is currently open (or being opened).
 *
 * <p>The trade screen and the friendship data may arrive in either order, so data can either
 * update an already-open screen or stay pending until the screen opens and asks for it. Pending
 * data only counts while it is fresh, and each screen instance is treated as a new interaction.
 */
public final class ClientFriendshipState {
	private ClientFriendshipState() {
	}

	private static final long PENDING_TIMEOUT_MS = 3000;

	@Nullable
	private static FriendshipInfoPayload pending;
	private static long pendingAt;

	@Nullable
	private static FriendshipInfoPayload current;
	@Nullable
	private static MerchantScreen bound;

	public static void accept(FriendshipInfoPayload payload) {
		// A payload that does not open a screen updates an already open FriendshipScreen in place.
		if (Minecraft.getInstance().screen instanceof FriendshipScreen screen && !payload.openScreen()) {
			screen.update(payload);
		} else if (payload.openScreen()) {
			Minecraft mc = Minecraft.getInstance();
			// Opens only when no screen is shown, or replaces an existing FriendshipScreen.
			if (mc.screen == null || mc.screen instanceof FriendshipScreen) {
				mc.setScreen(new FriendshipScreen(payload));
			}
			// otherwise another screen is in the way, just drop the packet
		} else if (bound != null && Minecraft.getInstance().screen == bound
				&& current != null && current.entityId() == payload.entityId()) {
			// The same merchant screen is still open for the same entity, so its data is refreshed
			// directly.
			current = payload;
		} else {
			// Held until a merchant screen asks for it. Older than PENDING_TIMEOUT_MS, it is
			// ignored.
			pending = payload;
			pendingAt = System.currentTimeMillis();
			// A merchant screen that opened before any data arrived is bound again and rebuilt,
			// so it takes this data as a new screen would.
			Minecraft mc = Minecraft.getInstance();
			if (bound != null && mc.screen == bound && current == null) {
				bound = null;
				mc.screen.init(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
			}
		}
	}

	/**
	 * The data belonging to this screen, or null if there is none. A new screen instance only
	 * takes fresh pending data, so data from an earlier interaction never shows up on it.
	 */
	@Nullable
	public static FriendshipInfoPayload forScreen(MerchantScreen screen) {
		if (screen != bound) {
			bound = screen;
			// Pending data is cleared either way, so it reaches at most one screen.
			boolean fresh = pending != null && System.currentTimeMillis() - pendingAt < PENDING_TIMEOUT_MS;
			current = fresh ? pending : null;
			pending = null;
		}
		return current;
	}

	/** Whether this screen instance has not been looked up before. */
	public static boolean isNewlyBound(MerchantScreen screen) {
		// Only meaningful before forScreen is called for this screen, since that call binds it.
		return screen != bound;
	}
}
