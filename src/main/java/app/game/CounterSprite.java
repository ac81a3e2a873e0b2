package app.game;

/**
 * One frame of the counter badge images 870/871; the frames are stacked vertically.
 */
public final class CounterSprite {
    /**
     * Frame n starts n * 16 pixels down.
     */
    public static final int frameWidth = 32;
    public static final int frameHeight = 16;
}
