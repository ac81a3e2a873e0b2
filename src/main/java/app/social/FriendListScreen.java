/*
 * Shows a scrollable list whose rows come from a binary payload, either parsed straight from a
 * reply or reparsed from bytes kept in the static cache under a string key. parseFriendList
 * decodes the header, the rows and an optional option menu. It then sets mode to 5 for text rows,
 * 6 for Fighter rows, or 0 when the key equals preloadKey, and hands the rows to applyList.
 * applyList stores them in entries and recomputes the scroll area through updateLayout. paint uses
 * the shared Scroller.scrollY to draw only the rows in view, and scrolls the selected row's text
 * sideways when it is too wide. The static fields are shared by every use of the screen until
 * clears nulls them and cinitclone restores their defaults.
 */
package app.social;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.main.GameCanvas;

/**
 * 好友列表页
 */
public final class FriendListScreen extends ResourceLoader {

    /**
     * Created lazily by getInstance; clears sets it back to null, so the next getInstance builds a
     * fresh screen.
     */
    public static FriendListScreen instance; // 单例
    public ResourceLoader previous; // 上一界面
    private int mode = 0; // 显示模式
    /**
     * Row height in pixels; paint divides Scroller.scrollY by it to find the first visible row, so
     * it must stay positive. With Layout.scale 2 a row is 80 pixels.
     */
    private int rowHeight = 40 * Layout.scale; // 列表每一项高度
    /**
     * Holds TextEntry objects when mode is 5 and Fighter objects otherwise; paint and onSoftKey
     * cast elements according to mode, so the element type must match the mode. The back soft key
     * sets it to null.
     */
    public static Vector entries; // 列表数据
    public static final byte FETCH_LIST = 1;
    public static final byte USE_ITEM = 2;
    /**
     * Read by applyList in mode 0 to choose between switching Session to friendState and
     * requesting page 1, then reset to 0.
     */
    public static byte pendingAction;
    /**
     * Also exposed through isSkipTipHidden; reset to false at the end of every parse that
     * completes without an IOException.
     */
    private boolean hideSkipTip = false;
    private String title;
    public int selected; // 记录当前选中的项
    /**
     * Fired by selectIndex when the already selected row is confirmed again, and shown as
     * centerCommand when inputMode is 0.
     */
    private Phase transition; // 确认指令
    /**
     * Starts at -20 and grows by 2 per frame, while paint draws negative values as 0, so wide text
     * pauses for ten frames before it starts to scroll.
     */
    private int scrollOffset = -20; // 选中项文本的滚动偏移
    private boolean hideSelection = false; // 是否隐藏选中框

    /**
     * Set true when applyList stores a mode 0 list, and set back to false when the pending action
     * is USE_ITEM.
     */
    public static boolean preloading;

    /**
     * Cache key of the friend list; parseFriendList compares the key against it to choose the row
     * format, which has two extra icon fields, and to force mode 0.
     */
    public static String preloadKey;

    /**
     * Maps a key to a raw payload; loadFromCache reparses the bytes, and resetCache drops the
     * friend list entry.
     */
    public static Hashtable cache;
    /**
     * Last list applied in mode 0; open checks it for null to choose between a request and the
     * cache, and findFriend and soft key 4 index into it.
     */
    public static Vector preloadResult;
    private Phase defaultBackground;

    static {
        Static.regClass(16);
        cinitclone();
    }

    /**
     * Sets the static fields to their defaults; it also runs from the static initializer, so
     * calling it again restores the state that clears nulled.
     */
    public static void cinitclone() {
        entries = new Vector();
        pendingAction = 0;
        preloading = false;
        preloadKey = "friendlist";
        cache = new Hashtable();
    }

    public static FriendListScreen getInstance() {
        if (instance == null) {
            instance = new FriendListScreen();
        }
        return instance;
    }

    /**
     * Resets the selection and installs the back command. The current screen is remembered as
     * previous unless it is Scene, MainScreen or this screen; with no previous, paint uses the
     * Session background.
     */
    public final void onShow() {
        selected = 0;
        defaultBackground = new Phase(Constants.backLabel, 1);
        rightCommand = defaultBackground;

        previous = null; //  上一界面
        if (GameCanvas.currentScreen != Scene.getInstance() && GameCanvas.currentScreen != MainScreen.getInstance() && GameCanvas.currentScreen != getInstance()) {
            previous = GameCanvas.currentScreen;
        }
        drawTitle();
        super.onShow();
        // With a non-zero inputMode the selection box starts hidden until setCursorHidden(false)
        // is called.
        if (GameCanvas.inputMode > 0)
            hideSelection = true;
    }

