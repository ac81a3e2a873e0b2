/*
 * Draws a counter badge: one frame of a loaded image strip, chosen by frameIndex, with the count
 * drawn over it.
 */
package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class FloatingLabel {
    private int x;
    private int y;
    int count;
    private int frameIndex;

    static {
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone() {}

    public FloatingLabel(int x, int y, int count, int frameIndex) {
        super();
        this.x = x;
        this.y = y;
        this.count = count;
        this.frameIndex = frameIndex;
    }

    public final void paint(Graphics g) {
        // The region depends on whether the screen is wider than 200; an id of -1 means nothing is
        // drawn.
        ImageRegion region = Resources.loadRegion((short) (GameCanvas.width > 200 ? 870 : 871));
        if (region.id == -1) {
            return;
        }

        // frameIndex picks the strip row at frameIndex * frameHeight, and anchor 3 centers that
        // frame on x, y.
        g.drawRegion(region.image, 0, CounterSprite.frameHeight * this.frameIndex, CounterSprite.frameWidth, CounterSprite.frameHeight, 0, this.x, this.y, 3);
        BitmapFont font = GameCanvas.mainFont;
        if (GameCanvas.width <= 200) {
            font = GameCanvas.smallFont;
        }

        // Any screenMode above 0 overrides the width-based font choice.
        if (GameCanvas.screenMode > 0) {
            font = GameCanvas.largeFont;
        }

        font.drawString(g, new StringBuffer(String.valueOf(this.count)).toString(), this.x, this.y - Metrics.fontHeight / 2, 2);
    }

    public static void clears() {}
}
