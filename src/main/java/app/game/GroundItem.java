package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * An item lying on the farm map, which the harvest units of its kind pick up.
 */
public final class GroundItem extends Actor {
    private static final int[] COLORS = {0xF0D040, 0xFFFFFF};
    /** Also the index of its list in Sfx.gems. */
    public byte kind;

    public void drawSelf(Graphics g) {
        // kind must be 0 or 1. The disc is 6 map units wide, centred on the item's position.
        g.setColor(COLORS[kind]);
        g.fillArc((posX - 3) * scale, (posY - 3) * scale, 6 * scale, 6 * scale, 0, 360);
    }
}
