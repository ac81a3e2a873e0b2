package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The table screen that a room's tables open on.
 */
public final class ChannelScreen extends BaseScreen {
    private static ChannelScreen instance;

    public static ChannelScreen getInstance() {
        if (instance == null) {
            instance = new ChannelScreen();
        }
        return instance;
    }

    /** The table (its board), under the soft-key bar. */
    public void paint(Graphics g) {
        // BaseScreen.paint draws only the dialog and the soft keys, so the board has to be painted
        // first.
        paintBoard(g);
        super.paint(g);
    }
}
