package app.game;

/**
 * Integer maths for the moving things of the game.
 */
public final class MathUtil {
    /** The distance between two points, rounded down. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }
}