    /**
     * Sizes the shared Metrics panel for the title according to inputMode. The mode 0 width is
     * screenWidth - 20, and otherwise screenWidth - 20 * scale, with 7 * scale added to the height
     * when TouchPanel is enabled.
     */
    public final void drawTitle() {
        if (GameCanvas.inputMode == 0) {
            Metrics.getInstance().setup(this.title, GameCanvas.screenWidth - 20, GameCanvas.viewHeight - GameCanvas.bottomBarHeight - 20, 1);
        } else {
            int x = GameCanvas.screenWidth - 20 * Layout.scale;
            int y = GameCanvas.screenHeight - GameCanvas.topBarHeight - GameCanvas.bottomBarHeight - 10 + (TouchPanel.enabled ? 7 * Layout.scale : 0);
            Metrics.getInstance().setup(this.title, x, y, 1);
        }
        // The top is set after setup, so updateLayout and paint can place the rows below it.
        Metrics.getInstance().top = GameCanvas.topBarHeight + 10;
        // entries is null after the back key, so the layout step is skipped then.
        if (entries != null) {

            updateLayout();
        }
    }

    public FriendListScreen() {
    }

    /**
     * 根据列表数据设置滚动区域
     */
    public final void updateLayout() {
        // Content starts below the title panel and its height is rows times rowHeight: 12 rows of
        // 40 pixels give 480. The viewport is the panel height minus 5, the title height and two
        // gaps.
        GameCanvas.scroller.setup(20,
                Metrics.getInstance().top + Metrics.titleHeight + Layout.gap,
                GameCanvas.screenWidth - 40,
                rowHeight,
                GameCanvas.screenWidth - 40,
                // 列表总高度
                (int) (entries.size() * rowHeight),
                GameCanvas.screenWidth - 40,
                // 可视区域高度
                (Metrics.getInstance().height - 5) - (Metrics.titleHeight + (Layout.gap << 1)),
                // 条目数量
                entries.size());
        // The bar range is set only for a non-empty list, so an empty list keeps the previous
        // range.
        if (entries.size() > 0)
            ScrollBar.getInstance().setRange((int) (entries.size() * rowHeight), (Metrics.getInstance().height - 5) - (Metrics.titleHeight + (Layout.gap << 1)));
    }

    /**
     * 选中某项
     */
    public final void selectIndex(int idx, boolean forceConfirm) {
        // Confirming the row that is already selected fires transition; a first confirm only moves
        // the selection. With selected 2, selectIndex(2, true) fires, while selectIndex(3, true)
        // just selects row 3.
        if (forceConfirm)
            if (idx == selected) {
                fireCommand(transition);
            }
        // Every call restarts the text scroll pause.
        scrollOffset = -20;
        // An out-of-range index leaves selected unchanged.
        if (idx >= 0 && idx < entries.size())
            selected = idx;
    }

