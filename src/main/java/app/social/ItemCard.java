/*
 * Keeps the values passed at construction and draws them in drawInfo as centred lines below a
 * computed start row. The hand, name and token arguments are not stored.
 */
package app.social;

import app.social.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Phase that shows a fighter together with its name, a stat line with a
 * percentage, a value and an optional image.
 */
public final class ItemCard extends Phase {
  
  private final Fighter item;
  private final byte amount;
  private final byte percent;
  private final int value;
  private final short itemId;
  
  ItemCard(
      final Hand hand, final String name, int token,
      final Fighter item, byte amount, byte percent, int value, short itemId) {
    super(null, 0);
    this.item = item;
    this.amount = amount;
    this.percent = percent;
    this.value = value;
    this.itemId = itemId;
  }
  
  public final void drawInfo(Graphics g, int sx, int sy) {
    GameCanvas.prepare(g);
    // The start row sits below the header, the two margins and the rows, at 10 pixels per row plus
    // 30 for each gap between rows.
    int cy = Metrics.baseline + Layout.margin*2 + 10*Layout.rows + (30*(Layout.rows - 1)) + Header.height;
    byte pad = Layout.spacing;
    item.drawAt(g, GameCanvas.width / 2, cy, false);
    GameCanvas.font.drawString(g, Strings.itemLabel + item.name, GameCanvas.width/2, cy+pad, 2);
    GameCanvas.font.drawString(g, Strings.statNames[3] + amount + " (" +percent + "%)", GameCanvas.width/2, cy+pad*2, 2);
    GameCanvas.font.drawString(g, Strings.valueLabel +value, GameCanvas.width/2, cy+pad*3, 2);
    GameCanvas.font.drawString(g, Strings.amountLabel + ": ", GameCanvas.width/2, cy+pad*4, 2);
    // -1 means no image; the row at pad*5 stays empty, so the image sits one row lower.
    if (itemId != -1) {
      Animation item = (Animation) ImageBank.get(itemId);
      item.draw(g, GameCanvas.width/2, cy+pad*6, 3);
    }
  }
  
}
