/*
 * Builds the client-side configuration spec with two entries: whether the friendship panel starts
 * expanded beside the trading screen, and the floating dialogue distance, held between 4 and 32
 * with a default of 16.
 */
package no.syrifen.villagerfriendship.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class FriendshipClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue FLOATING_DISTANCE;
    public static final ModConfigSpec.BooleanValue PANEL_OPEN_BY_DEFAULT;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        PANEL_OPEN_BY_DEFAULT = b
                .comment("Show the friendship panel beside the trading screen without clicking the heart button.",
                        "When the window is too narrow for a side panel, it always starts collapsed.")
                .define("panelOpenByDefault", true);
        FLOATING_DISTANCE = b.defineInRange("floatingDialogueDistance", 16.0, 4.0, 32.0);
        SPEC = b.build();
    }

    private FriendshipClientConfig() {
    }
}
