/*
 * Shows a scrolling list whose rows are either text rows or avatar cards decoded from server
 * bytes. One instance is shared. Raw payloads sit in the static cache under a name; parseList
 * decodes them, picks the row mode and hands the rows to applyList, which installs them and
 * recomputes the layout through layoutRows. The list named by listKey is the friend list: its
 * cards carry two extra icon ids, it uses mode 0, and its rows are kept in cachedList. Softkey
 * Panels carry command numbers that onCommand handles, and paint draws only the rows inside the
 * viewport.
 */
package game7;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game7.main.Game;

public final class FriendList extends Battle
{

	public static FriendList instance;
	
    /**
     * Screen painted behind the list and re-entered on back; when null, Session is used for both.
     */
    public Battle backScreen;

    public int selectedIndex;

    /**
     * Row style: 5 draws TextEntry rows, 0 and 6 draw CardArt rows, and 0 also marks the friend
     * list; any other value draws no rows.
     */
    private int mode;

    /**
     * Rows being shown; parseList replaces it and the back command sets it to null.
     */
    public static Vector entries;

    private Panel listDisplay;

    /**
     * Decoded friend list kept between visits; while it is set, open decodes the cached bytes
     * instead of asking the server, and findEntryById and command 4 read from it.
     */
    public static Vector cachedList;

    private int rowHeight;

    /**
     * Follow-up carried out by applyList when the friend list arrives: 1 switches Session to its
     * home tab, 2 requests page 1 from FriendService; it is reset to 0 afterwards.
     */
    public static byte pendingAction;

    /**
     * Set by open(true) so that parseList leaves the centre command alone; parseList clears it
     * after each successful decode.
     */
    private boolean pendingSelect = false;

    public static boolean loading;

    private String title;

    private boolean hideSelection = false;

    /**
     * Marquee position for the selected row's overflowing text. Starting at -20 and stepping by 2
     * holds the text still for ten paints before it moves.
     */
    private int scrollOffset = -20;

    /**
     * Command run by setSelected when the already selected row is chosen again; it is also the
     * centre softkey when inputMode is 0.
     */
    private Panel pendingMenu;

    public static String listKey;

    /**
     * Raw list payloads keyed by list name, read by loadCached.
     */
    public static Hashtable cache;

    public static FriendList getInstance()
    {
        if (instance == null)
            instance = new FriendList();
        return instance;
    }

    /**
     * Selection returns to the first row and the right softkey becomes a back Panel with command
     * 1. The previous screen becomes backScreen unless it is Scene, InfoScreen or this list, so
     * coming from those returns to Session instead.
     */
    public final void onEnter()
    {
        selectedIndex = 0;
        listDisplay = new Panel(Constants.back, 1);
        rightCommand = listDisplay;
        backScreen = null;
        if (Game.currentScreen != Scene.getInstance() && Game.currentScreen != InfoScreen.getInstance() && Game.currentScreen != getInstance())
            backScreen = Game.currentScreen;
        refreshTitle();
        super.onEnter();
        // With inputMode above 0, the highlight starts hidden until setHideSelection shows it.
        if (Game.inputMode > 0)
            hideSelection = true;
    }

