/*
 * Full-screen panel that draws a unit's sprite centred horizontally with a column of text lines
 * below it: name, kind with its percentage, count, an icon label and, when an icon id is given,
 * the icon animation. All values are fixed at construction, and render only reads them.
 */
package game4;

import game4.main.Game;
import javax.microedition.lcdui.Graphics;

// Shows a unit with its name, stats and an optional icon
public final class ItemInfoPanel extends BoardState
{
  private final Fighter unit;
  
  private final byte kind;
  private final byte percent;
  private final int count;
  private final short iconId;
  
  ItemInfoPanel(Hand hand, String label, int slot, Fighter u, byte kind, byte percent, int count, short iconId)
  {
    super(null, 0);
    unit = u;
    this.kind = kind;
    this.percent = percent;
    this.count = count;
    this.iconId = iconId;
  }
  
  public final void render(Graphics g, int offX, int offY) {
    Game.drawBackground(g);
    // The starting y sits below the top bar, both margins and the layout's rows, each row 10
    // pixels tall with 30-pixel gaps. The text lines follow at multiples of lineHeight.
    int y = TopBar.height + (Layout.margin << 1) + Layout.rowCount * 10 + (Layout.rowCount - 1) * 30 + FontMetrics.baseY;
    byte b = Layout.lineHeight;
    unit.paintAt(g, Game.screenWidth / 2, y, false);

    Game.font.drawString(g, Texts.nameLabel + this.unit.name, Game.screenWidth / 2, y + b, 2);

    Game.font.drawString(g, Texts.statLabels[3]  + this.kind + " (" + this.percent + "%)", Game.screenWidth / 2, y + (b << 1), 2);
    Game.font.drawString(g, Texts.countLabel + this.count, Game.screenWidth / 2, y + b * 3, 2);
   
    
    Game.font.drawString(g, Texts.iconLabel + ": ", Game.screenWidth / 2, y + (b << 2), 2);
    // An iconId of -1 means no icon is drawn. Otherwise the icon sits two line heights below its
    // label.
    if ( this.iconId != -1)
    {
      Animation animation;
      (animation = (Animation)Assets.getResource(this.iconId)).draw(g, Game.screenWidth / 2, y + b * 6, 3);
    }
  }
}
