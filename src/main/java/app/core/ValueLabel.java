/*
 * Paints a number on a background frame. It uses UI region 870 on screens wider than 200 and 871
 * otherwise, draws the strip for frame centred at x, y, and then draws the value text centred
 * above that point. Nothing is drawn while the region's status is -1.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class ValueLabel {

    int value;
    private int x;
    private int y;
    private int frame;

    static {
        Static.regClass(71);
        cinitclone();
    }

    public static void cinitclone() {
    
    }


    public ValueLabel(int x, int y, int value, int frame) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.frame = frame;
    }

    public final void paint(Graphics g) {
        ImageRef region;
        if ((region = Assets.getUiRegion((short) (h.main.Game.screenWidth > 200 ? 870 : 871))).status
                != -1) {
            // Frames are stacked vertically, so frame n starts at n * LabelSheet.frameHeight.
            g.drawRegion(region.image, 0, frame * LabelSheet.frameHeight, LabelSheet.frameWidth, LabelSheet.frameHeight, 0, x, y, 3);

            BitmapFont font = h.main.Game.fontNormal;
            // The small font is used on narrow screens, but any displayMode above 0 overrides both
            // choices with the hi-res font.
            if (h.main.Game.screenWidth <= 200) {
                font = h.main.Game.fontSmall;
            }
            if (h.main.Game.displayMode > 0) {
                font = h.main.Game.fontHiRes;
            }
            font.drawString(g, new StringBuffer(String.valueOf(value)).toString(), x, y - Layout.fontHeight / 2, 2);
        }
    }

    public static void clears() {
    }
}
