/*
 * Singleton room screen that shows grouped room items in a scrollable grid and lets the player use
 * one. setItems sorts the given items by group and inserts a header before each group; outside
 * screen mode 0 it also pads groups into full rows. layoutItems then sizes cells and configures
 * GameCanvas.scroller. Key, command and selection callbacks move selectedIndex, open a popup menu
 * or pass the chosen item's kind to GameLogic. clears drops the static instance, panel and title.
 */
package app.social;

import app.social.main.GameCanvas;
import app.social.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomMenu extends Battle {
    public static RoomMenu instance;
    public static SpriteSheet panel;
    /**
     * Display list from setItems: real items plus headers of kind -1 and fillers of kind -2; while
     * null, layoutItems only sets sizes.
     */
    private Vector items;
    public static String title;
    /**
     * Index into items, so it counts headers and fillers too.
     */
    private int selectedIndex;
    private int cellSize;
    private Panel normalItem;
    private Panel activeItem;
    /**
     * Items per grid row: 1 in screen mode 0, otherwise screen width / cellSize.
     */
    private int columns = 0;

    static {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static RoomMenu getInstance() {
        if (instance == null) {
            instance = new RoomMenu();
        }
        return instance;
    }

    /**
     * layoutItems must run before selectedIndex is set, because it fixes columns for the current
     * screen mode. In mode 0 the centre key is the select panel with id 3, otherwise the action
     * panel with id 1.
     */
    public final void onEnter() {
        GameCanvas.painter.reset();
        super.onEnter();
        rightCommand = activeItem;
        if (GameCanvas.screenMode == 0) {
            centerCommand = new Panel(Constants.selectLabel, 3);
        } else {
            centerCommand = new Panel(Constants.actionLabel, 1);
        }
        commandsVisible = true;
        layoutItems();
        Hud.reset();
        selectedIndex = columns;
        GameCanvas.scroller.select(selectedIndex);
    }

    /**
     * items is still null here, so layoutItems only sets cellSize and columns before buildItems
     * creates the soft-key panels.
     */
    public RoomMenu() {
        layoutItems();
        buildItems();
    }

    /**
     * Ids 1 to 3 match the action, options and profile entries of the popup built in onKey; each
     * closes the dialog first, and other ids are ignored.
     */
    public final void onCommand(int command, int arg) {
        switch (command) {
            case 1:
                GameCanvas.closeDialog();
                GameLogic.getInstance().runAction();
                return;
            case 2:
                GameCanvas.closeDialog();
                GameLogic.getInstance().showOptions();
                return;
            case 3:
                GameCanvas.closeDialog();
                Navigator.getInstance().openProfile(GameMidlet.player.id);
                break;
            default:
                break;
        }
    }

    /**
     * Key 0 opens the popup menu, keys 1 and 3 use the selected item, and key 2 opens navigator
     * screen 9, then closes the dialog.
     */
    public final void onKey(int key, int arg) {
        switch (key) {
            case 0:
                Vector vector;
                (vector = new Vector<>()).addElement(new Panel(Constants.actionLabel, 1));
                vector.addElement(new Panel(Constants.optionsLabel, 2));
                if (GameCanvas.screenMode == 0) {
                    // The session's menu command is offered only in screen mode 0.
                    vector.addElement(Session.getInstance().menuCommand);
                }
                vector.addElement(new Panel(Constants.profileLabel, 3));
                PopupMenu.getInstance().show(vector, 0);
                return;
            case 1:
                useSelectedItem();
                return;
            case 2:
                Navigator.getInstance().open(9);
                GameCanvas.closeDialog();
                return;
            case 3:
                useSelectedItem();
                break;
            default:
                break;
        }
    }

    /**
     * Left soft key becomes the menu panel (id 0) and right the back panel (id 2); onEnter reuses
     * the back panel as the right command.
     */
    public final void buildItems() {
        normalItem = new Panel(Constants.menuLabel, 0);
        new Panel(Constants.selectLabel, 1);
        activeItem = new Panel(Constants.backLabel, 2);
        leftCommand = normalItem;
        rightCommand = activeItem;
    }

    /**
     * Hud.alternateNames picks the alternate room name table; the source screen is stored in
     * ServerMessageHandler.friendBook.
     */
    public static void setTitleAndSource(int index, GameScreen source) {
        if (!Hud.alternateNames) {
            title = Constants.roomNames[index];
        } else {
            title = Constants.altRoomNames[index];
        }
        ServerMessageHandler.friendBook = source;
    }

    /**
     * Modes 1 and 2 use square cells of 80 or 150 and as many columns as fit, e.g. width 320 in
     * mode 1 gives 4; any other non-zero mode keeps the previous cellSize.
     */
    public final void layoutItems() {
        if (GameCanvas.screenMode == 0) {
            cellSize = 50;
            columns
                    = 1;
        } else {
            if (GameCanvas.screenMode == 1) {
                cellSize = 80;
            } else if (GameCanvas.screenMode == 2) {
                cellSize = 150;
            }
            columns
                    = GameCanvas.screenWidth / cellSize;
        }
        if (items == null) {
            return;
        }
        if (cellSize != 0) {
            if (GameCanvas.screenMode == 0) {
                // Mode 0 rows span the width and start below a 50-unit title area, or half a cell
                // (25) on screens narrower than 200; the visible height is what remains, minus 4.
                GameCanvas.scroller.setGrid(0,
                        GameCanvas.screenWidth < 200 ? cellSize / 2
                        : 50,
                        GameCanvas.screenWidth,
                        cellSize,
                        GameCanvas.screenWidth,
                        items.size() * cellSize,
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight
                        - (GameCanvas.screenWidth < 200 ? cellSize / 2
                                : 50)
                        - 4,
                        items.size());
            } else {
                // Columns are centred horizontally: width 350 with four 80-unit cells gives an
                // offset of 15; content height allows two rows beyond items.size() / columns.
                GameCanvas.scroller.setGrid((GameCanvas.screenWidth
                        - cellSize * columns)
                        / 2,
                        50 * Layout.scale,
                        cellSize,
                        cellSize,
                        GameCanvas.screenWidth,
                        (items.size() / columns
                        + 2)
                        * cellSize,
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight - 50 * Layout.scale
                        - 4,
                        items.size());
            }
            // Re-selecting keeps the scroller in step with selectedIndex after the grid changes.
            GameCanvas.scroller.select(selectedIndex);
        }
    }

    /**
     * Out-of-range indices are ignored; a usable item's kind goes to GameLogic.useItem, then the
     * dialog closes.
     */
    private void useSelectedItem() {
        byte itemKind;
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        // headers carry kind -1 and grid fillers kind -2, and neither can be used
        if ((itemKind = ((RoomItem) items.elementAt(selectedIndex)).kind) == -1 || itemKind == -2) {
            return;
        }
        GameLogic.getInstance().useItem(itemKind);
        GameCanvas.closeDialog();
    }

    /**
     * Content first, then the soft-key commands over it.
     */
    public final void paint(Graphics graphics) {
        paintContent(graphics);
        Hud.drawCommands(graphics, leftCommand, centerCommand, rightCommand);
    }

    public final void paintContent(Graphics graphics) {
        GameCanvas.painter.fillBackground(graphics);
        paintTitle(graphics, new StringBuffer("Phòng ").append(title).toString());
        GameCanvas.painter.drawGrid(graphics, items, cellSize, selectedIndex);
    }

    /**
     * The background is always filled, but the framed title is drawn only on screens wider than
     * 200, shifted up by Header.offsetY, with the title font in mode 0.
     */
    public static void paintTitle(Graphics graphics, String text) {
        GameCanvas.painter.fillBackground(graphics);
        if (GameCanvas.screenWidth > 200) {
            GameCanvas.painter.drawFrame(graphics, GameCanvas.centerX - 100 * Layout.scale, 5 * Layout.scale - Header.offsetY, 200 * Layout.scale, 44 * Layout.scale);
            BitmapFont font = GameCanvas.mediumFont;
            if (GameCanvas.screenMode == 0) {
                font = GameCanvas.titleFont;
            }
            // Half the font height is subtracted from the frame's middle, 22 units down, to centre
            // the text vertically.
            font.drawString(graphics, text, GameCanvas.centerX, 5 * Layout.scale - Header.offsetY + 22 * Layout.scale - font.getHeight() / 2, 2);
        }
    }

    public final void setItems(Vector vector) {
        // sort by group
        for (int i = 0; i < vector.size(); i++) {
            RoomItem temp;
            RoomItem min = (RoomItem) vector.elementAt(i);
            for (int j = i; j < vector.size(); j++) {
                // Any later item with a smaller group is swapped into slot i, so the caller's
                // vector ends up in ascending group order in place.
                if ((temp = (RoomItem) vector.elementAt(j)).group < min.group) {
                    vector.setElementAt(min, j);
                    vector.setElementAt(temp, i);
                    min = temp;
                }
            }
        }
        // items is rebuilt from scratch, with a kind -1 header inserted whenever the group
        // changes: groups 1,1,2 become H1,a,b,H2,c.
        items = new Vector();
        byte lastGroup = -1;
        for (int i = 0; i < vector.size(); i++) {
            RoomItem item = (RoomItem) vector.elementAt(i);
            if (lastGroup == -1 || item.group != lastGroup) {
                items.addElement(new RoomItem((byte) -1, (byte) 0, (byte) 0, item.group));
            }
            items.addElement(item);
            lastGroup = item.group;
        }
        if (GameCanvas.screenMode != 0) {
            groupItemsIntoRows();
        }
        // Index columns skips the leading header row.
        selectedIndex = columns;
        // Re-running layout passes the new item count to the scroller.
        layoutItems();
    }

    private boolean groupItemsIntoRows() {
        // pads with kind -2 fillers so every group header starts and fills its own row
        for (int i = 0; i < items.size(); i++) {
            RoomItem item;
            if ((item = (RoomItem) items.elementAt(i)).kind == -1) {
                int fill;
                // fill = columns - i % columns; unless the header already starts a row, that many
                // fillers go before it. With 4 columns and a header at 6, fill is 2 and the header
                // moves to 8.
                if ((fill = columns - i % columns)
                        != columns) {
                    for (int n = 0; n < fill; n++) {
                        items.insertElementAt(new RoomItem((byte) -2, (byte) 0, (byte) 0, item.group), i);
                    }
                    i += fill;
                }
                // columns - 1 fillers then follow the header so it fills a whole row, and i moves
                // beyond that row.
                for (int n = 0;
                        n < columns - 1; n++) {
                    items.insertElementAt(new RoomItem((byte) -2, (byte) 0, (byte) 0, item.group), i + 1);
                }
                i += columns;
            }
        }
        return false;
    }

    public final void setSelection(int index, boolean reselect) {
        // Choosing the already selected index again with reselect set uses that item.
        if (reselect && selectedIndex == index) {
            useSelectedItem();
        }
        // In mode 0 the move applies only when both the current and requested indices lie inside
        // items.
        if (GameCanvas.screenMode == 0) {
            if (selectedIndex > 0 && selectedIndex < items.size() && index >= 0 && index < items.size()) {
                RoomItem item;
                if ((item = (RoomItem) items.elementAt(index)).kind == -1 || item.kind == -1) {
                    // skip over group headers
                    if (index > selectedIndex) {
                        // Landing on a header jumps one more row in the direction of travel:
                        // moving from 3 up to a header at 2 selects 1.
                        selectedIndex = index + columns;
                    } else {
                        selectedIndex = index - columns;
                    }
                } else if (index >= 0 && index < items.size()) {
                    selectedIndex = index;
                }
                GameCanvas.scroller.select(selectedIndex);
                // A result of 0 or below wraps to the last item, e.g. moving up onto a header at 0
                // gives -1 and then items.size() - 1.
                if (selectedIndex <= 0) {
                    selectedIndex = items.size() - 1;
                    GameCanvas.scroller.select(selectedIndex);
                }
            }
        } else {
            // Grid modes store the index without checks.
            selectedIndex = index;
        }
    }

    /**
     * Grid modes hand the soft-key panels to the painter instead of using the base background
     * drawing.
     */
    public final void paintBackground() {
        if (GameCanvas.screenMode != 0) {
            GameCanvas.painter.showCommands(leftCommand, centerCommand, rightCommand);
        } else {
            super.paintBackground();
        }
    }

    public final void onLeave() {
    }

    /**
     * Clearing the singleton makes getInstance build a fresh menu next time.
     */
    public static void clears() {
        instance = null;
        panel = null;
        title = null;
    }
}
