package app.game;

/**
 * The farm map's size in tiles, and the actor in focus, whose bar and countdown show.
 */
public final class Config {
    public static Actor player;
    /**
     * These are counts of tiles, not pixels.
     */
    public static int columns;
    public static int rows;
}