    public final void setCursorHidden(boolean flag) {
        hideSelection = flag;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The caller's background is drawn under the list, or the Session background when there is
        // no caller.
        if (previous != null)
            previous.paintBackground(g);
        else
            Session.getInstance().paintBackground(g);
        Metrics.getInstance().paint(g);

        // Rows are drawn in coordinates that start just below the title. Each row temporarily
        // translates by -scrollY and then restores the offset.
        g.translate(0, Metrics.getInstance().top + Metrics.titleHeight + Layout.gap);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 渲染好友列表数据
        int startIdx; // 起始条目
        int visible; // 可见范围的结束条目

        // With scrollY 130 and rowHeight 40 the first row drawn is 3; a negative result is clamped
        // to row 0.
        startIdx = Scroller.scrollY / rowHeight;

        if (startIdx < 0) {
            startIdx = 0;
        }
        // Draws one row more than fits in the screen height minus 40, so a partly visible bottom
        // row is covered. With screenHeight 320 and rowHeight 40 that is 7 + 1 = 8 rows after
        // startIdx, capped at the list size.
        visible = startIdx + ((GameCanvas.screenHeight - 40) / rowHeight + 1);

        if (visible > entries.size())
            visible = entries.size();

        if (mode == 5) {
            // total is the current row's y in content coordinates, so it starts startIdx rows
            // down.
            int total = rowHeight * startIdx;
            int i = startIdx;
            while (i < visible) {
                g.setClip(10 * Layout.scale + 4 + Layout.scale, 0, Metrics.getInstance().width - 8 - (Layout.scale << 1), Metrics.getInstance().height - 5 - (Metrics.titleHeight + (Layout.gap << 1)));
                g.translate(0, -Scroller.scrollY);
                TextEntry fd = (TextEntry) entries.elementAt(i);
                int ix = 0; // 文本的水平滚动偏移
                if (!hideSelection && i == selected) {
                    GameCanvas.uiPainter.drawSelection(g, 10 * Layout.scale + 3 + (Layout.scale << 1), total + 2,
                            GameCanvas.screenWidth - 20 * Layout.scale - 6 - (4 * Layout.scale),
                            rowHeight - 4);
                    // 文本超出宽度时滚动显示
                    if (fd.textWidth > Metrics.getInstance().width - 40) {
                        scrollOffset += 2;
                        if (scrollOffset > fd.textWidth - (Metrics.getInstance().width - 40)) {
                            scrollOffset = -20;
                        }
                    }
                    ix = scrollOffset;
                    if (scrollOffset < 0) {
                        ix = 0;
                    }
                }
                // The title is shifted right by the icon width plus 4, with the icon centred in
                // that gap; the text line below it is not shifted.
                int ofs = Icons.get((short) fd.icon).width + 4;
                Icons.draw(g, fd.icon, 10 * Layout.scale + 10 + ofs / 2, total + (rowHeight / 2) - (12 * Layout.scale) + (Layout.largeIconHeight / 2), 3);

                GameCanvas.titleFont.drawString(g, fd.title, 10 * Layout.scale + 10 + ofs, total + (rowHeight / 2) - (12 * Layout.scale), 0);
                GameCanvas.textFont.drawString(g, fd.text, 10 * Layout.scale + 10 - ix, total + (rowHeight / 2) + (3 * Layout.scale), 0);

                total += rowHeight;    // 画下一项

                g.translate(0, Scroller.scrollY);
                i++;
            }
        } else if (mode == 6 || mode == 0) {
            int total = rowHeight * startIdx;
            for (int i = startIdx; i < visible; i++) {
                g.setClip(10 * Layout.scale + 4, 0, Metrics.getInstance().width - 8, Metrics.getInstance().height - 5 - (Metrics.titleHeight + (Layout.gap << 1)));
                g.translate(0, -Scroller.scrollY);

                Fighter fd = (Fighter) entries.elementAt(i);

                int ix = 0; // 文本的水平滚动偏移
                if (!hideSelection && i == selected) {
                    GameCanvas.uiPainter.drawSelection(g, 10 * Layout.scale + 3 + (Layout.scale << 1), total + 2,
                            GameCanvas.screenWidth - 20 * Layout.scale - 6 - (4 * Layout.scale),
                            rowHeight - 4);
                    // 文本超出宽度时滚动显示
                    int textWidth;
                    // Overflow is measured against the panel width minus 57 at scale 1, plus 30
                    // for each extra scale step. The description width is measured every frame,
                    // unlike mode 5, which stores it.
                    if ((textWidth = GameCanvas.textFont.stringWidth(fd.description)) >
                            Metrics.getInstance().width - (57 + (Layout.scale - 1) * 30)) {
                        scrollOffset += 2;
                        if (scrollOffset > textWidth - (Metrics.getInstance().width - (57 + (Layout.scale - 1) * 30))) {
                            scrollOffset = -20;
                        }
                    }
                    ix = scrollOffset;
                    if (scrollOffset < 0) {
                        ix = 0;
                    }
                }

                // The Fighter draws itself near the row's bottom-left before the icons and text.
                fd.paint(g, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20,
                        total + rowHeight -
                                (5 * Layout.scale), false);

                int ofs = 0;

                int iconOffset = 0;

                // An avatarIcon of -1 means no avatar, and iconOffset stays 0. With an avatar at
                // scale 1, iconOffset is 6 and the name starts at x 72 instead of 60.
                if (fd.avatarIcon != -1) {
                    iconOffset = 6 * Layout.scale;

                    Icons.draw(g, fd.avatarIcon,
                            60 + (Layout.scale - 1) * 30 + iconOffset,
                            total + rowHeight / 2 -
                                    (12 * Layout.scale) + (Layout.largeIconHeight / 2),
                            3);
                }

                // Narrows the clip to the text column so that scrolled descriptions stay right of
                // the Fighter. The y is scrollY because the graphics are still translated by
                // -scrollY.
                g.setClip(60 + (Layout.scale - 1) * 30,
                        Scroller.scrollY,
                        Metrics.getInstance().width - (47 + (Layout.scale - 1) * 30),
                        Metrics.getInstance().height - 5 - (Metrics.titleHeight + (Layout.gap << 1)));

                GameCanvas.titleFont.drawString(
                        g,
                        fd.name,
                        60 + (iconOffset << 1) + (Layout.scale - 1) * 30,
                        total + rowHeight / 2 -
                                (12 * Layout.scale),
                        0);
                // The relation icon sits just after the name, using the measured name width.
                if (fd.relationIcon != -1) {
                    Icons.draw(
                            g,
                            fd.relationIcon,
                            60 + 6 * Layout.scale + (iconOffset << 1) + (Layout.scale - 1) * 30
                                    + GameCanvas.titleFont.stringWidth(fd.name),
                            total + rowHeight / 2 -
                                    (12 * Layout.scale) + (Layout.largeIconHeight / 2),
                            3);
                }

                // A status icon shifts the description right by 12 * scale. Both the icon and the
                // description subtract ix, so they scroll together.
                if (fd.statusIcon != -1) {
                    ofs = 12 * Layout.scale;
                    Icons.draw(
                            g,
                            fd.statusIcon,
                            60 - ix + (Layout.scale - 1) * 30 + 6 * Layout.scale,
                            total + (rowHeight / 2)
                                    + (3 * Layout.scale)
                                    + (Layout.smallIconHeight / 2),
                            3);
                }
                GameCanvas.textFont.drawString(g, fd.description,
                        60 - ix + (Layout.scale - 1) * 30 + ofs,
                        total + rowHeight / 2 + 3 * Layout.scale,
                        0);

                total += rowHeight;    // 画下一项

                g.translate(0, Scroller.scrollY);
            }
        }
        ScrollBar.getInstance().paint(g, GameCanvas.screenWidth - 10 * Layout.scale - 9 - Layout.scale, 0);
        GameCanvas.paintOverlay(g);
        // With the touch panel the three commands are drawn as buttons; otherwise drawing is left
        // to ResourceLoader.paint.
        if (TouchPanel.enabled)
            TouchPanel.paintButtons(g, leftCommand, centerCommand, rightCommand);
        else
            super.paint(g);
    }

