package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The scroll bar beside a list: a track as high as the list's view, with a thumb that shows which
 * part of the content is in sight. Nothing is drawn while all of the content fits.
 */
public final class ScrollBar {
    private static ScrollBar instance;
    private int contentHeight;
    private int viewHeight;

    public static ScrollBar getInstance() {
        if (instance == null) {
            instance = new ScrollBar();
        }
        return instance;
    }

    public void setRange(int contentHeight, int viewHeight) {
        this.contentHeight = contentHeight;
        this.viewHeight = viewHeight;
    }

    /** The scroller's position and its target; paint reads the position itself each frame. */
    public void update(int scrollY, int targetY) {
    }

    public void paint(Graphics g, int x, int y) {
        // The first test also keeps contentHeight - viewHeight above 0 for the division below.
        if (contentHeight <= viewHeight || viewHeight <= 0) {
            return;
        }
        // The thumb is the view's share of the track, at least 6: a view of 100 over 400 gives 25.
        int thumb = Math.max(viewHeight * viewHeight / contentHeight, 6);
        g.setColor(0x305070);
        g.fillRect(x, y, 4, viewHeight);
        g.setColor(0xE0A020);
        // View 100 of 400 with a thumb of 25: at scrollY 300, the highest, the thumb ends at the
        // track's bottom.
        g.fillRect(x, y + ScrollView.scrollY * (viewHeight - thumb) / (contentHeight - viewHeight), 4, thumb);
    }
}
