/*
 * Base for drawable items whose frame comes either from a standalone image looked up through
 * Assets.findRef or from a slot in Assets.sprites. A frameId of -1 draws nothing. drawAt forwards
 * only the position and mode to drawFrame, and drawOverlay draws nothing unless overridden.
 */
package app.cards;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

    public short kind;
    public short frameId;
    public short frameIndex;
    public int[] position = new int[2];
    public byte alignX;
    public byte alignY;
    public String name;

    public final void drawFrame(Graphics g, int dx, int dy, int frameNo) {
        if (this.frameId == -1) {
            return;
        }
        // Ids of 2000 and above mean a whole image drawn through frameIndex, with frameNo used as
        // the drawRegion anchor. A missing reference (id -1) draws nothing.
        if (this.frameId >= 2000) {
            ImageRef ref;
            if ((ref = Assets.findRef(this.frameIndex)).id != -1
                    || this.frameId == -1) {
                g.drawRegion(ref.image, 0, 0, ref.width, ref.height, 0, dx, dy,
                        frameNo);
                return;
            }
            return;
        }
        Assets.sprites[this.frameIndex].paintFrame(g, dx, dy, frameNo);
    }

    public void drawAt(Graphics g, int x, int y, int frame, int mode) {
        drawFrame(g, x, y, mode);
    }

    public void drawOverlay(Graphics g, int x, int y, int p, int mode) {
    }
}
