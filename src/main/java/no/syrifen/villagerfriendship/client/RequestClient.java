/*
 * Holds the latest request list from the server, keyed by villager UUID, and shows it in three
 * places: a card with deliver and track controls in a dialog, a tracker list on the HUD, and
 * textured markers above villagers in the world. accept replaces the whole map. Readers check
 * available, directly or through get, which ignores the data once the level changes or five
 * seconds pass without a new payload, so the server has to keep resending it. The HUD tracker
 * reads bossBottom, which beginHud resets and boss raises while the boss bars of the same frame
 * are drawn. height, draw and click must be given the same width so that their layout offsets
 * agree.
 */
package no.syrifen.villagerfriendship.client;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import no.syrifen.villagerfriendship.compat.ProgressionCompat;
import no.syrifen.villagerfriendship.requests.FulfillPayload;
import no.syrifen.villagerfriendship.requests.RequestItems;
import no.syrifen.villagerfriendship.requests.RequestPayload;
import no.syrifen.villagerfriendship.requests.TrackRequestPayload;
import no.syrifen.villagerfriendship.requests.TrackerLayout;

/**
 * Client side of item requests: keeps the server's payload, draws cards in
 * villager dialogs and show-request markers over villagers.
 */
@EventBusSubscriber(modid = "villagerfriendship", value = Dist.CLIENT)
public final class RequestClient {
    /**
     * Insertion order sets the order of the HUD tracker. A UUID that appears twice in one payload
     * keeps the later entry at the first entry's position.
     */
    private static final Map<UUID, RequestPayload.Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * The level that was loaded when the last payload arrived. It is compared by identity, so data
     * from an earlier world or dimension is ignored.
     */
    private static Object world;
    /**
     * Wall-clock millis of the last payload. Data older than 5000 ms counts as absent.
     */
    private static long received;
    /**
     * Lowest GUI y used by boss bars that reach into the tracker column this frame, or 0 when none
     * do.
     */
    private static int bossBottom;

    @SubscribeEvent
    public static void beginHud(RenderGuiEvent.Pre event) {
        // Reset before the boss bars draw, so a bar that has gone away no longer pushes the
        // tracker down.
        bossBottom = 0;
    }

    @SubscribeEvent
    public static void boss(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        // Estimated left edge of the tracker column: a 6-pixel right margin and a width of at most
        // 180 or a third of the screen. For example, width 480 gives 480-6-160=314.
        int left = width - 6 - Math.min(180, width / 3);
        // The boss bar's right edge is the end of its 182-pixel bar or of its centred name,
        // whichever is further. At width 480 with x=149, the bar ends at 331, which is at least
        // 314, so the tracker is moved below it.
        int bossRight = Math.max(event.getX() + 182,
                width / 2 + mc.font.width(event.getBossEvent().getName()) / 2);
        if (bossRight >= left)
            bossBottom = Math.max(bossBottom, event.getY() + event.getIncrement() + 4);
    }

    /**
     * Not merged: a villager missing from the payload loses its entry. The level and time are also
     * recorded here for available.
     */
    public static void accept(RequestPayload payload) {
        world = Minecraft.getInstance().level;
        received = System.currentTimeMillis();
        ENTRIES.clear();
        for (RequestPayload.Entry entry : payload.entries()) {
            ENTRIES.put(entry.villager(), entry);
        }
    }

    private static boolean available() {
        // The null check matters because a null level on both sides would otherwise compare as
        // equal.
        return world == Minecraft.getInstance().level && world != null
                && System.currentTimeMillis() - received <= 5_000L;
    }

    /**
     * Entries are keyed by UUID, so the id is first resolved to an entity. An entry whose stored
     * id differs from the id asked for is rejected, and so is an expired request with remaining 0
     * or less.
     */
    public static RequestPayload.Entry get(int id) {
        if (!available() || id < 0)
            return null;

        var entity = Minecraft.getInstance().level.getEntity(id);
        if (entity == null)
            return null;
        RequestPayload.Entry entry = ENTRIES.get(entity.getUUID());
        return entry != null && entry.entityId() == id && entry.remaining() > 0 ? entry : null;
    }

    /**
     * Returns 0 when there is no request, so the caller reserves no space. Otherwise it returns
     * the bubble height plus 66 for the item row, two text lines and the button row.
     */
    public static int height(int id, int width) {
        RequestPayload.Entry e = get(id);
        return e == null ? 0 : 66 + explanationHeight(Minecraft.getInstance().font, e, width);
    }

    private static int explanationHeight(Font font, RequestPayload.Entry e, int width) {
        return SpeechBubble.height(font, e.explanation(), width);
    }

