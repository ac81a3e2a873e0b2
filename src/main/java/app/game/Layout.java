package app.game;

/**
 * Layout metrics: Metrics' values (scale, fontHeight) and the gaps of the dialogs.
 */
public class Layout extends Metrics {
    /** The inner margin of a dialog. */
    public static int padding = 4;
    /** The extra gap below a dialog's lines. */
    public static int lineSpacing = 2;
}
