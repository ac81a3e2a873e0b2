package app.game;

import app.game.main.GameCanvas;

/**
 * The list scroller (GameCanvas.scroller): a grid of cells in a view on the screen. Keys 2 and 8
 * move the selection a row, keys 4 and 6 a cell where there are several columns, and a tap on a
 * cell selects it; each move goes to the current screen's setSelectedIndex, with force set for a
 * tap. The view scrolls to keep the selected cell in sight.
 */
public final class ScrollView {
    /** The scroll position of the view, and the position it is moving to. */
    public static int scrollY;
    public static int scrollTargetY;

    /** Set by configure; a screen that stops using the scroller clears it. */
    public boolean enabled;
    public int x;
    public int y;
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int viewHeight;
    private int contentHeight;
    private int count;
    private int index;

    /** Lays out count cells of cellW x cellH in rows of contentW, shown in a view of viewH at x, y. */
    public void configure(int x, int y, int cellW, int cellH, int contentW, int contentH, int viewW, int viewH, int count) {
        this.x = x;
        this.y = y;
        cellWidth = cellW;
        cellHeight = cellH;
        // Only whole cells count as columns: contentW 230 with cells 50 wide gives 4.
        columns = contentW / cellW;
        contentHeight = contentH;
        viewHeight = viewH;
        this.count = count;
        index = 0;
        scrollY = 0;
        scrollTargetY = 0;
        enabled = true;
    }

    /** Scrolls until cell index is in the view. */
    public void scrollTo(int index) {
        this.index = index;
        // A negative index scrolls to the top. With 3 columns and cells 40 high, index 7 is row 2,
        // top 80.
        int top = index < 0 ? 0 : index / columns * cellHeight;
        if (top < scrollTargetY) {
            scrollTargetY = top;
        } else if (top + cellHeight > scrollTargetY + viewHeight) {
            scrollTargetY = top + cellHeight - viewHeight;
        }
        // Clamped to the content's end, then to 0, so content shorter than the view stays at 0.
        if (scrollTargetY > contentHeight - viewHeight) {
            scrollTargetY = contentHeight - viewHeight;
        }
        if (scrollTargetY < 0) {
            scrollTargetY = 0;
        }
    }

    /** One frame: the keys and a tap move the selection, and the view moves toward its target. */
    public void update() {
        int step = 0;
        if (GameCanvas.isKeyPressed(2)) {
            step = -columns;
        } else if (GameCanvas.isKeyPressed(8)) {
            step = columns;
        } else if (columns > 1 && GameCanvas.isKeyPressed(4)) {
            step = -1;
        } else if (columns > 1 && GameCanvas.isKeyPressed(6)) {
            step = 1;
        }
        // With no cells the keys do nothing, since select would clamp to index -1.
        if (step != 0 && count > 0) {
            select(index + step, false);
        }
        if (GameCanvas.pressPending && GameCanvas.pressX >= x && GameCanvas.pressX < x + columns * cellWidth
                && GameCanvas.pressY >= y && GameCanvas.pressY < y + viewHeight) {
            // A press 45 below y at scrollY 30 with cells 40 high is in row 1, so 3 columns give
            // cell 3 plus its column.
            int cell = (GameCanvas.pressY - y + scrollY) / cellHeight * columns + (GameCanvas.pressX - x) / cellWidth;
            // Taps on empty cells past the last stay pending for other handlers.
            if (cell < count) {
                GameCanvas.pressPending = false;
                select(cell, true);
            }
        }
        // Each frame closes half the gap. Integer halving leaves a gap of 1 unmoved, hence the
        // snap below.
        scrollY += (scrollTargetY - scrollY) / 2;
        if (scrollY != scrollTargetY && Math.abs(scrollTargetY - scrollY) < 2) {
            scrollY = scrollTargetY;
        }
    }

    private void select(int cell, boolean force) {
        // Clamps to the cells: moving up from row 0 stays on cell 0, and moving past the end stays
        // on the last cell.
        index = cell < 0 ? 0 : cell >= count ? count - 1 : cell;
        GameCanvas.currentScreen.setSelectedIndex(index, force);
        scrollTo(index);
    }
}
