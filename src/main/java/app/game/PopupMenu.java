package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A menu of commands over the current screen. Keys 2 and 8 move its selection; the fire key or
 * the left soft key chooses, the right soft key closes it. A chosen command runs its action, or
 * its id goes to the current screen's onCommand.
 */
public final class PopupMenu extends ScreenElement {
    /**
     * One menu for the whole program; show replaces its entries and selection.
     */
    private static PopupMenu instance;
    private Vector entries;
    private int selected;
    private int shownFrame;

    public static PopupMenu getInstance() {
        if (instance == null) {
            instance = new PopupMenu();
        }
        return instance;
    }

    public void show(Vector entries, int selected) {
        this.entries = entries;
        this.selected = selected;
        // The opening frame is noted so that the key which opened the menu is not read by it.
        shownFrame = GameCanvas.frame;
        GameCanvas.pendingDialog = this;
        detach();
        attach();
    }

    public void update() {
        // Another dialog replaced or closed this one, so the menu drops out of the element list.
        if (GameCanvas.pendingDialog != this) {
            detach();
            return;
        }
        // Keys of the frame that opened the menu were meant for the screen.
        if (GameCanvas.frame == shownFrame) {
            return;
        }
        if (GameCanvas.isKeyPressed(2)) {
            // size is added before subtracting so the move wraps: moving up from 0 of 5 entries
            // goes to 4.
            selected = (selected + entries.size() - 1) % entries.size();
        } else if (GameCanvas.isKeyPressed(8)) {
            selected = (selected + 1) % entries.size();
        } else if (GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_RIGHT)) {
            GameCanvas.closeDialogs();
            detach();
        } else if (GameCanvas.isKeyPressed(5) || GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_LEFT)) {
            // The entry is read before the dialogs close, and the command runs only after closing,
            // so it may open a dialog of its own.
            ScreenState entry = (ScreenState) entries.elementAt(selected);
            GameCanvas.closeDialogs();
            detach();
            if (entry.action != null) {
                entry.action.run();
            } else {
                GameCanvas.currentScreen.onCommand(entry.id, selected);
            }
        }
    }

    public void draw(Graphics g) {
        int rowHeight = Metrics.fontHeight + 4;
        int w = GameCanvas.width * 2 / 3;
        // The menu sits above the command bar, fontHeight + 6 above the screen's foot.
        int y = GameCanvas.height - Metrics.fontHeight - 6 - entries.size() * rowHeight;
        g.setColor(0x304060);
        g.fillRect(2, y, w, entries.size() * rowHeight);
        for (int i = 0; i < entries.size(); i++) {
            if (i == selected) {
                g.setColor(0xE0A020);
                g.fillRect(2, y + i * rowHeight, w, rowHeight);
            }
            g.setColor(0xFFFFFF);
            GameCanvas.mainFont.drawString(g, ((ScreenState) entries.elementAt(i)).label, 6, y + i * rowHeight + 2, 0);
            ((ScreenState) entries.elementAt(i)).paintIcon(g, w - rowHeight / 2, y + i * rowHeight + rowHeight / 2);
        }
    }
}
