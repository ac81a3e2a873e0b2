package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The image store. Regions are loaded on first use and kept.
 */
public final class Resources {
    /** Sprite entries for the ids below 2000, loaded when first drawn. */
    public static final ImageRegion[] sprites = new ImageRegion[2000];
    /**
     * Regions by id, keyed as Short, so each id is loaded once.
     */
    private static final Hashtable regions = new Hashtable();
    /** The item definitions (Item) by their id (Short), filled by the shop's item list. */
    public static final Hashtable items = new Hashtable();
    private static final Item NO_ITEM = new Item((short) -1);

    static {
        // Every slot is filled up front, so sprites[i] is never null below 2000.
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

    /** The definition of an item, or an item with id -1 where there is none. */
    public static Item getItem(short id) {
        Item item = (Item) items.get(new Short(id));
        // A missing id gets the shared item with id -1, never null.
        return item == null ? NO_ITEM : item;
    }

    /** An animated resource (Animation). */
    public static Object getResource(short id) {
        // Each call makes a new Animation over the same kept region.
        return new Animation(loadRegion(id));
    }

    public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
        // id is cut to a short, so ids above 32767 wrap to negative keys.
        loadRegion((short) id).draw(g, x, y, anchor);
    }
}
