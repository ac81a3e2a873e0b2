package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers for the screens' frames.
 */
public final class FontMetrics {
    /** Fills a rectangle in one colour. */
    public static void fillRect(int x, int y, int w, int h, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
