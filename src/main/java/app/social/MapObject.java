/*
 * Base for drawable map objects that draws either a whole ImageBank image or a sprite from
 * ImageBank.sprites, depending on y. drawWithOffset ignores its offset and delegates to draw, and
 * drawExtra draws nothing, so subclasses override them.
 */
package app.social;

import javax.microedition.lcdui.Graphics;

public abstract class MapObject {
    public short x;
    public short y;
    public short spriteIndex;
    public int[] regionData = new int[2];
    public byte width;
    public byte height;
    public String label;

    /**
     * Does nothing while y is -1; otherwise spriteIndex picks the image or the sprite.
     */
    public final void draw(Graphics graphics, int screenX, int screenY, int anchor) {
        if (y == -1) {
            return;
        }
        // ids from 2000 on are plain images, lower ones are sprites
        if (y >= 2000) {
            short spriteId = spriteIndex;
            int anchorCopy = anchor;
            int yCopy = screenY;
            int xCopy = screenX;
            short spriteCopy = spriteId;
            Graphics graphicsCopy = graphics;
            ImageRef image;
            // Drawing is skipped while the fetched image's status is -1.
            if ((image = ImageBank.get(spriteCopy)).status == -1 && y != -1) {
                return;
            }
            graphicsCopy.drawRegion(image.image, 0, 0, image.width, image.height, 0, xCopy, yCopy, anchorCopy);
        } else {
            ImageBank.sprites[spriteIndex].draw(graphics, screenX, screenY, anchor);
        }
    }

    public void drawWithOffset(Graphics graphics, int screenX, int screenY, int offset, int anchor) {
        draw(graphics, screenX, screenY, anchor);
    }

    public void drawExtra(Graphics graphics, int screenX, int screenY, int offset, int anchor) {
    }
}
