/*
 * Shows one shared list screen that draws either plain text rows or card entries decoded from a
 * binary buffer kept in a cache. parseList decodes a buffer, applyList puts the rows into the
 * static items vector and lays out scrolling, and paint draws only the visible slice, sliding the
 * selected row's long text sideways. The buffer stored under the static cacheKey is the friend
 * list; its rows are also kept in friends, which open, findById and handleKey's removal case read.
 * Most state is static and reached through the getInstance singleton; clears drops it and
 * cinitclone recreates the empty vector, default key and cache.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game5.main.GameState;

public final class FriendListScreen extends BaseScreen
{
    /**
     * Set by open(true) so the parseList that open triggers keeps the options menu open installs;
     * parseList clears it when done.
     */
    boolean skipNext = false;
    public BaseScreen previousScreen;
    private int listType;
    private String title;
    public static Vector items;
    public int selected;
    private boolean hideSelection = false;
    /**
     * Sideways offset of the selected row's long text. Starting at -20 gives a pause: negative
     * values draw with no indent and paint adds 2 per call, so ten paints pass before the text
     * moves.
     */
    private int scrollOffset = -20;
    private int rowHeight;
    private Action openMenu;
    private Action baseMenu;
    public static FriendListScreen instance;
    public static Vector friends;
    /**
     * Read by applyList when a friend list arrives: 1 loads LoadScreen's return key, 2 goes home
     * and sends request 1; it is reset to 0 afterwards.
     */
    public static byte pendingAction;
    /**
     * Set true when a friend list is applied; only the pendingAction 2 path, clears and cinitclone
     * set it false.
     */
    public static boolean loading;
    /**
     * Key of the friend list buffer in cache; parseList compares the key it is given against this
     * to pick the extra card fields, list type and menu.
     */
    public static String cacheKey;
    /**
     * Raw list buffers by key, read by loadCached; removeCache drops the friend list entry.
     */
    public static Hashtable cache;

    /**
     * Lazily created singleton; parseList goes through it so parsed rows land on the shared
     * screen.
     */
    public static FriendListScreen getInstance()
    {
        if (instance == null)
            instance = new FriendListScreen();
        return instance;
    }

    /**
     * Resets selection and menu, then records the screen we came from unless it was the main, home
     * or this list screen; back (command 1) returns there, otherwise to LoadScreen.
     */
    public final void onEnter()
    {
        selected = 0;
        baseMenu = new Action(Strings.MENU_BASE, 1);
        menu = baseMenu;
        previousScreen = null;
        if (GameState.currentScreen != MainScreen.getInstance() && GameState.currentScreen != HomeScreen.getInstance() && GameState.currentScreen != getInstance())
            previousScreen = GameState.currentScreen;
        updateTitle();
        super.onEnter();
        // In a non-zero orientation the highlight starts hidden until setHideSelection turns it
        // back on.
        if (GameState.orientation > 0)
            hideSelection = true;
    }

    /**
     * Content height is items.size() * rowHeight and the viewport is the draw height less title,
     * two margins and 5 px; e.g. 12 rows of 40 give 480 of content. An empty list leaves the
     * scroll bar range as it was.
     */
    public final void layoutItems()
    {
        GameState.scrollState.setBounds(20, Draw.get().top + Draw.titleHeight + Layout.MARGIN, GameState.width - 40, rowHeight, GameState.width - 40, items.size() * rowHeight, GameState.width - 40, Draw.get().height - 5 - (Draw.titleHeight + 2 * Layout.MARGIN), items.size());
        if (items.size() > 0)
            ScrollBar.get().setRange(items.size() * rowHeight, Draw.get().height - 5 - (Draw.titleHeight + 2 * Layout.MARGIN));
    }

    /**
     * Places the title for the current orientation, then moves the list's top below the header;
     * layout is skipped while items is null, as after back or clears.
     */
    public final void updateTitle()
    {
        if (GameState.orientation == 0)
            Draw.get().drawText(title, GameState.width - 20, GameState.fullHeight - GameState.footerHeight - 20, 1);
        else
            Draw.get().drawText(title, GameState.width - 20 * Layout.SCALE, GameState.height - GameState.headerHeight - GameState.footerHeight - 10 + (Features.enabled ? 7 * Layout.SCALE : 0), 1);
        Draw.get().top = 10 + GameState.headerHeight;
        if (items != null)
            layoutItems();
    }

    /**
     * Row height scales with Layout.SCALE: 40 at scale 1, 80 at scale 2.
     */
    public FriendListScreen()
    {
        listType = 0;
        rowHeight = 40 * Layout.SCALE;
    }

    /**
     * A drag that ends on the row already selected opens openMenu like a tap. Every call restarts
     * the sliding text, and an index outside items leaves the selection unchanged.
     */
    public final void setSelected(int index, boolean fromDrag)
    {
        if (fromDrag && index == selected)
            showMenu(openMenu);
        scrollOffset = -20;
        if (index >= 0 && index < items.size())
            selected = index;
    }

    public final void setHideSelection(boolean flag)
    {
        hideSelection = flag;
    }

    /**
     * Draws the previous screen, or LoadScreen, behind the list, then only the rows that can be on
     * screen.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameState.width, GameState.height);
        if (previousScreen != null)
            previousScreen.paintBackground(g);
        else
            LoadScreen.getInstance().paintBackground(g);
        Draw.get().drawHeader(g);
        // Moves the origin below the title so the first row's y is 0.
        g.translate(0, Draw.get().top + Draw.titleHeight + Layout.MARGIN);
        g.setClip(0, 0, GameState.width, GameState.height);
        int skip;
        // First visible row from the scroll offset: offset 130 with rowHeight 40 gives skip 3; a
        // negative offset while overscrolling clamps to 0.
        if ((skip = ScrollState.offset / rowHeight) < 0)
            skip = 0;
        int count;
        // One screenful plus a partly visible row: height 320 gives 280 / 40 + 1 = 8, so with skip
        // 3 rows 3 to 10 are drawn, capped at the list size.
        if ((count = skip + (GameState.height - 40) / rowHeight + 1) > items.size())
            count = items.size();
        if (listType == 5)
        {
            // y of the first drawn row in content coordinates, matching the per-row translate by
            // -ScrollState.offset.
            int yOffset = 0 + rowHeight * skip;
            for (int i = skip; i < count; i++)
            {
                g.setClip(10 * Layout.SCALE + 4 + Layout.SCALE, 0, Draw.get().width - 8 - (Layout.SCALE << 1), Draw.get().height - 5 - (Draw.titleHeight + 2 * Layout.MARGIN));
                // Shifts into scrolled coordinates for this row only; the translate at the loop's
                // end restores the origin so the next setClip is in screen space.
                g.translate(0, -ScrollState.offset);
                ListRow lr = (ListRow)items.elementAt(i);
                int indent = 0;
                if (!hideSelection && i == selected)
                {
                    GameState.panel.drawHighlight(g, 10 * Layout.SCALE + 3 + 2 * Layout.SCALE, yOffset + 2, GameState.width - 20 * Layout.SCALE - 6 - 4 * Layout.SCALE, rowHeight - 4);
                    // Text slides only when the detail is wider than the width less 40: it moves 2
                    // px per paint until the overflow has been shown, then jumps back to -20.
                    if (lr.detailWidth > Draw.get().width - 40)
                    {
                        scrollOffset += 2;
                        if (scrollOffset > lr.detailWidth - (Draw.get().width - 40))
                            scrollOffset = -20;
                    }
                    indent = scrollOffset;
                    if (scrollOffset < 0)
                        indent = 0;
                }
                // The label starts after the icon width plus 4 px, and the icon is centred in that
                // space.
                int iconW = Frames.getIcon((short)lr.iconId).width + 4;
                Frames.drawIcon(g, lr.iconId, 10 * Layout.SCALE + 10 + iconW / 2, yOffset + rowHeight / 2 - 12 * Layout.SCALE + Layout.ICON_H / 2, 3);
                GameState.nameFont.drawText(g, lr.label, 10 * Layout.SCALE + 10 + iconW, yOffset + rowHeight / 2 - 12 * Layout.SCALE, 0);
                GameState.detailFont.drawText(g, lr.detail, 10 * Layout.SCALE + 10 - indent, yOffset + rowHeight / 2 + 3 * Layout.SCALE, 0);
                yOffset += rowHeight;
                g.translate(0, ScrollState.offset);
            }
        }
        else if (listType == 6 || listType == 0)
        {
            int yOffset = 0 + rowHeight * skip;
            for (int i = skip; i < count; i++)
            {
                g.setClip(10 * Layout.SCALE + 4, 0, Draw.get().width - 8, Draw.get().height - 5 - (Draw.titleHeight + 2 * Layout.MARGIN));
                g.translate(0, -ScrollState.offset);
                CardImage card = (CardImage)items.elementAt(i);
                int indent = 0;
                int subIndent = 0;
                if (!hideSelection && i == selected)
                {
                    GameState.panel.drawHighlight(g, 10 * Layout.SCALE + 3 + 2 * Layout.SCALE, yOffset + 2, GameState.width - 20 * Layout.SCALE - 6 - 4 * Layout.SCALE, rowHeight - 4);
                    int descWidth;
                    // The room for the description shrinks by 30 per extra scale step: width less
                    // 57 at scale 1, less 87 at scale 2.
                    if ((descWidth = GameState.detailFont.measure(card.description)) > Draw.get().width - (57 + (Layout.SCALE - 1) * 30))
                    {
                        scrollOffset += 2;
                        if (scrollOffset > descWidth - (Draw.get().width - (57 + (Layout.SCALE - 1) * 30)))
                            scrollOffset = -20;
                    }
                    indent = scrollOffset;
                    if (scrollOffset < 0)
                        indent = 0;
                }
                card.paint(g, 10 * Layout.SCALE + 25 + (Layout.SCALE - 1) * 20, yOffset + rowHeight - 5 * Layout.SCALE, false);
                int leftMargin = 0;
                // -1 means no icon; with one, the name moves right by twice leftMargin.
                if (card.iconId != -1)
                {
                    leftMargin = 6 * Layout.SCALE;
                    Frames.drawIcon(g, card.iconId, 60 + (Layout.SCALE - 1) * 30 + leftMargin, yOffset + rowHeight / 2 - 12 * Layout.SCALE + Layout.ICON_H / 2, 3);
                }
                // The clip y is ScrollState.offset because the graphics are translated by -offset
                // here, so this keeps the clip on screen while cutting text off left of the card
                // column.
                g.setClip(60 + (Layout.SCALE - 1) * 30, ScrollState.offset, Draw.get().width - (47 + (Layout.SCALE - 1) * 30), Draw.get().height - 5 - (Draw.titleHeight + 2 * Layout.MARGIN));
                GameState.nameFont.drawText(g, card.name, 60 + (leftMargin << 1) + (Layout.SCALE - 1) * 30, yOffset + rowHeight / 2 - 12 * Layout.SCALE, 0);
                // The badge goes right after the measured name width.
                if (card.badgeId != -1)
                    Frames.drawIcon(g, card.badgeId, 60 + 6 * Layout.SCALE + (leftMargin << 1) + (Layout.SCALE - 1) * 30 + GameState.nameFont.measure(card.name), yOffset + rowHeight / 2 - 12 * Layout.SCALE + Layout.ICON_H / 2, 3);
                // A sub-icon pushes the description right by 12 * SCALE and slides with the same
                // indent as the text.
                if (card.subIconId != -1)
                {
                    subIndent = 12 * Layout.SCALE;
                    Frames.drawIcon(g, card.subIconId, 60 - indent + (Layout.SCALE - 1) * 30 + 6 * Layout.SCALE, yOffset + rowHeight / 2 + 3 * Layout.SCALE + Layout.BADGE_H / 2, 3);
                }
                GameState.detailFont.drawText(g, card.description, 60 - indent + (Layout.SCALE - 1) * 30 + subIndent, yOffset + rowHeight / 2 + 3 * Layout.SCALE, 0);
                yOffset += rowHeight;
                g.translate(0, ScrollState.offset);
            }
        }
        ScrollBar.get().paint(g, GameState.width - 10 * Layout.SCALE - 9 - Layout.SCALE, 0);
        GameState.drawOverlay(g);
        // With Features enabled, Features draws the menus instead of the base screen.
        if (Features.enabled)
            Features.paintMenus(g, popupMenu, currentMenu, menu);
        else
            super.paint(g);
    }

    public final void updateState()
    {
        // The panel updates menus only when Features is enabled and orientation is not 0.
        if (Features.enabled && GameState.orientation != 0)
            GameState.panel.updateMenus(popupMenu, currentMenu, menu);
        else
            super.updateState();
    }

    /**
     * The previous screen saves its own scroll first, then the scroll bar gets this list's offset
     * and range.
     */
    public final void saveScroll()
    {
        if (previousScreen != null)
            previousScreen.saveScroll();
        ScrollBar.get().setPosition(ScrollState.offset, ScrollState.range);
    }

    /**
     * Installs parsed rows; previousScreen is replaced only when arriving from another screen. The
     * switch reads the listType field, which parseList has already set to the value passed as
     * type.
     */
    private void applyList(int type, Vector data, BaseScreen prev)
    {
        if (GameState.currentScreen != getInstance())
        previousScreen = prev;
        switch (listType)
        {
        default:
            break;

        // The friend list is also kept in friends; if a pending action moves elsewhere, this
        // screen is not entered.
        case 0: // '\0'
            loading = true;
            friends = data;
            if (pendingAction == 1)
            {
                LoadScreen.getInstance();
                LoadScreen.load(LoadScreen.returnKey);
            } else
            if (pendingAction == 2)
            {
                loading = false;
                GameState.goHome();
                CommandSender.get().sendRequest(1);
            } else
            if (GameState.currentScreen != this)
                onEnter();
            pendingAction = 0;
            break;
        }
        items = null;
        items = data;
        // Card rows are prepared and built once here before any paint; ListRow rows (type 5) need
        // nothing.
        if (listType != 5)
        {
            for (int i = 0; i < items.size(); i++)
            {
                CardImage card = (CardImage)items.elementAt(i);
                card.prepare();
                card.build();
            }

        }
        // New data always restarts at the first row with the base menu.
        selected = 0;
        menu = baseMenu;
        layoutItems();
    }

    public final void handleKey(int cmd, int type)
    {
        switch (cmd)
        {
        // Back: drops menus and rows, stops any drag, then enters the previous screen or
        // LoadScreen.
        case 1: // '\001'
            currentMenu = null;
            menu = null;
            popupMenu = null;
            items = null;
            GameState.scrollState.dragging = false;
            if (previousScreen == null)
            {
                LoadScreen.getInstance().onEnter();
                break;
            }
            previousScreen.onEnter();
            return;

        // Invites the selected card; FriendActions is told to return to the screen from before
        // this list.
        case 0: // '\0'
            if (selected >= 0 && selected < items.size())
            {
                CardImage friend = (CardImage)items.elementAt(selected);
                FriendActions.getInstance().invite(friend.id, friend.name);
                FriendActions.getInstance().setReturnScreen(previousScreen);
                return;
            }
            break;

        case 2: // '\002'
            return;

        // Sends a removal request for the selected item's id, then goes home.
        case 3: // '\003'
            if (getInstance().selected >= 0 && getInstance().selected < items.size())
            {
                CardImage taggedItem = (CardImage)items.elementAt(getInstance().selected);
                CommandSender.get().sendRemove(taggedItem.id);
                GameState.goHome();
            }
            return;

        case 4: // '\004'
            // Indexes friends rather than items, so it targets the friend list entry at the
            // current selection; goHome runs before removeContact.
            if (selected >= 0 && selected < friends.size())
            {
                GameState.goHome();
                CardImage removedItem = (CardImage)friends.elementAt(selected);
                ContactOps.getInstance().removeContact(removedItem.id, true);
            }
            break;
        }
    }

    public final void showAddMenu()
    {
        // The options menu gets number 3, matching handleKey's case 3; it is shown at once only in
        // orientation 0.
        openMenu = new Action(Strings.MENU_OPTIONS, 3);
        if (GameState.orientation == 0)
            currentMenu = openMenu;
    }

    public final void handleCommand(int cmd, int type)
    {
        switch (cmd)
        {
        case 50: // '2'
            GameController.get().exit();
            break;
        }
    }

    /**
     * Forgets the cached friend list; with friends null the next open goes home and exits instead
     * of showing a list.
     */
    public static void removeCache()
    {
        cache.remove(cacheKey);
        friends = null;
    }

    public final void open(boolean showMenu)
    {
        listType = 0;
        if (showMenu)
            skipNext = true;
        // No friend list loaded: go home and exit through the controller.
        if (friends == null)
        {
            GameState.goHome();
            GameController.get().exit();
        } else
        {
            previousScreen = GameState.currentScreen;
            // If nothing is cached under the key, loadCached returns false and the old rows stay.
            loadCached(cacheKey);
            if (GameState.currentScreen != this)
                onEnter();
        }
        if (showMenu)
        {
            // skipNext was set before the cached list was parsed above. It keeps that parseList
            // from replacing the options menu set here, and parseList clears it afterwards.
            openMenu = new Action(Strings.MENU_OPTIONS, 4);
            if (GameState.orientation == 0)
                currentMenu = openMenu;
        }
    }

    /**
     * Linear search of friends returning the first card with that id, or null; friends must be
     * loaded first.
     */
    public static CardImage findById(int targetId)
    {
        int size = friends.size();
        for (int i = 0; i < size; i++)
        {
            CardImage ref;
            if ((ref = (CardImage)friends.elementAt(i)).id == targetId)
                return ref;
        }

        return null;
    }

    /**
     * The progress indicator is hidden whether or not an entry exists; returns true only when a
     * buffer was found and passed to parseList.
     */
    public final boolean loadCached(String key)
    {
        byte buffer[] = (byte[])cache.get(key);
        GameState.hideProgress();
        if (buffer == null)
        {
            return false;
        } else
        {
            parseList(buffer, key);
            return true;
        }
    }

    /**
     * Layout: UTF title, int syncId, byte senderCount, byte refCount, short itemCount, the rows,
     * then a byte option count with a tier byte and UTF text for each option. Every read happens
     * before applyList, so a short buffer leaves the shown rows as they were.
     */
    public final void parseList(byte buffer[], final String cacheKey)
    {
        String options[] = null;
        byte senderTiers[] = null;
        int previousType = listType;
        try
        {
            java.io.ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            DataInputStream dis = new DataInputStream(bais);
            final String title = dis.readUTF();
            final int syncId = dis.readInt();
            byte senderCount = dis.readByte();
            byte refCount = dis.readByte();
            short itemCount = dis.readShort();
            Vector friends = new Vector();
            // senderCount 0 selects plain text rows; the same variable is reused below for the
            // option count.
            if (senderCount == 0)
            {
                listType = 5;
                for (int i = 0; i < itemCount; i++)
                {
                    // Plain row: short icon, label, detail; the detail width is measured once for
                    // sliding text.
                    ListRow row = new ListRow();
                    row.iconId = dis.readShort();
                    row.label = dis.readUTF();
                    row.detail = dis.readUTF();
                    row.detailWidth = GameState.detailFont.measure(row.detail);
                    friends.addElement(row);
                }

            } else
            {
                listType = 6;
                for (int i = 0; i < itemCount; i++)
                {
                    CardImage friend = new CardImage();
                    friend.flags = 0;
                    // Card: ref count and that many short refs, int id, short icon, badge and
                    // sub-icon only for the friend list, then name and description.
                    byte refCount2 = dis.readByte();
                    friend.refs = new Vector();
                    for (int j = 0; j < refCount2; j++)
                        friend.addRef(new ItemRef(dis.readShort()));

                    friend.id = dis.readInt();
                    friend.iconId = dis.readShort();
                    // The cacheKey parameter hides the static field, so the static is named in
                    // full to test whether this buffer is the friend list.
                    if (cacheKey.equals(FriendListScreen.cacheKey))
                    {
                        friend.badgeId = dis.readShort();
                        friend.subIconId = dis.readShort();
                    }
                    friend.name = dis.readUTF();
                    friend.description = dis.readUTF();
                    friends.addElement(friend);
                }

            }
            if ((senderCount = dis.readByte()) > 0)
            {
                options = new String[senderCount];
                senderTiers = new byte[senderCount];
                for (int i = 0; i < senderCount; i++)
                {
                    senderTiers[i] = dis.readByte();
                    options[i] = dis.readUTF();
                }

            }
            // The friend list becomes type 0 after parsing as cards, so applyList also stores it
            // in friends.
            if (cacheKey.equals(FriendListScreen.cacheKey))
                listType = 0;
            // Taken before applyList resets pendingAction; when a pending action leads elsewhere,
            // onEnter is skipped so this screen does not take over.
            final boolean navigating = listType == 0 && (pendingAction == 1 || pendingAction == 2);
            getInstance().applyList(listType, friends, GameState.currentScreen);
            this.title = title;
            updateTitle();
            if (!navigating && GameState.currentScreen != this)
                onEnter();
            popupMenu = null;
            // When options were read, an info popup is added whose callback holds the options,
            // tiers, syncId and refCount.
            if (senderCount > 0)
                popupMenu = new Action(Strings.MENU_INFO, new ParseCallback(this, cacheKey, options, syncId, refCount, senderTiers));
            if (!skipNext)
                if (cacheKey.equals(FriendListScreen.cacheKey))
                {
                    openMenu = new Action(Strings.MENU_LIST, 0);
                    if (GameState.orientation == 0)
                        currentMenu = openMenu;
                } else
                if (!skipNext)
                {
                    openMenu = new Action(Strings.MENU_OPTIONS, new SyncCallback(this, syncId, refCount));
                    if (GameState.orientation == 0)
                        currentMenu = openMenu;
                }
            skipNext = false;
        }
        catch (IOException e)
        {
            // Restores the type the current rows were built with, so paint keeps casting them
            // correctly.
            listType = previousType;
            e.printStackTrace();
        }
    }

    /**
     * Drops all static state including the cache; cinitclone rebuilds the empty items vector,
     * default key and a new cache.
     */
    public static void clears()
    {
        instance = null;
        items = null;
        friends = null;
        pendingAction = 0;
        loading = false;
        cacheKey = null;
        cache = null;
    }

    static {
        // Registers class 16, then sets the statics' starting values.
        Static.regClass(16);
        cinitclone();
    }

    public static void cinitclone() {
        items = new Vector();
        pendingAction = 0;
        loading = false;
        cacheKey = "friendlist";
        cache = new Hashtable();
    }
}
