package app.game;

/**
 * Layout metrics: Metrics' values (scale, fontHeight), and the gaps of the dialogs, the lists and
 * the pages. smallFontHeight is set by GameCanvas when its fonts are made.
 */
public class Layout extends Metrics {
    /** The inner margin of a dialog, and the gap between a list's title and its rows. */
    public static int padding = 4;
    /** The extra gap below a dialog's lines. */
    public static int lineSpacing = 2;
    /** The height of a list row's text font (GameCanvas.smallFont). */
    public static int smallFontHeight;
    /** Rows above a player's page (ItemStatRow), 10 pixels each and 30 between. */
    public static int rowCount = 1;
    public static int topMargin = 6;
    /** The distance between the text lines of a player's page. */
    public static byte statLineSpacing = (byte) (fontHeight + 4);
}
