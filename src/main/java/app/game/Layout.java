package app.game;

/**
 * Layout metrics of the pages; scale is Metrics.scale.
 */
public class Layout extends Metrics {
    /** Rows above a player's page (ItemStatRow), 10 pixels each and 30 between. */
    public static int rowCount = 1;
    public static int topMargin = 6;
    /** The distance between the text lines of a player's page. */
    public static byte statLineSpacing = (byte) (fontHeight + 4);
}
