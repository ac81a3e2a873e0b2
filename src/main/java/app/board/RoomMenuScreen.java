/*
 * A room-selection screen held as a lazily created singleton. setItems sorts the entries by
 * category, puts a header entry (kind -1) before each category run and, in grid modes, adds kind
 * -2 fillers so that each header fills a whole row. layoutItems sizes the cells from
 * GameCanvas.sizeMode and configures the shared scroller. Keys either open a popup, whose action
 * codes come back through handleAction, or select an entry, which joins the room of that entry's
 * kind. title and roomInfo are shared statics that clears resets.
 */
package app.board;

import app.board.main.GameCanvas;
import app.board.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen for selecting a room. Extends BaseScreen directly.
 */
public final class RoomMenuScreen extends BaseScreen {

    /**
     * Created by getInstance and dropped by clears.
     */
    public static RoomMenuScreen instance;
    public static RoomInfo roomInfo;

    /**
     * Room name shown in the header; set by setTitle.
     */
    public static String title;

    private Vector items;
    private int selectedIndex;
    /**
     * Cell edge in pixels, 50, 80 or 150 depending on sizeMode; in list mode it is the row height.
     */
    private int itemHeight;

    private ScreenLayer firstItem;
    private ScreenLayer secondItem;
    /**
     * Entries per grid row: 1 in list mode, otherwise screenWidth / itemHeight, e.g. 240 / 80 = 3.
     */
    private int columnCount = 0;

    public static RoomMenuScreen getInstance() {
        if (instance == null) {
            instance = new RoomMenuScreen();
        }
        return instance;
    }

    public RoomMenuScreen() {
        super();
        // items is still null here, so layoutItems only sets itemHeight and columnCount and then
        // returns early.
        layoutItems();
        initItems();
    }

    public final void initItems() {
        // Codes 0 and 2 are the numbers handleKey treats as the options menu and exit.
        firstItem = new ScreenLayer(TextIds.menu, 0);
        new ScreenLayer(TextIds.select, 1);
        secondItem = new ScreenLayer(TextIds.exit, 2);
        leftCommand = firstItem;
        rightCommand = secondItem;
    }

    // Popup menu option handling
    public final void handleAction(int action, int y) {
        // Codes match the popup layers built in handleKey: 1 quick play, 2 room list, 3 the
        // player's own profile; each hides this screen first.
        switch (action) {
            case 1:
                GameCanvas.hideScreen();
                NavigationHub.getInstance().quickPlay();
                break;

            case 2:
                GameCanvas.hideScreen();
                NavigationHub.getInstance().showRooms();
                break;

            case 3:
                GameCanvas.hideScreen();
                ScreenSwitcher.getInstance().showProfile(GameMidlet.player.userId);
                break;

            default:
                break;
        }
    }

    public static void setTitle(int index, BaseScene scene) {
        // altNames chooses between the two name tables; index must be valid for the chosen table.
        // The scene is also stored in MessageDispatcher.friendManager.
        if (!LayoutFlags.altNames) {
            title = TextIds.roomNames[index];
        } else {
            title = TextIds.roomNamesAlt[index];
        }
        MessageDispatcher.friendManager = scene;
    }

    public final void layoutItems() {
        if (GameCanvas.sizeMode == 0) {
            itemHeight = 50;
            columnCount = 1;
        } else {
            // A sizeMode other than 0 to 2 keeps the previous itemHeight.
            if (GameCanvas.sizeMode == 1) {
                itemHeight = 80;
            } else if (GameCanvas.sizeMode == 2) {
                itemHeight = 150;
            }
            columnCount = GameCanvas.screenWidth / itemHeight;
        }
        // There is nothing to lay out until setItems has run.
        if (items == null) {
            return;
        }
        if (itemHeight != 0) {
            if (GameCanvas.sizeMode == 0) {
                // List mode has one full-width row per entry. Content starts 50 pixels down (half
                // a row on screens narrower than 200) and the viewport leaves 4 pixels at the
                // bottom.
                GameCanvas.scroller.setLayout(0,
                        (GameCanvas.screenWidth < 200) ? (itemHeight / 2) : 50,
                        GameCanvas.screenWidth, itemHeight,
                        GameCanvas.screenWidth,
                        items.size() * itemHeight,
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight - ((GameCanvas.screenWidth < 200) ? (itemHeight / 2) : 50) - 4,
                        items.size());
            } else {
                // Grid mode centres columnCount cells; the content height adds two spare rows,
                // e.g. 7 items in 3 columns of 80 gives (2 + 2) * 80 = 320.
                GameCanvas.scroller.setLayout((GameCanvas.screenWidth - (itemHeight * columnCount)) / 2,
                        50 * Dimens.scale,
                        itemHeight, itemHeight,
                        GameCanvas.screenWidth,
                        ((items.size() / columnCount) + 2) * itemHeight,
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight - (50 * Dimens.scale) - 4,
                        items.size());
            }
            // Re-selecting after each relayout keeps the scroller on selectedIndex.
            GameCanvas.scroller.select(selectedIndex);
        }
    }

