package app.game;

/**
 * The vertical offset of a screen sliding in; titles are drawn that much higher.
 */
public final class Transition {
    /**
     * Static, so all screens share one offset.
     */
    public static int offsetY;
}
