package no.syrifen.villagerfriendship.requests;

public record TrackerLayout(int left, int top, int width, int visible, boolean overflow) {
    public static TrackerLayout calculate(int screenWidth, int screenHeight, int clientTop, boolean sidebarVisible, int entries) {
        int width = Math.min(180, Math.max(0, screenWidth / 3));
        int top = Math.max(6, clientTop);
        int bottom = screenHeight - 40;
        if (sidebarVisible) {
            // Place the tracker in whichever gap above or below the sidebar is larger
            int sidebarTop = screenHeight / 2 - 104;
            int sidebarBottom = screenHeight / 2 + 51;
            if (sidebarTop - top >= bottom - sidebarBottom) bottom = Math.min(bottom, sidebarTop);
            else top = Math.max(top, sidebarBottom);
        }
        int available = Math.max(0, bottom - top);
        boolean overflow = entries > available / 26;
        // Each row takes 26 px, and on overflow 10 px are held back. With available 100 and 5
        // entries, 100/26 = 3 rows fit, so overflow is set and (100-10)/26 = 3 rows are visible.
        int visible = Math.min(entries, Math.max(0, (available - (overflow ? 10 : 0)) / 26));
        // A tracker under 60 px wide or 10 px tall gets an all-zero layout with nothing visible.
        if (width < 60 || available < 10) return new TrackerLayout(0, 0, 0, 0, false);
        return new TrackerLayout(screenWidth - 6 - width, top, width, visible, overflow);
    }
}
