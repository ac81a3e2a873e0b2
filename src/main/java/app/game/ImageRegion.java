package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image resource, read from "/<id>.png". A missing resource gets a blank placeholder, so id
 * stays set and every screen paints; id -1 would mean not loaded.
 */
public final class ImageRegion {
    /** As large as the largest region cut from an image: MatchBoard's strip of six 48-pixel gems. */
    private static final int PLACEHOLDER_SIZE = 288;
    private static Image placeholder;

    public int id;
    public Image image;
    public int width;
    public int height;

    ImageRegion(int id) {
        this.id = id;
    }

    void load() {
        try {
            // A resource that fails to load for any reason gets the placeholder instead.
            image = Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            if (placeholder == null) {
                // A single fully transparent 288-pixel square, made on the first failure and
                // shared by every region that failed.
                placeholder = Image.createRGBImage(new int[PLACEHOLDER_SIZE * PLACEHOLDER_SIZE], PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, true);
            }
            image = placeholder;
        }
        // A region using the placeholder measures 288 by 288.
        width = image.getWidth();
        height = image.getHeight();
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        // The image is loaded on its first draw, not when the region is made.
        if (image == null) {
            load();
        }
        g.drawImage(image, x, y, anchor);
    }
}
