/*
 * Base for map sprites that draw either a whole frame image looked up by frame index or an entry
 * of the shared sprite array; subclasses may override the offset and extra hooks, which by default
 * draw plainly or do nothing.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

public abstract class DrawableSprite {

	public short frameX, frameY, frameIndex;

	public int[] offsets = new int[2];
	public byte flagA, flagB;
	public String label;

	public final void draw(Graphics g, int x, int y, int anchor) {
		// frameY -1 draws nothing, 2000 or more draws the full frame image when its slot is
		// loaded, and any other value draws Assets.sprites[frameIndex].
		if (frameY != -1)
			if (frameY >= 2000) {
				short resId = this.frameIndex;
				ImageRef r = Assets.frameRef(resId);
				if (r.slot != -1 || frameY == -1)
					g.drawRegion(r.image, 0, 0, r.width, r.height,
							0, x, y, anchor);
			} else {
				Assets.sprites[this.frameIndex].draw(g, x, y, anchor);
			}
	}

	public void drawWithOffset(Graphics g, int x, int y, int effect, int anchor) {
		draw(g,x,y,anchor);
	}
	public void drawExtra(Graphics g, int x, int y, int anchor, int layer) {
	}
}
