/*
 * Base for elements kept in the shared Screen.uiElements list: subclasses supply update and draw,
 * and register or unregister adds or removes the element from that list.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

import app.friends.main.Screen;

public abstract class UiElement {
    public boolean dirty = false;
    public short layer = -1;

    public abstract void update();

    public abstract void draw(Graphics graphics);

    public final void register() {
        Screen.uiElements.addElement(this);
    }

    public void unregister() {
        Screen.uiElements.removeElement(this);
    }
}
