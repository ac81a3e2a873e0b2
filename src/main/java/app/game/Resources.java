package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The image store. Regions are loaded on first use and kept.
 */
public final class Resources {
    /** Sprite entries for the ids below 2000, loaded when first drawn. */
    public static final ImageRegion[] sprites = new ImageRegion[2000];
    private static final Hashtable regions = new Hashtable();

    static {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new ImageRegion(i);
        }
    }

    public static ImageRegion loadRegion(short id) {
        Short key = new Short(id);
        ImageRegion region = (ImageRegion) regions.get(key);
        if (region == null) {
            region = new ImageRegion(id);
            region.load();
            regions.put(key, region);
        }
        return region;
    }

    /** Draws image id at (x, y), placed by anchor. */
    public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
        loadRegion((short) id).draw(g, x, y, anchor);
    }
}
