/*
 * Price label that draws one row of a tag image strip at (px, py), with the amount written over
 * it. The strip is cut into rows of TagLayout.cellHeight, and index picks the row. Screen width
 * picks the image id and the font.
 */
package game5;

import f.main.GameState;

import javax.microedition.lcdui.Graphics;

public final class PriceTag
{

    int amount;
    private int index;
    private int px;
    private int py;

    public PriceTag(int px, int py, int amount, int index)
    {
        this.px = px;
        this.py = py;
        this.amount = amount;
        this.index = index;
    }

    public final void paint(Graphics gfx)
    {
        int flags = Graphics.HCENTER | Graphics.VCENTER;
        int itemId;
        // Wider screens use image 870; screens 200 pixels or narrower use 871.
        if (GameState.screenWidth > 200)
        {
            itemId = 870;
        }
        else
        {
            itemId = 871;
        }
        ImageRef ref = Frames.requestImage((short) itemId);
        // Nothing is drawn until the image reference reports a state other than -1.
        if (ref.state != -1)
        {
            gfx.drawRegion(ref.image, 0, index * TagLayout.cellHeight, TagLayout.cellWidth, TagLayout.cellHeight, 0, px, py, flags);
            Font font = GameState.fontMedium;
            // Small font on narrow screens, but any sizeClass above 0 overrides this with the
            // large font.
            if (GameState.screenWidth <= 200)
            {
                font = GameState.fontSmall;
            }
            if (GameState.sizeClass > 0)
            {
                font = GameState.fontLarge;
            }
            // The amount is raised by half a line so that it sits centred on the tag.
            font.drawString(gfx, new StringBuffer(String.valueOf(amount)).toString(), px, py - Layout.lineHeight / 2, 2);
        }
    }

    public static void clears()
    {
    }

    /**
     * Registers the class under id 71 when it is loaded.
     */
    static
    {
        Static.regClass(71);

        PriceTag.cinitclone();
    }

    static public void cinitclone()
    {
    }
}
