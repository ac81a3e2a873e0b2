/*
 * Draws a number on one frame of a badge strip image: frame selects a row of height
 * Hud.badgeHeight, and value is drawn half a line above the badge position in a font picked by
 * screen size.
 */
package game4;

import game4.main.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class LabelBadge {
	private int x;
	private int y;
	int value;
	private int frame;

	public LabelBadge(int x, int y, int value, int frame) {
		this.x = x;
		this.y = y;
		this.value = value;
		this.frame = frame;
	}

	public final void paintBadge(Graphics g) {
		ImageRef image;
		// Image 870 is used on screens wider than 200, and 871 otherwise; nothing is drawn while
		// loadState is -1.
		if((image = Assets.getUiImage((short)(MainCanvas.width > 200 ? 870 : 871))).loadState != -1) {
			g.drawRegion(image.image, 0, this.frame * Hud.badgeHeight, Hud.badgeWidth, Hud.badgeHeight, 0, this.x, this.y, 3);
			BitmapFont font = MainCanvas.mainFont;
			if(MainCanvas.width <= 200) {
				font = MainCanvas.smallFont;
			}

			// A screenMode above 0 overrides the width-based choice with the large font.
			if(MainCanvas.screenMode > 0) {
				font = MainCanvas.largeFont;
			}

			font.drawString(g, new StringBuffer(String.valueOf(this.value)).toString(), this.x, this.y - Metrics.lineHeight / 2, 2);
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
