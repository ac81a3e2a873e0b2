package app.game;

/**
 * Text and layout metrics, set by GameCanvas when its fonts are made. scale is 1, or 2 on
 * screens 400 pixels wide and more.
 */
public class Metrics {
    /**
     * Height of the main font in pixels; rows and text offsets are built on it.
     */
    public static int fontHeight;
    public static int scale = 1;
}
