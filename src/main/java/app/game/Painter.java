package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the parts that list screens share (GameCanvas.painter): the background, framed panels,
 * the room grid, and in touch layouts the three commands as buttons along the bottom.
 */
public final class Painter {
    /** Drops a pointer press made before a screen was entered, so it does not act on it. */
    public void reset() {
        // Clearing it keeps ScrollView and paintCommands from acting on the old press.
        GameCanvas.pressPending = false;
    }

    public void paintBackground(Graphics g) {
        g.setColor(0x183048);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // Text drawn on it next (a player's page) is white.
        g.setColor(0xFFFFFF);
    }

    public void paintFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x305070);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0D0E0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The rooms (RoomEntry) in the scroller's cells: a group header for id -1, nothing for a filler
     * (-2), else the room's number and status; the selected cell is highlighted.
     */
    public void paintGrid(Graphics g, Vector items, int cellSize, int selectedIndex) {
        ScrollView view = GameCanvas.scroller;
        g.setClip(0, view.y, GameCanvas.width, view.viewHeight);
        for (int i = 0; i < items.size(); i++) {
            RoomEntry room = (RoomEntry) items.elementAt(i);
            int x = view.x + i % view.columns * view.cellWidth;
            // With 2 columns, cell 5 sits in row 2, column 1, moved up by scrollY.
            int y = view.y + i / view.columns * view.cellHeight - ScrollView.scrollY;
            // Fillers and cells wholly outside the view are skipped; the clip trims cells that are
            // partly in sight.
            if (room.id == -2 || y + view.cellHeight < view.y || y > view.y + view.viewHeight) {
                continue;
            }
            if (room.id == -1) {
                g.setColor(0xE0C080);
                // The header text is centred in the cell's height.
                GameCanvas.mainFont.drawString(g, Texts.roomGroup + room.category, x + 4, y + (view.cellHeight - Metrics.fontHeight) / 2, 0);
                continue;
            }
            if (i == selectedIndex) {
                g.setColor(0xE0A020);
                g.fillRect(x + 2, y + 2, view.cellWidth - 4, view.cellHeight - 4);
            }
            g.setColor(0xFFFFFF);
            GameCanvas.mainFont.drawString(g, "Phòng " + room.id, x + 8, y + 4, 0);
            // The status is clamped to 0..2, so any other value still indexes roomStatus.
            GameCanvas.smallFont.drawString(g, Texts.roomStatus[Math.min(Math.max(room.status, 0), 2)], x + 8, y + 6 + Metrics.fontHeight, 0);
        }
        // Restores the full-screen clip so that later painting is not cut to the view.
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /** The highlight of a list's selected row; the row's text is then drawn white over it. */
    public void drawSelection(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x5080B0);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
    }

    /** Touch layouts: a press on the bottom bar runs the command under it, by thirds. */
    public void paintCommands(ScreenState left, ScreenState center, ScreenState right) {
        // Only a press inside the bar at the screen's foot counts; other presses stay pending.
        if (GameCanvas.pressPending && GameCanvas.pressY >= GameCanvas.height - GameCanvas.commandBarHeight) {
            GameCanvas.pressPending = false;
            ScreenState[] commands = {left, center, right};
            // On a screen 240 wide, x 0-79 picks left, 80-159 centre and 160-239 right.
            GameCanvas.currentScreen.loadCached(commands[GameCanvas.pressX * 3 / GameCanvas.width]);
        }
    }
}
