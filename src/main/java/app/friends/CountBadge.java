/*
 * Draws a numbered badge: one frame of a shared icon sheet, picked by variant, with the count
 * centred above it in a font chosen by screen width and layout mode.
 */
package app.friends;

import app.friends.main.Screen;

import javax.microedition.lcdui.Graphics;

public final class CountBadge {
    private int posX;
    private int posY;
    private int variant;
	int count;

	public CountBadge(int x, int y, int count, int variant) {
		this.posX = x;
		this.posY = y;
		this.count = count;
		this.variant = variant;
	}

	public final void paint(Graphics g) {
        // Screens wider than 200 pixels use icon 870 and others use 871; if that icon's slot is
        // -1, neither the frame nor the count is drawn.
        ImageRef icon = Assets.iconRef((short) (Screen.width > 200 ? 870 : 871));
        if (icon.slot != -1) {
            // variant selects a row of the sheet, starting variant frame heights down, and anchor
            // 3 centres the frame on posX, posY.
            g.drawRegion(icon.image, 0, variant * BadgeStyle.frameHeight, BadgeStyle.frameWidth, BadgeStyle.frameHeight, 0, posX, posY, 3);
            TextFont font = Screen.normalFont;

            if (Screen.width <= 200)
                font = Screen.compactFont;
            // Layout mode is checked last, so a nonzero mode overrides the compact font on narrow
            // screens.
            if (Screen.layoutMode > 0)
                font = Screen.wideFont;

            font.drawText(g, "" + count, posX, posY - Layout.iconHeight / 2, 2);
        }
    }
    static {
        Static.regClass(71);
        cinitclone();
    }
    public static void cinitclone() { }

    public static void clears() {}
}