    /**
     * Sizes the list view to the area under the title. Content height is rows times rowHeight (12
     * rows of 40 give 480). Viewport height is the FontMetrics height minus 5, the title height
     * and two margins. The scroll bar range is set only when there is at least one row.
     */
    public final void layoutRows()
    {
        Game.listView.setup(20, FontMetrics.getInstance().top + FontMetrics.titleHeight + Layout.margin, Game.screenWidth - 40, rowHeight, Game.screenWidth - 40,
                entries.size() * rowHeight, Game.screenWidth - 40, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.margin),
                entries.size());
        if (entries.size() > 0)
            ScrollBar.getInstance().setRange(entries.size() * rowHeight, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.margin));
    }

    /**
     * Lays out the title box for the current input mode and pins its top under the top bar. It
     * then redoes the row layout, skipped while entries is null, as after the back command or
     * clears.
     */
    public final void refreshTitle()
    {
        if (Game.inputMode == 0)
            FontMetrics.getInstance().configure(title, Game.screenWidth - 20, Game.fullHeight - Game.bottomBarHeight - 20, 1);
        else
            FontMetrics.getInstance().configure(
                    title,
                    Game.screenWidth - 20 * Layout.scale,
                    Game.screenHeight - Game.topBarHeight - Game.bottomBarHeight - 10
                            + (SoftKeys.visible ? 7 * Layout.scale : 0), 1);
        FontMetrics.getInstance().top = 10 + Game.topBarHeight;
        if (entries != null)
        	layoutRows();
    }

    public FriendList()
    {
        mode = 0;
        // Row height scales with Layout.scale, so scale 2 gives 80-pixel rows.
        rowHeight = 40 * Layout.scale;
    }

    /**
     * Choosing the selected row again with select true runs pendingMenu, so a second tap acts like
     * the centre softkey. The marquee restarts on every call, and an index outside entries leaves
     * the selection unchanged.
     */
    public final void setSelected(int index, boolean select)
    {
        if (select && index == selectedIndex)
            performCommand(pendingMenu);
        scrollOffset = -20;
        if (index >= 0 && index < entries.size())
            selectedIndex = index;
    }

    public final void setHideSelection(boolean hide)
    {
        hideSelection = hide;
    }

    public final void paint(Graphics graphics)
    {
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (backScreen != null)
            backScreen.paintBackground(graphics);
        else
            Session.getInstance().paintBackground(graphics);
        FontMetrics.getInstance().paint(graphics);
        // Row drawing below is relative to the top of the list area under the title.
        graphics.translate(0, FontMetrics.getInstance().top + FontMetrics.titleHeight + Layout.margin);
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        int first;
        // First visible row from the scroll position; scrollY 90 with rowHeight 40 gives row 2.
        if ((first = ListView.scrollY / rowHeight) < 0)
            first = 0;
        int last;
        // Rows that fit in the screen height minus 40, plus one partial row, capped at the row
        // count. With screenHeight 320 and rowHeight 40 that is 7 + 1 rows, so rows 2 to 9 are
        // drawn.
        if ((last = first + (Game.screenHeight - 40) / rowHeight + 1) > entries.size())
            last = entries.size();
        if (mode == 5)
        {
			int end = last;
int start = first;
Graphics g = graphics;
FriendList list = this;
int rowY = 0 + list.rowHeight * start;
for (int index = start; index < end; index++) {
    g.setClip(10 * Layout.scale + 4 + Layout.scale, 0, FontMetrics.getInstance().width - 8 - (Layout.scale << 1), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.margin));
    // Rows are placed at absolute list positions, so the scroll offset is applied here and undone
    // at the end of each row.
    g.translate(0, -ListView.scrollY);
    TextEntry entry = (TextEntry) entries.elementAt(index);
    int textOffset = 0;
    if (!list.hideSelection && index == list.selectedIndex) {
        Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, list.rowHeight - 4);
        // Only a selected row whose text is wider than the box minus 40 moves, 2 pixels per paint.
        // It wraps back to -20 once the whole overflow has been shown; text 300 wide against a 200
        // limit wraps when the offset passes 100.
        if (entry.textWidth > FontMetrics.getInstance().width - 40) {
            list.scrollOffset += 2;
            if (list.scrollOffset > entry.textWidth - (FontMetrics.getInstance().width - 40)) {
                list.scrollOffset = -20;
            }
        }
        textOffset = list.scrollOffset;
        // Negative offsets are the pause before scrolling and draw the text unshifted.
        if (list.scrollOffset < 0) {
            textOffset = 0;
        }
    }
    // The icon width plus 4 sets where the name starts; only the lower text line scrolls.
    int iconWidth = Assets.getIcon((short) entry.iconId).width + 4;
    Assets.drawIcon(g, entry.iconId, 10 * Layout.scale + 10 + iconWidth / 2, rowY + list.rowHeight / 2 - 12 * Layout.scale + Layout.largeIconSize / 2, 3);
    Game.boldFont.drawString(g, entry.name, 10 * Layout.scale + 10 + iconWidth, rowY + list.rowHeight / 2 - 12 * Layout.scale, 0);
    Game.smallFont.drawString(g, entry.text, 10 * Layout.scale + 10 - textOffset, rowY + list.rowHeight / 2 + 3 * Layout.scale, 0);
    rowY += list.rowHeight;
    g.translate(0, ListView.scrollY);
}
        }
        else if (mode == 6 || mode == 0)
        {
			int end = last;
int start = first;
Graphics g = graphics;
FriendList list = this;
int extra = 0;
int rowY = 0 + list.rowHeight * start;
for (int index = start; index < end; index++) {
    // space for the status icon applies only to the row that has one
    extra = 0;
    g.setClip(10 * Layout.scale + 4, 0, FontMetrics.getInstance().width - 8, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.margin));
    g.translate(0, -ListView.scrollY);
    CardArt card = (CardArt) entries.elementAt(index);
    int scroll = 0;
    if (!list.hideSelection && index == list.selectedIndex) {
        Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, list.rowHeight - 4);
        int textWidth;
        // Card status scrolls when wider than the box minus the avatar column, which is 57 pixels
        // at scale 1 and 87 at scale 2.
        if ((textWidth = Game.smallFont.stringWidth(card.status)) > FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30)) {
            list.scrollOffset += 2;
            if (list.scrollOffset > textWidth - (FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30))) {
                list.scrollOffset = -20;
            }
        }
        scroll = list.scrollOffset;
        if (list.scrollOffset < 0) {
            scroll = 0;
        }
    }
    card.drawAvatar(g, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20, rowY + list.rowHeight - 5 * Layout.scale, false);
    int gap = 0;
    // A card icon adds a gap, and the name moves right by twice that gap to clear the icon.
    if (card.iconId != -1) {
        gap = 6 * Layout.scale;
        Assets.drawIcon(g, card.iconId, 60 + (Layout.scale - 1) * 30 + gap, rowY + list.rowHeight / 2 - 12 * Layout.scale + Layout.largeIconSize / 2, 3);
    }
    // The clip's y is scrollY because the graphics is translated by -scrollY. This keeps the clip
    // on the visible viewport while cutting text at the avatar column.
    g.setClip(60 + (Layout.scale - 1) * 30, ListView.scrollY, FontMetrics.getInstance().width - (47 + (Layout.scale - 1) * 30), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.margin));
    Game.boldFont.drawString(g, card.name, 60 + (gap << 1) + (Layout.scale - 1) * 30, rowY + list.rowHeight / 2 - 12 * Layout.scale, 0);
    // The badge is placed after the name's measured width.
    if (card.badgeId != -1) {
        Assets.drawIcon(g, card.badgeId, 60 + 6 * Layout.scale + (gap << 1) + (Layout.scale - 1) * 30 + Game.boldFont.stringWidth(card.name), rowY + list.rowHeight / 2 - 12 * Layout.scale + Layout.largeIconSize / 2, 3);
    }
    // The status icon shifts with the marquee offset, like the status text beside it.
    if (card.statusIconId != -1) {
        extra = 12 * Layout.scale;
        Assets.drawIcon(g, card.statusIconId, 60 - scroll + (Layout.scale - 1) * 30 + 6 * Layout.scale, rowY + list.rowHeight / 2 + 3 * Layout.scale + Layout.smallIconSize / 2, 3);
    }
    Game.smallFont.drawString(g, card.status, 60 - scroll + (Layout.scale - 1) * 30 + extra, rowY + list.rowHeight / 2 + 3 * Layout.scale, 0);
    rowY += list.rowHeight;
    g.translate(0, ListView.scrollY);
}
        }
        ScrollBar.getInstance().paint(graphics, Game.screenWidth - 10 * Layout.scale - 9 - Layout.scale, 0);
        Game.paintOverlay(graphics);
        // With SoftKeys visible, the softkey bar draws the three commands; otherwise painting is
        // left to the base class.
        if (SoftKeys.visible)
            SoftKeys.paint(graphics, leftCommand, centerCommand, rightCommand);
        else
            super.paint(graphics);
    }

    public final void onDeactivate()
    {
        if (SoftKeys.visible && Game.inputMode != 0)
            Game.skin.setCommands(leftCommand, centerCommand, rightCommand);
        else
            super.onDeactivate();
    }

    public final void onPause()
    {
        // The back screen keeps getting onPause while covered, and the scroll bar follows the list
        // view's position and limit.
        if (backScreen != null)
            backScreen.onPause();
        ScrollBar.getInstance().update(ListView.scrollY, ListView.scrollLimit);
    }

    /**
     * Installs decoded rows. For the friend list (mode 0) it stores them as cachedList and carries
     * out pendingAction. It enters this screen only when no action is pending and the list is not
     * already current, and resets the action either way. Card rows get their parts and image
     * prepared up front; then selection, back command and layout are reset.
     */
    private void applyList(int newMode, Vector list, Battle battle)
    {
        // battle becomes the back screen only when the list is not already showing, so refreshing
        // an open list keeps its back screen.
        if (Game.currentScreen != getInstance())
            backScreen = battle;
        switch (mode)
        {
            case 0:
                loading = true;
                cachedList = list;
                if (pendingAction == 1)
                {
                    Session.getInstance();
                    Session.switchTo(Session.homeTab);
                }
                else if (pendingAction == 2)
                {
                    loading = false;
                    Game.showWaiting();
                    FriendService.getInstance().requestPage(1);
                }
                else if (Game.currentScreen != this)
                    onEnter();
                pendingAction = 0;
        }
        entries = null;
        entries = list;
        // Only CardArt rows are prepared; mode 5 rows are TextEntry objects.
        if (mode != 5)
            for (int i = 0; i < entries.size(); i++)
            {
                CardArt card = (CardArt)entries.elementAt(i);
                card.prepareParts();
                card.prepareImage();
            }
        selectedIndex = 0;
        FriendList self = this;
        rightCommand = self.listDisplay;
        self.layoutRows();
    }

    /**
     * Opens the friend list from the cached bytes when cachedList exists, otherwise asks GameLogic
     * for it behind a waiting indicator. With z true, the centre command becomes select (command
     * 4), which sends the chosen friend's id through Sfx instead of opening the profile.
     */
    public final void open(boolean z)
    {
        mode = 0;
        if (z)
            pendingSelect = true;
        if (cachedList == null)
        {
            Game.showWaiting();
            GameLogic.getInstance().requestFriendList();
        }
        else
        {
            backScreen = Game.currentScreen;
            loadCached(listKey);
            if (Game.currentScreen != this)
                onEnter();
        }
        if (z)
        {
            pendingMenu = new Panel(Constants.select, 4);
            if (Game.inputMode == 0)
                centerCommand = pendingMenu;
        }
    }

    /**
     * Linear search of cachedList by id, returning null when no card matches; cachedList must be
     * non-null.
     */
    public static CardArt findEntryById(int id)
    {
        int size = cachedList.size();
        for (int i = 0; i < size; i++)
        {
            CardArt card = (CardArt)cachedList.elementAt(i);
            if (card.id == id)
                return card;
        }
        return null;
    }

    /**
     * The waiting indicator is hidden even when nothing is cached under name and false is
     * returned.
     */
    public final boolean loadCached(String name)
    {
        byte[] data = (byte[])cache.get(name);
        Game.hideWaiting();
        if (data == null)
            return false;
        parseList(data, name);
        return true;
    }

    /**
     * Payload layout: UTF title, int list id, type byte, flags byte, short row count, the rows,
     * then a menu count byte and that many (byte value, UTF name) pairs. Type 0 rows are icon
     * short, name and text; other rows are part count, part shorts, int id, icon short, then name
     * and status. On a read error nothing is applied and the previous mode is restored.
     */
    public final void parseList(byte[] data, String key)
    {
        Vector list;
        byte menuCount;
        String[] names = null;
        byte[] values = null;
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(input);
        int previousMode = mode;
        try
        {
            String listTitle = in.readUTF();
            int listId = in.readInt();
            byte listType = in.readByte();
            byte listFlags = in.readByte();
            short count = in.readShort();
            list = new Vector();
            if (listType == 0)
            {
                mode = 5;
                for (int i = 0; i < count; i++)
                {
                    TextEntry entry = new TextEntry();
                    entry.iconId = in.readShort();
                    entry.name = in.readUTF();
                    entry.text = in.readUTF();
                    // Text width is measured once here so paint can test for overflow without
                    // measuring again.
                    entry.textWidth = Game.smallFont.stringWidth(entry.text);
                    list.addElement(entry);
                }
            }
            else
            {
                mode = 6;
                for (int i = 0; i < count; i++)
                {
                    CardArt card;
                    (card = new CardArt()).pose = 0;
                    byte fieldCount = in.readByte();
                    card.parts = new Vector();
                    for (int j = 0; j < fieldCount; j++)
                        card.addPart(new AvatarPart(in.readShort()));
                    card.id = in.readInt();
                    card.iconId = in.readShort();
                    // Only the friend list payload carries the badge and status icon fields; rows
                    // of other lists do not read them.
                    if (key.equals(listKey))
                    {
                        card.badgeId = in.readShort();
                        card.statusIconId = in.readShort();
                    }
                    card.name = in.readUTF();
                    card.status = in.readUTF();
                    list.addElement(card);
                }
            }
            if ((menuCount = in.readByte()) > 0)
            {
                names = new String[menuCount];
                values = new byte[menuCount];
                for (int i = 0; i < menuCount; i++)
                {
                    values[i] = in.readByte();
                    names[i] = in.readUTF();
                }
            }
            // The friend list uses mode 0 whatever its type byte said, so applyList caches it.
            if (key.equals(listKey))
                mode = 0;
            // Taken before applyList resets pendingAction; when the action navigates elsewhere,
            // entering this screen is skipped.
            boolean navigating = mode == 0 && (pendingAction == 1 || pendingAction == 2);
            getInstance().applyList(mode, list, Game.currentScreen);
            title = listTitle;
            refreshTitle();
            if (!navigating && Game.currentScreen != this)
                onEnter();
            String[] names1 = names;
            byte[] flagValues = values;
            leftCommand = null;
            if (menuCount > 0)
                leftCommand = new Panel(Constants.menu, new ListMenuHandler(this, key, names1, listId, listFlags, flagValues));
            // Centre command is view profile (command 0) for the friend list, or a
            // ListActionHandler for other lists; skipped when open(true) has set select.
            if (!pendingSelect)
            {
                if (key.equals(listKey))
                {
                    pendingMenu = new Panel(Constants.view, 0);
                    if (Game.inputMode == 0)
                        centerCommand = pendingMenu;
                }
                else if (!pendingSelect)
                {
                    pendingMenu = new Panel(Constants.select, new ListActionHandler(this, listId, listFlags));
                    if (Game.inputMode == 0)
                        centerCommand = pendingMenu;
                }
            }
            pendingSelect = false;
            return;
        }
        catch (IOException e)
        {
			IOException error = e;
            error.printStackTrace();
            mode = previousMode;
            return;
        }
    }

    /**
     * Handles the numbers given to this screen's Panels: 1 goes back, 3 sends the selection
     * through FriendService, 4 sends it through Sfx, 0 opens the profile, and 2 does nothing.
     */
    public final void onCommand(int command, int arg)
    {
        switch (command)
        {
            case 1: // '\001'
            {
                // Back drops all softkeys and rows, deactivates the list view and enters
                // backScreen, or Session when there is none.
                FriendList list = this;
                centerCommand = null;
                list.rightCommand = null;
                list.leftCommand = null;
                entries = null;
                ListView view;
                (view = Game.listView).active = false;
                if (list.backScreen == null)
                {
                    Session.getInstance().onEnter();
                    break;
                }
                list.backScreen.onEnter();
                return;
            }

            case 2: // '\002'
                return;

            case 3: // '\003'
            {
                if (getInstance().selectedIndex >= 0 && getInstance().selectedIndex < entries.size())
                {
                    CardArt card = (CardArt)entries.elementAt(getInstance().selectedIndex);
                    FriendService.getInstance().sendSelection(card.id);
                    Game.showWaiting();
                }
                return;
            }

            case 4: // '\004'
                // Command 4 indexes cachedList, the friend list, not entries.
                if (selectedIndex >= 0 && selectedIndex < cachedList.size())
                {
                    Game.showWaiting();
                	Sfx.getInstance().send(((CardArt)cachedList.elementAt(selectedIndex)).id, true);
                }
            	break;
            case 0: // '\0'
            {
                FriendList list = this;
                if (selectedIndex >= 0 && list.selectedIndex < entries.size())
                {
                    CardArt card = (CardArt)entries.elementAt(list.selectedIndex);
                    // The profile returns to the same screen this list would.
                    ProfileView.getInstance().show(card.id, card.name);
                    ProfileView.getInstance().setBackScreen(list.backScreen);
                }
                return;
            }
        }
    }

    /**
     * Makes the centre softkey command 3, which sends the selected card's id through
     * FriendService.
     */
    public final void showConfirm()
    {
        pendingMenu = new Panel(Constants.select, 3);
        if (Game.inputMode == 0)
            centerCommand = pendingMenu;
    }

    public final void onEvent(int code, int arg)
    {
        switch (code)
        {
            case 50:
            	GameLogic.getInstance().requestFriendList();
                break;
            default:
            	break;
        }
    }

    /**
     * Forgets the friend list bytes and rows, so the next open asks the server again.
     */
    public static void clearCache()
    {
        cache.remove(listKey);
        cachedList = null;
    }

    static boolean hasPending(FriendList list)
    {
        return list.pendingSelect;
    }

    /**
     * Resets every static; cache is left null, so cinitclone must run before loadCached or
     * clearCache use it again.
     */
    public static void clears()
    {
        instance = null;
        entries = null;
        cachedList = null;
        pendingAction = 0;
        loading = false;
        listKey = null;
        cache = null;
    }

	static
	{
		Static.regClass(16);
		cinitclone();
	}
	/**
	 * Restores starting values: an empty row vector, no pending action, the friend list key and an
	 * empty cache.
	 */
	public static void cinitclone()
	{
		entries = new Vector();
		pendingAction = 0;
		loading = false;
		listKey = "friendlist";
		cache = new Hashtable();
	}

}