    public final void refreshSoftKeys() {
        if (TouchPanel.enabled && GameCanvas.inputMode != 0)
            GameCanvas.uiPainter.setSoftKeys(leftCommand, centerCommand, rightCommand);
        else
            super.refreshSoftKeys();
    }

    /**
     * Hides the caller too, then hands the current scroll position and limit to the scroll bar.
     */
    public final void onHide() {
        if (previous != null) {
            previous.onHide();
        }
        ScrollBar.getInstance().update(Scroller.scrollY, Scroller.maxScroll);
    }

    /**
     * Installs a parsed list. It records backScreen as the caller unless this screen is already
     * current, and runs the pending-action dispatch when the mode field is 0. It then replaces
     * entries, prepares and refreshes every Fighter unless mode is 5, resets the selection and the
     * back command, and recomputes the scroll area.
     */
    private void applyList(int listMode, Vector list, ResourceLoader backScreen) {

        if (GameCanvas.currentScreen != getInstance())
            previous = backScreen;

        switch (mode) {
            case 0:
                preloading = true;
                // Kept as preloadResult so that open can reuse the list and findFriend can search
                // it.
                preloadResult = list;
                if (pendingAction == FETCH_LIST) {
                    Session.getInstance();
                    Session.switchTo(Session.friendState);
                } else if (pendingAction == USE_ITEM) {
                    preloading = false;
                    GameCanvas.showWaiting();
                    SocialRequests.getInstance().requestPage(1);
                } else {
                    if (GameCanvas.currentScreen != this) {
                        onShow();
                    }
                }
                pendingAction = 0;
                break;
            default:
                break;
        }
        entries = null;
        entries = list;
        // Mode 5 rows are TextEntry objects, so they are not cast to Fighter.
        if (mode != 5) {
            for (int i = 0; i < entries.size(); i++) {
                Fighter f = (Fighter) entries.elementAt(i);
                f.prepare();
                f.refresh();
            }
        }
        selected = 0;

        // Puts the back command back in case the right command was replaced.
        this.rightCommand = this.defaultBackground;

        updateLayout();
    }

