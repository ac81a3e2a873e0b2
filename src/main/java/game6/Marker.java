/*
 * Draws one numbered label: a frame cut from a shared strip image, then the value as text above
 * it. The image and font are picked from the screen width and the size mode, and nothing is drawn
 * while the image has status -1.
 */
package game6;

import game6.main.App;

import javax.microedition.lcdui.Graphics;

/**
 *  标记文字
 */
public final class Marker {
    private int originX;
    private int originY;
    int value;
    private int frame;

    public Marker(int originX, int originY, int value, int frame) {
        this.originX = originX;
        this.originY = originY;
        this.value = value;
        this.frame = frame;
    }

    public final void paint(Graphics g) {
        short imageId = 871;
        if (App.width > 200) {
            imageId = 870;
        }

        ImageRef ref;
        if ((ref = Assets.getSharedImage(imageId)).status != -1) {
            // The frame index selects a row of the strip, each row Hud.markerHeight tall; anchor 3
            // centres that region on the origin.
            g.drawRegion(ref.image, 0, this.frame * Hud.markerHeight, Hud.markerWidth, Hud.markerHeight, 0, this.originX, this.originY, 3);
            BitmapFont font = App.smallFont;
            if (App.width > 200) {
                font = App.normalFont;
            }

            // A non-zero size mode overrides the font chosen from the width.
            if (App.sizeMode > 0) {
                font = App.bigFont;
            }

            font.drawString(g, new StringBuffer(String.valueOf(this.value)).toString(), this.originX, this.originY - Layout.fontHeight / 2, 2);
        }

    }

    static {

        Static.regClass(71);
        cinitclone();

    }

    public static void cinitclone() {
    }

    public static void clears() {
    }
}
