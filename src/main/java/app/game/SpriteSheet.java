package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames in one image, side by side. RoomScreen only keeps a field of this type.
 */
public final class SpriteSheet {
    private Image image;
    private int frameWidth;
    private int frameHeight;

    /** The sheet of image "/name.png"; without that image it draws nothing. */
    public static SpriteSheet create(String name, int frameWidth, int frameHeight) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.frameWidth = frameWidth;
        sheet.frameHeight = frameHeight;
        try {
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
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }
}
