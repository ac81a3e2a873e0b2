/*
 * Singleton room-selection screen that lists room entries grouped under headers. Size mode 0 shows
 * them as one column; other modes show a grid of square cells. setItems sorts the entries by group
 * and puts a header (kind -1) before each group. In grid mode it also adds filler cells (kind -2)
 * so that headers sit on their own rows. layout then sizes the cells and sets up the shared
 * App.scroller. Picking a real entry asks GameLogic to enter the room given by that entry's kind.
 */
package game6;

import game6.main.App;
import game6.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomMenu extends Battle {

    public static RoomMenu instance;
    private Vector items;
    private int selected;
    private int cellSize;
    public static String roomName;
    public static SpriteSheet shared;
    private int columns = 0;
    private Panel leftButton;
    private Panel rightButton;

    public static RoomMenu getInstance() {
        if (instance == null) {
            instance = new RoomMenu();
        }

        return instance;
    }

    /**
     * layout runs here before any items exist, so it only sets the cell size and column count; the
     * scroller setup is skipped while items is null.
     */
    public RoomMenu() {
        this.layout();
        this.initButtons();
    }

    public final void updateOverlay() {
        // In the larger size modes the three soft commands go straight to App.ui instead of
        // through the inherited overlay.
        if (App.sizeMode != 0) {
            App.ui.setCommands(leftCommand, centerCommand, rightCommand);
        } else {
            super.updateOverlay();
        }
    }

    public final void onShow() {
        App.ui.reset();
        super.onShow();
        rightCommand = this.rightButton;
        if (App.sizeMode == 0) {
            // Mode 0 uses id 3 and the other modes use id 1; onSelect treats both ids as "activate
            // the selection".
            centerCommand = new Panel(Constants.playLabel, 3);
        } else {
            centerCommand = new Panel(Constants.selectLabel, 1);
        }

        this.active = true;
        this.layout();
        CommandBar.reset();
        // Index columns is the first real entry, because row 0 holds the opening header and, in
        // grid mode, its filler cells.
        this.selected = this.columns;
        App.scroller.select(this.selected);
    }

    public final void paint(Graphics g) {
        this.paintContent(g);
        CommandBar.paint(g, leftCommand, centerCommand, rightCommand);
    }

    public final void paintContent(Graphics g) {
        App.ui.paintBackground(g);
        StringBuffer buffer = new StringBuffer("Ph\u00f2ng ");
        String title = buffer.append(roomName).toString();
        paintTitle(g, title);
        App.ui.paintList(g, this.items, this.cellSize, this.selected);
    }

    public static void paintTitle(Graphics g, String title) {
        App.ui.paintBackground(g);

        // The framed title is drawn only on screens wider than 200.
        if (App.width > 200) {
            App.ui.paintFrame(g, App.centerX - 100 * Layout.unit, 5 * Layout.unit - TopBar.offset, 200 * Layout.unit, 44 * Layout.unit);
            BitmapFont font;
            if (App.sizeMode == 0) {
                font = App.boldFont;
            } else {
                font = App.normalFont;
            }

            font.drawString(g, title, App.centerX, 5 * Layout.unit - TopBar.offset + 22 * Layout.unit - font.getHeight() / 2, 2);
        }
    }

    public final void layout() {
        // Mode 0 uses 50-unit rows in a single column. Modes 1 and 2 use square cells of 80 or 150
        // and as many columns as fit across App.width; for example, width 240 in mode 1 gives 3
        // columns.
        if (App.sizeMode == 0) {
            this.cellSize = 50;
            this.columns = 1;
        } else {
            if (App.sizeMode == 1) {
                this.cellSize = 80;
            } else if (App.sizeMode == 2) {
                this.cellSize = 150;
            }

            this.columns = App.width / this.cellSize;
        }

        if (this.items != null) {
            if (this.cellSize != 0) {
                if (App.sizeMode == 0) {
                    // In list mode the list starts half a row down on screens narrower than 200,
                    // or 50 down otherwise. The viewport takes the rest of the height minus 4.
                    App.scroller.setup(0, App.width < 200 ? this.cellSize / 2 : 50, App.width, this.cellSize, App.width, this.items.size() * this.cellSize, App.width, App.height - (App.width < 200 ? this.cellSize / 2 : 50) - 4, this.items.size());
                } else {
                    // The grid is centred horizontally, and its content height adds two rows; for
                    // example, 10 items in 3 columns in mode 1 give (3 + 2) * 80 = 400.
                    App.scroller.setup((App.width - this.cellSize * this.columns) / 2, 50 * Layout.unit, this.cellSize, this.cellSize, App.width, (this.items.size() / this.columns + 2) * this.cellSize, App.width, App.height - 50 * Layout.unit - 4, this.items.size());
                }

                App.scroller.select(this.selected);
            }

        }
    }

    // Inserts blank cells so every group header starts on its own grid row.
    private boolean padRows() {
        // A header that is not at the start of a row gets columns - i % columns fillers in front
        // of it. For example, with 3 columns a header at index 4 gets 2 fillers and moves to 6.
        // Then columns - 1 fillers after the header fill out its own row. The fillers carry the
        // header's group.
        for (int i = 0; i < this.items.size(); ++i) {
            RoomEntry entry = (RoomEntry) this.items.elementAt(i);
            if (entry.kind == -1) {
                int padding = this.columns - i % this.columns;
                if (padding != this.columns) {
                    for (int k = 0; k < padding; ++k) {
                        this.items.insertElementAt(new RoomEntry((byte) -2, (byte) 0, (byte) 0, entry.group), i);
                    }

                    i += padding;
                }

                for (int j = 0; j < this.columns - 1; ++j) {
                    this.items.insertElementAt(new RoomEntry((byte) -2, (byte) 0, (byte) 0, entry.group), i + 1);
                }

                i += this.columns;
            }
        }

        return false;
    }

    public final void setItems(final Vector roomEntry) {
        // An in-place exchange sort by ascending group, so it reorders the caller's Vector.
        for (int i = 0; i < roomEntry.size(); ++i) {
            RoomEntry item = (RoomEntry) roomEntry.elementAt(i);
            for (int j = i; j < roomEntry.size(); ++j) {
                final RoomEntry item2 = (RoomEntry) roomEntry.elementAt(j);
                if (item2.group < item.group) {
                    roomEntry.setElementAt(item, j);
                    roomEntry.setElementAt(item2, i);
                    item = item2;
                }
            }
        }
        this.items = new Vector();
        // n tracks the previous group, and its starting value of -1 forces a header before the
        // first entry.
        byte n = -1;
        for (int k = 0; k < roomEntry.size(); ++k) {
            final RoomEntry element = (RoomEntry) roomEntry.elementAt(k);
            if (n == -1 || element.group != n) {
                this.items.addElement(new RoomEntry((byte) (-1), (byte) 0, (byte) 0, element.group));
            }
            this.items.addElement(element);
            n = element.group;
        }
        if (App.sizeMode != 0) {
            this.padRows();
        }
        this.selected = this.columns;
        this.layout();
    }

    public final void setSelection(final int n, final boolean b) {
        // Picking again (b true) the index that is already selected activates it.
        if (b && this.selected == n) {
            this.activateSelected();
        }
        if (App.sizeMode == 0) {
            // List mode only, and only while selected is above 0. Moving onto a header skips past
            // it in the direction of travel; for example, moving down onto a header at 4 selects
            // 5. A result at or below 0 wraps to the last item.
            if (this.selected > 0 && this.selected < this.items.size() && n >= 0 && n < this.items.size()) {
                if (((RoomEntry) this.items.elementAt(n)).kind != -1 && ((RoomEntry) this.items.elementAt(n)).kind != -1) {
                    if (n >= 0 && n < this.items.size()) {
                        this.selected = n;
                    }
                } else if (n > this.selected) {
                    this.selected = n + this.columns;
                } else {
                    this.selected = n - this.columns;
                }
                App.scroller.select(this.selected);
                if (this.selected <= 0) {
                    this.selected = this.items.size() - 1;
                    App.scroller.select(this.selected);
                    return;
                }
            }
        } else {
            // Grid mode accepts the index unchecked; activateSelected bounds-checks it later.
            this.selected = n;
        }
    }

    public final void onSelect(int n, final int n2) {
        switch (n) {
            case 1: {
                this.activateSelected();
                break;
            }
            case 3: {
                this.activateSelected();
                break;
            }
            case 2: {
                ScreenManager.getInstance().switchTo(9);
                App.showWaiting();
                break;
            }
            // Builds the popup menu. The session's room command is added only in mode 0.
            case 0: {
                final Vector list = new Vector();
                list.addElement(new Panel(Constants.selectLabel, 1));
                list.addElement(new Panel(Constants.closeLabel, 2));
                if (App.sizeMode == 0) {
                    list.addElement(Session.getInstance().roomCommand);
                }
                list.addElement(new Panel(Constants.joinLabel, 3));
                PopupMenu.getInstance().show(list, 0);
                break;
            }
        }
    }

    public final void onCommand(final int n, final int n2) {
        // Each handled id shows the waiting indicator first. Id 3 opens the screen for the local
        // player's id, 2 starts a quick play and 1 refreshes. Other ids are ignored.
        switch (n) {
            case 3: {
                App.showWaiting();
                ScreenManager.getInstance().openFor(GameMidlet.player.id);
                break;
            }
            case 2: {
                App.showWaiting();
                GameLogic.getInstance().quickPlay();
                break;
            }

            case 1: {
                App.showWaiting();
                GameLogic.getInstance().refresh();
                break;
            }

        }
    }

    private void activateSelected() {
        if (this.selected < 0 || this.selected >= this.items.size()) {
            return;
        }
        byte kind = ((RoomEntry) this.items.elementAt(this.selected)).kind;
        // Headers and fillers are never entered.
        if (kind != -1 && kind != -2) {
            GameLogic.getInstance().enterRoom(kind);
            App.showWaiting();
        }
    }

    /**
     * Picks the room name from one of two tables depending on CommandBar.altNames, and stores the
     * screen in PacketHandler.manager.
     */
    public static void setRoom(int n, final GameScreen manager) {
        if (!CommandBar.altNames) {
            roomName = Constants.roomNames[n];
        } else {
            roomName = Constants.altRoomNames[n];
        }
        PacketHandler.manager = manager;
    }

    public final void onHide() {
    }

    public final void initButtons() {
        this.leftButton = new Panel(Constants.menuLabel, 0);
        new Panel(Constants.playLabel, 1);
        this.rightButton = new Panel(Constants.backLabel, 2);
        this.leftCommand = this.leftButton;
        this.rightCommand = this.rightButton;
    }

    public static void clears() {
        instance = null;
        shared = null;
        roomName = null;
    }


    static {

        Static.regClass(70);
        cinitclone();

    }

    public static void cinitclone() {
    }

}
