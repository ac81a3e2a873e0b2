/*
 * Shows a scrollable list of either plain icon-and-text entries or player cards, built by parsing
 * a binary list taken from a server reply or from byte arrays held in cache under a string key.
 * open() either asks GameLogic for the friend list or replays the cached bytes through
 * loadFromCache and parseList. parseList builds the rows, picks the draw mode, hands the vector to
 * setItems and then sets the title and soft-key commands. paintList draws the previous screen
 * underneath, then only the visible rows, scrolling the selected row's long text a little each
 * frame. handleAction dispatches the soft-key action ids, and the static fields hold the list,
 * cache and pending navigation state used by the instance from getInstance.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.main.Game;

public final class FriendListScreen
    extends Battle
{
    /**
     * Title bar text, taken from the first UTF string of the parsed list.
     */
    private String title;
    /**
     * When true, parseList leaves the right soft key alone and then clears this flag, so only one
     * parse is affected; set by open(true).
     */
    private boolean loading;
    /**
     * Horizontal marquee offset for the selected row's long text. It starts at -20 and grows by 2
     * per frame, and negative values are drawn as 0, so the text holds still for 10 frames before
     * it scrolls.
     */
    private int scrollOffset;
    /**
     * 5 draws ListEntry rows, 0 and 6 draw CardArt rows, and other values draw no rows; parseList
     * sets it from the list type and key.
     */
    private int mode;
    /**
     * When true, the selection highlight and marquee are not drawn; enter sets it whenever
     * Game.inputMode is above 0.
     */
    private boolean focusLost;
    /**
     * Pixel height of one row, e.g. 80 at Layout.scale 2.
     */
    private int rowHeight;
    /**
     * Close command (action 1) made once per enter and reused as the center command by setItems.
     */
    private ListItem savedState;

    /**
     * Screen painted beneath the list and re-entered on close; null means Session is used for
     * both.
     */
    public Battle previousScreen;
    public int selectedIndex;

    public static FriendListScreen instance;
    /**
     * Rows currently shown: ListEntry objects in mode 5, CardArt objects otherwise.
     */
    public static Vector items;
    /**
     * Read when the friend list arrives in setItems: 1 opens the Session page, 2 requests friend
     * requests page 1, and anything else enters this screen; always reset to 0 afterwards.
     */
    public static byte pendingAction;
    public static boolean actionPending;
    public static String listKey;
    /**
     * Last friend list received. Non-null lets open() replay the cache instead of asking the
     * server, and it is the list searched by findFriendById and used by action 4.
     */
    public static Vector friends;
    /**
     * Raw list bytes by key, replayed by loadFromCache.
     */
    public static Hashtable cache;


    /**
     * Right soft-key command, kept even when it is not shown so that confirming the
     * already-selected row can still run it.
     */
    private ListItem pendingView;

    static
    {
        Static.regClass(16);
        cinitclone();
    }

    public FriendListScreen()
    {
        loading = false;
        scrollOffset = -20;
        mode = 0;
        focusLost = false;
        rowHeight = 40 * Layout.scale;
    }

    /**
     * Sets the static list, flags, key and cache to their starting values; friends is not touched
     * here.
     */
    public static void cinitclone()
    {
        FriendListScreen.items = new Vector();
        FriendListScreen.pendingAction = 0;
        FriendListScreen.actionPending = false;
        FriendListScreen.listKey = "friendlist";
        FriendListScreen.cache = new Hashtable();
    }
    /**
     * Lazily creates the shared instance on first use.
     */
    public static FriendListScreen getInstance()
    {
        if (FriendListScreen.instance == null)
        {
            FriendListScreen.instance = new FriendListScreen();
        }
        return FriendListScreen.instance;
    }

    /**
     * Resets the selection and the close command, then records the screen underneath so that
     * painting and closing return to it.
     */
    public final void enter()
    {
        selectedIndex = 0;

        savedState = new ListItem(Constants.closeLabel, 1);

        centerCommand = savedState;

        previousScreen = null;

        // Scene, HomeScreen and this screen are never kept as the background; in those cases
        // previousScreen stays null and Session is painted and re-entered instead.
        if (Game.currentScreen != Scene.getInstance() &&
            Game.currentScreen != HomeScreen.getInstance() &&
            Game.currentScreen != FriendListScreen.getInstance())
        {
            previousScreen = Game.currentScreen;
        }

        // Title and scroller geometry are recomputed before the base class entry runs.
        updateTitle();

        super.enter();

        // In a non-zero input mode the highlight starts hidden.
        if (Game.inputMode > 0)
        {
            focusLost = true;
        }
    }

    /**
     * Scroller spans x 20 to screenWidth - 20 below the title, with content height items *
     * rowHeight; e.g. 5 rows at rowHeight 40 give 200 px of content inside a viewport of font
     * height - 5 - title height - 2 paddings.
     */
    public final void layoutList()
    {
        Game.scroller.configure(
            20,
            FontMetrics.getInstance().top + FontMetrics.titleHeight + Layout.padding,
            Game.screenWidth - 40,
            rowHeight,
            Game.screenWidth - 40,
            items.size() * rowHeight,
            Game.screenWidth - 40,
            FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2),
            items.size()
        );

        // The scroll indicator range is only set when there is at least one row.
        if (items.size() > 0)
        {
            Indicator.getInstance().setRange(
                items.size() * rowHeight,
                FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2)
                );
        }
    }

    /**
     * Sizes the title block for the input mode; in non-zero modes the height grows by 7 * scale
     * while a popup is shown. The list is only laid out when items exists, since closing sets
     * items to null.
     */
    public final void updateTitle()
    {
        if (Game.inputMode == 0)
        {
            FontMetrics.getInstance().setTitle(title, Game.screenWidth - 20, Game.viewHeight - Game.bottomBarHeight - 20, 1);
        }
        else
        {
            FontMetrics.getInstance().setTitle(title, Game.screenWidth - 20 * Layout.scale, Game.screenHeight - Game.topBarHeight - Game.bottomBarHeight - 10 + (Popup.shown ? Layout.scale * 7 : 0), 1);
        }

        FontMetrics.getInstance().top = 10 + Game.topBarHeight;

        if (items != null)
        {
            layoutList();
        }
    }

    /**
     * Confirming the row that is already selected runs pendingView. The marquee restarts on every
     * call, while an index outside the list leaves the selection unchanged.
     */
    public final void selectItem(int index, boolean confirm)
    {
        // confirming the row that is already selected runs the right command
        if (confirm && index == selectedIndex)
        {
            runCommand(pendingView);
        }

        scrollOffset = -20;

        if (index >= 0 && index < items.size())
        {
            selectedIndex = index;
        }
    }

    public final void setFocusLost(boolean lost)
    {
        focusLost = lost;
    }

    /**
     * Paints the background screen, then the title, then shifts the origin below the title so rows
     * start at y 0.
     */
    public final void paintList(Graphics g)
    {
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        if (previousScreen != null)
        {
            previousScreen.paintScreen(g);
        }
        else
        {
            Session.getInstance().paintScreen(g);
        }

        FontMetrics.getInstance().paint(g);
        g.translate(0, FontMetrics.getInstance().top + FontMetrics.titleHeight + Layout.padding);
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        // Only rows that can be on screen are drawn, e.g. Scroll.offset 100, rowHeight 40,
        // screenHeight 320 gives rows 2 up to (but not including) 2 + 7 + 1 = 10, capped at
        // items.size().
        int firstVisible = Scroll.offset / rowHeight;

        if (firstVisible < 0)
        {
            firstVisible = 0;
        }

        int lastVisible = firstVisible + (Game.screenHeight - 40) / rowHeight + 1;

        if (lastVisible > items.size())
        {
            lastVisible = items.size();
        }

        int yPos = 0 + rowHeight * firstVisible;

        if (mode == 5)
        {
            int i = firstVisible;
            int rowY = yPos;
            int end = lastVisible;

            while (i < end)
            {
                g.setClip(10 * Layout.scale + 4 + Layout.scale, 0, FontMetrics.getInstance().width - 8 - (Layout.scale << 1), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
                // Each row is shifted up by the scroll offset and shifted back at the end of the
                // loop, so the next row starts from the same origin.
                g.translate(0, -Scroll.offset);

                ListEntry entry = (ListEntry)items.elementAt(i);

                int scrollOff = 0;

                if (!focusLost && i == selectedIndex)
                {
                    Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, rowHeight - 4);

                    // Marquee for overflowing text, e.g. textWidth 300 against width 240 leaves
                    // 100 px of overflow: the offset climbs from 0 to 100 and then restarts at
                    // -20. scrollOffset is shared but only advanced for the selected row.
                    if (entry.textWidth > FontMetrics.getInstance().width - 40)
                    {
                        scrollOffset += 2;

                        if (scrollOffset > entry.textWidth - (FontMetrics.getInstance().width - 40))
                        {
                            scrollOffset = -20;
                        }
                    }

                    scrollOff = scrollOffset;

                    if (scrollOffset < 0)
                    {
                        scrollOff = 0;
                    }
                }

                // Icon width plus a 4 px gap; the title sits right of the icon, while the text
                // starts at the row's left edge and moves with the marquee.
                int spriteW = Assets.getIcon((short)entry.iconId).width + 4;

                Assets.drawIcon(g, entry.iconId, 10 * Layout.scale + 10 + spriteW / 2, rowY + rowHeight / 2 - Layout.scale * 12 + Layout.titleFontHeight / 2, 3);
                Game.titleFont.drawString(g, entry.title, 10 * Layout.scale + 10 + spriteW, rowY + rowHeight / 2 - Layout.scale * 12, 0);
                Game.textFont.drawString(g, entry.text, 10 * Layout.scale + 10 - scrollOff, rowY + rowHeight / 2 + Layout.scale * 3, 0);
                rowY += rowHeight;

                g.translate(0, Scroll.offset);

                i++;
            }
        }
        else if (mode == 6 || mode == 0)
        {
            int i = firstVisible;
            int rowY = yPos;
            int end = lastVisible;

            while (i < end)
            {
                int statusIconShift = 0;

                g.setClip(10 * Layout.scale + 4, 0, FontMetrics.getInstance().width - 8, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
                g.translate(0, -Scroll.offset);

                CardArt card = (CardArt)items.elementAt(i);
                int scrollOff = 0;

                if (!focusLost && i == selectedIndex)
                {
                    Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, rowHeight - 4);

                    // Card rows leave width - (57 + (scale - 1) * 30) for the status, e.g. width -
                    // 57 at scale 1, before the status starts to scroll.
                    int tw = Game.textFont.stringWidth(card.status);

                    if (tw > FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30))
                    {
                        scrollOffset += 2;

                        if (scrollOffset > tw - (FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30)))
                        {
                            scrollOffset = -20;
                        }
                    }

                    scrollOff = scrollOffset;

                    if (scrollOffset < 0)
                    {
                        scrollOff = 0;
                    }
                }

                card.drawAvatar(g, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20, rowY + rowHeight - Layout.scale * 5, false);

                int iconShift = 0;

                // A rankIcon of -1 means no rank; otherwise the name moves right by twice the 6 *
                // scale shift.
                if (card.rankIcon != -1)
                {
                    iconShift = 6 * Layout.scale;

                    Assets.drawIcon(g, card.rankIcon, 60 + (Layout.scale - 1) * 30 + iconShift, rowY + rowHeight / 2 - Layout.scale * 12 + Layout.titleFontHeight / 2, 3);
                }

                // Clips the text column; the y of Scroll.offset cancels the earlier upward shift,
                // so the clip covers the visible viewport.
                g.setClip(60 + (Layout.scale - 1) * 30, Scroll.offset, FontMetrics.getInstance().width - (47 + (Layout.scale - 1) * 30), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));

                Game.titleFont.drawString(g, card.name, 60 + (iconShift << 1) + (Layout.scale - 1) * 30, rowY + rowHeight / 2 - Layout.scale * 12, 0);

                if (card.badgeIcon != -1)
                {
                    // The badge is placed just after the name, using the name's drawn width.
                    Assets.drawIcon(g, card.badgeIcon, 60 + Layout.scale * 6 + (iconShift << 1) + (Layout.scale - 1) * 30 + Game.titleFont.stringWidth(card.name), rowY + rowHeight / 2 - Layout.scale * 12 + Layout.titleFontHeight / 2, 3);
                }

                // A mood icon pushes the status text right by 12 * scale, and both move with the
                // marquee.
                if (card.moodIcon != -1)
                {
                    statusIconShift = 12 * Layout.scale;

                    Assets.drawIcon(g, card.moodIcon, 60 - scrollOff + (Layout.scale - 1) * 30 + Layout.scale * 6, rowY + rowHeight / 2 + Layout.scale * 3 + Layout.textFontHeight / 2, 3);
                }

                Game.textFont.drawString(g, card.status, 60 - scrollOff + (Layout.scale - 1) * 30 + statusIconShift, rowY + rowHeight / 2 + Layout.scale * 3, 0);

                rowY += rowHeight;

                g.translate(0, Scroll.offset);

                i++;
            }
        }

        Indicator.getInstance().paint(g, Game.screenWidth - Layout.scale * 10 - 9 - Layout.scale, 0);
        Game.paintOverlays(g);

        // While a popup is shown its own command bar is painted and the base paint is skipped.
        if (Popup.shown)
        {
            Popup.paintCommands(g, leftCommand, rightCommand, centerCommand);
            return;
        }

        super.paintList(g);
    }

    /**
     * Popup command placement is only used in non-zero input modes; otherwise the base layout
     * applies.
     */
    public final void updateLayout()
    {
        if (Popup.shown && Game.inputMode != 0)
        {
            Game.skin.layoutCommands(leftCommand, rightCommand, centerCommand);
        }
        else
        {
            super.updateLayout();
        }
    }

    /**
     * Forwards leave to the background screen, then hands the current scroll position and target
     * to the indicator.
     */
    public final void leave()
    {
        if (previousScreen != null)
        {
            previousScreen.leave();
        }

        Indicator.getInstance().update(Scroll.offset, Scroll.target);
    }

    /**
     * Stores the background screen only when the list is not already showing, so refreshing in
     * place keeps the original one.
     */
    private void setItems(int mode, Vector v, Battle previousScreen)
    {
        if (Game.currentScreen != FriendListScreen.getInstance())
        {
            this.previousScreen = previousScreen;
        }

        switch (this.mode)
        {
            // Mode 0 is the friend list: it is kept in friends and any pending navigation is done
            // before the rows are replaced.
            case 0:
                actionPending = true;
                friends = v;

                if (pendingAction == 1)
                {
                    Session.getInstance();
                    Session.openPage(Session.pageKey);
                }
                else if (pendingAction == 2)
                {
                    actionPending = false;

                    Game.showLoading();

                    FriendRequests.getInstance().requestPage(1);
                }
                else if (Game.currentScreen != this)
                {
                    enter();
                }

                pendingAction = 0;
                break;

            default:
                break;
        }

        items = null;
        items = v;

        // Card rows load their avatars and labels here; plain entries in mode 5 need neither.
        if (this.mode != 5)
        {
            int i = 0;

            while (i < items.size())
            {
                CardArt card = (CardArt)items.elementAt(i);
                card.loadAvatar();
                card.updateLabels();
                i++;
            }
        }

        // New rows always start with the first row selected and the close command centered.
        selectedIndex = 0;

        centerCommand = savedState;

        layoutList();
    }

    public final void open(boolean showLoading)
    {
        mode = 0;

        // loading makes the next parseList, including the cached one below, keep the right
        // command set at the end, which is action 4 on the selected friend.
        if (showLoading)
        {
            loading = true;
        }

        // With no friend list in memory the server is asked and the screen fills in when the reply
        // is parsed; otherwise the cached bytes are replayed at once.
        if (friends == null)
        {
            Game.showLoading();
            GameLogic.getInstance().requestFriendList();
        }
        else
        {
            previousScreen = Game.currentScreen;

            loadFromCache(listKey);

            if (Game.currentScreen != this)
            {
                enter();
            }
        }

        // Sets the right command to action 4; the cached replay above has already consumed the
        // loading flag, so this assignment is the one that stays.
        if (showLoading)
        {
            pendingView = new ListItem(Constants.actionLabel, 4);

            if (Game.inputMode == 0)
            {
                rightCommand = pendingView;
            }
        }
    }

    /**
     * Linear scan of friends, returning the first card with that id, or null; friends must be
     * non-null.
     */
    public static CardArt findFriendById(int id)
    {
        int friendCount = friends.size();

        for (int i = 0; i < friendCount; ++i)
        {
            CardArt card = (CardArt)friends.elementAt(i);

            if (card.id == id)
            {
                return card;
            }
        }

        return null;
    }

    /**
     * Hides the loading indicator even on a cache miss and returns false when no bytes are stored
     * for the key.
     */
    public final boolean loadFromCache(String key)
    {
        byte[] data = (byte[])cache.get(key);

        Game.hideLoading();

        if (data == null)
        {
            return false;
        }

        parseList(data, key);

        return true;
    }

    /**
     * Reads UTF title, int player id, byte list type, byte player type and short row count, then
     * the rows, then a byte option count with (byte id, UTF label) pairs.
     */
    public final void parseList(byte[] data, String key)
    {
        String[] opts = null;
        byte[] ids = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int previousMode = mode;

        try
        {
            String listTitle = dis.readUTF();
            int playerId = dis.readInt();
            byte listType = dis.readByte();
            byte playerType = dis.readByte();
            int entryCount = dis.readShort();

            Vector entries = new Vector();

            int i;

            // List type 0 gives plain rows of short icon, UTF title and UTF text; the text width
            // is measured once here for the marquee.
            if (listType == 0)
            {
                mode = 5;

                for (i = 0; i < entryCount; ++i)
                {
                    ListEntry entry = new ListEntry();

                    entry.iconId = dis.readShort();
                    entry.title = dis.readUTF();
                    entry.text = dis.readUTF();
                    entry.textWidth = Game.textFont.stringWidth(entry.text);

                    entries.addElement(entry);
                }
            }
            else
            {
                // Other list types give card rows of byte tag count and short tags, int id, short
                // rank icon, two more shorts (badge, mood) only under listKey, then UTF name and
                // UTF status.
                mode = 6;

                for (i = 0; i < entryCount; ++i)
                {
                    CardArt card = new CardArt();

                    card.state = 0;

                    // The count is a signed byte, so a negative value reads no tags.
                    int tagCount = dis.readByte();
                    card.tags = new Vector();

                    for (int t = 0; t < tagCount; ++t)
                    {
                        Tag tag = new Tag(dis.readShort());
                        card.addItem(tag);
                    }

                    card.id = dis.readInt();
                    card.rankIcon = dis.readShort();

                    if (key.equals(FriendListScreen.listKey))
                    {
                        card.badgeIcon = dis.readShort();
                        card.moodIcon = dis.readShort();
                    }

                    card.name = dis.readUTF();
                    card.status = dis.readUTF();

                    entries.addElement(card);
                }
            }

            // Options are read as a signed byte count; zero or negative yields no menu.
            int optCount = dis.readByte();

            if (optCount > 0)
            {
                opts = new String[optCount];
                ids = new byte[optCount];

                for (i = 0; i < optCount; ++i)
                {
                    ids[i] = dis.readByte();
                    opts[i] = dis.readUTF();
                }
            }

            // The friend list is always drawn in mode 0, whatever list type it carries.
            if (key.equals(FriendListScreen.listKey))
            {
                mode = 0;
            }

            // Worked out before setItems, which resets pendingAction to 0; when a navigation is
            // pending this screen is not entered.
            boolean navigating = mode == 0 && (pendingAction == 1 || pendingAction == 2);

            getInstance().setItems(mode, entries, Game.currentScreen);

            title = listTitle;

            updateTitle();

            if (!navigating && Game.currentScreen != this)
            {
                enter();
            }

            // The left soft key becomes an options menu only when the list carries options and is
            // cleared otherwise.
            OptionAction picker = null;

            leftCommand = null;

            if (optCount > 0)
            {
                picker = new OptionAction(this, key, opts, playerId, playerType, ids);
                leftCommand = new ListItem(Constants.menuLabel, picker);
            }

            // Friend lists get a view command (action 0, opening the profile); other lists get an
            // OpenAction for the list's player id and type.
            if (!loading)
            {
                if (key.equals(FriendListScreen.listKey))
                {
                    pendingView = new ListItem(Constants.viewLabel, 0);

                    if (Game.inputMode == 0)
                    {
                        rightCommand = pendingView;
                    }
                }
                else if (!loading)
                {
                    OpenAction action = new OpenAction(this, playerId, playerType);

                    pendingView = new ListItem(Constants.actionLabel, action);

                    if (Game.inputMode == 0)
                    {
                        rightCommand = pendingView;
                    }
                }
            }

            loading = false;
        }
        catch (IOException caught)
        {
            // On a short or malformed stream the trace is printed. mode is restored to match the
            // current items, and loading is left unchanged.
            IOException e = caught;

            e.printStackTrace();

            mode = previousMode;
        }
    }

    /**
     * Action ids: 0 opens the selected card's profile, 1 closes, 3 sends a friend request to the
     * selected row, 4 opens the selected friend from friends; the bounds checks make empty lists a
     * no-op.
     */
    public final void handleAction(int actionId, int data)
    {
        switch (actionId)
        {
            case 0:
                if (selectedIndex >= 0 && selectedIndex < items.size())
                {
                    Player player = (CardArt)items.elementAt(selectedIndex);
                    ProfileScreen.getInstance().load(player.id, player.name);
                    ProfileScreen.getInstance().setReturnScreen(previousScreen);
                }

                break;
            case 1:
                rightCommand = null;
                centerCommand = null;
                leftCommand = null;
                // Clearing items also stops updateTitle from laying out the list.
                items = null;
                Game.scroller.dragging = false;

                if (previousScreen == null)
                {
                    Session.getInstance().enter();
                }
                else
                {
                    previousScreen.enter();
                }

                break;
            case 2:
                break;
            case 3:
            {
                if (getInstance().selectedIndex >= 0 && getInstance().selectedIndex < items.size())
                {
                    Player player = (CardArt)items.elementAt(getInstance().selectedIndex);
                    FriendRequests.getInstance().sendRequest(player.id);
                    Game.showLoading();
                }
                break;
            }
            case 4:
                if (selectedIndex >= 0 && selectedIndex < friends.size())
                {
                    Game.showLoading();
                    Sfx.getInstance().open(((CardArt)friends.elementAt(selectedIndex)).id, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points the right soft key at action 3, which sends a friend request for the selected row.
     */
    public final void requestRefresh()
    {
        pendingView = new ListItem(Constants.actionLabel, 3);

        if (Game.inputMode == 0)
        {
            rightCommand = pendingView;
        }
    }

    /**
     * Event 50 requests the friend list from the server again.
     */
    public final void handleEvent(int eventId, int data)
    {
        switch (eventId)
        {
            case 50:
                GameLogic.getInstance().requestFriendList();
                break;
            default:
                break;
        }
    }

    /**
     * Dropping both the bytes and friends makes the next open() ask the server.
     */
    public static void clearCache()
    {
        FriendListScreen.cache.remove(FriendListScreen.listKey);
        FriendListScreen.friends = null;
    }

    static boolean isLoading(FriendListScreen screen)
    {
        return screen.loading;
    }

    /**
     * Drops all static state, including the instance and the cache.
     */
    public static void clears()
    {
        instance = null;
        items = null;
        friends = null;
        pendingAction = 0;
        actionPending = false;
        listKey = null;
        cache = null;
    }

}
