/*
 * Base class for elements in the shared GameCanvas.uiElements list; attach and detach add them to
 * or remove them from that list.
 */
package app.social;

import javax.microedition.lcdui.Graphics;

import app.main.GameCanvas;

public abstract class UiElement {
    public short zOrder = -1;
    public boolean needsRedraw = false;

    public abstract void update();

    public abstract void paint(Graphics g);

    public final void attach() {
        GameCanvas.uiElements.addElement(this);
    }

    public void detach() {
        GameCanvas.uiElements.removeElement(this);
    }
}