    public static void draw(GuiGraphics g, Font font, int id, int x, int y, int width) {
        RequestPayload.Entry e = get(id);
        if (e == null)
            return;

        SpeechBubble.draw(g, font, e.explanation(), x, y, width);
        // Moves y so that y+12, where the item row starts, lines up with the end of the space that
        // SpeechBubble.height reserves. click repeats this shift.
        y += explanationHeight(font, e, width) - 12;
        ItemStack item = new ItemStack(BuiltInRegistries.ITEM.get(e.item()));

        g.renderItem(item, x, y + 12);
        g.drawString(font, font.plainSubstrByWidth(e.label().getString(), width - 20), x + 19, y + 16, 0xFF222222,
                false);
        // owned is capped at count, so the progress never shows more than is needed.
        g.drawString(font, Component.translatable("villagerfriendship.living.request.need",
                e.count(), Math.min(e.owned(), e.count())), x, y + 32, 0xFF222222, false);
        g.drawString(font,
                Component.translatable("villagerfriendship.living.request.left", RequestItems.days(e.remaining())), x,
                y + 43, 0xFF555555, false);

        int deliverWidth = width / 2;
        int trackX = x + deliverWidth + 6;
        // click uses the same test before it sends a fulfil request.
        boolean enabled = e.owned() >= e.count();

        // This button strip, y+56 to y+73, is the hit area that click tests.
        g.fill(x, y + 56, x + deliverWidth, y + 73, enabled ? 0xFF536A35 : 0xFF777777);
        g.drawCenteredString(font, Component.translatable("villagerfriendship.request.fulfill"),
                x + deliverWidth / 2, y + 60, enabled ? 0xFFFFFFFF : 0xFFBBBBBB);

        // A 9-pixel checkbox: grey outline with a light inner square.
        g.fill(trackX, y + 60, trackX + 9, y + 69, 0xFF555555);
        g.fill(trackX + 1, y + 61, trackX + 8, y + 68, 0xFFE0E0E0);

        if (e.tracked())
            g.drawString(font, "x", trackX + 2, y + 60, 0xFF222222, false);
        g.drawString(font, Component.translatable("villagerfriendship.request.track"), trackX + 12, y + 61, 0xFF222222,
                false);
    }

    /**
     * Copies draw's geometry: the same y shift and the same split of width in half. It returns
     * true when the click is consumed.
     */
    public static boolean click(int id, double mx, double my, int x, int y, int width, int button) {
        RequestPayload.Entry e = get(id);
        if (e == null)
            return false;
        y += explanationHeight(Minecraft.getInstance().font, e, width) - 12;

        // Only a left click inside the button row's 17-pixel strip counts.
        if (button != 0 || mx < x || mx >= x + width || my < y + 56 || my >= y + 73) {
            return false;
        }
        int deliverWidth = width / 2;
        // Everything right of the button and its 6-pixel gap, the label included, toggles
        // tracking. The inverted state is sent with the token. The local entry stays unchanged
        // until a new payload arrives.
        if (mx >= x + deliverWidth + 6) {
            PacketDistributor.sendToServer(new TrackRequestPayload(e.villager(), e.token(), !e.tracked()));
            return true;
        }
        // A click on a disabled deliver button is still consumed but sends nothing.
        if (mx < x + deliverWidth) {
            if (e.owned() >= e.count())
                PacketDistributor.sendToServer(new FulfillPayload(e.villager(), e.token()));
            return true;
        }
        // the gap between the fulfill button and the track checkbox
        return false;
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui || !available())
            return;
        List<RequestPayload.Entry> entries = ENTRIES.values().stream()
                .filter(e -> e.tracked() && e.remaining() > 0).toList();

        if (entries.isEmpty())
            return;

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        // Keeps the tracker below the boss bars and at least 78 plus the compat offset from the
        // top.
        int reservedTop = Math.max(bossBottom, 78 + ProgressionCompat.hudOffset());
        boolean sidebar = false;
        // An objective in any slot other than the player list or below-name slot counts as a
        // sidebar for the layout.
        for (DisplaySlot slot : DisplaySlot.values()) {
            if (slot != DisplaySlot.LIST && slot != DisplaySlot.BELOW_NAME
                    && mc.level.getScoreboard().getDisplayObjective(slot) != null) {
                sidebar = true;
                break;
            }
        }
        TrackerLayout layout = TrackerLayout.calculate(screenWidth, screenHeight, reservedTop, sidebar, entries.size());
        // A width of 0 means the layout found no room.
        if (layout.width() == 0)
            return;
        int width = layout.width();
        int right = layout.left() + width;
        int top = layout.top();
        int visible = layout.visible();
        boolean overflow = layout.overflow();
        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;

