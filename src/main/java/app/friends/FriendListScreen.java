/*
 * Shows a scrollable list decoded from binary list data. The list is either the friend list, with
 * players shown with avatars, icons and status text, or a generic list of icon, title and text
 * entries. onShow either asks the server for the friend list or replays bytes from the static
 * cache. loadCached passes those bytes to parseFriendList, which picks the drawing mode, hands the
 * entries to setFriends and builds the soft-key items. paint draws only the rows in view and
 * slides the selected row's overlong text sideways. onCommand runs the chosen item. The static
 * fields friends, allFriends, cache, pendingAction and loading are shared with other classes and
 * outlive the instance.
 */
package app.friends;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.friends.main.Screen;

public final class FriendListScreen
extends Battle {
    /**
     * Created lazily by getInstance and reset to null by clears.
     */
    public static FriendListScreen instance;
    /**
     * 0 is the friend list (parsed under cacheKey), 5 is a plain entry list (listType 0), and 6 is
     * a player list parsed under any other key; paint draws nothing for other values.
     */
    private int mode;
    /**
     * Set once in the constructor as 40 * Layout.scale; paint and updateScrollbar use it to turn
     * scroll pixels into row indexes.
     */
    private int rowHeight;
    /**
     * Index into friends; every command that reads it checks it against the list size first.
     */
    public int selectedIndex;
    private String title;
    /**
     * Screen painted behind the list and re-entered on close; when null, Session is used for both.
     */
    public Battle previousScreen;
    /**
     * Rows currently drawn: Unit objects in modes 0 and 6, ListEntry objects in mode 5. Set to
     * null by the close command and by clears.
     */
    public static Vector friends;
    /**
     * Set only when a friend-list parse reaches setFriends in mode 0; null makes onShow ask the
     * server again, and findFriendById and command 4 read it.
     */
    public static Vector allFriends;
    /**
     * Close item (command 1), rebuilt by onEnter and restored as basePanel by setFriends.
     */
    private MenuItem baseAction;
    /**
     * Item run by the select key; select(index, true) performs it when the already highlighted row
     * is chosen again.
     */
    private MenuItem enterTransition;
    /**
     * Horizontal shift of the selected row's text. It starts at -20 and grows by 2 per painted
     * frame while the text is too wide, so the text holds still for 10 frames (-20 up to 0) before
     * it starts to slide.
     */
    private int scrollOffset;
    /**
     * Key under which the friend list bytes are cached; parseFriendList compares the key with it
     * to read the extra icon fields and to force mode 0.
     */
    public static String cacheKey;
    /**
     * Maps a list key to the raw bytes that loadCached feeds to parseFriendList.
     */
    public static Hashtable cache;
    /**
     * While true, paint draws no highlight and the selected text does not slide.
     */
    private boolean cursorHidden = false;
    /**
     * Action to run when the friend list arrives: 1 switches Session back to its last state, 2
     * asks FriendActions for list 1. setFriends resets it to 0.
     */
    public static byte pendingAction;
    /**
     * Set true when setFriends stores the friend list, and false when pendingAction 2 starts a new
     * request.
     */
    public static boolean loading;
    /**
     * While true, parseFriendList keeps the current enterTransition instead of installing its own.
     */
    private boolean pendingReload = false;

    static {
        // Registers the class with id 16 and then fills the static fields through cinitclone.
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Opens the friend list. With selectMode the select key gets command 4, which opens the
     * highlighted friend through Sfx instead of the profile. Mode is reset to 0 first so that
     * setFriends takes its friend-list branch.
     */
    public final void onShow(boolean selectMode) {
        this.mode = 0;
        // Set before the cached parse so that parseFriendList keeps the enterTransition set below
        // rather than replacing it. The flag is cleared at the end of the next parse, which can
        // happen later if the list is still being requested.
        if (selectMode) {
            this.pendingReload = true;
        }
        if (allFriends == null) {
            Screen.showLoading();
            GameLogic.getInstance().requestFriendList();
        } else {
            // Recorded before the parse because setFriends only replaces previousScreen while this
            // list is not yet current.
            this.previousScreen = Screen.currentScreen;
            this.loadCached(cacheKey);
            // Enters the screen when nothing was cached, or when the parse did not already make
            // this screen current.
            if (Screen.currentScreen != this) {
                this.onEnter();
            }
        }
        if (selectMode) {
            this.enterTransition = new MenuItem(Constants.selectText, 4);
            // The item becomes the visible panel only when Screen.inputMode is 0; in other input
            // modes it stays in enterTransition for select to run.
            if (Screen.inputMode == 0) {
                this.panel = this.enterTransition;
            }
        }
    }

    /**
     * Lazily creates the single shared instance.
     */
    public static FriendListScreen getInstance() {
        return instance == null ? (FriendListScreen.instance = new FriendListScreen()) : instance;
    }

    /**
     * Moves the selection to index. If activate is true and index is already selected,
     * enterTransition runs first, so a second choice of the same row acts on it. The text slide
     * restarts at -20 for the new row. An index outside friends leaves the selection unchanged.
     */
    public final void select(int index, boolean activate) {
        if (activate && index == this.selectedIndex) {
            this.performItem(this.enterTransition);
        }
        this.scrollOffset = -20;
        if (index >= 0 && index < friends.size()) {
            this.selectedIndex = index;
        }
    }

    public final void setCursorHidden(boolean hidden) {
        this.cursorHidden = hidden;
    }

    /**
     * Resets the selection, installs Close as the base item and decides the return screen. Scene,
     * PopupScreen and this list itself are never kept as previousScreen, so closing from them
     * falls back to Session.
     */
    public final void onEnter() {
        this.selectedIndex = 0;
        this.baseAction = new MenuItem(Constants.closeText, 1);
        this.basePanel = this.baseAction;
        this.previousScreen = null;
        if (Screen.currentScreen != Scene.getInstance() && Screen.currentScreen != PopupScreen.getInstance() && Screen.currentScreen != this.getInstance()) {
            this.previousScreen = Screen.currentScreen;
        }
        this.updateTitle();
        super.onEnter();
        if (Screen.inputMode > 0) {
            this.cursorHidden = true;
        }
    }

    /**
     * Viewport starts below the title (top + lineHeight + padding). Content height is rows times
     * rowHeight; for example, 12 friends at rowHeight 40 give 480 pixels against a view height of
     * height - 5 - (lineHeight + 2 * padding). friends must be non-null here.
     */
    public final void updateScrollbar() {
        Screen.scroller.configure(20, FontMetrics.getInstance().top + FontMetrics.lineHeight + Layout.padding, Screen.width - 40, this.rowHeight, Screen.width - 40, FriendListScreen.friends.size() * this.rowHeight, Screen.width - 40, FontMetrics.getInstance().height - 5 - (FontMetrics.lineHeight + 2 * Layout.padding), FriendListScreen.friends.size());
        if (FriendListScreen.friends.size() > 0) {
            // An empty list leaves the scrollbar's previous content size in place.
            Scrollbar.getInstance().setContent(FriendListScreen.friends.size() * this.rowHeight, FontMetrics.getInstance().height - 5 - (FontMetrics.lineHeight + 2 * Layout.padding));
        }
    }

    public final void updateTitle() {
        if (Screen.inputMode == 0) {
            // Title box sizes depend on the input mode. Other modes narrow the box by 20 * scale
            // and gain 7 * scale of height while the soft-key bar is visible.
            FontMetrics.getInstance().setTitle(this.title, Screen.width - 20, Screen.visibleHeight - Screen.bottomBarHeight - 20, 1);
        } else {
            FontMetrics.getInstance().setTitle(this.title, Screen.width - 20 * Layout.scale, Screen.height - Screen.topBarHeight - Screen.bottomBarHeight - 10 + (SoftKeyBar.visible ? 7 * Layout.scale : 0), 1);
        }
        // paint and updateScrollbar both measure the list's top from this value, so it must be set
        // before they run.
        FontMetrics.getInstance().top = 10 + Screen.topBarHeight;
        if (FriendListScreen.friends != null) {
            this.updateScrollbar();
        }
    }

    /**
     * Passes the hide on to the screen drawn underneath, then syncs the scrollbar with the
     * scroller's current position and speed.
     */
    public final void onHide() {
        if (this.previousScreen != null) {
            this.previousScreen.onHide();
        }
        Scrollbar.getInstance().update(Scroller.scrollY, Scroller.scrollSpeed);
    }

    /**
     * Paints in layers: the underlying screen's background, the title, the visible rows shifted
     * below the title, the scrollbar, overlays, and finally the soft keys or the base menus.
     */
    public final void paint(Graphics graphics) {
        int last;
        graphics.setClip(0, 0, Screen.width, Screen.height);
        if (this.previousScreen != null) {
            this.previousScreen.paintBackground(graphics);
        } else {
            Session.getInstance().paintBackground(graphics);
        }
        FontMetrics.getInstance().paint(graphics);
        graphics.translate(0, FontMetrics.getInstance().top + FontMetrics.lineHeight + Layout.padding);
        graphics.setClip(0, 0, Screen.width, Screen.height);
        // First visible row. For example, scrollY 100 with rowHeight 40 gives row 2, and a
        // negative overscroll is clamped to row 0.
        int first = Scroller.scrollY / this.rowHeight;
        if (first < 0) {
            first = 0;
        }
        // One row more than fits in height - 40 is drawn to cover a partly visible row. Height 320
        // gives 2 + 7 + 1 = 10, capped at the list size.
        if ((last = first + (Screen.height - 40) / this.rowHeight + 1) > FriendListScreen.friends.size()) {
            last = FriendListScreen.friends.size();
        }
        // mode 5 lists plain entries, modes 0 and 6 list players with avatars
        if (this.mode == 5) {
            int textScroll = 0;
            int rowY = first * this.rowHeight;
            int index = first;
            while (index < last) {
                int iconWidth;
                // The clip is set before the scroll translation, so it stays fixed to the viewport
                // while rows move under it.
                graphics.setClip(10 * Layout.scale + 4 + Layout.scale, 0, FontMetrics.getInstance().width - 8 - (Layout.scale << 1), FontMetrics.getInstance().height - 5 - (FontMetrics.lineHeight + 2 * Layout.padding));
                // Rows are placed in content coordinates (rowY), so each row shifts by -scrollY
                // and the shift is undone at the end of the loop.
                graphics.translate(0, -Scroller.scrollY);
                ListEntry entry = (ListEntry)FriendListScreen.friends.elementAt(index);
                textScroll = 0;
                if (!this.cursorHidden && index == this.selectedIndex) {
                    Screen.uiPainter.drawHighlight(graphics, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Screen.width - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
                    // Only text wider than width - 40 slides. For example, 300 pixels of text in a
                    // 200 pixel area slides until the offset passes 100, then jumps back to -20.
                    if (entry.textWidth > FontMetrics.getInstance().width - 40) {
                        this.scrollOffset += 2;
                        if (this.scrollOffset > entry.textWidth - (FontMetrics.getInstance().width - 40)) {
                            this.scrollOffset = -20;
                        }
                    }
                    textScroll = this.scrollOffset;
                    // Negative offsets produce the pause at the start, so they are drawn as 0.
                    if (this.scrollOffset < 0) {
                        textScroll = 0;
                    }
                }
                // The title starts after the icon plus a 4 pixel gap, while the text line below
                // starts at the row's left edge.
                iconWidth = Icons.get((short)entry.iconId).width + 4;
                Icons.draw(graphics, entry.iconId, 10 * Layout.scale + 10 + iconWidth / 2, rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconSize / 2, 3);
                Screen.nameFont.drawString(graphics, entry.title, 10 * Layout.scale + 10 + iconWidth, rowY + this.rowHeight / 2 - 12 * Layout.scale, 0);
                Screen.textFont.drawString(graphics, entry.text, 10 * Layout.scale + 10 - textScroll, rowY + this.rowHeight / 2 + 3 * Layout.scale, 0);
                rowY += this.rowHeight;
                ++index;
                graphics.translate(0, Scroller.scrollY);
            }
        } else if (this.mode == 6 || this.mode == 0) {
            int textWidth = 0;
            int iconOffset = 0;
            int textScroll = 0;
            int rowY = 0 + first * this.rowHeight;
            int index = first;
            while (index < last) {
                int statusOffset;
                graphics.setClip(10 * Layout.scale + 4, 0, FontMetrics.getInstance().width - 8, FontMetrics.getInstance().height - 5 - (FontMetrics.lineHeight + 2 * Layout.padding));
                graphics.translate(0, -Scroller.scrollY);
                Unit unit = (Unit)friends.elementAt(index);
                textScroll = 0;
                if (!this.cursorHidden && index == this.selectedIndex) {
                    Screen.uiPainter.drawHighlight(graphics, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Screen.width - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
                    textWidth = Screen.textFont.stringWidth(unit.status);
                    // At scale 1 the status text has width - 57 pixels; each extra scale step
                    // takes 30 more for the avatar column.
                    if (textWidth > FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30)) {
                        this.scrollOffset += 2;
                        if (this.scrollOffset > textWidth - (FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30))) {
                            this.scrollOffset = -20;
                        }
                    }
                    textScroll = this.scrollOffset;
                    if (this.scrollOffset < 0) {
                        textScroll = 0;
                    }
                }
                // The avatar is anchored 5 * scale above the row's bottom edge.
                unit.drawAvatar(graphics, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20, rowY + this.rowHeight - 5 * Layout.scale, false);
                iconOffset = 0;
                if (unit.iconId != -1) {
                    // A unit icon shifts the name right by twice this offset.
                    iconOffset = 6 * Layout.scale;
                    Icons.draw(graphics, unit.iconId, 60 + (Layout.scale - 1) * 30 + iconOffset, rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconSize / 2, 3);
                }
                // Narrows the clip to the text column. Its y is scrollY because the graphics are
                // shifted by -scrollY, which puts the clip back at the viewport top.
                graphics.setClip(60 + (Layout.scale - 1) * 30, Scroller.scrollY, FontMetrics.getInstance().width - (47 + (Layout.scale - 1) * 30), FontMetrics.getInstance().height - 5 - (FontMetrics.lineHeight + 2 * Layout.padding));
                Screen.nameFont.drawString(graphics, unit.name, 60 + (iconOffset << 1) + (Layout.scale - 1) * 30, rowY + this.rowHeight / 2 - 12 * Layout.scale, 0);
                if (unit.badgeIcon != -1) {
                    // The badge follows the name, placed using the name's measured width.
                    Icons.draw(graphics, unit.badgeIcon, 60 + 6 * Layout.scale + (iconOffset << 1) + (Layout.scale - 1) * 30 + Screen.nameFont.stringWidth(unit.name), rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconSize / 2, 3);
                }
                statusOffset = 0;
                if (unit.statusIcon != -1) {
                    // The status icon slides with the status text, and the text starts 12 * scale
                    // after it.
                    statusOffset = 12 * Layout.scale;
                    Icons.draw(graphics, unit.statusIcon, 60 - textScroll + (Layout.scale - 1) * 30 + 6 * Layout.scale, rowY + this.rowHeight / 2 + 3 * Layout.scale + Layout.smallIconSize / 2, 3);
                }
                Screen.textFont.drawString(graphics, unit.status, 60 - textScroll + (Layout.scale - 1) * 30 + statusOffset, rowY + this.rowHeight / 2 + 3 * Layout.scale, 0);
                rowY += this.rowHeight;
                ++index;
                graphics.translate(0, Scroller.scrollY);
            }
        }
        // Still translated below the title, so the scrollbar's y of 0 is the top of the list area.
        Scrollbar.getInstance().paint(graphics, Screen.width - 10 * Layout.scale - 9 - Layout.scale, 0);
        Screen.paintOverlays(graphics);
        if (SoftKeyBar.visible) {
            SoftKeyBar.paint(graphics, this.overlay, this.panel, this.basePanel);
        } else {
            super.paint(graphics);
        }
    }

    /**
     * Command 50 asks the server for the friend list again; every other command is ignored.
     */
    public final void onKeyEvent(int command, int arg) {
        switch (command) {
            case 50: {
                GameLogic.getInstance().requestFriendList();
                break;
            }
        }
    }

    /**
     * While the soft-key bar is shown and inputMode is not 0, presses go to the soft keys instead
     * of the base screen handling.
     */
    public final void onPointerPress() {
        if (SoftKeyBar.visible && Screen.inputMode != 0) {
            Screen.uiPainter.handleSoftKeys(this.overlay, this.panel, this.basePanel);
        } else {
            super.onPointerPress();
        }
    }

    public final void onCommand(int command, int arg) {
        switch (command) {
            // Details: opens the selected friend's profile, which returns to this list's
            // previousScreen rather than to the list.
            case 0: {
                if (this.selectedIndex < 0 || this.selectedIndex >= FriendListScreen.friends.size()) {
                    break;
                }
                Unit unit = (Unit)friends.elementAt(this.selectedIndex);
                ProfileScreen.getInstance().show(unit.id, unit.name);
                ProfileScreen.getInstance().setReturnScreen(this.previousScreen);
                break;
            }
            case 1: {
                // Close: drops the rows and all three menu slots and disables the scroller before
                // handing control back, so nothing from the list stays active.
                FriendListScreen.friends = null;
                this.basePanel = null;
                this.overlay = null;
                this.panel = null;
                Screen.scroller.enabled = false;
                if (this.previousScreen == null) {
                    Session.getInstance().onEnter();
                    break;
                }
                this.previousScreen.onEnter();
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                // Reads the selection through getInstance, which is this same singleton, and sends
                // the selected unit's id to FriendActions.sendRequest.
                if (getInstance().selectedIndex < 0 || getInstance().selectedIndex >= FriendListScreen.friends.size()) {
                    break;
                }
                Unit unit = (Unit)FriendListScreen.friends.elementAt(getInstance().selectedIndex);
                FriendActions.getInstance().sendRequest(unit.id);
                Screen.showLoading();
                break;
            }
            case 4: {
                // Reads allFriends, which setFriends points at the same vector as friends when the
                // friend list is shown.
                if (this.selectedIndex < 0 || this.selectedIndex >= FriendListScreen.allFriends.size()) {
                    break;
                }
                Screen.showLoading();
                Unit unit = (Unit)FriendListScreen.allFriends.elementAt(this.selectedIndex);
                Sfx.getInstance().open(unit.id, true);
            }
        }
    }

    /**
     * Binds the select key to command 3, which sends a request for the highlighted friend.
     */
    public final void showConfirm() {
        this.enterTransition = new MenuItem(Constants.selectText, 3);
        if (Screen.inputMode == 0) {
            this.panel = this.enterTransition;
        }
    }

    /**
     * Gives the static fields their starting values; the static initializer calls it.
     */
    public static void cinitclone() {
        FriendListScreen.friends = new Vector();
        pendingAction = 0;
        loading = false;
        cacheKey = "friendlist";
        cache = new Hashtable();
    }

    public FriendListScreen() {
        this.scrollOffset = -20;
        this.mode = 0;
        // Rows scale with the layout: 40 pixels at scale 1 and 80 at scale 2.
        this.rowHeight = 40 * Layout.scale;
    }

    /**
     * Installs entries as the visible rows. The branch is chosen by this.mode, which
     * parseFriendList has already set. In friend-list mode it also stores allFriends and runs
     * pendingAction. It then resets the selection, restores Close and resizes the scrollbar.
     */
    private void setFriends(int listMode, Vector vector, Battle screen) {
        // While this list is already showing, a reparse keeps the screen it was originally opened
        // from.
        if (Screen.currentScreen != FriendListScreen.getInstance()) {
            this.previousScreen = screen;
        }
        switch (this.mode) {
            case 0: {
                FriendListScreen.loading = true;
                FriendListScreen.allFriends = vector;
                if (FriendListScreen.pendingAction == 1) {
                    Session.getInstance().switchTo(Session.lastState);
                } else if (FriendListScreen.pendingAction == 2) {
                    FriendListScreen.loading = false;
                    Screen.showLoading();
                    FriendActions.getInstance().requestList(1);
                } else if (Screen.currentScreen != this) {
                    this.onEnter();
                }
                // Cleared after the branch so each pending action runs once, for the first friend
                // list that arrives.
                FriendListScreen.pendingAction = 0;
                break;
            }
        }
        FriendListScreen.friends = null;
        FriendListScreen.friends = vector;
        // Mode 5 rows are ListEntry objects, which have no avatar to prepare, so the Unit cast is
        // skipped.
        if (this.mode != 5) {
            int index = 0;
            while (index < FriendListScreen.friends.size()) {
                Unit unit = (Unit)FriendListScreen.friends.elementAt(index);
                unit.prepareParts();
                unit.prepareFrames();
                ++index;
            }
        }
        this.selectedIndex = 0;
        this.basePanel = this.baseAction;
        this.updateScrollbar();
    }

    /**
     * Searches allFriends in order and returns the first unit with the given id, or null;
     * allFriends must be non-null.
     */
    public static Unit findFriendById(int id) {
        int size = FriendListScreen.allFriends.size();
        int index = 0;
        while (index < size) {
            Unit unit;
            if ((unit = (Unit)FriendListScreen.allFriends.elementAt(index)).id == id) {
                return unit;
            }
            ++index;
        }
        return null;
    }

    /**
     * Hides the loading indicator in either case. Returns false only when the key has no cached
     * bytes; an IOException inside the parse still returns true.
     */
    public final boolean loadCached(String string) {
        byte[] data = (byte[])FriendListScreen.cache.get(string);
        Screen.hideLoading();
        if (data == null) {
            return false;
        }
        this.parseFriendList(data, string);
        return true;
    }

    /**
     * Reads a UTF title, int listId, byte listType, byte listFlag and short count, then count
     * records, then a byte option count followed by (byte id, UTF label) pairs. listType 0 gives
     * icon/title/text records in mode 5; any other type gives player records in mode 6. A key
     * equal to cacheKey forces mode 0 afterwards.
     */
    public final void parseFriendList(byte[] data, String key) {
        String[] optionLabels = null;
        byte[] optionIds = null;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        // Restored if reading fails, so a truncated stream leaves the shown list, title and mode
        // unchanged.
        int previousMode = this.mode;
        try {
            byte optionCount;
            String listTitle = dataInputStream.readUTF();
            int listId = dataInputStream.readInt();
            byte listType = dataInputStream.readByte();
            byte listFlag = dataInputStream.readByte();
            // A negative count reads no records.
            short count = dataInputStream.readShort();
            Vector entries = new Vector();
            if (listType == 0) {
                this.mode = 5;
                int index = 0;
                while (index < count) {
                    ListEntry entry = new ListEntry();
                    entry.iconId = dataInputStream.readShort();
                    entry.title = dataInputStream.readUTF();
                    entry.text = dataInputStream.readUTF();
                    // Measured once here so paint does not measure every frame.
                    entry.textWidth = Screen.textFont.stringWidth(entry.text);
                    entries.addElement(entry);
                    ++index;
                }
            } else {
                this.mode = 6;
                int index = 0;
                while (index < count) {
                    Unit unit = new Unit();
                    unit.state = 0;
                    byte itemCount = dataInputStream.readByte();
                    unit.items = new Vector();
                    int itemIndex = 0;
                    while (itemIndex < itemCount) {
                        Item item = new Item(dataInputStream.readShort());
                        // A player record starts with a byte item count followed by one short item
                        // code per item.
                        unit.addItem(item);
                        ++itemIndex;
                    }
                    unit.id = dataInputStream.readInt();
                    unit.iconId = dataInputStream.readShort();
                    // Only friend-list data carries the badge and status icon shorts; other keys
                    // must not read them, or the later fields would be misaligned.
                    if (key.equals(FriendListScreen.cacheKey)) {
                        unit.badgeIcon = dataInputStream.readShort();
                        unit.statusIcon = dataInputStream.readShort();
                    }
                    unit.name = dataInputStream.readUTF();
                    unit.status = dataInputStream.readUTF();
                    entries.addElement(unit);
                    ++index;
                }
            }
            // A count byte above 127 reads as negative, which gives no options and no menu item.
            if ((optionCount = dataInputStream.readByte()) > 0) {
                optionLabels = new String[optionCount];
                optionIds = new byte[optionCount];
                int index = 0;
                while (index < optionCount) {
                    optionIds[index] = dataInputStream.readByte();
                    optionLabels[index] = dataInputStream.readUTF();
                    ++index;
                }
            }
            if (key.equals(FriendListScreen.cacheKey)) {
                this.mode = 0;
            }
            // Computed before setFriends, which resets pendingAction to 0. When navigating,
            // setFriends has already handled the screen change, so this method does not enter the
            // list.
            boolean navigating = this.mode == 0 && (FriendListScreen.pendingAction == 1 || FriendListScreen.pendingAction == 2);
            FriendListScreen.getInstance().setFriends(this.mode, entries, Screen.currentScreen);
            this.title = listTitle;
            this.updateTitle();
            if (!navigating && Screen.currentScreen != this) {
                this.onEnter();
            }
            this.overlay = null;
            if (optionCount > 0) {
                // The menu item carries everything ListMenuAction needs to act on this list: key,
                // labels, listId, listFlag and option ids.
                this.overlay = new MenuItem(Constants.menuText, new ListMenuAction(this, key, optionLabels, listId, listFlag, optionIds));
            }
            if (!this.pendingReload) {
                // The friend list's select key shows details (command 0); other lists get a
                // SelectAction bound to their listId and listFlag.
                if (key.equals(FriendListScreen.cacheKey)) {
                    this.enterTransition = new MenuItem(Constants.detailsText, 0);
                    if (Screen.inputMode == 0) {
                        this.panel = this.enterTransition;
                    }
                } else if (!this.pendingReload) {
                    this.enterTransition = new MenuItem(Constants.selectText, new SelectAction(this, listId, listFlag));
                    if (Screen.inputMode == 0) {
                        this.panel = this.enterTransition;
                    }
                }
            }
            // Cleared only after a successful parse; on an IOException it stays set for the next
            // one.
            this.pendingReload = false;
        } catch (IOException iOException) {
            this.mode = previousMode;
            iOException.printStackTrace();
        }
    }

    /**
     * Forgets the cached friend list and allFriends, so the next onShow asks the server.
     */
    public static void removeCache() {
        FriendListScreen.cache.remove(cacheKey);
        allFriends = null;
    }

    /**
     * Drops all static state, including the instance. cinitclone is the code that sets the
     * starting values.
     */
    public static void clears() {
        instance = null;
        friends = null;
        FriendListScreen.allFriends = null;
        pendingAction = 0;
        loading = false;
        cacheKey = null;
        cache = null;
    }

    /**
     * Lets other classes in the package read pendingReload.
     */
    static boolean isReloading(FriendListScreen friendListScreen) {
        return friendListScreen.pendingReload;
    }

}
