package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar: the labels of the left, centre and right commands along the bottom.
 */
public final class Softkeys {
    /** RoomScreen titles its rooms from Texts.altRoomNames instead of Texts.roomNames. */
    public static boolean useAltRoomNames;
    /** The soft keys are shown as a touch bar (the list screens lay out above it). */
    public static boolean visible;

    /** Drops the keys pressed before a screen was entered, so they do not act on it. */
    public static void reset() {
        GameCanvas.clearKeys();
    }

    public static void paint(Graphics g, ScreenState left, ScreenState center, ScreenState right) {
        // All labels sit on one line, just above the bottom edge.
        int y = GameCanvas.height - Metrics.fontHeight - 2;
        g.setColor(0xFFFFFF);
        // A null command leaves its place empty.
        if (left != null) {
            GameCanvas.mainFont.drawString(g, left.label, 2, y, 0);
        }
        if (center != null) {
            GameCanvas.mainFont.drawString(g, center.label, GameCanvas.width / 2, y, 2);
        }
        if (right != null) {
            GameCanvas.mainFont.drawString(g, right.label, GameCanvas.width - 2, y, 1);
        }
    }
}
