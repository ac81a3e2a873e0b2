/*
 * A one-action panel entry that paints the first icon of Sfx.panelIcons at the given position.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

final class PanelItem extends Panel {
    PanelItem(Sfx owner, String label, int ownerId) {
        super(label, 1);
    }

    public final void paintPanel(Graphics g, int x, int y){
        Sfx.panelIcons.drawIcon(0, x, y, 0, 3, g);
    }
}
