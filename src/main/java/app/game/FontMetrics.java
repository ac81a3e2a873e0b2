package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The title frame of the list screens: a framed panel, centred across the screen, with the title
 * along its top. The rows are laid out below the title strip (titleHeight). fillRect fills the
 * farm's bars.
 */
public final class FontMetrics {
    /** The height of the title strip at the top of the frame. */
    public static int titleHeight;
    private static FontMetrics instance;
    public int y;
    public int width;
    public int height;
    private String title;

    public static FontMetrics getInstance() {
        if (instance == null) {
            instance = new FontMetrics();
        }
        return instance;
    }

    /** The title (null draws none) and the frame's size; style 1 is the list frame, the only one. */
    public void setTitle(String title, int width, int height, int style) {
        this.title = title;
        this.width = width;
        this.height = height;
        // A static value, recomputed on every setTitle and shared by every list.
        titleHeight = GameCanvas.largeFont.getHeight() + 4;
    }

    /** Paints the frame and the title; the rows below are drawn in the colour it leaves, white. */
    public void paint(Graphics g) {
        // The frame is centred horizontally; y is left to the caller.
        int x = (GameCanvas.width - width) / 2;
        GameCanvas.painter.paintFrame(g, x, y, width, height);
        g.setColor(0xC0D0E0);
        // The divider sits under the title strip, so rows start below titleHeight.
        g.drawLine(x, y + titleHeight, x + width - 1, y + titleHeight);
        // White is left set, so the rows drawn next come out white.
        g.setColor(0xFFFFFF);
        if (title != null) {
            // The frame is centred too, so the title is centred in it.
            GameCanvas.largeFont.drawString(g, title, GameCanvas.centerX, y + 2, 2);
        }
    }

    /** Fills a rectangle in one colour. */
    public static void fillRect(int x, int y, int w, int h, int color, Graphics g) {
        // The colour stays set after the call.
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