    @Override
    public final void handleKey(int keyCode, int direction) {
        // Codes 1 and 3 both select the current entry; code 2 switches to screen 9.
        switch (keyCode) {
            case 0: // Options menu
                Vector vector;
                (vector = new Vector()).addElement(new ScreenLayer(TextIds.play, 1));
                vector.addElement(new ScreenLayer(TextIds.rooms, 2));
                if (GameCanvas.sizeMode == 0) {
                    vector.addElement(ScreenRouter.getInstance().menuItem);
                }
                vector.addElement(new ScreenLayer(TextIds.profile, 3));
                PopupMenu.getInstance().show(vector, 0);
                break;

            case 1:
                selectItem();
                break;

            case 2: // Exit
                ScreenSwitcher.getInstance().showScreen(9);
                GameCanvas.hideScreen();
                break;

            case 3:
                selectItem();
                break;

            default:
                break;
        }
    }

    private void selectItem() {
        byte kind;
        // Out-of-range indices, headers (-1) and fillers (-2) are ignored; any other kind is
        // passed to joinRoom.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        if ((kind = ((LevelEntry) items.elementAt(selectedIndex)).kind) == -1 || kind == -2) {
            return;
        }
        NavigationHub.getInstance().joinRoom(kind);
        GameCanvas.hideScreen();
    }

    public final void paint(Graphics g) {
        paintContent(g);
        LayoutFlags.paintCommands(g, leftCommand, centerCommand, rightCommand);
    }

    public final void paintContent(Graphics g) {
        GameCanvas.painter.paintBackground(g);

        // Header text is a fixed prefix followed by title.
        String headerTitle = new StringBuffer("Ph\u00f2ng ").append(title).toString();
        drawHeader(g, headerTitle);

        GameCanvas.painter.paintGrid(g, items, itemHeight, selectedIndex);
    }

    public static void drawHeader(Graphics g, String title) {
        GameCanvas.painter.paintBackground(g);

        // The panel and title appear only on screens wider than 200 pixels, shifted up by
        // ScrollState.offset.
        if (GameCanvas.screenWidth > 200) {
            GameCanvas.painter.paintPanel(g, (GameCanvas.halfWidth - (100 * Dimens.scale)), (5 * Dimens.scale) - ScrollState.offset, 200 * Dimens.scale, 44 * Dimens.scale);

            BitmapFont font = GameCanvas.font;
            if (GameCanvas.sizeMode == 0) {
                font = GameCanvas.headerFont;
            }

            // The text is vertically centred in the 44-unit panel: panel top + 22 * scale - font
            // height / 2.
            font.drawString(g, title, GameCanvas.halfWidth, ((5 * Dimens.scale) - ScrollState.offset) + ((22 * Dimens.scale) - (font.getHeight() / 2)), 2);
        }
    }

    public final void setItems(Vector items) {
        // Sorts the caller's vector in place by category, swapping each later entry with a smaller
        // category into position i2; e.g. 2,1,0 becomes 0,2,1 after the first pass and 0,1,2 after
        // the second.
        for (int i2 = 0; i2 < items.size(); i2++) {
            LevelEntry entry = (LevelEntry) items.elementAt(i2);
            for (int i3 = i2; i3 < items.size(); i3++) {
                LevelEntry entry2 = (LevelEntry) items.elementAt(i3);
                if (entry2.category < entry.category) {
                    items.setElementAt(entry, i3);
                    items.setElementAt(entry2, i2);
                    entry = entry2;
                }
            }
        }

        // A new vector receives a kind -1 header carrying the category before each run, e.g.
        // categories 0,0,1 become H0,a,b,H1,c.
        this.items = new Vector();

        byte lastCategory = -1;
        for (int i4 = 0; i4 < items.size(); i4++) {
            LevelEntry entry = (LevelEntry) items.elementAt(i4);
            if (lastCategory == -1 || entry.category != lastCategory) {
                this.items.addElement(new LevelEntry((byte) -1, (byte) 0, (byte) 0, entry.category));
            }
            this.items.addElement(entry);
            lastCategory = entry.category;
        }

        if (GameCanvas.sizeMode != 0) {
            insertPadding();
        }

        // Selection starts just past the first header row: index 1 in list mode and columnCount in
        // a grid.
        selectedIndex = columnCount;
        layoutItems();
    }

    private boolean insertPadding() {
        LevelEntry entry;
        int i2;
        int i3;
        for (i2 = 0; i2 < items.size(); i2++) {
            if ((entry = (LevelEntry) items.elementAt(i2)).kind == -1) {
                // Fillers go before a header until it starts a row, then columnCount - 1 more go
                // after it. With 3 columns, a header at 4 has 4 % 3 = 1, so two fillers move it to
                // 6 and two more fill 7 and 8.
                if ((i3 = columnCount - (i2 % columnCount)) != columnCount) {
                    for (int i4 = 0; i4 < i3; i4++) {
                        items.insertElementAt(new LevelEntry((byte) -2, (byte) 0, (byte) 0, entry.category), i2);
                    }
                    i2 += i3;
                }

                for (int i5 = 0; i5 < columnCount - 1; i5++) {
                    items.insertElementAt(new LevelEntry((byte) -2, (byte) 0, (byte) 0, entry.category), i2 + 1);
                }
                i2 += columnCount;
            }
        }
        return false;
    }

    /**
     * Pressing the entry that is already selected selects it. In list mode, moving onto a header
     * jumps past it by columnCount in the direction of travel, and a result of 0 or less wraps to
     * the last entry. Nothing moves while selectedIndex is 0 or out of range. Grid mode takes
     * newIndex as given.
     */
    public final void moveSelection(int newIndex, boolean press) {
        if (press && selectedIndex == newIndex) {
            selectItem();
        }

        if (GameCanvas.sizeMode == 0) {
            if (selectedIndex > 0 && selectedIndex < items.size()) {
                LevelEntry entry = (newIndex >= 0 && newIndex < items.size()) ? (LevelEntry) items.elementAt(newIndex) : null;
                if (entry != null && (entry.kind == -1 || entry.kind == -1)) {
                    if (newIndex > selectedIndex) {
                        selectedIndex = newIndex + columnCount;
                    } else {
                        selectedIndex = newIndex - columnCount;
                    }
                } else if (newIndex >= 0 && newIndex < items.size()) {
                    selectedIndex = newIndex;
                }
                GameCanvas.scroller.select(selectedIndex);

                if (selectedIndex <= 0) {
                    selectedIndex = items.size() - 1;
                    GameCanvas.scroller.select(selectedIndex);
                    return;
                }
            }
        } else {
            selectedIndex = newIndex;
        }
    }

    /**
     * Each entry rebuilds the centre soft key (select with code 3 in list mode, play with code 1
     * in a grid), lays out again and resets the selection past the first header row.
     */
    public final void enter() {
        GameCanvas.painter.prepare();
        super.enter();

        rightCommand = secondItem;
        if (GameCanvas.sizeMode == 0) {
            centerCommand = new ScreenLayer(TextIds.select, 3);
        } else {
            centerCommand = new ScreenLayer(TextIds.play, 1);
        }
        active = true;
        layoutItems();
        LayoutFlags.reset();
        selectedIndex = columnCount;
        GameCanvas.scroller.select(selectedIndex);
    }

    public final void onLeave() {
    }

    @Override
    public final void updateSoftKeys() {
        // Grid modes hand the soft keys to the painter; list mode keeps the base behaviour.
        if (GameCanvas.sizeMode != 0) {
            GameCanvas.painter.setCommands(leftCommand, centerCommand, rightCommand);
        } else {
            super.updateSoftKeys();
        }
    }

    public static void clears() {
        // After this, getInstance builds a fresh screen.
        instance = null;
        roomInfo = null;
        title = null;
    }

    // Static initializer
    static { 
        Static.regClass(70);
        cinitclone();
    }
    public static void cinitclone() { }

}
