package app.game;

import java.util.Random;

/**
 * Integer maths for the map: random numbers, angles in degrees, and sine and cosine scaled by 1024.
 */
public final class MathUtil {
    private static final Random random = new Random();

    /** A number in [0, n); 0 where n is not above 0. */
    public static int random(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** A number in [lo, hi]. */
    public static int randomRange(int lo, int hi) {
        // When hi is below lo, the result is lo.
        return lo + random(hi - lo + 1);
    }

    public static int cos(int deg) {
        // Truncated toward zero: cos(0) is 1024 and cos(90) is 0.
        return (int) (Math.cos(Math.toRadians(deg)) * 1024);
    }

    public static int sin(int deg) {
        return (int) (Math.sin(Math.toRadians(deg)) * 1024);
    }

    /** The same angle in 0..359. */
    public static int normalizeAngle(int deg) {
        // Java's % keeps the sign of the dividend, so a second step is needed: -90 gives 270.
        return (deg % 360 + 360) % 360;
    }

    /** The bearing of (dx, dy) in degrees, y pointing up: (1, 0) is 0 and (0, 1) is 90. */
    public static int angle(int dx, int dy) {
        int ax = abs(dx);
        int ay = abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // atan in the first octant, within a third of a degree (CLDC has no atan).
        double t = (double) Math.min(ax, ay) / Math.max(ax, ay);
        // This gives 0 at t = 0 and 45 at t = 1.
        double a = 45 * t - t * (t - 1) * (14.02 + 3.8 * t);
        if (ay > ax) {
            // Mirrors the angle across 45 degrees when the vector is steeper than it is wide.
            a = 90 - a;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        // Rounded to the nearest degree; 360 comes back as 0.
        return normalizeAngle((int) (a + 0.5));
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        // Doubles keep the squares from overflowing int; the result is truncated.
        return (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