        for (int i = 0; i < visible; i++) {
            RequestPayload.Entry e = entries.get(i);
            // Each entry takes 26 pixels: two 10-pixel lines plus spacing.
            int y = top + i * 26;
            String timer = "(" + RequestItems.days(e.remaining()) + ")";
            String count = Math.min(e.owned(), e.count()) + "/" + e.count();
            int gap = 3;
            // The name is cut so that name, gap and timer fit the width, and the label likewise
            // with the count. The block is right-aligned by the wider of the two rows.
            String name = font.plainSubstrByWidth(e.name().getString(), Math.max(0, width - font.width(timer) - gap));
            String label = font.plainSubstrByWidth(e.label().getString(), Math.max(0, width - font.width(count) - gap));
            int entryWidth = Math.max(font.width(name) + gap + font.width(timer), font.width(label) + gap + font.width(count));
            int left = right - entryWidth;
            // Uses the name's style colour with alpha forced opaque, or white when it has none.
            g.drawString(font, name, left, y, e.name().getStyle().getColor() == null ? -1
                    : 0xFF000000 | e.name().getStyle().getColor().getValue(), true);
            g.drawString(font, timer, left + font.width(name) + gap, y, -1, true);
            g.drawString(font, label, left, y + 10, 0xFFE0E0E0, true);
            g.drawString(font, count, left + font.width(label) + gap, y + 10,
                    e.owned() >= e.count() ? 0xFFAAFFAA : 0xFFE0E0E0, true);
        }

        // For example, 7 tracked entries with 5 visible show 2 more below the last row.
        if (overflow) {
            g.drawString(font, Component.translatable("villagerfriendship.request.more", entries.size() - visible),
                    right - width, top + visible * 26, 0xFFBBBBBB, true);
        }
    }

    /**
     * A private immediate buffer, flushed by endBatch at the end of render, so the markers do not
     * depend on the level's own buffers.
     */
    private static final MultiBufferSource.BufferSource MARKER_BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(4096));
    private static final ResourceLocation AVAILABLE =
            ResourceLocation.parse("villagerfriendship:textures/gui/request_available.png");
    private static final ResourceLocation READY =
            ResourceLocation.parse("villagerfriendship:textures/gui/request_ready.png");
    private static final RenderType AVAILABLE_TYPE = RequestMarkerRenderType.create(AVAILABLE);
    private static final RenderType READY_TYPE = RequestMarkerRenderType.create(READY);

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Draws once per frame, after entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui)
            return;

        Camera camera = event.getCamera();
        Vec3 eye = camera.getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();

        for (RequestPayload.Entry entry : ENTRIES.values()) {

            // Goes through get, so unavailable, expired or mismatched entries are skipped.
            RequestPayload.Entry e = get(entry.entityId());
            if (e == null)
                continue;

            Entity entity = mc.level.getEntity(e.entityId());
            if (entity == null || !entity.isAlive() || entity.isInvisible())
                continue;
            // The squared comparison skips villagers more than 64 blocks away without a square
            // root.
            if (mc.player.distanceToSqr(entity) > 64.0 * 64.0)
                continue;

            boolean ready = e.owned() >= e.count();
            RenderType type = ready ? READY_TYPE : AVAILABLE_TYPE;
            pose.pushPose();
            // The position is interpolated between ticks for smooth motion and made relative to
            // the camera. The marker sits 0.85 above the head, plus the ambient marker offset.
            pose.translate(Mth.lerp(partial, entity.xOld, entity.getX()) - eye.x,
                    Mth.lerp(partial, entity.yOld, entity.getY()) - eye.y + entity.getBbHeight() + 0.85
                            + AmbientClient.markerOffset(entity.getUUID()),
                    Mth.lerp(partial, entity.zOld, entity.getZ()) - eye.z);
            // Camera rotation turns the quad to face the viewer.
            pose.mulPose(camera.rotation());

            // Pixel rectangles inside the texture. Dividing by 1254 below turns them into UVs from
            // 0 to 1, and each state uses a different horizontal span.
            float left = ready ? 300 : 525;
            float right = ready ? 950 : 765;
            float top = 195;
            float bottom = 1055;
            float height = 0.65f;
            // Keeps the aspect ratio of the source rectangle: ready gives 0.65*650/860≈0.49 blocks
            // wide, available 0.65*240/860≈0.18.
            float width = height * (right - left) / (bottom - top);

            VertexConsumer vertex = MARKER_BUFFERS.getBuffer(type);
            PoseStack.Pose matrix = pose.last();
            // The lower vertices take the bottom V coordinate because texture V grows downward.
            vertex.addVertex(matrix, -width / 2, -height / 2, 0).setColor(-1).setUv(left / 1254, bottom / 1254).setLight(LightTexture.FULL_BRIGHT);
            vertex.addVertex(matrix, width / 2, -height / 2, 0).setColor(-1).setUv(right / 1254, bottom / 1254).setLight(LightTexture.FULL_BRIGHT);
            vertex.addVertex(matrix, width / 2, height / 2, 0).setColor(-1).setUv(right / 1254, top / 1254).setLight(LightTexture.FULL_BRIGHT);
            vertex.addVertex(matrix, -width / 2, height / 2, 0).setColor(-1).setUv(left / 1254, top / 1254).setLight(LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        // One flush after all quads are added.
        MARKER_BUFFERS.endBatch();
    }
}