    /**
     * 开启好友列表
     */
    public final void open(boolean isLobbyTrigger) {

        // Without a cached list it shows the waiting state and requests the list from GameLogic;
        // otherwise it reparses the bytes stored under preloadKey and shows the screen.
        mode = 0;

        // Set before the cached branch parses, so that parseFriendList keeps the transition set
        // below instead of replacing it, and then clears the flag.
        if (isLobbyTrigger) {
            hideSkipTip = true;
        }

        if (preloadResult == null) {
            GameCanvas.showWaiting();
            GameLogic.getInstance().requestFriendList();
        } else {
            previous = GameCanvas.currentScreen;

            loadFromCache(preloadKey);

            if (GameCanvas.currentScreen != this) {
                onShow();
            }
        }

        // When the list was requested rather than read from the cache, hideSkipTip stays true
        // until the reply is parsed, so that parse also keeps this command.
        if (isLobbyTrigger) {
            transition = new Phase(Constants.actionLabel, 4);

            if (GameCanvas.inputMode == 0)
                centerCommand = transition;
        }
    }

    /**
     * Searches the cached list by id and returns null when nothing matches; preloadResult must be
     * non-null.
     */
    public static Fighter findFriend(int uid) {
        int n = preloadResult.size();

        for (int i = 0; i < n; i++) {
            Fighter f = (Fighter) preloadResult.elementAt(i);
            if (f.id == uid)
                return f;
        }

        return null;
    }

    /**
     * Hides the waiting indicator even on a miss. It returns false when no bytes are stored under
     * key; otherwise it parses them and returns true.
     */
    public final boolean loadFromCache(String key) {
        byte[] buf = ((byte[]) cache.get(key));
        GameCanvas.hideWaiting();

        if (buf == null) {
            return false;
        }

        parseFriendList(buf, key);

        return true;
    }

    /**
     * 处理好友列表
     */
    public final void parseFriendList(byte[] data, String key) {
        // The payload holds a UTF title, int mid, byte timeLim, byte def and short count, then
        // count rows, then a byte option count followed by that many (byte id, UTF label) pairs.
        String[] optionLabels = null;
        byte[] optionIds = null;

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DataInputStream dos = new DataInputStream(in);
        // Restored if the payload ends early, so a failed parse leaves the mode unchanged.
        int previousMode = mode;

        try {
            String pName = dos.readUTF();//名字
            int mid = dos.readInt();
            byte timeLim = dos.readByte();
            byte def = dos.readByte();
            short count = dos.readShort();//数量

            Vector list = new Vector();

            // timeLim 0 selects text rows (mode 5), each with a short icon, a UTF title and a UTF
            // text. The text width is measured once here for paint.
            if (timeLim == 0) {

                mode = 5;
                for (int i = 0; i < count; i++) {
                    TextEntry f = new TextEntry();
                    f.icon = dos.readShort();//图标id
                    f.title = dos.readUTF();//名字
                    f.text = dos.readUTF();//详情
                    f.textWidth = GameCanvas.textFont.stringWidth(f.text);
                    list.addElement(f);
                }
            } else {
                // Each Fighter row holds a byte unit count and that many short unit ids, then an
                // int id and a short avatar. Two shorts follow only for preloadKey, then a UTF
                // name and a UTF description.
                mode = 6;
                for (int i = 0; i < count; i++) {

                    Fighter f = new Fighter();

                    f.side = 0;

                    byte uNum = dos.readByte();//单位个数

                    f.units = new Vector();

                    for (int ii = 0; ii < uNum; ii++) {
                        f.addUnit(new Unit(dos.readShort()));
                    }

                    f.id = dos.readInt();//id
                    f.avatarIcon = dos.readShort();//头像icon
                    // Other payloads omit these two shorts, so reading them for another key would
                    // shift every later field.
                    if (key.equals(preloadKey)) {
                        f.relationIcon = dos.readShort();
                        f.statusIcon = dos.readShort();
                    }
                    f.name = dos.readUTF();//名字
                    f.description = dos.readUTF();//详情
                    list.addElement(f);
                }
            }

            byte stars = dos.readByte();

            if (stars > 0) {
                optionLabels = new String[stars];
                optionIds = new byte[stars];
                for (int k = 0; k < stars; k++) {
                    optionIds[k] = dos.readByte();
                    optionLabels[k] = dos.readUTF();
                }
            }

            // The friend list payload always ends in mode 0, so applyList runs its pending-action
            // dispatch for it.
            if (key.equals(preloadKey)) {
                mode = 0;
            }
            // Computed before applyList resets pendingAction to 0; when the list is being passed
            // on to another state, the screen is not shown here.
            boolean navigating = mode == 0 && (pendingAction == FETCH_LIST || pendingAction == USE_ITEM);
            getInstance().applyList(mode, list, GameCanvas.currentScreen);
            // The title is set after applyList, so drawTitle sizes the panel for the new title and
            // lays out the new rows again.
            title = pName;
            drawTitle();
            if (!navigating && GameCanvas.currentScreen != this) {
                onShow();
            }

            String[] labels = optionLabels;
            byte[] ids = optionIds;
            // The menu command exists only when options were sent, and it passes key, labels, mid,
            // def and ids to OptionsMenuListener.
            leftCommand = null;
            if (stars > 0) {
                leftCommand = new Phase(Constants.menuLabel, new OptionsMenuListener(this, key, labels, mid, def, ids));
            }

            // The friend list payload gets a select command; other keys get an action bound to mid
            // and def.
            if (!hideSkipTip) {
                if (key.equals(preloadKey)) {
                    transition = new Phase(Constants.selectLabel, 0);
                    if (GameCanvas.inputMode == 0) {
                        centerCommand = transition;
                    }
                } else {
                    if (!hideSkipTip) {

                        transition = new Phase(Constants.actionLabel, new ConfirmActionListener(this, mid, def));

                        if (GameCanvas.inputMode == 0)
                            centerCommand = transition;
                    }
                }
            }

            // Clearing the flag here makes it last for exactly one completed parse; after an
            // IOException it stays set.
            hideSkipTip = false;

        } catch (IOException e) {
            mode = previousMode;
            e.printStackTrace();
        }
    }

