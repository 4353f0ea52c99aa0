package no.syrifen.villagerfriendship.living;

import java.util.function.Predicate;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Placement for dialogue text in the world, along the sight line from the
 * eye to an anchor. Pure logic; the caller supplies the emptiness and
 * visibility tests.
 */
public final class DialoguePlacement {
    public record Placement(Vec3 position, float scale) {}

    /**
     * First placement walking back from the anchor toward the eye whose
     * bounding box is empty and whose center and corners are visible, or null
     * when nothing fits. {@code empty} tests a world-space box; {@code visible}
     * tests single points.
     */
    public static Placement find(Vec3 eye, Vec3 anchor, Quaternionf camera, int halfWidth,
                                 int bottom, Predicate<AABB> empty,
                                 Predicate<Vec3> visible) {
        Vec3 toward = anchor.subtract(eye);
        double distance = toward.length();
        // Anchors under 0.15 blocks from the eye are too close to place along; this also keeps the
        // division below from nearing zero.
        if (distance < 0.15) return null;
        // Nearest to the anchor first.
        for (double backoff : new double[]{0.0, 0.5, 1.0, 1.5}) {
            // At distance 2 the limit is 1.2, so back-offs 0, 0.5 and 1.0 are tried and 1.5 is
            // skipped.
            if (backoff > distance * 0.6) break; // never pull back more than 60% of the way
            float fraction = (float) ((distance - backoff) / distance);
            Vec3 center = eye.add(toward.scale(fraction));
            // At distance 4 with back-off 1, fraction is 0.75 and scale is 0.01875.
            float scale = 0.025f * fraction; // closer placements are drawn smaller
            Vec3[] corners = new Vec3[4];
            int c = 0;
            for (int sx : new int[]{-halfWidth, halfWidth}) {
                // Corners span ±halfWidth across and -2 to bottom vertically, in text units scaled
                // and turned by the camera.
                for (int sy : new int[]{-2, bottom}) {
                    Vector3f local = new Vector3f(sx * scale, -sy * scale, -0.75f * scale);
                    local.rotate(camera);
                    corners[c++] = center.add(local.x, local.y, local.z);
                }
            }
            // Box around all corners, slightly inflated.
            AABB bounds = new AABB(corners[0], corners[1]);
            for (Vec3 corner : corners) bounds = bounds.minmax(new AABB(corner, corner));
            if (!empty.test(bounds.inflate(0.015))) continue;
            // The center and every corner must be visible.
            boolean readable = visible.test(center);
            for (Vec3 corner : corners) {
                // Once one point fails, the remaining corners are not tested.
                if (readable && !visible.test(corner)) readable = false;
            }
            if (!readable) continue;
            return new Placement(center, scale);
        }
        return null;
    }

    private DialoguePlacement() {}
}
