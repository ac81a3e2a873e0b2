/*
 * Screen command labelled by the caller with id 1, drawing frame 0 of Sfx.menuIcons.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class MenuButton extends ScreenState {
    MenuButton(Sfx owner, String label, int cmdId) {
        super(label, 1);
    }

    public final void paintIcon(Graphics g, int x, int y) {
        Sfx.menuIcons.drawFrame(0, x, y, 0, 3, g);
    }
}
