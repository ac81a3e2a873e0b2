/*
 * Menu Panel with command id 1 whose icon is always frame 0 of Sfx.iconSheet, drawn at the given
 * position.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends Panel {
   IconItem(Sfx owner, String label, int index) {
      super(label, 1);
   }

   public final void paintIcon(Graphics g, int x, int y) {
      Sfx.iconSheet.drawFrame(0, x, y, 0, 3, g);
   }
}
