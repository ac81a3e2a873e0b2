/*
 * Base for drawable elements that join or leave the shared GameState.elements vector through
 * attach and detach; new elements start hidden with index -1.
 */
package game5;

import javax.microedition.lcdui.Graphics;

import game5.main.GameState;

public abstract class UiElement
{
    public boolean visible;
    public short index;

    public abstract void update();
    public abstract void paint(Graphics g);

    public final void attach()
    {
        GameState.elements.addElement(this);
    }

    public void detach()
    {
        GameState.elements.removeElement(this);
    }

    public UiElement()
    {
        visible = false;
        index = -1;
    }
}
