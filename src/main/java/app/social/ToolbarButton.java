/*
 * Panel with id 1 whose paint ignores its text and draws frame 0 of Sfx.toolbarIcons at the given
 * position.
 */
package app.social;

import javax.microedition.lcdui.Graphics;

public final class ToolbarButton extends Panel {
    ToolbarButton(Sfx sfx, String text, int index) {
        super(text, 1);
    }

    public final void paint(Graphics graphics, int x, int y) {
        Sfx.toolbarIcons.drawFrame(0, x, y, 0, 3, graphics);
    }
}
