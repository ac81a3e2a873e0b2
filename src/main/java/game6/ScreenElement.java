/*
 * Base for overlay elements: subclasses supply update and paint, while register and unregister add
 * and remove the element in the canvas's shared overlays vector.
 */
package game6;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenElement {
   public boolean dirty;
   public short priority;

   public ScreenElement() {
      this.dirty = false;
      this.priority = -1;
   }

   public abstract void update();

   public abstract void paint(Graphics g);

   public final void register() {
      game6.main.MainCanvas.overlays.addElement(this);
   }

   public void unregister() {
      game6.main.MainCanvas.overlays.removeElement(this);
   }
}
