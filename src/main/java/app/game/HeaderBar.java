package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The title band along the top of the farm screen and of a player's page.
 */
public final class HeaderBar {
    /**
     * Computed once, when the class loads, from fontHeight at that time.
     */
    public static int height = Metrics.fontHeight + 6;

    public static void paint(Graphics g, String title) {
        g.setColor(0x203850);
        g.fillRect(0, 0, GameCanvas.width, height);
        g.setColor(0xFFFFFF);
        GameCanvas.mainFont.drawString(g, title, 4, 3, 0);
    }
}
