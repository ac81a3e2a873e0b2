package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A sheet of equal frames in one image, stacked from the top. RoomScreen only keeps a field of
 * this type.
 */
public final class SpriteSheet {
    private final ImageRegion region;
    private final int frames;

    public SpriteSheet(short imageId, int frames) {
        region = Resources.loadRegion(imageId);
        this.frames = frames;
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        int h = region.height / frames;
        g.drawRegion(region.image, 0, frame * h, region.width, h, transform, x, y, anchor);
    }

    /** The frame with its top left corner at (x, y). */
    public void drawIcon(int frame, int x, int y, int transform, Graphics g) {
        drawFrame(frame, x, y, transform, Graphics.TOP | Graphics.LEFT, g);
    }
}
