package app.game;

/**
 * A row of a plain list (FriendListScreen): an icon, a name, and a text under it.
 */
public class ListEntry {
    /**
     * A row holds no id; ListCommandAction sends the index of the selected row instead.
     */
    public short icon;
    public String name;
    public String text;
    /** The width of text in the list's text font, measured once. */
    public int textWidth;
}