    public final void onSoftKey(int key, int type) {

        switch (key) {
            // Opens PlayerInfoScreen for the selected Fighter, passing this screen's caller as its
            // back target.
            case 0:

                if (selected >= 0 && selected < entries.size()) {
                    Actor f = (Fighter) entries.elementAt(selected);
                    PlayerInfoScreen.getInstance().setTarget(f.id, f.name);
                    PlayerInfoScreen.getInstance().open(previous);
                    return;
                }
                break;
            case 1:

                // Clears the commands and rows and stops scrolling, then returns to the caller, or
                // to the Session screen when there is none.
                centerCommand = rightCommand = leftCommand = null;
                entries = null;

                GameCanvas.scroller.active = false;

                if (previous == null) {
                    Session.getInstance().onShow();
                    break;
                }
                previous.onShow();
                return;
            case 2:
                return;
            case 3:

                // entries must be non-null. An out-of-range selection does nothing.
                if (getInstance().selected >= 0 && getInstance().selected < entries.size()) {
                    Actor f = (Fighter) entries.elementAt(getInstance().selected);

                    SocialRequests.getInstance().requestById(f.id);

                    GameCanvas.showWaiting();
                }

                return;
            case 4:
                // Indexes preloadResult rather than entries, so it relies on applyList having
                // stored the same list in both during mode 0.
                if (selected >= 0 && selected < preloadResult.size()) {
                    GameCanvas.showWaiting();
                    Fighter ff = (Fighter) preloadResult.elementAt(selected);
                    Sfx.getInstance().play(ff.id, true);
                }
                break;
            default:
                break;
        }
    }

    public final void showConfirm() {
        transition = new Phase(Constants.actionLabel, 3);
        if (GameCanvas.inputMode == 0)
            centerCommand = transition;
    }

    /**
     * Key 50 requests the list again; all other keys are ignored.
     */
    public final void onKey(int key, int code) {

        switch (key) {

            case 50:
                GameLogic.getInstance().requestFriendList();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the next open request the list again instead of reading the cache.
     */
    public static void resetCache() {
        cache.remove(preloadKey);
        preloadResult = null;
    }

    static boolean isSkipTipHidden(FriendListScreen screen) {
        return screen.hideSkipTip;
    }

    /**
     * Nulls every static field, including cache and preloadKey; cinitclone restores their
     * defaults.
     */
    public static void clears() {
        instance = null;
        entries = null;
        preloadResult = null;
        pendingAction = 0;
        preloading = false;
        preloadKey = null;
        cache = null;
    }
}
