package app.game;

/**
 * Layout metrics: Metrics' values (scale, fontHeight), the gaps of the dialogs and of the pages.
 */
public class Layout extends Metrics {
    /** The inner margin of a dialog. */
    public static int padding = 4;
    /** The extra gap below a dialog's lines. */
    public static int lineSpacing = 2;
    /** Rows above a player's page (ItemStatRow), 10 pixels each and 30 between. */
    public static int rowCount = 1;
    public static int topMargin = 6;
    /** The distance between the text lines of a player's page. */
    public static byte statLineSpacing = (byte) (fontHeight + 4);
}
