package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames in one image, in rows from the top left. RoomScreen only keeps a field
 * of this type.
 */
public final class SpriteSheet {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    /**
     * Used only by create, which sets the fields itself.
     */
    private SpriteSheet() {
    }

    /** The frames of image imageId, stacked from the top. */
    public SpriteSheet(short imageId, int frames) {
        ImageRegion region = Resources.loadRegion(imageId);
        image = region.image;
        frameWidth = region.width;
        // A frame is the full width of the image and its height divided by frames: a 60-pixel
        // image of 2 frames gives frames 30 pixels high.
        frameHeight = region.height / frames;
    }

    /** The sheet of image "/name.png"; without that image it draws nothing. */
    public static SpriteSheet create(String name, int frameWidth, int frameHeight) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.frameWidth = frameWidth;
        sheet.frameHeight = frameHeight;
        try {
            // If the image fails to load for any reason, image stays null and drawFrame then draws
            // nothing.
            sheet.image = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            sheet.image = null;
        }
        return sheet;
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if (image == null) {
            return;
        }
        // Frames run left to right, then down: with 4 columns, frame 5 is at column 1 of row 1.
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    /** The frame with its top left corner at (x, y). */
    public void drawIcon(int frame, int x, int y, int transform, Graphics g) {
        drawFrame(frame, x, y, transform, Graphics.TOP | Graphics.LEFT, g);
    }
}
