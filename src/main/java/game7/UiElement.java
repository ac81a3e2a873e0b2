/*
 * Base for drawable elements that join and leave the shared Game.uiElements vector; subclasses
 * supply update and paint.
 */
package game7;

import javax.microedition.lcdui.Graphics;

import game7.main.Game;

public abstract class UiElement {
    public boolean wasShown = false;

    public short slotIndex = -1;

    public final void register() {
        Game.uiElements.addElement(this);
    }

    public void unregister() {
        Game.uiElements.removeElement(this);
    }

    public abstract void update();
    public abstract void paint(Graphics graphics);
}
