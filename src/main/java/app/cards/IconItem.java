/*
 * Layer built from the given name and the constant 1, whose slot paints icon 0 of
 * Remover.slotIcons; screen and id are ignored.
 */
package app.cards;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends Layer {

    IconItem(Remover screen, String name, int id) {
        super(name, 1);
    }

    @Override
    public final void paintSlot(Graphics g, int cx, int cy) {
        Remover.slotIcons.drawIcon(0, cx, cy, 0, 3, g);
    }
}
