/*
 * Base for drawable definitions. draw renders the referenced image through Assets: spriteId 2000
 * and above draws one whole image from Assets.getImage, lower ids draw an entry of Assets.sprites,
 * and spriteId -1 draws nothing.
 */
package game6;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public short type;

    public byte kind;

    public String label;

    public short imageIndex;

    public short spriteId;

    public final void draw(Graphics g, int line, int row, int ax) {
        if (this.spriteId != -1) {
            if (this.spriteId >= 2000) {
                ImageRef imageRef = Assets.getImage(this.imageIndex);
                if (imageRef.status != -1 || this.spriteId == -1) {
                    g.drawRegion(imageRef.image, 0, 0, imageRef.width, imageRef.height, 0, line, row, ax);
                }
            } else {
                Assets.sprites[this.imageIndex].draw(g, line, row, ax);
            }
        }

    }

    /**
     * The offset is ignored here, and the plain draw is used.
     */
    public void drawWithOffset(Graphics g, int line, int row, int offset, int ax) {
        this.draw(g, line, row, ax);
    }

    public void drawOverlay(Graphics g, int line, int row, int ax, int offsetIdx) {
    }


    public byte flags;
    public int[] offsets = new int[2];
}
