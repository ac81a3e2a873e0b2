package app.board;

import javax.microedition.lcdui.Graphics;

/**
 * A ScreenLayer built from the string with code 1 that paints frame 0 of FriendActions.tabSprite
 * as its tab.
 */
public final class TabItem extends ScreenLayer {
    TabItem(FriendActions friendActions, String str, int n) {
        super(str, 1);
    }

    public final void paintTab(Graphics g, int x, int y) {
        FriendActions.tabSprite.drawFrameAnchored(0, x, y, 0, 3, g);
    }
}
