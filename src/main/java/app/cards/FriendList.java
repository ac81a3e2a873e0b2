/*
 * Scrollable list screen that shows either plain icon rows or FriendEntry rows, decoded from byte
 * arrays held in a static cache under a string key. showList or loadCached pass cached bytes to
 * parseList, which reads the title, rows and option messages, hands the new vector to switchToList
 * and builds the soft-key commands. paint draws only the rows inside the scroll window, in the
 * layout chosen by mode, and slides the selected row's over-long text. Statics hold the displayed
 * list, the source list and the pending navigation action, so clears and cinitclone reset or
 * rebuild them.
 */
package app.cards;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendList extends BaseScreen {

    /**
     * Single instance, built lazily by getInstance and dropped by clears.
     */
    public static FriendList instance;
    /**
     * Rows currently drawn: ListRow objects in mode 5, FriendEntry objects otherwise; layoutList
     * and paint need it non-null.
     */
    public static Vector items;
    private Layer backCommand;
    /**
     * Set to 40 pixels times Metrics.scale in the constructor; every row position and the
     * visible-row count derive from it.
     */
    private int rowHeight;
    public int selectedIndex;
    private String title;
    private boolean hideSelection = false;
    /**
     * Marquee position for the selected row's long text; it starts at -20 and grows by 2 per
     * paint, and negative values are drawn as 0, so the text holds still for ten paints before it
     * slides.
     */
    private int scrollOffset = -20;
    /**
     * Screen painted underneath and re-entered on close; null means Menu is used instead.
     */
    public BaseScreen previousScreen;
    /**
     * 5 draws ListRow items, 0 and 6 draw FriendEntry items; parseList sets it from the data it
     * reads.
     */
    private int mode = 0;
    /**
     * Command used as the middle soft key and fired by selectIndex when the selected row is chosen
     * again.
     */
    private Layer overlayLayer;
    /**
     * Read and reset to 0 by switchToList in mode 0: 1 opens the home menu and 2 opens the
     * navigator instead of entering this screen.
     */
    public static byte pendingAction;
    public static boolean loading;
    /**
     * Entries from the last list loaded in mode 0; findItemById and action 4 index it, and null
     * makes showList request fresh data.
     */
    public static Vector sourceList;
    public static String listKey;
    /**
     * Maps a list key to the raw encoded bytes that parseList decodes.
     */
    public static Hashtable cache;
    /**
     * Set by showList(true) so the next parseList keeps the command showList built; parseList
     * clears it afterwards.
     */
    private boolean pendingReload = false;

    public static FriendList getInstance() {
        if (instance == null) {
            instance = new FriendList();
        }
        return instance;
    }

    public final void onEnter() {
        selectedIndex = 0;
        backCommand = new Layer(Strings.back, 1);
        rightCommand = backCommand;
        previousScreen = null;

        // Tab, Dialog and this list never become the way back; in those cases previousScreen stays
        // null and closing falls back to Menu.
        if (app.cards.main.GameCanvas.currentScreen != Tab.getInstance()
                && app.cards.main.GameCanvas.currentScreen != Dialog.getInstance()
                && app.cards.main.GameCanvas.currentScreen != getInstance()) {
            previousScreen = app.cards.main.GameCanvas.currentScreen;
        }

        drawTitle();
        super.onEnter();

        // Non-zero input modes hide the selection highlight; it is not turned back on here, only
        // through setHideSelection.
        if (app.cards.main.GameCanvas.inputMode > 0) {
            hideSelection = true;
        }
    }

    /**
     * Configures the shared scroll state: rows start 20 pixels in, below the header and one
     * margin, content height is items.size() times rowHeight, and the viewport is the theme height
     * minus 5, the header and two margins. For 12 rows at scale 1 the content is 480 pixels high.
     */
    public final void layoutList() {
        app.cards.main.GameCanvas.scrollState.configure(20,
                Theme.getInstance().top + Theme.headerHeight + Metrics.margin,
                app.cards.main.GameCanvas.width - 40,
                rowHeight,
                app.cards.main.GameCanvas.width - 40,
                items.size() * rowHeight,
                app.cards.main.GameCanvas.width - 40,
                Theme.getInstance().height - 5 - (Theme.headerHeight + 2 * Metrics.margin),
                items.size());

        // The overlay range is set only when there is at least one row.
        if (items.size() > 0) {
            Overlay.getInstance().setRange(items.size() * rowHeight,
                    Theme.getInstance().height - 5 - (Theme.headerHeight + 2 * Metrics.margin));
        }
    }

    /**
     * Sizes the title box from the canvas, with a different height formula for non-zero input
     * modes, then pins its top 10 pixels below the top inset and re-lays out the list if one
     * exists.
     */
    public final void drawTitle() {
        if (app.cards.main.GameCanvas.inputMode == 0) {
            Theme.getInstance().layout(title,
                    app.cards.main.GameCanvas.width - 20,
                    app.cards.main.GameCanvas.availableHeight - app.cards.main.GameCanvas.barHeight - 20,
                    1);
        } else {
            Theme.getInstance().layout(title,
                    app.cards.main.GameCanvas.width - 20 * Metrics.scale,
                    app.cards.main.GameCanvas.height - app.cards.main.GameCanvas.topInset - app.cards.main.GameCanvas.barHeight - 10
                            + (TouchBar.enabled ? 7 * Metrics.scale : 0),
                    1);
        }
        Theme.getInstance().top = 10 + app.cards.main.GameCanvas.topInset;

        if (items != null) {
            layoutList();
        }
    }

    /**
     * At scale 2 each row is 80 pixels high.
     */
    public FriendList() {
        rowHeight = 40 * Metrics.scale;
    }

    /**
     * Choosing the already selected row again fires overlayLayer, so a second tap acts on it. The
     * marquee restarts for every call, and an out-of-range index leaves the selection unchanged.
     */
    public final void selectIndex(int index, boolean select) {
        if (select && index == selectedIndex) {
            invokeCommand(overlayLayer);
        }
        scrollOffset = -20;
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }

    public final void setHideSelection(boolean hide) {
        hideSelection = hide;
    }

    public final void paint(Graphics graphics) {
        int topRow;

        graphics.setClip(0, 0, app.cards.main.GameCanvas.width, app.cards.main.GameCanvas.height);

        // The screen underneath is painted first, falling back to Menu when none was recorded.
        if (previousScreen != null) {
            previousScreen.paintBehind(graphics);
        } else {
            Menu.getInstance().paintBehind(graphics);
        }

        Theme.getInstance().paint(graphics);
        // Moves the origin to the top of the list area; row y values below are relative to it.
        graphics.translate(0, Theme.getInstance().top + Theme.headerHeight + Metrics.margin);
        graphics.setClip(0, 0, app.cards.main.GameCanvas.width, app.cards.main.GameCanvas.height);

        // Only visible rows are drawn: at scale 1 with offset 130 and canvas height 320, topRow is
        // 3 and bottomRow is 3 + 280/40 + 1 = 11, capped at the item count.
        topRow = ScrollState.offset / rowHeight;
        if (topRow < 0) topRow = 0;

        int bottomRow = topRow + (app.cards.main.GameCanvas.height - 40) / rowHeight + 1;
        if (bottomRow > items.size()) {
            bottomRow = items.size();
        }

        // Any mode other than 5, 6 or 0 draws no rows.
        if (mode == 5) {
            drawMode5(graphics, topRow, bottomRow);
        } else if (mode == 6 || mode == 0) {
            drawModeFriendList(graphics, topRow, bottomRow);
        }

        Overlay.getInstance().paint(graphics,
                app.cards.main.GameCanvas.width - 10 * Metrics.scale - 9 - Metrics.scale,
                0);
        app.cards.main.GameCanvas.paintOverlay(graphics);

        // Soft-key commands are drawn by TouchBar when it is enabled, otherwise by the base
        // screen.
        if (TouchBar.enabled) {
            TouchBar.paint(graphics, leftCommand, middleCommand, rightCommand);
        } else {
            super.paint(graphics);
        }
    }

    /**
     * Draws ListRow rows from startIndex up to endIndex: icon, title beside it, then a text line
     * below that slides left for the selected row when wider than the theme width minus 40.
     */
    private void drawMode5(Graphics g, int startIndex, int endIndex) {
        int yPos = 0 + rowHeight * startIndex;

        for (int i = startIndex; i < endIndex; i++) {
            g.setClip(
                    10 * Metrics.scale + 4 + Metrics.scale,
                    0,
                    Theme.getInstance().width - 8 - (Metrics.scale << 1),
                    Theme.getInstance().height - 5 - (Theme.headerHeight + 2 * Metrics.margin)
            );

            // Each row is shifted up by the scroll offset and shifted back at the end, so yPos
            // stays in content coordinates.
            g.translate(0, -ScrollState.offset);
            ListRow row = (ListRow) items.elementAt(i);

            int scrollAmount = 0;
            if (!hideSelection && i == selectedIndex) {
                app.cards.main.GameCanvas.painter.drawSelection(g,
                        10 * Metrics.scale + 3 + 2 * Metrics.scale,
                        yPos + 2,
                        app.cards.main.GameCanvas.width - 20 * Metrics.scale - 6 - 4 * Metrics.scale,
                        rowHeight - 4);

                // For a 300-pixel text and a theme width of 200 the overflow is 140, so
                // scrollOffset climbs by 2 from -20 until it passes 140, then jumps back to -20.
                if (row.textWidth > Theme.getInstance().width - 40) {
                    scrollOffset += 2;
                    if (scrollOffset > row.textWidth - (Theme.getInstance().width - 40)) {
                        scrollOffset = -20;
                    }
                }

                scrollAmount = scrollOffset;
                if (scrollOffset < 0) {
                    scrollAmount = 0;
                }
            }

            // The icon is centred half its width plus 4 from the left margin, and the title starts
            // after the full icon width.
            int iconSize = IconSet.get((short) row.iconId).width + 4;
            IconSet.draw(g, row.iconId,
                    10 * Metrics.scale + 10 + iconSize / 2,
                    yPos + rowHeight / 2 - 12 * Metrics.scale + Metrics.titleLineHeight / 2,
                    3);

            app.cards.main.GameCanvas.nameFont.drawString(g, row.title,
                    10 * Metrics.scale + 10 + iconSize,
                    yPos + rowHeight / 2 - 12 * Metrics.scale,
                    0);

            app.cards.main.GameCanvas.textFont.drawString(g, row.text,
                    10 * Metrics.scale + 10 - scrollAmount,
                    yPos + rowHeight / 2 + 3 * Metrics.scale,
                    0);

            yPos += rowHeight;
            g.translate(0, ScrollState.offset);
        }
    }

    /**
     * Draws FriendEntry rows: avatar at left, optional icon, name with an optional badge after it,
     * then the status line with an optional status icon, which slides for the selected row.
     */
    private void drawModeFriendList(Graphics g, int startIndex, int endIndex) {
        int yPos = 0 + rowHeight * startIndex;

        for (int i = startIndex; i < endIndex; i++) {
            int statusOffset = 0;
            g.setClip(
                    10 * Metrics.scale + 4,
                    0,
                    Theme.getInstance().width - 8,
                    Theme.getInstance().height - 5 - (Theme.headerHeight + 2 * Metrics.margin)
            );

            g.translate(0, -ScrollState.offset);
            FriendEntry entry = (FriendEntry) items.elementAt(i);

            int scrollAmount = 0;
            if (!hideSelection && i == selectedIndex) {
                app.cards.main.GameCanvas.painter.drawSelection(g,
                        10 * Metrics.scale + 3 + 2 * Metrics.scale,
                        yPos + 2,
                        app.cards.main.GameCanvas.width - 20 * Metrics.scale - 6 - 4 * Metrics.scale,
                        rowHeight - 4);

                int statusWidth = app.cards.main.GameCanvas.textFont.stringWidth(entry.status);
                // Status scrolls only when wider than the theme width minus 57, less 30 per extra
                // scale step; at scale 1 and width 200, a 183-pixel status slides through 40
                // pixels.
                if (statusWidth > Theme.getInstance().width - (27 + 30 + (Metrics.scale - 1) * 30)) {
                    scrollOffset += 2;
                    if (scrollOffset > statusWidth - (Theme.getInstance().width - (27 + 30 + (Metrics.scale - 1) * 30))) {
                        scrollOffset = -20;
                    }
                }

                scrollAmount = scrollOffset;
                if (scrollOffset < 0) {
                    scrollAmount = 0;
                }
            }

            entry.drawAvatar(g,
                    10 * Metrics.scale + 25 + (Metrics.scale - 1) * 20,
                    yPos + rowHeight - 5 * Metrics.scale,
                    false);

            int xOffset = 0;
            // An entry icon shifts the name right by twice xOffset, 12 pixels per scale unit.
            if (entry.iconId != -1) {
                xOffset = 6 * Metrics.scale;
                IconSet.draw(g, entry.iconId,
                        60 + xOffset + (Metrics.scale - 1) * 30,
                        yPos + rowHeight / 2 - 12 * Metrics.scale + Metrics.titleLineHeight / 2,
                        3);
            }

            // A narrower clip keeps name and status text off the avatar column; its y is the
            // scroll offset because the origin is translated up by that amount.
            g.setClip(60 + (Metrics.scale - 1) * 30, ScrollState.offset,
                    Theme.getInstance().width - (17 + 30 + (Metrics.scale - 1) * 30),
                    Theme.getInstance().height - 5 - (Theme.headerHeight + 2 * Metrics.margin));

            app.cards.main.GameCanvas.nameFont.drawString(g, entry.name,
                    60 + (xOffset << 1) + (Metrics.scale - 1) * 30,
                    yPos + rowHeight / 2 - 12 * Metrics.scale,
                    0);

            // The badge is placed just after the measured width of the name.
            if (entry.badgeIcon != -1) {
                IconSet.draw(g, entry.badgeIcon,
                        60 + 6 * Metrics.scale + (xOffset << 1) + (Metrics.scale - 1) * 30
                                + app.cards.main.GameCanvas.nameFont.stringWidth(entry.name),
                        yPos + rowHeight / 2 - 12 * Metrics.scale + Metrics.titleLineHeight / 2,
                        3);
            }

            // A status icon indents the status text by 12 pixels per scale unit and slides
            // together with it.
            if (entry.statusIcon != -1) {
                statusOffset = 12 * Metrics.scale;
                IconSet.draw(g, entry.statusIcon,
                        60 - scrollAmount + (Metrics.scale - 1) * 30 + 6 * Metrics.scale,
                        yPos + rowHeight / 2 + 3 * Metrics.scale + Metrics.textLineHeight / 2,
                        3);
            }

            app.cards.main.GameCanvas.textFont.drawString(g, entry.status,
                    60 - scrollAmount + (Metrics.scale - 1) * 30 + statusOffset,
                    yPos + rowHeight / 2 + 3 * Metrics.scale,
                    0);

            yPos += rowHeight;
            g.translate(0, ScrollState.offset);
        }
    }

    public final void updateAnimation() {
        // With the touch bar and a non-zero input mode, the painter refreshes the three commands
        // instead of running the base animation.
        if (TouchBar.enabled && app.cards.main.GameCanvas.inputMode != 0) {
            app.cards.main.GameCanvas.painter.updateCommands(leftCommand, middleCommand, rightCommand);
        } else {
            super.updateAnimation();
        }
    }

    /**
     * Forwards the hide to the screen underneath and syncs the overlay with the current scroll
     * position and range.
     */
    public final void onHide() {
        if (previousScreen != null) {
            previousScreen.onHide();
        }
        Overlay.getInstance().update(ScrollState.offset, ScrollState.range);
    }

    /**
     * Installs list as the displayed rows. In mode 0 it also stores list as sourceList, acts on
     * pendingAction and then clears it. Outside mode 5 every element must be a FriendEntry, and
     * each is prepared and refreshed before layout. The selection returns to the first row and the
     * right command to Back.
     */
    private void switchToList(int listType, Vector list, BaseScreen parent) {
        // The parent becomes the way back only when this list is not already on screen.
        if (app.cards.main.GameCanvas.currentScreen != FriendList.getInstance()) {
            previousScreen = parent;
        }

        switch (mode) {
            case 0:
                loading = true;
                sourceList = list;

                if (pendingAction == 1) {
                    Menu.getInstance();
                    Menu.open(Menu.home);
                } else if (pendingAction == 2) {
                    // For action 2 the loading flag is cleared and the navigator opens instead of
                    // this list.
                    loading = false;
                    app.cards.main.GameCanvas.showLoading();
                    Navigator.getInstance().open(1);
                } else if (app.cards.main.GameCanvas.currentScreen != this) {
                    onEnter();
                }

                pendingAction = 0;
                break;
        }

        items = null;
        items = list;

        if (mode != 5) {
            for (int i = 0; i < items.size(); i++) {
                FriendEntry entry = (FriendEntry) items.elementAt(i);
                entry.prepare();
                entry.refresh();
            }
        }

        selectedIndex = 0;
        rightCommand = backCommand;
        layoutList();
    }

    /**
     * Shows the mode-0 list. Without sourceList it shows loading and asks Console to refresh, so
     * the data arrives later; otherwise it rebuilds the list from the cache entry under listKey.
     * With fromCache true it installs a Select command that the next parseList keeps.
     */
    public final void showList(boolean fromCache) {
        mode = 0;

        if (fromCache) {
            pendingReload = true;
        }

        if (sourceList == null) {
            app.cards.main.GameCanvas.showLoading();
            Console.getInstance().refresh();
        } else {
            // The current screen becomes the way back before the cached list is parsed.
            previousScreen = app.cards.main.GameCanvas.currentScreen;
            loadCached(listKey);
            if (app.cards.main.GameCanvas.currentScreen != this) {
                onEnter();
            }
        }

        if (fromCache) {
            overlayLayer = new Layer(Strings.select, 4);
            if (app.cards.main.GameCanvas.inputMode == 0) {
                middleCommand = overlayLayer;
            }
        }
    }

    /**
     * Linear search of sourceList by id; returns null when none matches, and sourceList must be
     * non-null.
     */
    public static FriendEntry findItemById(int targetId) {
        int count = sourceList.size();
        for (int i = 0; i < count; i++) {
            FriendEntry entry = (FriendEntry) sourceList.elementAt(i);
            if (entry.id == targetId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Hides the loading indicator whether or not the key is cached; a missing key returns false
     * and leaves the list unchanged.
     */
    public final boolean loadCached(String key) {
        byte[] data = (byte[]) cache.get(key);
        app.cards.main.GameCanvas.hideLoading();
        if (data == null) {
            return false;
        }
        parseList(data, key);
        return true;
    }

    /**
     * Decodes one list: UTF title, int list type, two flag bytes, a short row count, the rows,
     * then a byte message count followed by pairs of a type byte and a UTF text. The first flag
     * byte picks the row format, but data parsed under listKey ends up shown in mode 0.
     */
    public final void parseList(byte[] data, String key) {
        String title = null;
        int listType = 0;
        byte emptyFlag = 0;
        byte errorFlag = 0;
        short itemCount = 0;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // Kept so an IOException can put mode back.
        int previousMode = mode;

        try {
            title = dis.readUTF();
            listType = dis.readInt();
            emptyFlag = dis.readByte();
            errorFlag = dis.readByte();
            itemCount = dis.readShort();

            Vector items = new Vector();

            // Zero selects plain rows: short icon, UTF title, UTF text, with the text width
            // measured once for the marquee.
            if (emptyFlag == 0) {
                mode = 5;
                for (int i = 0; i < itemCount; i++) {
                    ListRow row = new ListRow();
                    row.iconId = dis.readShort();
                    row.title = dis.readUTF();
                    row.text = dis.readUTF();
                    row.textWidth = app.cards.main.GameCanvas.textFont.stringWidth(row.text);
                    items.addElement(row);
                }
            } else {
                // Otherwise each row is a byte count of short item ids, int id, short icon, two
                // more shorts only for listKey data, then UTF name and UTF status, so the row
                // layout differs by key.
                mode = 6;
                for (int i = 0; i < itemCount; i++) {
                    FriendEntry entry = new FriendEntry();
                    entry.slot = 0;

                    byte itemRefCount = dis.readByte();
                    entry.equipment = new Vector();

                    for (int j = 0; j < itemRefCount; j++) {
                        entry.addItem(new ItemRef(dis.readShort()));
                    }

                    entry.id = dis.readInt();
                    entry.iconId = dis.readShort();

                    if (key.equals(FriendList.listKey)) {
                        entry.badgeIcon = dis.readShort();
                        entry.statusIcon = dis.readShort();
                    }

                    entry.name = dis.readUTF();
                    entry.status = dis.readUTF();
                    items.addElement(entry);
                }
            }

            byte messageCount = 0;
            String[] messages = null;
            byte[] messageTypes = null;

            // The count is a signed byte; zero or less leaves both arrays null and creates no
            // Options command.
            if ((messageCount = dis.readByte()) > 0) {
                messages = new String[messageCount];
                messageTypes = new byte[messageCount];
                for (int i = 0; i < messageCount; i++) {
                    messageTypes[i] = dis.readByte();
                    messages[i] = dis.readUTF();
                }
            }

            if (key.equals(FriendList.listKey)) {
                mode = 0;
            }

            // Captured before switchToList, which resets pendingAction in mode 0; when true,
            // switchToList has already navigated elsewhere and this list does not enter itself.
            boolean navigating = mode == 0 && (pendingAction == 1 || pendingAction == 2);
            getInstance().switchToList(mode, items, app.cards.main.GameCanvas.currentScreen);
            this.title = title;
            drawTitle();

            if (!navigating && app.cards.main.GameCanvas.currentScreen != this) {
                onEnter();
            }

            String[] capturedMessages = messages;
            byte[] capturedTypes = messageTypes;
            // The left command is rebuilt each time, and becomes an Options command backed by
            // ListLoader only when messages were read.
            leftCommand = null;

            if (messageCount > 0) {
                leftCommand = new Layer(Strings.options, new ListLoader(this, key, capturedMessages, listType, errorFlag, capturedTypes));
            }

            // A pending reload keeps the command from showList. The flag is cleared below, so it
            // covers a single parse. If an IOException occurs, mode is restored to match the list,
            // which stays as it was.
            if (!pendingReload) {
                // listKey data gets a Details command; other keys get Select backed by
                // EntryFactory. Either becomes the middle soft key only in input mode 0.
                if (key.equals(FriendList.listKey)) {
                    overlayLayer = new Layer(Strings.details, 0);
                    if (app.cards.main.GameCanvas.inputMode == 0) {
                        middleCommand = overlayLayer;
                    }
                } else if (!pendingReload) {
                    overlayLayer = new Layer(Strings.select, new EntryFactory(this, listType, errorFlag));
                    if (app.cards.main.GameCanvas.inputMode == 0) {
                        middleCommand = overlayLayer;
                    }
                }
            }

            pendingReload = false;
        } catch (IOException e) {
            mode = previousMode;
            e.printStackTrace();
        }
    }

    /**
     * Dispatches command actions against the selected row. Actions 0 and 3 read the row from items
     * and action 4 from sourceList, each only after a bounds check.
     */
    public final void handleAction(int action, int context) {
        switch (action) {
            case 0:
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    FriendEntry entry = (FriendEntry) items.elementAt(selectedIndex);
                    Reporter.getInstance().setTarget(entry.id, entry.name);
                    Reporter.getInstance().setReturnScreen(previousScreen);
                }
                break;
            case 1:
                // Closing clears every command and the rows, deactivates the shared scroll state
                // and re-enters the screen underneath or Menu.
                middleCommand = null;
                rightCommand = null;
                leftCommand = null;
                items = null;
                ScrollState scrollState = app.cards.main.GameCanvas.scrollState;
                scrollState.active = false;
                if (previousScreen == null) {
                    Menu.getInstance().onEnter();
                } else {
                    previousScreen.onEnter();
                }
                break;
            case 2:
                return;
            case 3:
                if (FriendList.getInstance().selectedIndex >= 0 && FriendList.getInstance().selectedIndex < items.size()) {
                    FriendEntry target = (FriendEntry) items.elementAt(FriendList.getInstance().selectedIndex);
                    Navigator.getInstance().openUser(target.id);
                    app.cards.main.GameCanvas.showLoading();
                }
                break;
            case 4:
                if (selectedIndex >= 0 && selectedIndex < sourceList.size()) {
                    app.cards.main.GameCanvas.showLoading();
                    FriendEntry toRemove = (FriendEntry) sourceList.elementAt(selectedIndex);
                    // Removal goes through Remover behind a loading indicator; the list itself is
                    // not changed here.
                    Remover.getInstance().remove(toRemove.id, true);
                }
                break;
        }
    }

    /**
     * Installs a Select command, used as the middle soft key only in input mode 0.
     */
    public final void showEmptyMessage() {
        overlayLayer = new Layer(Strings.select, 3);
        if (app.cards.main.GameCanvas.inputMode == 0) {
            middleCommand = overlayLayer;
        }
    }

    /**
     * Key 50 asks Console to refresh; other keys are ignored.
     */
    public final void handleKey(int key, int state) {
        switch (key) {
            case 50:
                Console.getInstance().refresh();
                break;
        }
    }

    /**
     * Drops the cached bytes for listKey and the source list, so the next showList shows loading
     * and asks Console for fresh data.
     */
    public static void clearCache() {
        cache.remove(listKey);
        sourceList = null;
    }

    static boolean isPendingReload(FriendList list) {
        return list.pendingReload;
    }

    /**
     * Releases every static, including the cache; cinitclone must run again before loadCached or
     * clearCache use the cache.
     */
    public static void clears() {
        instance = null;
        items = null;
        sourceList = null;
        pendingAction = 0;
        loading = false;
        listKey = null;
        cache = null;
    }

    static {
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Restores defaults: an empty items vector, no pending action, listKey "friendlist" and an
     * empty cache.
     */
    public static void cinitclone() {
        items = new Vector();
        pendingAction = 0;
        loading = false;
        listKey = "friendlist";
        cache = new Hashtable();
    }

}
