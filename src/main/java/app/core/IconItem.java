/*
 * List entry with id 1 that paints frame 0 of Sfx's shared icon sprite at the given point.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends ListItem
{
  IconItem(Sfx farm, String text, int id) {
    super(text, 1);
  }
  
  public final void paint(Graphics g, int i, int j)
  {
    Sfx.iconSprite.drawFrame(0, i, j, 0, 3, g);
  }
}
