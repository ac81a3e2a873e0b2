package app.social;

import app.social.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class Card {
  
  public byte variant;
  public byte code;
  public int currentX;
  public int currentY;
  public int range;
  public boolean selected;
  public boolean faceUp;
  public int[] rankOrder;
  public int suit;
  public int rank;
  public int colorGroup;
  public int targetY;
  public int targetX;
  
  /**
   * With the alternate table, rankOrder maps rank 0 to 11, rank 1 to 12 and rank 2 to 0, so ranks
   * 0 and 1 order above all others.
   */
  public Card(final byte code, boolean function) {
    this(code);
    if (function) {
      int[] tableAlt = {
          11, 12,  0,
           1,  2,  3,  4,  5,  6,  7,  8,  9, 10
      };
      rankOrder = tableAlt;
    }
  }
  
  /**
   * Creates a card from its code: the suit is code % 4 and the rank is
   * code / 4.
   */
  public Card(final byte code) {
    this.code = code;
    variant = 0;
    // Example: code 13 gives suit 1 and rank 3; suits 0 and 1 form colour group 0.
    suit = this.code % 4;
    rank = this.code / 4;
    colorGroup = suit < 2 ? 0 : 1;
    // table[0] is left at the default 0, so this is the identity order for ranks 0 to 12.
    int[] table = new int[13];
    table[1] =  1;
    table[2] =  2;
    table[3] =  3;
    table[4] =  4;
    table[5] =  5;
    table[6] =  6;
    table[7] =  7;
    table[8] =  8;
    table[9] =  9;
    table[10] = 10;
    table[11] = 11;
    table[12] = 12;
    rankOrder = table;
  }
  
  /**
   * Draws this card using the card renderer from
   * {@link GameCanvas#cardRenderer}.
   */
  public final void drawCard(Graphics g) {
    GameCanvas.cardRenderer.drawCard(g, this);
  }
  
  /**
   * Draws this card with its back face.
   */
  public final void drawBack(Graphics g) {
    GameCanvas.cardRenderer.drawBack(g, this);
  }
  
  /**
   * Draws a highlight for this card.
   */
  public final void drawHighlight(Graphics g) {
    GameCanvas.cardRenderer.drawHighlight(g, this);
  }
  
  /**
   * Draws the card, passing the flag on to the renderer.
   */
  public final void drawCardFlipped(Graphics g, boolean trigger) {
    GameCanvas.cardRenderer.drawCardFlipped(g, this, trigger);
  }
  
  /**
   * Advances the card position toward its current target with an
   * ease-out curve. Returns -1 if already there, 0 when it snaps onto the
   * target, 2 when within a fifth of the range, and 1 otherwise.
   */
  public final int advance() {
    if (currentX == targetX && currentY == targetY) {
      return -1;
    }
    // Integer halving makes any gap of 3 or less count as 1, so gaps that small snap straight onto
    // the target.
    if (Math.abs((targetX - currentX)/2) <= 1 && Math.abs((targetY - currentY)/2) <= 1) {
      currentX = targetX;
      currentY = targetY;
      return 0;
    }
    // Each call covers half the remaining gap, e.g. 40, then 20, then 10.
    if (currentX != targetX) { currentX += (targetX - currentX) / 2; }
    if (currentY != targetY) { currentY += (targetY - currentY) / 2; }
    if (MathUtil.distance(currentX, currentY, targetX, targetY) <= range / 5) {
      return 2;
    }
    return 1;
  }
  
}
