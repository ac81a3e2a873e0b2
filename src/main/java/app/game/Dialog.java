package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The result dialog of a game screen: lines of text in a box that MatchBoard.showMessages lays
 * out. The game screen paints it while it has lines; dialogPanel is its button.
 */
public final class Dialog {
    private static Dialog instance;
    public String title;
    public int titleWidth;
    /** The lines (String), or null while the dialog is hidden. */
    public Vector lines;
    public int x;
    public int y;
    public int width;
    public int height;
    public ScreenState dialogPanel;

    /**
     * Created on first use and shared by every game screen.
     */
    public static Dialog get() {
        if (instance == null) {
            instance = new Dialog();
        }
        return instance;
    }

    /**
     * Only the lines are dropped; the box geometry and the button stay for the next show.
     */
    public void hide() {
        lines = null;
    }

    public void paint(Graphics g) {
        if (lines == null) {
            return;
        }
        GameCanvas.painter.paintFrame(g, x, y, width, height);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.size(); i++) {
            GameCanvas.mainFont.drawString(g, (String) lines.elementAt(i), x + width / 2, y + Layout.padding + 5 + i * Metrics.fontHeight, 2);
        }
    }
}
