/*
 * Singleton room-list screen. setItems sorts rooms by group and inserts a header entry (id -1)
 * before each group; in grid modes it also adds padding entries (id -2) so each header fills a
 * row. layoutGrid then configures the shared Game.scroller as a one-column list (displayMode 0) or
 * a centred grid. Soft keys and the popup menu route to GameLogic join, refresh and profile
 * actions. setRoom stores the title that paintTitle shows, and clears drops all static state.
 */
package app.core;

import h.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomScreen extends Battle {
    public static RoomScreen instance;

    public static SpriteSheet sheet;

    private Vector items;
    public static String roomName;

    private int selectedIndex;

    private int cellSize;

    private ListItem leftTab;
    private ListItem rightTab;
    private int columns;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
    
    }

    /**
     * Built lazily; clears sets instance to null so the next call builds a fresh screen.
     */
    public static RoomScreen getInstance() {
        if (instance == null) {
            instance = new RoomScreen();
        }
        return instance;
    }

    public final void onEnter() {
        h.main.Game.ui.reset();
        super.onEnter();
        rightKey = rightTab;
        if (h.main.Game.displayMode == 0)
            centerKey = new ListItem(Constants.selectText, 3);
        else
            centerKey = new ListItem(Constants.joinText, 1);

        active = true;
        // Re-layout before selecting, because displayMode may have changed. Starting at index
        // columns skips the first header: index 1 in list mode, or the first room after a padded
        // header row in grid mode.
        layoutGrid();
        SoftKeys.reset();
        selectedIndex = columns;
        h.main.Game.scroller.select(selectedIndex);
    }

    public RoomScreen() {
        columns = 0;
        // Runs while items is still null, so it only sets cellSize and columns for later use.
        layoutGrid();
        initTabs();
    }

    public final void onOption(int i, int index) {
        // Option ids match the ListItem ids built in onSoftKey case 0: 1 quick-joins, 2 refreshes,
        // 3 opens the player's own profile.
        switch (i) {
            case 1:
                h.main.Game.closeMenu();
                GameLogic.getInstance().quickJoin();
                break;
            case 2:
                h.main.Game.closeMenu();
                GameLogic.getInstance().refreshRooms();
                break;
            case 3:
                h.main.Game.closeMenu();
                ScreenManager.getInstance().showProfile(GameMidlet.player.id);
                break;
        }
    }

    public final void onSoftKey(int i, int index) {
        // Key ids follow the ListItems from initTabs and onEnter: 0 opens the menu, 1 and 3 join
        // the selected room, and 2 goes to screen 9.
        switch (i) {
            case 0:
                Vector v;
                (v = new Vector()).addElement(new ListItem(Constants.joinText, 1));
                v.addElement(new ListItem(Constants.refreshText, 2));
                if (h.main.Game.displayMode == 0) {
                    v.addElement(Session.getInstance().menuItem);
                }
                v.addElement(new ListItem(Constants.profileText, 3));
                PopupMenu.getInstance().show(v, 0);
                break;
            case 1:
                useSelected();
                break;
            case 2:
                ScreenManager.getInstance().show(9);
                h.main.Game.closeMenu();
                break;
            case 3:
                useSelected();
                break;
        }
    }

    public final void initTabs() {
        leftTab = new ListItem(Constants.menuText, 0);
        new ListItem(Constants.selectText, 1);
        rightTab = new ListItem(Constants.backText, 2);
        leftKey = leftTab;
        rightKey = rightTab;
    }

    public static void setRoom(int i, GameScreen cs) {
        // The alternate name table is used when SoftKeys.useAltRoomNames is set; i indexes either
        // table directly.
        if (!SoftKeys.useAltRoomNames) {
            roomName = Constants.roomNames[i];
        } else {
            roomName = Constants.roomNamesAlt[i];
        }
        PacketHandler.chatState = cs;
    }

    public final void layoutGrid() {
        // Mode 0 uses 50-unit rows in one column; mode 1 uses 80-unit cells and mode 2 150-unit
        // cells, with columns = screenWidth / cellSize, so a 240-wide screen in mode 1 gets 3
        // columns. Other modes keep the previous cellSize.
        if (h.main.Game.displayMode == 0) {
            cellSize = 50;
            columns = 1;
        } else {
            if (h.main.Game.displayMode == 1)
                cellSize = 80;
            else if (h.main.Game.displayMode == 2)
                cellSize = 150;
            columns = h.main.Game.screenWidth / cellSize;
        }
        if (items == null)
            return;
        if (cellSize != 0) {
            if (h.main.Game.displayMode == 0) {
                // List mode starts the rows at cellSize / 2 (25) on screens narrower than 200,
                // otherwise at 50; the content height is one cell per item.
                h.main.Game.scroller.configure(0,
                        h.main.Game.screenWidth < 200 ? cellSize / 2 : 50,
                        h.main.Game.screenWidth, cellSize,
                        h.main.Game.screenWidth, items.size() * cellSize,
                        h.main.Game.screenWidth, (h.main.Game.screenHeight - (h.main.Game.screenWidth < 200 ? cellSize / 2 : 50) - 4),
                        items.size());
            } else {
                // The grid is centred horizontally by (screenWidth - cellSize * columns) / 2, and
                // its content height allows two extra rows beyond items / columns.
                h.main.Game.scroller.configure((h.main.Game.screenWidth - cellSize * columns) / 2,
                        50 * Layout.scale, cellSize,
                        cellSize, h.main.Game.screenWidth,
                        (items.size() / columns + 2) * cellSize, h.main.Game.screenWidth, (h.main.Game.screenHeight - 50 * Layout.scale - 4),
                        items.size());
            }
            h.main.Game.scroller.select(selectedIndex);
        }
    }

    private void useSelected() {
        byte roomId;
        // Guards both an empty list and a selection left stale after setItems replaced the items.
        if (selectedIndex < 0 || selectedIndex >= items.size())
            return;
        // Header entries (id -1) and padding entries (id -2) cannot be joined.
        if ((roomId = ((RoomInfo) items.elementAt(selectedIndex)).id) == -1 || roomId == -2)
            return;
        GameLogic.getInstance().joinRoom(roomId);
        h.main.Game.closeMenu();
    }

    public final void paint(Graphics g) {
        paintContent(g);
        SoftKeys.paint(g, leftKey, centerKey, rightKey);
    }

    public final void paintContent(Graphics g) {
        h.main.Game.ui.paintBackground(g);
        paintTitle(g, new StringBuffer("Phòng ").append(roomName).toString());
        h.main.Game.ui.paintList(g, items, cellSize, selectedIndex);
    }

    public static void paintTitle(Graphics g, String name) {
        // Background is redrawn here as well so callers can use this on its own. The panel and
        // title appear only on screens wider than 200, with the low-res font in mode 0.
        h.main.Game.ui.paintBackground(g);
        if (h.main.Game.screenWidth > 200) {
            h.main.Game.ui.paintPanel(g, (h.main.Game.centerX - 100 * Layout.scale), (5 * Layout.scale - Viewport.offsetY), (200 * Layout.scale), (44 * Layout.scale));
            BitmapFont font = h.main.Game.fontNormal;
            if (h.main.Game.displayMode == 0)
                font = h.main.Game.fontLowRes;
            font.drawString(g, name, h.main.Game.centerX, (5 * Layout.scale - Viewport.offsetY + 22 * Layout.scale - font.getHeight() / 2), 2);
        }
    }

    public final void setItems(Vector v) {
        // In-place sort by group that swaps entries and so reorders the caller's vector: groups
        // [2, 1, 2] become [1, 2, 2]. The order of rooms within a group is not kept.
        for (int i = 0; i < v.size(); i++) {
            RoomInfo room1;
            for (int j = i; j < v.size(); j++) {
                RoomInfo room2;
                if ((room2 = (RoomInfo) v.elementAt(j)).group < (room1 = (RoomInfo) v
                        .elementAt(i)).group) {
                    v.setElementAt(room1, j);
                    v.setElementAt(room2, i);
                    room1 = room2;
                }
            }
        }
        items = new Vector();
        // -1 forces a header before the very first room.
        byte lastGroup = -1;
        for (int i = 0; i < v.size(); i++) {
            RoomInfo room1 = (RoomInfo) v.elementAt(i);
            // a header entry (id -1) starts every new group
            if (lastGroup == -1 || room1.group != lastGroup) {
                items.addElement(new RoomInfo((byte) -1, (byte) 0, (byte) 0, room1.group));
            }
            items.addElement(room1);
            lastGroup = room1.group;
        }
        if (h.main.Game.displayMode != 0)
            padRows();
        // layoutGrid re-selects this index on the scroller, so both must run after items is
        // rebuilt.
        selectedIndex = columns;
        layoutGrid();
    }

    // fills the grid with empty entries (id -2) so each header takes a full row
    private boolean padRows() {
        for (int i = 0; i < items.size(); i++) {
            RoomInfo room1;
            if ((room1 = (RoomInfo) items.elementAt(i)).id == -1) {
                int i1;
                // A header not at the start of a row gets columns - i % columns padding entries
                // before it. With 3 columns, a header at index 4 gets 2 entries and moves to index
                // 6.
                if ((i1 = (columns - (i % columns))) != columns) {
                    for (int i2 = 0; i2 < i1; i2++) {
                        items.insertElementAt(new RoomInfo((byte) -2, (byte) 0, (byte) 0, room1.group), i);
                    }

                    i += i1;
                }
                // columns - 1 padding entries after the header complete its row. The jump of
                // columns then moves i to the header's last padding entry, and the loop's i++
                // continues after it.
                for (int j = 0; j < columns - 1; j++) {
                    items.insertElementAt(new RoomInfo((byte) -2, (byte) 0, (byte) 0, room1.group), i + 1);
                }
                i += columns;
            }
        }
        return false;
    }

    public final void moveSelection(int i, boolean flag) {
        // Pressing an already selected entry joins it before the selection logic runs.
        if (flag && selectedIndex == i) {
            useSelected();
        }
        if (h.main.Game.displayMode == 0) {
            // List mode ignores moves when the current selection is at or before the top or the
            // target is out of range.
            if (selectedIndex <= 0 || selectedIndex >= items.size() || i < 0 || i >= items.size()) {
                return;
            }
            RoomInfo room1;
            if ((room1 = (RoomInfo) items.elementAt(i)).id == -1 || room1.id == -1) {
                // Landing on a header skips one more row in the direction of travel: with columns
                // 1, moving down onto header 4 selects 5.
                if (i > selectedIndex) {
                    selectedIndex = i + columns;
                } else
                    selectedIndex = i - columns;
            } else if (i >= 0 && i < items.size()) {
                selectedIndex = i;
            }
            h.main.Game.scroller.select(selectedIndex);
            // A selection at or before index 0 wraps to the last entry.
            if (selectedIndex <= 0) {
                selectedIndex = items.size() - 1;
                h.main.Game.scroller.select(selectedIndex);
            }
        } else
            selectedIndex = i;
    }

    public final void relayout() {
        // Grid modes lay out the three soft keys through the shared ui; list mode uses Battle's
        // layout.
        if (h.main.Game.displayMode != 0) {
            h.main.Game.ui.layoutKeys(leftKey, centerKey, rightKey);
        } else
            super.relayout();
    }

    public final void onHide() {
    }

    public static void clears() {
        instance = null;
        sheet = null;
        roomName = null;
    }
}
