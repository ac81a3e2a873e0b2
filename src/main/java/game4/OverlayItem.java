/*
 * Base for items drawn over the current screen: show adds the item to Game.overlays and hide
 * removes it, while subclasses supply update and paint.
 */
package game4;

import game4.main.Game;

import javax.microedition.lcdui.Graphics;

public abstract class OverlayItem {

   public boolean finished;
   public short id;


   public OverlayItem() {
      this.finished = false;
      this.id = -1;
   }

   public abstract void update();

   public abstract void paint(Graphics g);

   public final void show() {
      Game.overlays.addElement(this);
   }

   public void hide() {
      Game.overlays.removeElement(this);
   }
}
