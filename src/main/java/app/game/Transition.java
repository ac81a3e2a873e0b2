package app.game;

/**
 * The vertical offset of a screen sliding in; titles are drawn that much higher. No screen slides
 * yet, so it stays 0.
 */
public final class Transition {
    public static int offsetY;
}
