/*
 * Draws a number over one frame of a vertical strip image. paint loads asset 870 on screens wider
 * than 200 pixels and 871 otherwise, and returns early when the loaded image id is -1. It then
 * blits the row at frame * frameHeight, centred on (x, y), and writes value half a line above that
 * point. The static block registers the class with Static.
 */
package app.board;

import app.board.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Label overlay for buttons and levels.
 */
public final class LabelDrawer {
	// Static initializer
	static {
		
		Static.regClass(71);
		cinitclone();
	}
	public static void cinitclone() {
	}
	private int x;
	private int y;
	private int frame;

	int value;

	public LabelDrawer(int n, int n2, int value, int n4) {
		this.x = n;
		this.y = n2;
		this.value = value;
		this.frame = n4;
	}

	public final void paint(Graphics g) {

		Img graphic;

		if ((graphic = Assets.loadImage( (short) (GameCanvas.screenWidth > 200 ? 870 : 871))).id == -1) {
			return;
		}

		// Anchor 3 combines HCENTER and VCENTER, so (x, y) is the centre of the frame.
		g.drawRegion(graphic.image, 0, this.frame * ConnectionInfo.frameHeight, ConnectionInfo.frameWidth,
				ConnectionInfo.frameHeight, 0, this.x, this.y,
				3);

		BitmapFont font = GameCanvas.font;
		// Small screens use smallFont, but any nonzero sizeMode overrides that choice with
		// largeFont.
		if (GameCanvas.screenWidth <= 200) {
			font = GameCanvas.smallFont;
		}
		if (GameCanvas.sizeMode > 0) {
			font = GameCanvas.largeFont;
		}

		font.drawString(g, new StringBuffer(String.valueOf(this.value)).toString(), this.x,
				this.y - Dimens.lineHeight / 2, 2);
	}

	public static void clears() {
	}
}
