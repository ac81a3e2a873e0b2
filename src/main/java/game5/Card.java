/*
 * Holds one playing card's identity, decoded from a byte code, plus its movement state on screen.
 * Drawing goes through the shared renderer in GameState, and step is called repeatedly to ease the
 * card toward targetX and targetY.
 */
package game5;

import game5.main.GameState;
import javax.microedition.lcdui.Graphics;

public final class Card
{
    public boolean selected;
    public int speed;
    public int currentX;
    public int currentY;
    public int suit;
    public byte code;
    /**
     * Maps a rank index to its game value; the identity table applies unless the action
     * constructor swaps in a rotated one.
     */
    public int[] rankValues;
    public byte kind;
    public int targetX;
    public int targetY;
    public int color;
    public int rank;
    public boolean faceUp;

    public Card(byte code)
    {   this.code=code;

        kind=0;
        // Four codes share each rank: code 9 gives suit 1, rank 2 and color 0, while code 10 gives
        // suit 2 and color 1.
        suit=this.code%4;
        rank=this.code/4;
        color=suit<2?0:1;
        rankValues=new int[]{0,1,2,3,4,5,6,7,8,9,10,11,12};
    }
    public Card(byte code,boolean isAction)
    {   this(code);

        if(isAction)
        {
            // Rotated so that rank index 0 is worth 11 and index 2 is worth 0, which makes the
            // first two ranks the highest.
            rankValues=new int[]{11,12,0,1,2,3,4,5,6,7,8,9,10};
        }
    }

    public final void draw(Graphics g)
    {
        GameState.cardRenderer.drawCard(g,this);
    }
    
    public final void drawShadow(Graphics g)
    {GameState.cardRenderer.drawShadow(g,this);}
    
    public final void drawLabel(Graphics g)
    {GameState.cardRenderer.drawLabel(g,this);}
    
    public final void drawHighlighted(Graphics g,boolean highlighted)
    {
        GameState.cardRenderer.drawHighlighted(g,this,highlighted);
    }

    /**
     * Returns -1 when already at the target, 0 on the call that snaps onto it, 2 when within
     * speed/5 after moving, and otherwise 1.
     */
    public final int step() {
          if(this.currentX==this.targetX&&this.currentY==this.targetY)
           return -1;
          // Each call halves the remaining gap, so x goes from 0 toward 10 as 5, then 7, then
          // snaps once both halved gaps are at most 1.
          if(Math.abs((this.targetX-this.currentX)/2)<=1&&Math.abs((this.targetY-this.currentY)/2)<=1) {
             this.currentX=this.targetX;
             this.currentY=this.targetY;
             return 0;
          } else {
             if(this.currentX!=this.targetX)
              this.currentX+=(this.targetX-this.currentX)/2;
          
             if(this.currentY!=this.targetY)
              this.currentY+=(this.targetY-this.currentY)/2;
          
             return MathUtil.distance(this.currentX,this.currentY,this.targetX,this.targetY)<=this.speed/5?2:1;
       }
    }
}
