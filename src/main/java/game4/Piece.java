/*
 * Board piece whose byte code encodes a column (code mod 4) and a row (code / 4); code 13 gives
 * column 1, row 3 and half 0. It keeps a current and a target position that step eases together,
 * and it hands all drawing to Game.pieceRenderer.
 */
package game4;

import game4.main.Game;
import javax.microedition.lcdui.Graphics;

public final class Piece {
  public byte kind;
  public byte code;
  public int curX;
  public int curY;
  public int targetX;
  public int targetY;
  public int speed;
  public boolean visible;
  public boolean flipped;
  public int column;
  public int row;
  public int half;
  public int table[];
  
  /**
   * With setRank the table is rebuilt: entries 0 and 1 map to 11 and 12, entries 3 to 12 map to 1
   * to 10, and entry 2 is left at 0.
   */
  public Piece(byte code, boolean setRank) {
    this(code);
      if (setRank == true) {
        this.table = new int[13];
        table[0] = 11;
        table[1] = 12;
        table[3] = 1;
        table[4] = 2;
        table[5] = 3;
        table[6] = 4;
        table[7] = 5;
        table[8] = 6;
        table[9] = 7;
        table[10] = 8;
        table[11] = 9;
        table[12] = 10;
      }
  }
  
  public Piece(byte code) {
    this.code = code;
    this.kind = 0;
    
    this.column = (this.code % 4);
    this.row = (this.code / 4);
    this.half = (this.column < 2 ? 0 : 1);
    //init rank
    this.table = new int[13];
    table[1] = 1;
    table[2] = 2;
    table[3] = 3;
    table[4] = 4;
    table[5] = 5;
    table[6] = 6;
    table[7] = 7;
    table[8] = 8;
    table[9] = 9;
    table[10] = 10;
    table[11] = 11;
    table[12] = 12;
  }
  
  public final void draw(Graphics g) {
    Game.pieceRenderer.draw(g, this);
  }
  
  public final void drawBack(Graphics g) {
    Game.pieceRenderer.drawBack(g, this);
  }
  
  public final void drawFront(Graphics g) {
    Game.pieceRenderer.drawFront(g, this);
  }
  
  public final void drawFlagged(Graphics g, boolean flag) {
    Game.pieceRenderer.drawFlagged(g, this, flag);
  }
  
  /**
   * Returns -1 when the piece is already at the target, 0 when it snaps there, 2 when it is close
   * after a move, and 1 otherwise.
   */
  public final int step() {
	    if ((this.curX == this.targetX) && (this.curY == this.targetY))
	    {
	      return -1;
	    }
	    // Snaps when each axis is at most 3 away, because integer halving of 3 gives 1.
	    if ((Math.abs((this.targetX - this.curX) / 2) <= 1) && (Math.abs((this.targetY - this.curY) / 2) <= 1))
	    {
	      this.curX = this.targetX;
	      this.curY = this.targetY;
	      return 0;
	    }
		// Otherwise each axis covers half of its remaining gap, so 0 heading toward 100 moves to
		// 50. With speed 300 the remaining 50 is within 60, so 2 is returned.
		if (this.curX != this.targetX)
		{
		this.curX += (this.targetX - this.curX) / 2;
		}
		if (this.curY != this.targetY)
		{
		this.curY += (this.targetY - this.curY) / 2;
		}
	    if (MathUtil.distance(this.curX, this.curY, this.targetX, this.targetY) <= this.speed / 5)
	    {
	      return 2;
	    }
	    return 1;
  }
}
