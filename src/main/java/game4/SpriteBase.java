/*
 * Base for drawable sprites: drawSprite skips state -1, draws a whole loaded image from
 * Assets.getImage when state is 2000 or more, and otherwise delegates to
 * Assets.sprites[imageIndex]. drawSpriteAt ignores the layer by default, and drawSpriteExtra draws
 * nothing.
 */
package game4;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteBase {
   public int[] bounds = new int[2];
   public byte flags;
   public byte alpha;
   public short x;
   public short state;
   public short imageIndex;
   public String label;


   public final void drawSprite(Graphics g, int left, int top, int anchor) {
      if(this.state != -1) {
         if(this.state >= 2000) {
            ImageRef image;
            // An image still at loadState -1 is skipped, and the return keeps it from falling
            // through to the sprite table.
            if((image = Assets.getImage(this.imageIndex)).loadState != -1 || this.state == -1) {
               g.drawRegion(image.image, 0, 0, image.width, image.height, 0, left, top, anchor);
            }
            return;
         }
         Assets.sprites[this.imageIndex].paint(g, left, top, anchor);
      }
   }

   public void drawSpriteAt(Graphics g, int left, int top, int layer, int anchor) {
      this.drawSprite(g, left, top, anchor);
   }

   public void drawSpriteExtra(Graphics g, int left, int top, int layer, int anchor) {
   }
}
