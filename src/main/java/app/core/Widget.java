/*
 * Base class for drawable elements that subclasses update and paint. New widgets start hidden with
 * index -1, and register and unregister add or remove the widget in Game.widgets.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

import app.core.main.Game;

public abstract class Widget
{
    public boolean visible;
    public short index;

    public Widget()
    {
        visible = false;
        index = -1;
    }

    public abstract void update();
    public abstract void paint(Graphics gg);

    public final void register()
    {
        Game.widgets.addElement(this);
    }

    public void unregister()
    {
        Game.widgets.removeElement(this);
    }

}
