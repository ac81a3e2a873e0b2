/*
 * Action with label s and command 1, painted as frame 0 of ContactOps.regionIcons.
 */
package game5;

import javax.microedition.lcdui.Graphics;

final public class RegionButton extends Action
{

    public void paint(Graphics g, int x, int y)
    {
        ContactOps.regionIcons.drawFrame(0, x, y, 0, 3, g);
    }

    RegionButton(ContactOps parent, String s, int tag)
    {
        super(s, 1);
    }
}
