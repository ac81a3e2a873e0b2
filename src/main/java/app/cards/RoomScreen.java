/*
 * Singleton room-selection screen that shows FriendRecord entries grouped by rank under header
 * rows. In mode 0 it is a one-column list; in other modes it is a grid whose column count comes
 * from screen width. setItems sorts and groups the records and pads the grid, updateLayout sizes
 * Main.scroller to match, and selectItem and useSelected move and act on the selected index.
 * Commands and key presses close the window and then hand control to GameLogic, Navigator or
 * Picker.
 */
package app.cards;

import app.cards.main.GameMidlet;
import app.cards.main.Main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomScreen extends BaseScreen {
    /**
     * Created lazily by getInstance and dropped by clears.
     */
    public static RoomScreen instance;
    public static SpriteSheet sharedData;
    private Vector items;
    public static String roomName;
    private int selected;
    private int cellSize;
    private Layer leftTab;
    private Layer rightTab;
    private int columns = 0;

    public static RoomScreen getInstance() {
        if (instance == null) {
            instance = new RoomScreen();
        }
        return instance;
    }

    /**
     * Called on each entry: it rebuilds the centre pane for the current mode and resets selection
     * to the first record after the leading header.
     */
    public final void onEnter() {
        Main.menuPanel.open();
        super.onEnter();
        this.rightPane = this.rightTab;
        if (Main.mode == 0) {
            this.centerPane = new Layer(Constants.TITLE_ROOMS, 3);
        } else {
            this.centerPane = new Layer(Constants.TITLE_ITEMS, 1);
        }
        this.dirty = true;
        updateLayout();
        Animation.reset();
        // Index columns is the first record in both layouts: index 1 in the list, where columns is
        // 1, and the start of the second row in the grid, because fillSlots gives the header a
        // full row.
        this.selected = this.columns;
        Main.scroller.scrollTo(this.selected);
    }

    public RoomScreen() {
        updateLayout();
        initTabs();
    }

    /**
     * Commands 1 to 3 start a new game, load a game, or return to the root screen. Each closes
     * this window before switching, and any other value is ignored.
     */
    public final void onCommand(int i, int i2) {
        switch (i) {
            case 1: {
                Main.closeWindow();
                GameLogic.getInstance().newGame();
                return;
            }
            case 2: {
                Main.closeWindow();
                GameLogic.getInstance().loadGame();
                return;
            }
            case 3: {
                Main.closeWindow();
                Navigator.getInstance().open(GameMidlet.app.rootScreen);
                return;
            }
            default:
        }
    }

    /**
     * Key 0 opens a Picker menu; the player entry is added only in mode 0. Keys 1 and 3 both act
     * on the selection, and key 2 shows navigator screen 9.
     */
    public final void onPress(int key, int repeat) {
        switch (key) {
            case 0: {
                Vector vector = new Vector();
                vector.addElement(new Layer(Constants.TITLE_ITEMS, 1));
                vector.addElement(new Layer(Constants.TITLE_SHOP, 2));
                if (Main.mode == 0) {
                    vector.addElement(Session.getInstance().player);
                }
                vector.addElement(new Layer(Constants.TITLE_EXIT, 3));
                Picker.getInstance().open(vector, 0);
                return;
            }
            case 1: {
                useSelected();
                return;
            }
            case 2: {
                Navigator.getInstance().show(9);
                Main.closeWindow();
                return;
            }
            case 3: {
                useSelected();
                return;
            }
            default:
        }
    }

    /**
     * Called from the constructor, before any items exist.
     */
    public final void initTabs() {
        this.leftTab = new Layer(Constants.TITLE_LEFT, 0);
        new Layer(Constants.TITLE_ROOMS, 1);
        this.rightTab = new Layer(Constants.TITLE_RIGHT, 2);
        this.leftPane = this.leftTab;
        this.rightPane = this.rightTab;
    }

    /**
     * roomName is taken from the alternative name table when Animation.altNames is set. The game
     * screen is stored as PacketHandler's state.
     */
    public static void setRoom(int i, GameScreen gameUI) {

        if (!Animation.altNames) {
            roomName = Constants.ROOM_NAMES[i];
        } else {
            roomName = Constants.ROOM_NAMES_ALT[i];
        }

        PacketHandler.gameState = gameUI;
    }

    /**
     * Mode 0 uses 50-pixel rows in one column. Modes 1 and 2 use 80- or 150-pixel cells, fitting
     * screenWidth / cellSize columns; for example, 240 / 80 = 3.
     */
    public final void updateLayout() {
        if (Main.mode == 0) {
            this.cellSize = 50;
            this.columns = 1;
        } else {
            if (Main.mode == 1) {
                this.cellSize = 80;
            } else if (Main.mode == 2) {
                this.cellSize = 150;
            }
            this.columns = Main.screenWidth / this.cellSize;
        }
        // Before setItems, or with no cell size, only the sizes are set and the scroller is left
        // alone.
        if (this.items == null) {
            return;
        }
        if (this.cellSize == 0) {
            return;
        }
        if (Main.mode == 0) {
            // In the list layout, the content starts half a cell down on screens narrower than 200
            // pixels and 50 pixels down otherwise, and is items.size() rows tall.
            Main.scroller.setBounds(0,
                    Main.screenWidth < 200 ? this.cellSize / 2 : 50,
                    Main.screenWidth,
                    this.cellSize, Main.screenWidth,
                    this.items.size() * this.cellSize,
                    Main.screenWidth,
                    Main.screenHeight
                            - (Main.screenWidth < 200 ? this.cellSize / 2 : 50)
                            - 4,
                    this.items.size());
        } else {
            // The grid is centred horizontally, and its height allows two extra rows; for example,
            // 10 items in 3 columns of 80 give (3 + 2) * 80 = 400.
            Main.scroller.setBounds(
                    (Main.screenWidth - (this.cellSize * this.columns)) / 2,
                    50 * Layout.scale, this.cellSize,
                    this.cellSize, Main.screenWidth,
                    ((this.items.size() / this.columns) + 2) * this.cellSize,
                    Main.screenWidth,
                    Main.screenHeight - (50 * Layout.scale) - 4,
                    this.items.size());
        }
        Main.scroller.scrollTo(this.selected);
    }

    /**
     * Ignores an out-of-range index and non-selectable rows; otherwise it passes the record's id
     * to GameLogic.select and closes the window.
     */
    private void useSelected() {
        byte roomType;
        if (this.selected < 0 || this.selected >= this.items.size()) {
            return;
        }
        // Rank headers carry id -1 and fillers carry id -2; neither can be chosen.
        if ((roomType = ((FriendRecord) this.items.elementAt(this.selected)).id) == -1
                || roomType == -2) {
            return;
        }
        GameLogic.getInstance().select(roomType);
        Main.closeWindow();
    }

    public final void paint(Graphics g) {
        paintContent(g);
        Animation.paint(g, this.leftPane, this.centerPane, this.rightPane);
    }

    /**
     * The title is the fixed prefix followed by roomName, as set by setRoom.
     */
    public final void paintContent(Graphics g) {
        Main.menuPanel.begin(g);
        paintTitle(g, new StringBuffer("Phòng ").append(roomName).toString());
        Main.menuPanel.paintGrid(g, this.items, this.cellSize, this.selected);
    }

    /**
     * Draws only on screens wider than 200 pixels: a box 200 by 44 scaled units, scrolled up by
     * ScrollState.offset, with the text centred vertically inside it.
     */
    public static void paintTitle(Graphics g, String text) {
        TextFont titleFont;
        Main.menuPanel.begin(g);
        if (Main.screenWidth > 200) {
            Main.menuPanel.drawBox(g, Main.centerX - (100 * Layout.scale),
                    ((5 * Layout.scale) - ScrollState.offset),
                    200 * Layout.scale, 44 * Layout.scale);
            titleFont = Main.fontMain;
            if (Main.mode == 0) {
                titleFont = Main.fontTitle;
            }
            titleFont.drawText(g, text, Main.centerX,
                    ((5 * Layout.scale) - ScrollState.offset)
                            + (22 * Layout.scale) - (titleFont.height() / 2),
                    2);
        }
    }

    /**
     * Sorts the caller's Vector in place by ascending rank with pairwise swaps, so the caller sees
     * the new order.
     */
    public final void setItems(Vector data) {
        for (int i = 0; i < data.size(); i++) {
            FriendRecord bi = (FriendRecord) data.elementAt(i);
            for (int j = i; j < data.size(); j++) {
                FriendRecord bi2 = (FriendRecord) data.elementAt(j);
                if (bi2.rank < bi.rank) {
                    data.setElementAt(bi, j);
                    data.setElementAt(bi2, i);
                    bi = bi2;
                }
            }
        }
        // A header record built from -1 and the rank is inserted before each run of equal rank.
        // Because the input is sorted, each rank gets one header.
        this.items = new Vector();
        byte rank = -1;
        for (int k = 0; k < data.size(); k++) {
            FriendRecord bi3 = (FriendRecord) data.elementAt(k);
            if (rank == -1 || bi3.rank != rank) {
                this.items.addElement(
                        new FriendRecord((byte) -1, (byte) 0, (byte) 0, bi3.rank));
            }
            this.items.addElement(bi3);
            rank = bi3.rank;
        }
        // Only the grid layouts need filler padding.
        if (Main.mode != 0) {
            fillSlots();
        }
        // Index columns is the first record after the leading header row.
        this.selected = this.columns;
        updateLayout();
    }

    /**
     * Pads each header to a full row of its own using id -2 fillers. With 3 columns, [H, a, b, c,
     * d, H2, e] becomes [H, F, F, a, b, c, d, F, F, H2, F, F, e]: H2 is first pushed to a row
     * start, then its row is filled. The loop steps past the inserted cells.
     */
    private boolean fillSlots() {

        for (int i = 0; i < this.items.size(); i++) {
            FriendRecord bi;
            if ((bi = (FriendRecord) this.items.elementAt(i)).id == -1) {
                int j;
                if ((j = this.columns - (i % this.columns)) != this.columns) {
                    for (int k = 0; k < j; k++) {
                        this.items.insertElementAt(
                                new FriendRecord((byte) -2, (byte) 0, (byte) 0, bi.rank), i);
                    }
                    i += j;
                }
                for (int k = 0; k < this.columns - 1; k++) {
                    this.items.insertElementAt(
                            new FriendRecord((byte) -2, (byte) 0, (byte) 0, bi.rank),
                            i + 1);
                }

                i += this.columns;
            }
        }
        return false;
    }

    /**
     * Choosing the already-selected index with forceRefresh acts on it like a confirm. Non-list
     * modes just store the index.
     */
    public final void selectItem(int index, boolean forceRefresh) {
        if (forceRefresh && this.selected == index) {
            useSelected();
        }
        if (Main.mode == 0) {
            FriendRecord bi;
            // In the list, nothing moves while the current selection is at the header index 0 or
            // out of range.
            if (this.selected <= 0 || this.selected >= this.items.size()) {
                return;
            }
            // Landing on a header jumps one row past it in the direction of travel, so headers are
            // never selected.
            if (index >= 0 && index < this.items.size()
                    && ((bi = (FriendRecord) this.items.elementAt(index)).id == -1 || bi.id == -1)) {
                if (index > this.selected) {
                    this.selected = index + this.columns;
                } else {
                    this.selected = index - this.columns;
                }
            } else if (index >= 0 && index < this.items.size()) {
                this.selected = index;
            }
            Main.scroller.scrollTo(this.selected);
            // Moving up past the first row wraps the selection to the last item.
            if (this.selected <= 0) {
                this.selected = this.items.size() - 1;
                Main.scroller.scrollTo(this.selected);
                return;
            }
            return;
        }
        this.selected = index;
    }

    /**
     * Grid modes push the three panes straight to the menu panel instead of using the base button
     * update.
     */
    public final void updateButtons() {
        if (Main.mode != 0) {
            Main.menuPanel.setLayers(this.leftPane, this.centerPane, this.rightPane);
            return;
        }
        super.updateButtons();
    }

    public final void onPause() {
    }

    /**
     * Resets static state so the next getInstance builds a fresh screen.
     */
    public static void clears() {
        instance = null;
        sharedData = null;
        roomName = null;
    }

    public static void cinitclone() {
    }

    static {
        Static.regClass(70);
        cinitclone();
    }
}
