package app.game;

/**
 * An item by its id, such as a part that a player wears; it draws as image id. The shop's items
 * also have a name, a price in two parts (xu, lượng) and an expiry (-1 is a SpecialItem).
 */
public class Item extends ImageEntity {
    public short id;
    public String name;
    public int[] price;
    public int expiry;

    public Item(short id) {
        this.id = id;
        // The state and the image index are both the id, so the item draws as image id.
        state = id;
        imageIndex = id;
    }
}
