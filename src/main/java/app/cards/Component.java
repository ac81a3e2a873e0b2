/*
 * Base for drawable parts kept in GameCanvas's shared components vector; subclasses supply update
 * and render, and attach or detach add or remove the instance.
 */
package app.cards;

import javax.microedition.lcdui.Graphics;

public abstract class Component {

    public boolean visible = false;
    public short layer;

    public abstract void update();

    public abstract void render(Graphics graphics);

    public final void attach() {
        app.cards.main.GameCanvas.components.addElement(this);
    }

    public void detach() {
        app.cards.main.GameCanvas.components.removeElement(this);
    }

    public Component() {
        layer = -1;
    }

}
