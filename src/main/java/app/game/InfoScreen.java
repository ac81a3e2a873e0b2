package app.game;

import java.util.Vector;

/**
 * The info box beside an item grid: the lines of the focused item, which its ItemButton fills
 * while the box is visible and shows that button's group. iconSize is the side of a grid cell.
 */
public final class InfoScreen {
    public static boolean visible;
    public static int groupId;
    public static int iconSize = 32;
    /** The lines (String), top to bottom. */
    public static final Vector lines = new Vector();

    public static void clear() {
        // The focused ItemButton clears the lines before it refills them, so one item's lines
        // never mix with another's.
        lines.removeAllElements();
    }

    public static void addLine(String line) {
        lines.addElement(line);
    }
}
