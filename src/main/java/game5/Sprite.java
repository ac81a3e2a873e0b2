/*
 * Base for drawable parts that draw either a whole image or a nested sprite, chosen by frame and
 * imageIndex.
 */
package game5;

import javax.microedition.lcdui.Graphics;

///Lop trung gian chuan bi ve hinh anh 
public abstract class Sprite
{

    public String label;
    public int[] offset = new int[2];
    public short frame;
    public short imageIndex;
    public short width;
    public byte layer;
    public byte flags;

    public Sprite()
    {
        
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        // A frame of -1 draws nothing.
        if (frame != -1)
        {
            // Frames of 2000 and above draw the full image from Frames.getImage(imageIndex), but
            // only once its state is not -1. Lower frames delegate to Frames.sprites[imageIndex].
            if (frame >= 2000)
            {
                short type = imageIndex;
                ImageRef ref = Frames.getImage(type);
                if (ref.state != -1 || frame == -1)
                {
                    g.drawRegion(ref.image, 0, 0, ref.width, ref.height, 0, x, y, anchor);
                }
            }
            else
            {
                Frames.sprites[imageIndex].draw(g, x, y, anchor);
            }
        }
    }

    public void drawScaled(Graphics g, int x, int y, int scale, int anchor)
    {
        // The scale argument is ignored, so this draws at normal size.
        this.draw(g, x, y, anchor);
    }

    public void drawClipped(Graphics g, int x, int y, int anchor, int clip)
    {
    }
}
