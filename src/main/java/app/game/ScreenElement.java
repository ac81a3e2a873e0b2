/*
 * Base class for elements that subclasses update and draw. attach adds the element to
 * GameCanvas.elements and detach removes it; an element starts inactive, with layer -1.
 */
package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenElement {
    public boolean active = false;
    public short layer = -1;
    
    public abstract void update();
    public abstract void draw(Graphics g);
    
    public final void attach() {
        GameCanvas.elements.addElement(this);
    }
    
    public void detach() {
        GameCanvas.elements.removeElement(this);
    }
}
