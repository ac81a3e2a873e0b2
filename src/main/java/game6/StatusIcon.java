/*
 * A panel with id 1 whose paint draws frame 0 of Sfx.statusSprites centred on the given point.
 */
package game6;

import javax.microedition.lcdui.Graphics;

/**
 *  状态图标
 */
final class StatusIcon extends Panel {

    StatusIcon(Sfx room, String text, int statusCount) {
        super(text, 1);
    }

    public final void paint(Graphics g, int x, int y) {
        Sfx.statusSprites.drawFrame(0, x, y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
    }
}
