/*
 * Base drawable that renders either a whole loaded image region or a sprite from
 * Resources.sprites, chosen by state.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class ImageEntity {
    public short spriteId;
    public short imageIndex;
    public int[] offsets = new int[2];
    public byte layer;
    public String label;
    public byte flags;
    public short state;

    public final void draw(Graphics g, int x, int y, int anchor) {
        // state -1 draws nothing; 2000 or more draws the region for imageIndex, skipped when its
        // id is -1; lower values draw Resources.sprites[imageIndex].
        if (this.state != -1) {
            if (this.state >= 2000) {
                ImageRegion region;
                if ((region = Resources.loadRegion(this.imageIndex)).id != -1 || this.state == -1) {
                    g.drawRegion(region.image, 0, 0, region.width, region.height, 0, x, y, anchor);
                }
            } else {
                Resources.sprites[this.imageIndex].draw(g, x, y, anchor);
                return;
            }
        }
    }

    /**
     * This default ignores scale, and drawExtra draws nothing unless overridden.
     */
    public void drawScaled(Graphics g, int x, int y, int scale, int anchor) {
        this.draw(g, x, y, anchor);
    }

    public void drawExtra(Graphics g, int x, int y, int scale, int anchor) {
    }
}
