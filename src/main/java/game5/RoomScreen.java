/*
 * Singleton room-selection screen. setSlots groups BuddyInfo rooms by group and inserts header
 * cells (id -1), plus filler cells (id -2) on grid layouts. layoutSlots sizes cells by
 * GameState.sizeClass and configures the shared scroller. Keys and popup commands either enter the
 * selected room through GameController.enterRoom or open info, extras and the exit dialog.
 * setTitle stores a static title that paintSlots prefixes with "Phòng ".
 */
package game5;

import f.main.GameMidlet;
import f.main.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomScreen extends BaseScreen
{
    /**
     * Created lazily by getInstance and released by clears, so the next call builds a fresh
     * screen.
     */
    public static RoomScreen instance;
    public static SpriteSheet sheet;
    //Danh sach phong
    private Vector slots;
    public static String title;
    //Vị trí con trỏ
    private int selected;
    //Kich thuoc phong
    private int cellSize;
    private Action firstTab;
    private Action secondTab;
    //So cot
    private int columns = 0;

    public static RoomScreen getInstance()
    {
        if (instance == null)
            instance = new RoomScreen();
        return instance;
    }

    /**
     * Selection starts at index columns, which is the first room after the first group header row.
     * That header is padded to a full row in grid mode and is a single cell in list mode.
     */
    public final void onEnter()
    {
        GameState.skin.reset();
        super.onEnter();
        rightAction = secondTab;
        if (GameState.sizeClass == 0)
            centerAction = new Action(Constants.enterText, 3);
        else
            centerAction = new Action(Constants.selectText, 1);
        ready = true;
        // Layout must run before scrollTo because the starting index depends on columns.
        layoutSlots();
        Features.refresh();
        selected = columns; ///Vi tri luc dau
        GameState.scroller.scrollTo(selected); /// Vung cuon
    }

    public RoomScreen()
    {
        layoutSlots();
        buildTabs();
    }

    /**
     * Handles the ids 1–3 of the popup actions built in onKey, closing the menu before switching
     * screens.
     */
    public final void onCommand(int commandId, int p2)
    {
        switch (commandId)
        {
            case 1:
                GameState.closeMenu();
                GameController.getInstance().showInfo();
                break;

            case 2:
                GameState.closeMenu();
                GameController.getInstance().showExtras();
                break;

            case 3:
                GameState.closeMenu();
                Dialogs.getInstance().show(GameMidlet.instance.homeScreen);
                break;
        }
    }

    /**
     * Key 0 opens the popup menu, keys 1 and 3 enter the selected room, and key 2 shows message 9.
     */
    public final void onKey(int key, int p2)
    {
        switch (key)
        {
            case 0: ///Menu
            {
                Vector items = new Vector();
                items.addElement(new Action(Constants.selectText, 1));
                items.addElement(new Action(Constants.optionText, 2));
                if (GameState.sizeClass == 0)
                    items.addElement(MenuScreen.getInstance().extraAction);
                items.addElement(new Action(Constants.exitText, 3));
                Popups.getInstance().show(items, 0);
            }
            return;
            case 1:
            case 3:
                useSelected();
                break;
            case 2:
                Dialogs.getInstance().showMessage(9);
                GameState.closeMenu();
                break;
        }
    }

    /**
     * Sets the left and right softkeys; onEnter later reassigns the right one and picks the centre
     * one.
     */
    public final void buildTabs()
    {
        firstTab = new Action(Constants.menuText, 0);
        Action action2 = new Action(Constants.enterText, 1);
        secondTab = new Action(Constants.rightTabText, 2);
        leftAction = firstTab;
        rightAction = secondTab;
    }

    /**
     * Uses the alternate name table when Features.altMode is set, and records nextScreen in
     * PacketHandler.rosterManager.
     */
    public static void setTitle(int index, GameScreen nextScreen)
    {
        if (!Features.altMode)
            title = Constants.roomNames[index];
        else
            title = Constants.altRoomNames[index];
        PacketHandler.rosterManager = nextScreen;
    }

    /**
     * sizeClass 0 is a one-column list of 50-pixel cells; classes 1 and 2 use 80- or 150-pixel
     * cells, e.g. a 320-wide screen gives 320 / 80 = 4 columns. Other classes keep the previous
     * cellSize, and the method returns when it is still 0 or when no slots exist yet, as in the
     * constructor.
     */
    public final void layoutSlots()
    {
        if (GameState.sizeClass == 0)
        {
            cellSize = 50;
            columns = 1;
        }
        else
        {
            if (GameState.sizeClass == 1)
                cellSize = 80;
            else if (GameState.sizeClass == 2)
                cellSize = 150;
            columns = GameState.screenWidth / cellSize;
        }
        if (slots == null)
            return;
        if (cellSize == 0)
            return;
        // The list origin is half a cell (25) below the top on screens narrower than 200 and 50
        // otherwise. The grid is centred, e.g. width 250 with three 80-pixel columns starts at
        // (250 - 240) / 2 = 5.
        if (GameState.sizeClass == 0)
            GameState.scroller.setup(0, GameState.screenWidth < 200 ? cellSize / 2 : 50, GameState.screenWidth, cellSize, GameState.screenWidth, slots.size() * cellSize,
                    GameState.screenWidth, GameState.screenHeight - (GameState.screenWidth < 200 ? cellSize / 2 : 50) - 4, slots.size());
        else
            GameState.scroller.setup((GameState.screenWidth - cellSize * columns) / 2, 50 * Layout.scale, cellSize, cellSize, GameState.screenWidth, (slots.size() / columns + 2) * cellSize,
                    GameState.screenWidth, GameState.screenHeight - 50 * Layout.scale - 4, slots.size());
        GameState.scroller.scrollTo(selected);
    }

    /**
     * Header (-1) and filler (-2) cells are not rooms, so selecting them does nothing.
     */
    private void useSelected()
    {
        if (selected < 0 || selected >= slots.size())
            return;
        BuddyInfo b = (BuddyInfo) slots.elementAt(selected);
        byte idx = b.id;
        /// Bo qua o tieu de nhom
        if (idx == -1 || idx == -2)
            return;
        GameController.getInstance().enterRoom(idx);
        GameState.closeMenu();
    }

    public final void onExit()
    {
    }

    public final void paint(Graphics graphics)
    {
        paintSlots(graphics);
        // Ve button
        Features.drawCommands(graphics, leftAction, centerAction, rightAction);
    }

    public final void paintSlots(Graphics graphics)
    {               
        GameState.skin.drawBackground(graphics);/// Ve background
        paintTitle(graphics, new StringBuffer("Phòng ").append(title).toString()); ///Ve tieu de
        
        GameState.skin.drawGrid(graphics, slots, cellSize, selected);
    }

    /**
     * Redraws the background, and only on screens wider than 200 draws a 200-wide frame with the
     * text centred in its 44-pixel height. Both are shifted by ScrollState.offsetY.
     */
    public static void paintTitle(Graphics graphics, String s) ///Ve tieu de
    {
        GameState.skin.drawBackground(graphics);
        if (GameState.screenWidth > 200)
        {
            GameState.skin.drawFrame(graphics, GameState.centerX - 100 * Layout.scale, 5 * Layout.scale - ScrollState.offsetY, 200 * Layout.scale, 44 * Layout.scale);/// Ve ngoai o tieu de
            Font f = GameState.fontMedium;
            if (GameState.sizeClass == 0)
                f = GameState.fontCompact;
            f.drawString(graphics, s, GameState.centerX, 5 * Layout.scale - ScrollState.offsetY + 22 * Layout.scale - f.getHeight() / 2, 2);/// Ve chu tieu de
        }
    }

    /**
     * Sorts the caller's vector in place by group by swapping any later smaller element into
     * position i. For example groups [2, 1, 2] become [1, 2, 2], and the slots built from them are
     * [H1, a, H2, b, c].
     */
    public final void setSlots(Vector v)
    {
        int i = 0;
        int j = 0;
        for (i = 0; i < v.size(); i++) /// Sap xep phong theo nhom
        {
            BuddyInfo temp = (BuddyInfo) v.elementAt(i);
            for (j = i; j < v.size(); j++)
            {
                BuddyInfo temp1 = (BuddyInfo) v.elementAt(j);
                if (temp1.group < temp.group)
                {
                    v.setElementAt(temp, j);
                    v.setElementAt(temp1, i);
                    temp = temp1;
                }
            }
        }
        slots = new Vector();
        byte lastId = -1;
        for (i = 0; i < v.size(); i++)
        {
            BuddyInfo b1 = (BuddyInfo) v.elementAt(i);
            if (lastId == -1 || b1.group != lastId) /// Neu nhom dang xet khac nhom lan truoc
            {
                slots.addElement(new BuddyInfo((byte) -1, (byte) 0, (byte) 0, b1.group));/// Them o tieu de cho nhom moi
            }
            slots.addElement(b1);
            lastId = b1.group;
        }
        // Only grid layouts need headers padded to whole rows.
        if (GameState.sizeClass != 0)
        {
            fillGaps();
        }
        // The selection is reset to the first room, as in onEnter.
        selected = columns;
        layoutSlots();
    }

    /// Chen o trong de moi tieu de nhom nam tron mot hang
    private boolean fillGaps()
    {
        // With 3 columns, [H1, a, H2, ...] becomes [H1, F, F, a, F, F, H2, F, F, ...]. Fillers
        // before a header push it to a row start, and columns - 1 fillers after it fill its row.
        for (int i = 0; i < slots.size(); i++)
        {
            BuddyInfo b = (BuddyInfo) slots.elementAt(i);
            if (b.id == -1)
            {
                int k = columns - i % columns;
                if (k != columns)
                {
                    for (int p = 0; p < k; p++)
                    {
                        slots.insertElementAt(new BuddyInfo((byte) -2, (byte) 0, (byte) 0, b.group), i);
                    }
                    // Skips past the fillers just inserted so the loop index points at the header
                    // again.
                    i += k;
                }
                for (k = 0; k < columns - 1; k++)
                {
                    slots.insertElementAt(new BuddyInfo((byte) -2, (byte) 0, (byte) 0, b.group), i + 1);
                }
                i += columns;
            }
        }
        return false;
    }

    /**
     * Choosing the already selected cell with con set enters it. Grid mode simply stores the
     * index.
     */
    public final void select(int index, boolean con)
    {
        if (con && selected == index)
        {
            useSelected();
        }
        if (GameState.sizeClass == 0)
        {
            // In list mode a move onto a header jumps one more step in the same direction. A
            // result of 0 or less wraps to the last slot, e.g. moving up from 1 onto header 0
            // gives -1 and wraps.
            if (selected > 0 && selected < slots.size() && index >= 0 && index < slots.size())
            {
                BuddyInfo b = (BuddyInfo) slots.elementAt(index);
                if (b.id == -1 || b.id == -1) /// Nhay qua o tieu de nhom
                {
                    if (index > selected)
                    {
                        selected = index + columns;
                    }
                    else
                    {
                        selected = index - columns;
                    }
                }
                else
                {
                    if (index >= 0 && index < slots.size())
                    {
                        selected = index;
                    }
                }
                GameState.scroller.scrollTo(selected);
                if (selected <= 0)
                {
                    selected = slots.size() - 1;
                    GameState.scroller.scrollTo(selected);
                }
            }
        }
        else
        {
            selected = index;
        }
    }

    /**
     * Grid mode draws only the softkeys through the skin; list mode uses the inherited background.
     */
    public final void paintBackground()
    {
        if (GameState.sizeClass != 0)
        {
            GameState.skin.drawCommands(leftAction, centerAction, rightAction);
            return;
        }
        super.paintBackground();
    }

    public static void clears()
    {
        instance = null;
        sheet = null;
        title = null;
    }

    /**
     * Registers the class under id 70 when it is loaded.
     */
    static
    {
        Static.regClass(70);

        RoomScreen.cinitclone();
    }

    static public void cinitclone()
    {
    }
}
