/*
 * Base for drawable elements with three outcomes in drawAt. A regionId of -1 draws nothing. A
 * regionId of 2000 or more draws a whole image region looked up in Assets by spriteIndex. Any
 * other regionId draws the sprite Assets.sprites[spriteIndex]. drawAligned ignores pad and passes
 * flags through as the anchor.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {

    public short kind;
    public short regionId;
    public int[] offset = new int[2];
    public byte align;
    public byte state;
    public String label;
    public short spriteIndex;

    public void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
    }

    public final void drawAt(Graphics g, int x, int y, int anchor) {
        if (regionId != -1) {
            // ids from 2000 on are image regions, lower ones are sprites
            if (regionId >= 2000) {
                short index = spriteIndex;
                int drawAnchor = anchor;
                int zero = 0;
                int drawY = y;
                int drawX = x;
                short spriteId = index;
                Graphics graphics = g;
                ImageRef region;
                // The region is looked up by spriteIndex, not regionId, and is drawn untransformed
                // only when its status is not -1.
                if ((region = Assets.getRegion(spriteId)).status != -1 || regionId == -1) {
                    graphics.drawRegion(
                            region.image, 0, 0, region.width, region.height, 0,
                            drawX, drawY, drawAnchor);
                }
                return;
            }
            Assets.sprites[spriteIndex].draw(g, x, y, anchor);
        }
    }

    public void drawAligned(Graphics g, int x, int y, int pad, int flags) {
        drawAt(g, x, y, flags);
    }
}
