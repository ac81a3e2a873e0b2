package app.game;

/**
 * Text metrics, set by GameCanvas when its fonts are made.
 */
public final class Metrics {
    public static int fontHeight;
}
