package app.game;

/**
 * Layout metrics under the name that the list screens use; scale is Metrics.scale. The font
 * heights are set by GameCanvas when its fonts are made.
 */
public class Layout extends Metrics {
    /** The gap between a list's title and its rows. */
    public static int padding = 4;
    /** The heights of a list row's name font (GameCanvas.mainFont) and text font (smallFont). */
    public static int largeFontHeight;
    public static int smallFontHeight;
}
