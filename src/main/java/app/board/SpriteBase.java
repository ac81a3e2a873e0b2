/*
 * Base for drawable items whose id chooses the source. An id of -1 draws nothing. An id of 2000 or
 * above draws the whole Assets.getImage(index) image, unless that image's id is -1. Lower ids draw
 * Assets.sprites[index]. drawWithOffset ignores frameOffset and calls drawFrame, and drawExtra
 * draws nothing; subclasses may override both.
 */
package app.board;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {
    public short id;
    public short index;
    public byte flags;
    public short width;

    public int[] offsets = new int[2];
    public byte state;
    public String label;

    public final void drawFrame(Graphics g, int x, int y, int anchor) {

        if (this.id != -1) {
            if (this.id >= 2000) {
                Img img;
                if ((img = Assets.getImage(this.index)).id == -1 && this.id != -1) {
                    return;
                }

                g.drawRegion(img.image, 0, 0, img.width, img.height, 0, x, y, anchor);
            } else {
                Assets.sprites[this.index].draw(g, x, y, anchor);
            }
        }
    }

    public void drawWithOffset(Graphics g, int x, int y,
                    int frameOffset, int anchor) {
        drawFrame(g, x, y, anchor);
    }

    public void drawExtra(Graphics g, int x, int y,
                    int frameOffset, int anchor) {
        // no-op
    }
}
