package app.game;

import java.util.Random;

/**
 * Integer maths: angles in degrees, sine and cosine scaled by 1024, random numbers.
 */
public final class MathUtil {
    private static final Random random = new Random();

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** A random number in [0, n), or 0 where n is not above 0. */
    public static int random(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** A random number in [low, high], both included. */
    public static int randomRange(int low, int high) {
        return low + random(high - low + 1);
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * 1024);
    }

    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * 1024);
    }

    /** The angle 0..359 of (dx, dy), y pointing up, within about 4 degrees. */
    public static int angle(int dx, int dy) {
        int ax = abs(dx);
        int ay = abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        int a = ax >= ay ? 45 * ay / ax : 90 - 45 * ax / ay;
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return normalizeAngle(a);
    }

    public static int normalizeAngle(int degrees) {
        return (degrees % 360 + 360) % 360;
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }
}
