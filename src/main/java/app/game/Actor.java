package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Something that moves on the farm map: update runs each frame, and paint draws it with drawSelf.
 */
public class Actor extends MapObject {
    public void paint(Graphics g) {
        drawSelf(g);
    }

    public void drawSelf(Graphics g) {
    }

    public void update() {
    }
}
