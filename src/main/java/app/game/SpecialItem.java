package app.game;

/**
 * An item without an expiry (expiry -1) that has a value of its own, shown in the shop's info box.
 */
public class SpecialItem extends Item {
    /**
     * Read after the expiry and shown with Texts.itemLabels.
     */
    public int value;

    public SpecialItem(short id) {
        super(id);
    }
}
