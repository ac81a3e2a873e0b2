/*
 * Paints a numeric amount over one frame of a tag strip image, choosing the strip and font from
 * screen width and mode. The constructor fixes position, amount and frame kind. paint draws
 * nothing while the strip image's status is -1.
 */
package app.social;

import app.social.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class PriceTag {
    private int screenX;
    private int screenY;
    int amount;
    private int kind;

    static {
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public PriceTag(int screenX, int screenY, int amount, int kind) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.amount = amount;
        this.kind = kind;
    }

    public final void paint(Graphics graphics) {
        ImageRef image;
        if ((image = ImageBank.load((short) (GameCanvas.screenWidth > 200 ? 870 : 871))).status != -1) {
            // kind selects the frame row: its top is kind * frameHeight, so kind 2 with height 20
            // starts at 40. Anchor 3 centres it on screenX, screenY.
            graphics.drawRegion(image.image, 0, kind * TagMetrics.frameHeight, TagMetrics.frameWidth, TagMetrics.frameHeight, 0, screenX, screenY, 3);
            BitmapFont font = GameCanvas.mediumFont;
            if (GameCanvas.screenWidth <= 200) {
                font = GameCanvas.smallFont;
            }
            // Any screen mode above 0 overrides the width-based font choice.
            if (GameCanvas.screenMode > 0) {
                font = GameCanvas.largeFont;
            }
            // The number is raised by half a line height above the tag's centre.
            font.drawString(graphics, new StringBuffer(String.valueOf(amount)).toString(), screenX, screenY - Layout.lineHeight / 2, 2);
        }
    }

    public static void clears() {
    }
}
