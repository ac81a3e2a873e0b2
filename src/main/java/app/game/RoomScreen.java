/*
 * Singleton room-list screen. setItems sorts rooms by category and puts a header entry (id -1)
 * before each category, and in grid modes adds filler entries (id -2) so each header fills a whole
 * row. updateLayout derives cell size and column count from GameCanvas.screenMode and configures
 * the shared scroller. selectedIndex indexes items, and selectItem joins the room under it.
 */
package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomScreen extends Battle {
    public static RoomScreen instance;
    public static SpriteSheet helper;
	
	private Vector items;
    public static String roomName;

    private int selectedIndex;
    private int cellSize;
    private ScreenState leftButton;
    private ScreenState rightButton;
    private int columns = 0;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {}

    public static RoomScreen getInstance() {
        if (instance == null)
            instance = new RoomScreen();
        return instance;
    }

    public final void enter() {
        GameCanvas.painter.reset();
        super.enter();
        rightCommand = rightButton;
        // Center command is select (id 3) in list mode and join (id 1) otherwise; in onPress both
        // ids call selectItem.
        if(GameCanvas.screenMode == 0){
            centerCommand = new ScreenState(Texts.select, 3);
        } else {
            centerCommand = new ScreenState(Texts.join, 1);
        }
        active = true;
        // Layout runs before the reset so columns matches the current screenMode; index columns is
        // the first room after the opening header row.
        updateLayout();
        Softkeys.reset();
        selectedIndex = columns;
        GameCanvas.scroller.scrollTo(selectedIndex);
    }

    public RoomScreen() {
        updateLayout();
        initButtons();
    }

    public final void onCommand(int id, int count) {
        // Popup choices: 1 quick-joins, 2 refreshes the room list, 3 opens the player's own
        // profile; each closes dialogs first.
        switch (id) {
            case 1:
                GameCanvas.closeDialogs();
                Server.getInstance().quickJoin();
                return;
            case 2:
                GameCanvas.closeDialogs();
                Server.getInstance().refreshRooms();
                return;
            case 3:
                GameCanvas.closeDialogs();
                ProfileView.getInstance().open(GameMidlet.player.id, GameMidlet.player.name);
                return;
            default:
                break;
        }
    }

    public final void onPress(int index, int count) {
        switch (index) {
            case 0:
                {
                    // Softkey 0 opens a popup of join, refresh and info, plus the session's option
                    // command in list mode.
                    Vector v = new Vector();
                    v.addElement(new ScreenState(Texts.join, 1));
                    v.addElement(new ScreenState(Texts.refresh, 2));
                    if (GameCanvas.screenMode == 0)
                        v.addElement(Session.getInstance().optionCommand);
                    v.addElement(new ScreenState(Texts.info, 3));
                    PopupMenu.getInstance().show(v, 0);
                    return;
                }
            case 1:
                selectItem();
                return;
            case 2:
                ScreenNavigator.getInstance().open(9);
                GameCanvas.closeDialogs();
                return;
            case 3:
                selectItem();
                return;
        }
    }

    public final void initButtons() {
        leftButton = new ScreenState(Texts.menu, 0);
        new ScreenState(Texts.select, 1);
        rightButton = new ScreenState(Texts.back, 2);
        leftCommand = leftButton;
        rightCommand = rightButton;
    }

    public static void selectRoom(int roomIdx, BaseScreen screen) {
        // The name comes from the alternate table when Softkeys.useAltRoomNames is set; the screen
        // is stored as MessageHandler.friendManager.
        if (!Softkeys.useAltRoomNames) {
            RoomScreen.roomName = Texts.roomNames[roomIdx];
        } else {
            RoomScreen.roomName = Texts.altRoomNames[roomIdx];
        }
        MessageHandler.friendManager = screen;
    }

    public final void updateLayout() {
        // List mode uses 50-pixel rows in one column; modes 1 and 2 use 80 and 150 pixel cells
        // with as many columns as fit, e.g. width 240 in mode 1 gives 3. Other modes keep the
        // previous cellSize.
        if(GameCanvas.screenMode == 0){
            cellSize = 50;
            columns = 1;
        } else {
            if(GameCanvas.screenMode == 1){
                cellSize = 80;
            } else if(GameCanvas.screenMode == 2){
                cellSize = 150;
            }

            columns = GameCanvas.width / cellSize;
        }
        if (items == null) {
            return;
        }
        if (cellSize != 0) {
            if(GameCanvas.screenMode == 0){
                // The list starts 50 pixels down, or half a cell (25) on screens under 200 wide,
                // and the visible height leaves out that band plus 4 pixels.
                GameCanvas.scroller.configure(0, GameCanvas.width < 200 ? cellSize / 2 : 50, GameCanvas.width , cellSize, GameCanvas.width, items.size() * cellSize, GameCanvas.width,  GameCanvas.height - (GameCanvas.width < 200 ? cellSize / 2 : 50)  - 4, items.size());
            } else {
                // The grid is centered, e.g. width 300 with 3 cells of 80 leaves a 30 pixel
                // margin; content height adds two rows beyond items.size() / columns.
                GameCanvas.scroller.configure((GameCanvas.width - cellSize * columns) / 2, 50 * Metrics.scale, cellSize, cellSize, GameCanvas.width, (items.size() / columns + 2) * cellSize, GameCanvas.width, GameCanvas.height - 50 * Metrics.scale - 4, items.size());
            }
            GameCanvas.scroller.scrollTo(selectedIndex);
        }
    }

    private void selectItem() {
        byte roomId;
        // Category headers and grid fillers are not rooms, so picking one does nothing.
        if (selectedIndex >= items.size())
            return;
        if ((roomId = ((RoomEntry) items.elementAt(selectedIndex)).id) == -1 || roomId == -2)
            return;
        Server.getInstance().joinRoom(roomId);
        GameCanvas.closeDialogs();
    }

    public final void paint(Graphics g) {
        paintHeader(g);
        Softkeys.paint(g, leftCommand, centerCommand, rightCommand);
    }

    public final void paintHeader(Graphics g) {
        GameCanvas.painter.paintBackground(g);
        RoomScreen.paintTitle(g, new StringBuffer("Phòng ").append(roomName).toString());
        GameCanvas.painter.paintGrid(g, items, cellSize, selectedIndex);
    }

    public static void paintTitle(Graphics g, String title) {
        GameCanvas.painter.paintBackground(g);
        // The title frame and text are drawn only on screens wider than 200, and move with
        // Transition.offsetY.
        if (GameCanvas.width > 200) {
            GameCanvas.painter.paintFrame(g, GameCanvas.centerX - 100 * Metrics.scale, (5 * Metrics.scale - Transition.offsetY), 200 * Metrics.scale, 44 * Metrics.scale);
            BitmapFont font =  GameCanvas.mainFont;
            if(GameCanvas.screenMode == 0){
                font = GameCanvas.smallFont;
            }
            font.drawString(g, title, GameCanvas.centerX, (5 * Metrics.scale - Transition.offsetY) + (22 * Metrics.scale) - font.getHeight() / 2, 2);
        }
    }

    public final void setItems(Vector rooms) {
        int i = 0;
        // In-place selection sort by category on the caller's vector: each position i receives the
        // smallest category from i onward; order within a category may change.
        while (i < rooms.size()) {
            RoomEntry first = (RoomEntry) rooms
                    .elementAt(i);
            int j = i;
            while (j < rooms.size()) {
                RoomEntry other = (RoomEntry) rooms
                        .elementAt(j);
                if (other.category < first.category) {
                    rooms.setElementAt(first, j);
                    rooms.setElementAt(other, i);
                    first = other;
                }

                ++j;
            }

            ++i;
        }

        this.items = new Vector();
        byte lastCategory = -1;
        int k;
        for (k = 0; k < rooms.size(); ++k) {
            RoomEntry entry = (RoomEntry) rooms.elementAt(k);
            // A header goes before the first entry and at each change of category, e.g. categories
            // 2, 1, 2 sort to 1, 2, 2 and become header, room, header, room, room.
            if ((lastCategory == -1) || (entry.category != lastCategory)) {
                this.items.addElement(new RoomEntry((byte) -1, (byte) 0, (byte) 0, entry.category));
            }

            this.items.addElement(entry);
            lastCategory = entry.category;
        }



        if(GameCanvas.screenMode != 0){
            padItems();
        }


        this.selectedIndex = columns;
        this.updateLayout();
    }

    // Fills the grid with placeholder cells so that every category header takes a whole row.
    private boolean padItems() {
        // With 3 columns and items H,r,r,r,r,H,r, the first header gets two fillers after it; the
        // second header then sits at index 7, so 3 - 7 % 3 = 2 fillers go before it, moving it to
        // 9, and two follow it.
        for (int i = 0; i < items.size(); i++) {
            RoomEntry item = (RoomEntry)items.elementAt(i);
            if (item.id == -1) {
                int fake = columns - i % columns;
                if (fake != columns) {
                    for (int j = 0; j < fake; j++) items.insertElementAt(new RoomEntry((byte)-2, (byte)0, (byte)0, item.category), i);
                    i += fake;
                }

                for (int j = 0; j < columns - 1; j++) items.insertElementAt(new RoomEntry((byte)-2, (byte)0, (byte)0, item.category), i + 1);
                // Jumps past the header row; the loop's i++ then passes the first room after it.
                i += columns;
            }
        }
        return false;
    }
    public final void moveCursor(int step, boolean vertical) {
        // When a vertical move targets the index already selected, selectItem runs first.
        if (vertical && selectedIndex == step) {
            selectItem();
        }
        if(GameCanvas.screenMode == 0){
            // In list mode nothing moves while the selection is at 0 or past the end.
            if (this.selectedIndex <= 0 || selectedIndex >= items.size())
                return;

            RoomEntry item = (RoomEntry) items.elementAt(step);
            // Moving onto a header skips one further in the direction of travel, e.g. from 3 onto
            // a header at 4 lands on 5.
            if (item.id == -1 || item.id == -1) {
                if (step > selectedIndex) {
                    selectedIndex = step + columns;
                } else {
                    selectedIndex = step - columns;
                }
            } else if (step >= 0 && step < items.size()) {
                selectedIndex = step;
            }
            GameCanvas.scroller.scrollTo(this.selectedIndex);
            // A selection at or below 0 wraps to the last item.
            if(this.selectedIndex <= 0){
                selectedIndex = items.size() - 1;
                GameCanvas.scroller.scrollTo(this.selectedIndex);
            }

        } else {
            // Grid modes take step as given, with no range or header checks.
            selectedIndex = step;
        }
    }

    public final void paintContent() {
        if(GameCanvas.screenMode != 0){
            GameCanvas.painter.paintCommands(leftCommand, centerCommand, rightCommand);
        } else {
            super.paintContent();
        }
    }

    public final void onLeave() {
    }

    public static void clears() {
        // Clearing the instance makes the next getInstance() build a new screen.
        instance = null;
        helper = null;
        roomName = null;
    }

}
