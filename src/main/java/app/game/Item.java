package app.game;

/**
 * An item by its id, such as a part that a player wears; it draws as image id.
 */
public class Item extends ImageEntity {
    public short id;

    public Item(short id) {
        this.id = id;
        state = id;
        imageIndex = id;
    }
}
