package no.syrifen.villagerfriendship.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import no.syrifen.villagerfriendship.config.FriendshipClientConfig;
import no.syrifen.villagerfriendship.data.PreferenceLevel;
import no.syrifen.villagerfriendship.network.FriendshipInfoPayload;

import org.jetbrains.annotations.Nullable;

/**
 * The friendship panel: heart meter plus the loves/likes/dislikes lists as cheat sheets.
 *
 * <p>One layout serves every host. The trade screen wraps it in a toggled button beside the
 * merchant window, and {@link FriendshipScreen} draws it standalone — so the two can never
 * disagree about what the player sees. Discovered tastes name their item with a real item
 * icon and tooltip; undiscovered ones show a bare "?" and nothing else.
 */
@EventBusSubscriber(modid = "villagerfriendship", value = Dist.CLIENT)
public final class FriendshipPanel {

    // Panel width is a constant; height is measured from the content each frame.
    public static final int WIDTH = 112;
    /**
     * PAD is the inner margin on every side, so content is WIDTH - 2 * PAD = 100 px wide. The tab
     * split, slot rows and text wrapping all rely on that width.
     */
    private static final int PAD = 6;
    private static final int LINE = 10;
    private static final int TEXT = 0xFF404040;
    private static final int MUTED = 0xFF7A7A7A;

    /** Whether this villager has a request board — decides if the tabs render. */
    private static boolean hasTabs(FriendshipInfoPayload info) {
        // The tab choice is static and shared by every host, so it is tied to the screen instance
        // and the entity id. Reopening the trade window, switching to FriendshipScreen or moving
        // to another villager always lands on requests. This runs inside layout, so any layout
        // call can reset the tab.
        Screen screen = Minecraft.getInstance().screen;
        if (tabScreen != screen || tabEntity != info.entityId()) {
            tabScreen = screen;
            tabEntity = info.entityId();
            requestTab = true; // a fresh host opens on requests
        }
        boolean available = RequestClient.get(info.entityId()) != null;
        if (!available) requestTab = true; // a villager with nothing to request has no tab to be on
        return available;
    }

    private FriendshipPanel() {}

    // ------------------------------------------------------------------ toggle
    private static boolean expanded;
    /**
     * A null screen and -1 make the first hasTabs call take the reset branch.
     */
    private static Screen tabScreen;
    private static int tabEntity = -1;
    private static boolean requestTab = true;

