package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The tables of a room (message 7), one row each: number, players of seats, stake, and whether
 * the table is locked or playing. The centre command sits at the selected table; Back returns to
 * the room list.
 */
public final class TableScreen extends Battle {
    private static final int JOIN = 1;
    private static final int BACK = 2;
    /** The room to return to after the switch to game type 22. */
    public static byte currentRoom;
    /** The table last asked to sit at. */
    public static byte currentTable;
    /** The room last entered. */
    public static byte lastRoom;
    private static TableScreen instance;

    /** The room whose tables these are. */
    public byte slotCount;
    /**
     * setItems keeps the caller's Vector itself.
     */
    private Vector items = new Vector();
    private int selectedIndex;

    public static TableScreen getInstance() {
        if (instance == null) {
            instance = new TableScreen();
        }
        return instance;
    }

    private TableScreen() {
        rightCommand = new ScreenState(Texts.back, BACK);
    }

    public void setItems(Vector tables) {
        items = tables;
    }

    /** Selects the first table, and offers to sit only where there is a table. */
    public void updateCommands() {
        // Each new list starts at the top table.
        selectedIndex = 0;
        GameCanvas.scroller.scrollTo(0);
        // An empty room offers no join.
        centerCommand = items.isEmpty() ? null : new ScreenState(Texts.join, JOIN);
    }

    public void enter() {
        super.enter();
        int rowHeight = Metrics.fontHeight * 2 + 6;
        int top = Metrics.fontHeight + 6;
        // A row is two font lines plus 6, and the view runs from below the title to above the soft
        // keys. With a font height of 14, a row is 34 and the view starts at 20.
        GameCanvas.scroller.configure(0, top, GameCanvas.width, rowHeight, GameCanvas.width, items.size() * rowHeight,
                GameCanvas.width, GameCanvas.height - top - Metrics.fontHeight - 4, items.size());
        // Returning to the screen keeps the selected row in view.
        GameCanvas.scroller.scrollTo(selectedIndex);
        Softkeys.reset();
    }

    public void moveCursor(int step, boolean force) {
        // A forced move onto the row that is already selected sits at that table; any other move
        // only selects.
        if (force && step == selectedIndex) {
            onPress(JOIN, 0);
        }
        selectedIndex = step;
    }

    public void onPress(int id, int index) {
        // The check keeps elementAt off an empty list.
        if (id == JOIN && !items.isEmpty()) {
            // The table is named by its own id, not by its row.
            Server.getInstance().joinTable(slotCount, ((SlotInfo) items.elementAt(selectedIndex)).id);
        } else if (id == BACK) {
            RoomScreen.getInstance().enter();
        }
    }

    public void paintHeader(Graphics g) {
        GameCanvas.painter.paintBackground(g);
        g.setColor(0xFFFFFF);
        GameCanvas.mainFont.drawString(g, "Phòng " + slotCount + " - " + RoomScreen.roomName, GameCanvas.centerX, 2, 2);
        ScrollView view = GameCanvas.scroller;
        g.setClip(0, view.y, GameCanvas.width, view.viewHeight);
        for (int i = 0; i < items.size(); i++) {
            SlotInfo slot = (SlotInfo) items.elementAt(i);
            int y = view.y + i * view.cellHeight - ScrollView.scrollY;
            if (i == selectedIndex) {
                g.setColor(0xE0A020);
                g.fillRect(2, y + 1, GameCanvas.width - 4, view.cellHeight - 2);
            }
            g.setColor(0xFFFFFF);
            GameCanvas.mainFont.drawString(g, Texts.table + slot.id + "   " + slot.playerCount + "/" + slot.maxPlayers, 6, y + 2, 0);
            String flags = slot.locked ? Texts.locked + " " : "";
            if (slot.playing) {
                flags += Texts.playing;
            }
            GameCanvas.smallFont.drawString(g, slot.betText + "  " + flags, 6, y + 3 + Metrics.fontHeight, 0);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
