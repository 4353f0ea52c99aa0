package no.syrifen.villagerfriendship.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;

/**
 * A standalone surface for the same panel the trade screen uses.
 *
 * <p>It closes itself when the villager dies or walks out of interaction range.
 */
public final class FriendshipScreen extends Screen {

    /** Squared distance past which the screen closes. */
    private static final double MAX_DISTANCE_SQR = 64.0; // 8 blocks

    /**
     * update replaces this only for the same entity id, so the screen never switches villager.
     */
    private FriendshipInfoPayload info;

    /**
     * Pixels scrolled down from the top; panelY keeps it between 0 and the overflow.
     */
    private double scroll;

    /** Clamped every frame: the panel's height changes with its tabs, and so does how far it may scroll. */
    private int panelY() {
        int h = FriendshipPanel.height(info, font);
        // A 240 px window leaves 220 px between the 10 px margins. A 300 px panel may then scroll
        // 80 px, y running from 10 to -70, so its bottom stops at 230.
        scroll = Mth.clamp(scroll, 0, Math.max(0, h - (height - 20)));
        // A panel that fits sits centered instead of pinned to the top edge.
        return h <= height - 20 ? (height - h) / 2 : 10 - (int) scroll;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // An upward wheel step lowers scroll, moving back toward the top, 20 px per step.
        scroll -= vertical * 20;
        panelY(); // clamp before the next frame reads it
        return true;
    }

    /** Takes fresh info, if it is for the villager this screen shows. */
    public void update(FriendshipInfoPayload next) {
        if (next.entityId() == info.entityId()) info = next;
    }

    public FriendshipScreen(FriendshipInfoPayload info) {
        super(info.name());
        this.info = info;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        FriendshipPanel.height(info, font);
        // Centered on the full width, nudged slightly right.
        int x = (width - FriendshipPanel.WIDTH - 1) / 2 + 8;
        // Clip to the top and bottom margins; scrolling handles a panel taller than the window.
        g.enableScissor(0, 10, this.width, this.height - 10);
        FriendshipPanel.render(g, font, info, x, panelY(), mouseX, mouseY);
        g.disableScissor();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks in the clipped margins above and below the panel are ignored.
        if (my < 10 || my >= this.height - 10) return false;
        // Must match the x in render so clicks hit where the panel was drawn.
        var x = (this.width - FriendshipPanel.WIDTH - 1) / 2 + 8;
        return FriendshipPanel.click(info, font, mx, my, x, panelY(), button)
                || super.mouseClicked(mx, my, button);
    }

    @Override
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        Entity villager = player != null && player.level() != null
                ? player.level().getEntity(info.entityId()) : null;
        // Closes when there is no player, the client level no longer has the entity, it died, or
        // it is over 8 blocks away. The distance is compared squared.
        if (villager == null || !villager.isAlive()
                || villager.distanceToSqr(player) > MAX_DISTANCE_SQR) {
            onClose();
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Let the inventory key close it, as it does a container screen.
        if (this.minecraft != null && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        // Other keys, Escape included, get the default Screen handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