    /**
     * Init.Post fires again when the window is resized. Expanded is only reset for a newly bound
     * villager, so a resize keeps the player's toggle while the button is rebuilt.
     */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof MerchantScreen screen)) return;
        boolean newScreen = ClientFriendshipState.isNewlyBound(screen);
        FriendshipInfoPayload info = ClientFriendshipState.forScreen(screen);
        if (info == null) return;

        // Open by the client's preference whenever a fresh villager opens the window.
        if (newScreen) {
            // Auto-open only where the panel fits beside the window; otherwise it would start out
            // covering the trade list.
            expanded = FriendshipClientConfig.PANEL_OPEN_BY_DEFAULT.get() && fitsBeside(screen);
        }

        int bx = screen.getGuiLeft();
        // With at least 14 px above the window, the 12 px button sits 1 px above it (guiTop - 13).
        // Otherwise it keeps guiTop and is shifted 16 px left: its 14 px width plus a 2 px gap.
        int by = screen.getGuiTop() >= 14 ? screen.getGuiTop() - 13 : screen.getGuiTop();
        // No room above the menu: move the button out to its left side.
        if (by == screen.getGuiTop()) bx -= 16;
        Button button = Button.builder(Component.literal("♥").withStyle(ChatFormatting.RED),
                        b -> expanded = !expanded)
                .bounds(bx, by, 14, 12)
                .tooltip(Tooltip.create(Component.translatable("villagerfriendship.panel.toggle")))
                .build();
        event.addListener(button);
    }

    /**
     * Needs a 3 px gap to the window plus 2 px of screen edge, so this holds for guiLeft of 117 or
     * more.
     */
    private static boolean fitsBeside(MerchantScreen screen) {
        return screen.getGuiLeft() - WIDTH - 3 >= 2;
    }

    /** Where the panel draws, and how tall — {@code null} when it is closed. */
    private static int @Nullable [] bounds(MerchantScreen screen, FriendshipInfoPayload info,
                                           List<Row> rows) {
        if (!expanded) return null;
        int height = PAD * 2 + rows.stream().mapToInt(Row::height).sum();
        // Beside the window, the panel's right edge is 3 px left of it. Otherwise it overlays the
        // window from (guiLeft + 13, guiTop + 16), which is why clicks over it are consumed.
        int x = fitsBeside(screen) ? screen.getGuiLeft() - WIDTH - 3 : screen.getGuiLeft() + 13;
        int y = fitsBeside(screen) ? screen.getGuiTop() : screen.getGuiTop() + 16;
        return new int[] {x, y, WIDTH, height};
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof MerchantScreen screen)) return;
        FriendshipInfoPayload info = ClientFriendshipState.forScreen(screen);
        if (info == null) return;

        Font font = Minecraft.getInstance().font;
        // Rows are rebuilt every frame and every click, because the tab choice, requests and
        // dialogue can change in between.
        List<Row> rows = layout(info, font);
        int[] b = bounds(screen, info, rows);
        if (b == null) return;

        GuiGraphics g = event.getGuiGraphics();
        g.pose().pushPose();
        // Render.Post runs after the merchant screen has drawn; raising z keeps the panel above
        // that content.
        g.pose().translate(0, 0, 400);
        draw(g, font, info, rows, b[0], b[1]);
        drawTooltip(g, font, info, rows, b[0], b[1], event.getMouseX(), event.getMouseY());
        g.pose().popPose();
    }

    /** Total height the content needs, so the host can size around it. */
    public static int height(FriendshipInfoPayload info, Font font) {
        // This runs the full layout, so it also applies the tab reset in hasTabs.
        return PAD * 2 + layout(info, font).stream().mapToInt(Row::height).sum();
    }

    /** Draws the panel with its top-left at {@code (x, y)}. */
    public static void render(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y,
                              int mouseX, int mouseY) {
        List<Row> rows = layout(info, font);
        draw(g, font, info, rows, x, y);
        drawTooltip(g, font, info, rows, x, y, mouseX, mouseY);
    }

    private static void draw(GuiGraphics g, Font font, FriendshipInfoPayload info,
                             List<Row> rows, int x, int y) {
        // Same height formula as bounds, click and height; they must stay in step or hit-testing
        // drifts from what is drawn.
        int height = PAD * 2 + rows.stream().mapToInt(Row::height).sum();
        drawFrame(g, x, y, WIDTH, height);

        int rowY = y + PAD;
        for (Row row : rows) {
            row.draw(g, font, info, x + PAD, rowY);
            rowY += row.height();
        }
    }

    // ------------------------------------------------------------------ event entry points
    /**
     * Routes a click to the panel first, the screen second.
     *
     * <p>When the panel does not fit beside the merchant window it overlaps the trade buttons,
     * so a click on the panel must not fall through and open a trade.
     */
    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getScreen() instanceof MerchantScreen screen) {
            FriendshipInfoPayload info = ClientFriendshipState.forScreen(screen);
            if (info != null) {
                Font font = Minecraft.getInstance().font;
                int[] b = bounds(screen, info, layout(info, font));
                // click returns true for any point inside the panel, so canceling keeps the
                // merchant screen from seeing it.
                if (b != null && click(info, font, event.getMouseX(), event.getMouseY(),
                        b[0], b[1], event.getButton())) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
        // Consume clicks anywhere over the panel that no row claimed, so they cannot fall through
        // to the trade buttons the panel may cover.
        if (isOverPanel(event.getScreen(), event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        // Releases over the panel are consumed too, so the screen gets neither half of a click
        // there.
        if (isOverPanel(event.getScreen(), event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true);
        }
    }

    /** Whether {@code (mx, my)} lands on the panel's frame — including its gaps between rows. */
    private static boolean isOverPanel(Screen s, double mx, double my) {
        if (!(s instanceof MerchantScreen screen)) return false;
        FriendshipInfoPayload info = ClientFriendshipState.forScreen(screen);
        if (info == null) return false;
        int[] b = bounds(screen, info, layout(info, Minecraft.getInstance().font));
        return b != null && mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    // ------------------------------------------------------------------ drawing
    private static void drawFrame(GuiGraphics g, int x, int y, int w, int h) {
        // A bevelled frame built by painting over earlier fills, so the order matters. The first
        // two fills make a black outline with its corner pixels cut. Then come a 2 px white
        // highlight top and left, a 2 px dark shadow right and bottom, and the light grey face.
        // Last, two 2x2 patches cover where highlight meets shadow at the top-right and
        // bottom-left.
        g.fill(x + 1, y, x + w - 1, y + h, 0xFF000000);
        g.fill(x, y + 1, x + w, y + h - 1, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
        g.fill(x + 3, y + 3, x + w - 1, y + h - 1, 0xFF555555);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xFFC6C6C6);
        g.fill(x + w - 3, y + 1, x + w - 1, y + 3, 0xFFC6C6C6);
        g.fill(x + 1, y + h - 3, x + 3, y + h - 1, 0xFFC6C6C6);
    }

    // ------------------------------------------------------------------ layout
    private interface Row {
        /**
         * layout, click and drawTooltip all step row by row on height(), so it must match what
         * draw covers.
         */
        int height();
        void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y);
    }

    private record TextRow(FormattedCharSequence text, int color) implements Row {
        @Override public int height() { return LINE; }
        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            g.drawString(font, text, x, y, color, false);
        }
    }

    /** The panel's two sections: requests and gifts. */
    private record TabsRow() implements Row {
        /**
         * A 14 px tab strip plus 4 px of spacing below; click only reacts to the top 14.
         */
        @Override public int height() { return 18; }

        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            int width = WIDTH - PAD * 2;
            int half = width / 2;
            for (int i = 0; i < 2; i++) {
                // Index 0 is the request tab, selected while requestTab is true.
                boolean selected = (i == 0) == requestTab;
                // With content width 100, half is 50: the left tab spans x..x+49 with a 1 px gap,
                // the right x+50..x+100. click splits at the same x + 50.
                int left = x + (i == 0 ? 0 : half);
                int right = x + (i == 0 ? half - 1 : width);
                g.fill(left, y, right, y + 14, 0xFF555555);
                g.fill(left + 1, y + 1, right - 1, y + 13,
                        selected ? 0xFFFFF9EA : 0xFFAAAAAA);
                MutableComponent label = Component.translatable("villagerfriendship.panel.tab."
                        + (i == 0 ? "request" : "gifts"));
                g.drawString(font, label,
                        left + (right - left - font.width(label)) / 2, y + 3, TEXT, false);
            }
        }
    }

    private record RequestRow(int entityId) implements Row {
        /**
         * The height comes from the request content, so layout compares it with the gift section's
         * height.
         */
        @Override public int height() { return RequestClient.height(entityId, WIDTH - PAD * 2); }

        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            RequestClient.draw(g, font, entityId, x, y, WIDTH - PAD * 2);
        }
    }

    /** Handles a click on a panel drawn at {@code (x, y)}; true when the click landed on the panel. */
    public static boolean click(FriendshipInfoPayload info, Font font, double mx, double my, int x, int y,
                                int button) {
        List<Row> rows = layout(info, font);
        int h = PAD * 2 + rows.stream().mapToInt(Row::height).sum();
        // Outside the panel this returns false. Anything inside returns true whether a row used it
        // or not, so the caller consumes it.
        if (mx < x || mx >= x + WIDTH || my < y || my >= y + h) return false;
        int rowY = y + PAD;
        for (Row row : rows) {
            // Only a left click (button 0) in the tabs' 14 px strip switches tabs; the 4 px below
            // it does nothing.
            if (row instanceof TabsRow && button == 0 && my >= rowY && my < rowY + 14
                    && mx >= x + PAD && mx < x + WIDTH - PAD) {
                requestTab = mx < x + PAD + 50; // the left half is the request tab
                return true;
            }
            if (row instanceof RequestRow) {
                // Every button reaches the request row, along with its own top-left and the 100 px
                // content width to hit-test against.
                RequestClient.click(info.entityId(), mx, my, x + PAD, rowY, WIDTH - PAD * 2, button);
            }
            rowY += row.height();
        }
        return true;
    }

    /**
     * The height is measured by SpeechBubble.height in layout at the same width draw uses.
     */
    private record DialogueRow(Component line, int height) implements Row {
        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            SpeechBubble.draw(g, font, line, x, y, WIDTH - PAD * 2);
        }
    }

    private record Gap(int height) implements Row {
        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {}
    }

    /** Hearts as a meter, ten to a row. */
    private record Hearts(int rows) implements Row {
        /**
         * Ten hearts per 9 px row plus 3 px below: 25 hearts make 3 rows and 30 px, and 0 hearts
         * still take 3 px.
         */
        @Override public int height() { return rows * 9 + 3; }

        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            // A pointsPerHeart of 0 or less counts as 1, and negative points count as 0.
            int pph = Math.max(1, info.pointsPerHeart());
            int points = Math.max(0, info.points());
            for (int i = 0; i < info.maxHearts(); i++) {
                int hx = x + (i % 10) * 10;
                int hy = y + (i / 10) * 9;
                g.blitSprite(HEART_CONTAINER, hx, hy, 9, 9);
                // Heart i is full at (i + 1) * pph points and half from i * pph + ceil(pph / 2).
                // With pph 10 the third heart (i 2) turns half at 25 and full at 30.
                if (points >= (i + 1) * pph) g.blitSprite(HEART_FULL, hx, hy, 9, 9);
                else if (points >= i * pph + (pph + 1) / 2) g.blitSprite(HEART_HALF, hx, hy, 9, 9);
            }
        }
    }

    private static final ResourceLocation HEART_CONTAINER =
            ResourceLocation.withDefaultNamespace("hud/heart/container");
    private static final ResourceLocation HEART_FULL = ResourceLocation.withDefaultNamespace("hud/heart/full");
    private static final ResourceLocation HEART_HALF = ResourceLocation.withDefaultNamespace("hud/heart/half");

    private static List<Row> layout(FriendshipInfoPayload info, Font font) {
        int textWidth = WIDTH - PAD * 2;
        List<Row> rows = new ArrayList<>();

        boolean tabs = hasTabs(info);
        if (tabs) rows.add(new TabsRow());

        // Name, wrapped within the panel.
        for (FormattedCharSequence line : font.split(info.name().copy().withStyle(ChatFormatting.BOLD), textWidth)) {
            rows.add(new TextRow(line, TEXT));
        }
        rows.add(new Gap(2));
        // Rounds up: 11 hearts need 2 rows.
        rows.add(new Hearts((info.maxHearts() + 9) / 10));

        // Discount, only once there is one.
        if (info.discountPercent() > 0.0f) {
            // Whole percentages print without a decimal (15.0 becomes "15"); others get one (12.5
            // stays "12.5").
            String pct = info.discountPercent() == Math.floor(info.discountPercent())
                    ? String.valueOf((int) info.discountPercent())
                    : String.format("%.1f", info.discountPercent());
            for (FormattedCharSequence line : font.split(
                    Component.translatable("villagerfriendship.panel.discount", pct), textWidth)) {
                rows.add(new TextRow(line, 0xFF2E7D32));
            }
        }

        if (info.tradingBlocked()) {
            rows.add(new Gap(3));
            for (FormattedCharSequence line : font.split(
                    Component.translatable("villagerfriendship.panel.trade_blocked"), textWidth)) {
                rows.add(new TextRow(line, 0xFF9B1C1C));
            }
        }

        // Kept apart from rows so that, with tabs, the gift rows can be shown or left out as one
        // block.
        List<Row> gifts = new ArrayList<>();

        // The last thing the villager said, for everyone who was not watching.
        Component dialogue = DialogueClient.line(info.entityId());
        if (dialogue != null) {
            gifts.add(new DialogueRow(dialogue, SpeechBubble.height(font, dialogue, textWidth)));
        }

        section(gifts, info, font, PreferenceLevel.LOVED, "villagerfriendship.panel.loves", 0xFFB02E5A, textWidth);
        section(gifts, info, font, PreferenceLevel.LIKED, "villagerfriendship.panel.likes", 0xFF2E7D32, textWidth);
        section(gifts, info, font, PreferenceLevel.DISLIKED, "villagerfriendship.panel.dislikes", 0xFF8A5A00, textWidth);

        if (tabs) {
            // Only the chosen section is drawn, padded to the taller of the two so the panel
            // keeps its height when switching tabs.
            RequestRow request = new RequestRow(info.entityId());
            int giftHeight = gifts.stream().mapToInt(Row::height).sum();
            int sectionHeight = Math.max(request.height(), giftHeight);
            if (requestTab) rows.add(request); else rows.addAll(gifts);
            // With requests at 60 px and gifts at 90 px, the request tab gets a 30 px gap and the
            // gifts tab none.
            rows.add(new Gap(sectionHeight - (requestTab ? request.height() : giftHeight)));
        } else {
            rows.addAll(gifts);
        }
        return rows;
    }

    private static void section(List<Row> rows, FriendshipInfoPayload info, Font font,
                                PreferenceLevel level, String key, int color, int width) {
        if (info.slots(level).isEmpty()) return; // no header with nothing under it
        rows.add(new Gap(3));
        rows.add(new TextRow(Component.translatable(key).getVisualOrderText(), color));
        // Icons, five to a row; the name is one hover away.
        for (int start = 0; start < info.slots(level).size(); start += 5) {
            // Seven slots give rows starting at 0 and 5; each row draws up to five from its start.
            rows.add(new SlotRow(level, start));
        }
    }

    private record SlotRow(PreferenceLevel level, int start) implements Row {
        static final int SIZE = 18;   // a real slot, so the item sits where it sits anywhere else
        /**
         * 2 px between slots: five take 4 * 20 + 18 = 98 px, inside the 100 px content width.
         */
        static final int STEP = SIZE + 2;

        /**
         * One pixel of spacing below each slot row.
         */
        @Override public int height() { return SIZE + 1; }

        @Override public void draw(GuiGraphics g, Font font, FriendshipInfoPayload info, int x, int y) {
            var slots = info.slots(level).subList(start, Math.min(start + 5, info.slots(level).size()));
            for (int i = 0; i < slots.size(); i++) {
                int sx = x + i * STEP;
                // A real slot: dark rim, beveled highlight, and the item settling into its corner —
                // the same look every container already has, so the eye reads it as an inventory.
                g.fill(sx, y, sx + SIZE, y + SIZE, 0xFF373737);
                // These fills leave the top and left edge dark and the right and bottom edge
                // white, an inset bevel. The item draws 16x16 at +1.
                g.fill(sx + 1, y + 1, sx + SIZE, y + SIZE, 0xFFFFFFFF);
                g.fill(sx + 1, y + 1, sx + SIZE - 1, y + SIZE - 1, 0xFF8B8B8B);
                var slot = slots.get(i);
                if (slot.discovered()) {
                    g.renderItem(slot.icon(), sx + 1, y + 1);
                } else {
                    // Bare mystery — no shape, no count, so nothing to deduce.
                    g.drawString(font, "?", sx + (SIZE - font.width("?")) / 2 + 1, y + 5, 0xFFE0E0E0, false);
                }
            }
        }

        /** The discovered slot under the cursor, if any. */
        @Nullable FriendshipInfoPayload.Slot slotAt(FriendshipInfoPayload info, int x, int y, double mx, double my) {
            var slots = info.slots(level).subList(start, Math.min(start + 5, info.slots(level).size()));
            // Only the 18 px slot itself hits; the pixel below and the 2 px between slots hit
            // nothing.
            if (my < y || my >= y + SIZE) return null;
            for (int i = 0; i < slots.size(); i++) {
                int sx = x + i * STEP;
                if (mx >= sx && mx < sx + SIZE) {
                    return slots.get(i).discovered() ? slots.get(i) : null; // mystery shows no name
                }
            }
            return null;
        }
    }

    private static void drawTooltip(GuiGraphics g, Font font, FriendshipInfoPayload info,
                                    List<Row> rows, int x, int y, int mouseX, int mouseY) {
        int rowY = y + PAD;
        for (Row row : rows) {
            if (row instanceof SlotRow slotRow) {
                var slot = slotRow.slotAt(info, x + PAD, rowY, mouseX, mouseY);
                if (slot != null) {
                    // Slots never overlap, so at most one tooltip shows and the search stops at
                    // it.
                    g.renderTooltip(font, slot.name(), mouseX, mouseY);
                    return;
                }
            }
            rowY += row.height();
        }
    }
}
