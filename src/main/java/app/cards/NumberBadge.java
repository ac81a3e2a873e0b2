/*
 * Draws a numbered badge: one frame cut from a strip image chosen by screen width, with the stored
 * value written centred above it. Position and frame are fixed at construction, while value stays
 * package-visible so it can be changed later.
 */
package app.cards;

import app.cards.main.Main;

import javax.microedition.lcdui.Graphics;

public final class NumberBadge {
    private int x;
    private int y;
    int value;
    private int frameIndex;

    public NumberBadge(int x, int y, int value, int frameIndex) {
        this.x = x;
        this.y = y;
        this.value = value;
        this.frameIndex = frameIndex;
    }

    public final void paint(Graphics g) {
        ImageRef ref;
        // Screens wider than 200 pixels use asset 870 and the rest use 871. An id of -1 means no
        // image, and then neither the frame nor the number is drawn.
        if ((ref = Assets.loadRef((short) (Main.screenWidth > 200 ? 870 : 871)))
                .id != -1) {
            // Frames are stacked vertically, one cell high each; for example, frameIndex 2 starts
            // at y = 2 * cellHeight. Anchor 3 centres the frame on x, y.
            g.drawRegion(ref.image, 0, this.frameIndex * ClientState.cellHeight,
                    ClientState.cellWidth, ClientState.cellHeight, 0, this.x, this.y,
                    3);

            TextFont font = Main.fontMain;
            if (Main.screenWidth <= 200) {
                font = Main.fontSmall;
            }
            // Any positive mode overrides the width-based font choice.
            if (Main.mode > 0) {
                font = Main.fontAlt;
            }
            font.drawText(g, new StringBuffer(String.valueOf(this.value)).toString(),
                    this.x,
                    (this.y - (Layout.lineHeight / 2)), 2);
        }
    }

    public static void clears() {
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(71);
        cinitclone();
    }
}
