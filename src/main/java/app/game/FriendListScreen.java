/*
 * Shows a scrollable list screen over another screen, holding either plain text entries or player
 * cards. The data is a binary record kept as bytes in the static cache under a string key. open()
 * either asks the server for the friend list or reloads it through loadCached(listKey).
 * parseAndStore decodes the record, picks the list type and hands the items to setItems, which
 * stores them in the static currentItems and resizes the scroller. It then lays out the title and
 * rebuilds the menu and action commands. paint draws only the rows in view and slides the selected
 * row's overlong text sideways a little on every frame. The static fields are shared by every
 * instance, and clears() followed by cinitclone() resets them.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends Battle {
    
    // 0 = friend list, 5 = plain entries, 6 = player entries
    private int listType;
    /**
     * Back command made in onEnter; setItems puts it back as the right command each time a list is
     * loaded.
     */
    private Panel baseEffect;
    /**
     * Screen painted behind the list and re-entered on back; null means Session is used instead.
     */
    public Battle parentScreen;
    /**
     * Height of one row in pixels, used both for the scroller's content height and to work out
     * which rows are visible.
     */
    private int rowHeight;
    /**
     * Set by open(true) so that the next parseAndStore keeps the action command open created
     * instead of building its own; each successful parse clears it.
     */
    private boolean pendingRefresh = false;
    public int selectedIndex;
    private String title;
    /**
     * When true the selection highlight and the text sliding are skipped; onEnter sets it in any
     * non-zero screen mode.
     */
    private boolean selectionHidden = false;
    /**
     * Center action command; open, parseAndStore and showPrompt replace it, and it is shown on the
     * bar only in screen mode 0.
     */
    private Panel listEffect;
    /**
     * Rows on display: ListEntry objects for type 5, CardArt objects otherwise. Back (command 1)
     * sets it to null.
     */
    public static Vector currentItems;
    /**
     * Sideways offset of the selected row's text. It starts at -20 and paint adds 2 per frame, so
     * the text holds still for 10 frames before it moves.
     */
    private int scrollOffset;
    /**
     * Cache key of the friend list, set to "friendlist" in cinitclone; records under this key
     * carry two extra shorts per card.
     */
    public static String listKey;
    /**
     * Work to run when a friend list arrives: 1 opens the Session home and 2 refreshes social
     * requests. setItems sets it back to 0.
     */
    public static byte pendingAction;
    public static boolean loading;
    /**
     * Maps a list key to the raw record bytes that loadCached decodes.
     */
    public static Hashtable cache;
    /**
     * Last friend-list items; null means none received yet, so open() asks the server instead of
     * reading the cache.
     */
    public static Vector pendingItems;
    public static FriendListScreen instance;
    
    /**
     * Creates the screen lazily; after clears() the next call builds a fresh one.
     */
    public static FriendListScreen getInstance() {
        if (instance == null) {
            instance = new FriendListScreen();
        }
        return instance;
    }
    
    /**
     * Resets the selection and the back command. The current screen becomes the parent only if it
     * is not Scene, PopupScreen or this list, so back never returns to an overlay or to the list
     * itself.
     */
    public final void onEnter() {
        selectedIndex = 0;
        baseEffect = new Panel(Constants.back, 1);
        rightCommand = baseEffect;
        parentScreen = null;
        if (GameCanvas.currentScreen != Scene.getInstance() && GameCanvas.currentScreen != PopupScreen.getInstance() && GameCanvas.currentScreen != getInstance()) {
            parentScreen = GameCanvas.currentScreen;
        }
        layoutTitle();
        super.onEnter();
        if (GameCanvas.screenMode > 0) {
            selectionHidden = true;
        }
    }
    
    /**
     * Fits the scroller to the list: x 20, top just below the title, width GameCanvas.width - 40
     * and content height count * rowHeight. For example 8 rows of 40 give 320. The view height is
     * the title area's height minus 5, the title height and two paddings. The scroll bar range is
     * set only when rows exist.
     */
    public final void layoutItems() {
        GameCanvas.scroller.configure(20, FontMetrics.getInstance().y + FontMetrics.titleHeight + Layout.padding, 
            GameCanvas.width - 40, rowHeight, GameCanvas.width - 40, 
            currentItems.size() * rowHeight, GameCanvas.width - 40, 
            FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2), 
            currentItems.size());
        
        if (currentItems.size() > 0) {
            ScrollBar.getInstance().setRange(currentItems.size() * rowHeight, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
        }
    }
    
    /**
     * Mode 0 uses fixed 20 px margins; other modes scale the width margin and add 7 * scale of
     * height while softkeys are visible. The list top is then set to topOffset + 10, and the rows
     * are laid out again if there are any.
     */
    public final void layoutTitle() {
        if (GameCanvas.screenMode == 0) {
            FontMetrics.getInstance().setTitle(title, GameCanvas.width - 20, GameCanvas.height - GameCanvas.commandBarHeight - 20, 1);
        } else {
            FontMetrics.getInstance().setTitle(title, GameCanvas.width - Layout.scale * 20, 
                GameCanvas.height - GameCanvas.topOffset - GameCanvas.commandBarHeight - 10 + (Softkeys.visible ? 7 * Layout.scale : 0), 1);
        }
        FontMetrics.getInstance().y = GameCanvas.topOffset + 10;
        if (currentItems != null) {
            layoutItems();
        }
    }
    
    /**
     * Rows are 40 px per scale unit, so scale 2 gives 80 px rows.
     */
    public FriendListScreen() {
        listType = 0;
        scrollOffset = -20;
        rowHeight = 40 * Layout.scale;
    }
    
    /**
     * When force is set and the same row is chosen again, the cached data is reloaded. The text
     * offset always resets, but an index out of range leaves the old selection as it was.
     */
    public final void setSelectedIndex(int index, boolean force) {
        if (force && index == selectedIndex) {
            loadCached(listEffect);
        }
        scrollOffset = -20;
        if (index >= 0 && index < currentItems.size()) {
            selectedIndex = index;
        }
    }
    
    public final void setSelectionHidden(boolean hidden) {
        selectionHidden = hidden;
    }
    
    /**
     * Paints the parent (or Session) first, then the title, then shifts the origin below the
     * title. Only rows from scrollY / rowHeight onward are drawn, up to (height - 40) / rowHeight
     * + 1 rows. For example, scrollY 100 and rowHeight 40 start at row 2, and height 320 allows 8
     * rows, so the loop ends at row 10 or at the list size, whichever is smaller.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        
        if (parentScreen != null) {
            parentScreen.paintAsBackground(g);
        } else {
            Session.getInstance().paintAsBackground(g);
        }
        
        FontMetrics.getInstance().paint(g);
        g.translate(0, FontMetrics.getInstance().y + FontMetrics.titleHeight + Layout.padding);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        
        int translateY = ScrollView.scrollY;
        
        int startIndex = translateY / rowHeight;
        // A negative scroll position while over-scrolled would give a negative start row, so it is
        // held at 0.
        if (startIndex < 0) startIndex = 0;
        
        int visibleRows = (GameCanvas.height - 40) / rowHeight + 1;
        int endIndex = startIndex + visibleRows;
        if (endIndex > currentItems.size()) {
            endIndex = currentItems.size();
        }
        
        if (listType == 5) { // plain entries
            int yPos = rowHeight * startIndex;
            for (int i = startIndex; i < endIndex; i++) {
                g.setClip(Layout.scale * 10 + 4 + Layout.scale, 0, 
                    FontMetrics.getInstance().width - 8 - Layout.scale * 2, 
                    FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
                // Each row is drawn shifted by -scrollY and the shift is undone at the end of the
                // loop, so the next row's setClip is again made in unscrolled coordinates.
                g.translate(0, -translateY);
                
                ListEntry item = (ListEntry) currentItems.elementAt(i);
                // This local copy shadows the field and stays 0 on rows that are not selected, so
                // only the selected row's text moves.
                int scrollOffset = 0;
                
                if (!selectionHidden && i == selectedIndex) {
                    GameCanvas.painter.drawSelection(g, 10 * Layout.scale + 3 + Layout.scale * 2, yPos + 2, 
                        GameCanvas.width - 20 * Layout.scale - 6 - Layout.scale * 4, rowHeight - 4);
                    // The text moves only when it is wider than width - 40. It wraps to -20 once
                    // it has passed its overflow. For example, text 200 wide in 160 overflows by
                    // 80, so the offset runs from -20 up to 82 and then resets.
                    if (item.textWidth > FontMetrics.getInstance().width - 40) {
                        this.scrollOffset += 2;
                        if (this.scrollOffset > item.textWidth - (FontMetrics.getInstance().width - 40)) {
                            this.scrollOffset = -20;
                        }
                    }
                    // A negative offset means the pause before moving, so the text is drawn at its
                    // start.
                    if (this.scrollOffset >= 0) {
                        scrollOffset = this.scrollOffset;
                    }
                }
                
                // The icon is centred in a slot of its width plus 4, and the name starts right
                // after that slot; the second text line starts at the left margin instead.
                int avatarSize = (Resources.loadRegion((short) item.icon)).width + 4;
                Resources.drawImage(g, item.icon, 10 * Layout.scale + 10 + avatarSize / 2, 
                    yPos + rowHeight / 2 - 12 * Layout.scale + Layout.fontHeight / 2, 3);
                GameCanvas.mainFont.drawString(g, item.name, 10 * Layout.scale + 10 + avatarSize, 
                    yPos + rowHeight / 2 - 12 * Layout.scale, 0);
                GameCanvas.smallFont.drawString(g, item.text, 10 * Layout.scale + 10 - scrollOffset, 
                    yPos + rowHeight / 2 + Layout.scale * 3, 0);
                
                yPos += rowHeight;
                g.translate(0, translateY);
            }
        } else if (listType == 6 || listType == 0) { // player entries
            int yPos = rowHeight * startIndex;
            for (int i = startIndex; i < endIndex; i++) {
                g.setClip(Layout.scale * 10 + 4, 0, 
                    FontMetrics.getInstance().width - 8, 
                    FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
                g.translate(0, -translateY);
                
                int scrollOffset = 0;
                CardArt card = (CardArt) currentItems.elementAt(i);
                
                if (!selectionHidden && i == selectedIndex) {
                    GameCanvas.painter.drawSelection(g, 10 * Layout.scale + 3 + Layout.scale * 2, yPos + 2, 
                        GameCanvas.width - 20 * Layout.scale - 6 - Layout.scale * 4, rowHeight - 4);
                    // Room for the status text is width - 57 - 30 * (scale - 1); with scale 1 and
                    // width 200 that is 143 px, and wider text moves as in the plain branch.
                    int textWidth = GameCanvas.smallFont.stringWidth(card.statusText);
                    if (textWidth > FontMetrics.getInstance().width - 57 - (30 * (Layout.scale - 1))) {
                        this.scrollOffset += 2;
                        if (this.scrollOffset > textWidth - (FontMetrics.getInstance().width - 57 - (30 * (Layout.scale - 1)))) {
                            this.scrollOffset = -20;
                        }
                    }
                    if (this.scrollOffset >= 0) {
                        scrollOffset = this.scrollOffset;
                    }
                }
                
                card.paintAvatar(g, 10 * Layout.scale + 25 + 20 * (Layout.scale - 1), yPos + rowHeight - 5 * Layout.scale, false);
                int emblemWidth = 0;
                // An iconId of -1 means no emblem; otherwise the emblem takes 6 * scale and the
                // name moves right by twice that.
                if (card.iconId != -1) {
                    emblemWidth = 6 * Layout.scale;
                    Resources.drawImage(g, card.iconId, 60 + 30 * (Layout.scale - 1) + emblemWidth, 
                        yPos + rowHeight / 2 - 12 * Layout.scale + Layout.fontHeight / 2, 3);
                }
                
                // The graphics are already shifted by -scrollY, so this clip adds scrollY back to
                // stay on screen and keeps the name and status text right of the avatar column.
                g.setClip(60 + 30 * (Layout.scale - 1), ScrollView.scrollY, 
                    FontMetrics.getInstance().width - 47 - 30 * (Layout.scale - 1), 
                    FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + Layout.padding * 2));
                GameCanvas.mainFont.drawString(g, card.name, 60 + emblemWidth * 2 + 30 * (Layout.scale - 1), 
                    yPos + rowHeight / 2 - 12 * Layout.scale, 0);
                
                if (card.badgeId != -1) {
                    // The badge sits just past the drawn name, placed by the name's measured
                    // width.
                    Resources.drawImage(g, card.badgeId, 
                        60 + 6 * Layout.scale + emblemWidth * 2 + 30 * (Layout.scale - 1) + 
                        GameCanvas.mainFont.stringWidth(card.name), 
                        yPos + rowHeight / 2 - 12 * Layout.scale + Layout.fontHeight / 2, 3);
                }
                
                int cardNameX = 0;
                // A status icon pushes the status text 12 * scale to the right and moves along
                // with it.
                if (card.statusIconId != -1) {
                    cardNameX = 12 * Layout.scale;
                    Resources.drawImage(g, card.statusIconId, 
                        60 - scrollOffset + 30 * (Layout.scale - 1) + 6 * Layout.scale, 
                        yPos + rowHeight / 2 + Layout.scale * 3 + Layout.smallFontHeight / 2, 3);
                }
                
                GameCanvas.smallFont.drawString(g, card.statusText, 
                    60 - scrollOffset + 30 * (Layout.scale - 1) + cardNameX, 
                    yPos + rowHeight / 2 + 3 * Layout.scale, 0);
                
                yPos += rowHeight;
                g.translate(0, translateY);
            }
        }
        
        ScrollBar.getInstance().paint(g, GameCanvas.width - 10 * Layout.scale - 9 - Layout.scale, 0);
        GameCanvas.paintOverlays(g);
        
        // Visible softkeys paint their own command bar in place of the base class bar.
        if (Softkeys.visible) {
            Softkeys.paint(g, leftCommand, centerCommand, rightCommand);
        } else {
            super.paint(g);
        }
    }
    
    public final void processInput() {
        if (Softkeys.visible && GameCanvas.screenMode != 0) {
            GameCanvas.painter.paintCommands(leftCommand, centerCommand, rightCommand);
        } else {
            super.processInput();
        }
    }
    
    /**
     * Lets the parent screen drawn behind the list keep scrolling, then keeps the scroll bar in
     * step with the list's scroll position.
     */
    public final void updateScroll() {
        if (parentScreen != null) {
            parentScreen.updateScroll();
        }
        ScrollBar.getInstance().update(ScrollView.scrollY, ScrollView.scrollTargetY);
    }
    
    /**
     * Sets the parent only when this list is not already on screen. It branches on the listType
     * field that parseAndStore set just before. For a friend list it stores the items as
     * pendingItems, runs any pendingAction and then clears it. Card rows are reset and refreshed,
     * and the selection, text offset, back command and scroller all restart.
     */
    private void setItems(int type, Vector items, Battle parent) {
        if (GameCanvas.currentScreen != getInstance()) {
            parentScreen = parent;
        }
        
        switch (listType) {
            case 0:
                loading = true;
                FriendListScreen.pendingItems = items;
                if (pendingAction == 1) {
                    Session.getInstance();
                    Session.open(Session.HOME);
                } else if (pendingAction == 2) {
                    // Action 2 clears the loading flag and shows the loading indicator while
                    // social requests are fetched again.
                    loading = false;
                    GameCanvas.showLoading();
                    SocialRequests.getInstance().refresh(1);
                } else if (GameCanvas.currentScreen != this) {
                    onEnter();
                }
                pendingAction = 0;
                break;
            default:
                break;
        }
        
        currentItems = items;
        
        if (listType != 5) {
            // Every list type other than 5 must hold CardArt rows, or this cast throws.
            for (int i = 0; i < currentItems.size(); i++) {
                CardArt card = (CardArt) currentItems.elementAt(i);
                card.reset();
                card.refresh();
            }
        }
        
        selectedIndex = 0;
        scrollOffset = -20;
        rightCommand = baseEffect;
        layoutItems();
    }
    
    /**
     * With isSimple set, an action command (4) is made and pendingRefresh keeps the parse from
     * replacing it. Without a stored friend list the server is asked for one while the loading
     * indicator shows; otherwise the list is rebuilt from the cached bytes.
     */
    public final void open(boolean isSimple) {
        listType = 0;
        if (isSimple) {
            pendingRefresh = true;
            listEffect = new Panel(Constants.ACTION, 4);
            if (GameCanvas.screenMode == 0) {
                centerCommand = listEffect;
            }
        }

        if (pendingItems == null) {
            GameCanvas.showLoading();
            Server.getInstance().requestFriendList();
        } else {
            parentScreen = GameCanvas.currentScreen;
            loadCached(listKey);
            if (GameCanvas.currentScreen != this) {
                onEnter();
            }
        }
    }
    
    /**
     * Searches pendingItems from the start and returns the first card with that id, or null;
     * pendingItems must not be null.
     */
    public static CardArt findById(int cardId) {
        for (int i = 0, size = pendingItems.size(); i < size; i++) {
            CardArt card = (CardArt) pendingItems.elementAt(i);
            if (card.id == cardId) {
                return card;
            }
        }
        return null;
    }
    
    /**
     * Hides the loading indicator whether or not bytes are cached, and returns false when nothing
     * is stored under the key.
     */
    public final boolean loadCached(String key) {
        byte[] data = (byte[]) cache.get(key);
        GameCanvas.hideLoading();
        if (data == null) {
            return false;
        }
        parseAndStore(data, key);
        return true;
    }
    
    /**
     * Reads, in order: UTF title, int resetDuration, byte deckSize, byte level and short count.
     * Then come count entries, and after them a byte button count followed by that many (byte id,
     * UTF label) pairs. The items are applied only after the whole record has been read, so an
     * IOException leaves the old list in place and restores listType.
     */
    public final void parseAndStore(byte[] data, String key) {
        int previousType = listType;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            String title = dis.readUTF();
            int resetDuration = dis.readInt();
            byte deckSize = dis.readByte();
            byte level = dis.readByte();
            short count = dis.readShort();
            Vector items = new Vector();
            
            // A deckSize of 0 means plain entries of short icon, UTF name and UTF text; any other
            // value means card entries.
            if (deckSize == 0) {
                listType = 5;
                for (int i = 0; i < count; i++) {
                    ListEntry item = new ListEntry();
                    item.icon = dis.readShort();
                    item.name = dis.readUTF();
                    item.text = dis.readUTF();
                    // The text width is measured once here so that paint can test it for moving
                    // without measuring again each frame.
                    item.textWidth = GameCanvas.smallFont.stringWidth(item.text);
                    items.addElement(item);
                }
            } else {
                listType = 6;
                for (int i = 0; i < count; i++) {
                    CardArt card = new CardArt();
                    card.state = 0;
                    byte evoCount = dis.readByte();
                    card.items = new Vector();
                    for (int j = 0; j < evoCount; j++) {
                        card.addItem(new Item(dis.readShort()));
                    }
                    card.id = dis.readInt();
                    card.iconId = dis.readShort();
                    // Only friend-list records carry the badge and status icon shorts, so reading
                    // them for any other key would throw the stream off.
                    if (key.equals(listKey)) {
                        card.badgeId = dis.readShort();
                        card.statusIconId = dis.readShort();
                    }
                    card.name = dis.readUTF();
                    card.statusText = dis.readUTF();
                    items.addElement(card);
                }
            }
            
            byte buttonCount = dis.readByte();
            String[] buttonLabels = null;
            byte[] buttonId = null;
            
            // The count is a signed byte, so a value above 127 reads as negative and no menu is
            // built.
            if (buttonCount > 0) {
                buttonLabels = new String[buttonCount];
                buttonId = new byte[buttonCount];
                for (int i = 0; i < buttonCount; i++) {
                    buttonId[i] = dis.readByte();
                    buttonLabels[i] = dis.readUTF();
                }
            }
            
            // A friend-list record is forced to type 0 so that setItems runs its friend-list
            // branch and paint draws card rows.
            if (key.equals(listKey)) {
                listType = 0;
            }
            
            // Captured before setItems, because setItems clears pendingAction; when an action has
            // already moved to another screen, onEnter is skipped.
            boolean handedOn = listType == 0 && pendingAction != 0;
            FriendListScreen.getInstance().setItems(listType, items, GameCanvas.currentScreen);
            this.title = title;
            layoutTitle();
            if (!handedOn && GameCanvas.currentScreen != this) {
                onEnter();
            }
            
            // The left menu exists only when the record listed buttons; the menu action gets the
            // key, labels, ids, resetDuration and level.
            leftCommand = null;
            if (buttonCount > 0) {
                leftCommand = new Panel(Constants.menu, new ListMenuAction(this, key, 
                    buttonLabels, resetDuration, level, buttonId));
            }
            
            // Unless open(true) already set the action, a friend list gets a view command (0) and
            // any other list gets an action that carries resetDuration and level.
            if (!pendingRefresh) {
                if (key.equals(listKey)) {
                    listEffect = new Panel(Constants.VIEW, 0);
                    if (GameCanvas.screenMode == 0) {
                        centerCommand = listEffect;
                    }
                } else if (!pendingRefresh) {
                    listEffect = new Panel(Constants.ACTION, new ListCommandAction(this, resetDuration, level));
                    if (GameCanvas.screenMode == 0) {
                        centerCommand = listEffect;
                    }
                }
            }
            pendingRefresh = false;
        } catch (IOException e) {
            listType = previousType;
            e.printStackTrace();
        }
    }
    
    /**
     * Id 0 opens the selected card's profile with this screen's parent. Id 1 goes back, dropping
     * the commands, the rows and the scroller, then re-entering the parent or Session. Id 3 sends
     * a social request for the selected card. Id 4 sends a request with the id of the pendingItems
     * entry at the selected index. Id 2 does nothing.
     */
    public final void handleCommand(int id, int index) {
        switch (id) {
            case 0:
                if (selectedIndex >= 0 && selectedIndex < currentItems.size()) {
                    CardArt card = (CardArt) currentItems.elementAt(selectedIndex);
                    ProfileView.getInstance().open(card.id, card.name);
                    ProfileView.getInstance().setParent(parentScreen);
                }
                break;
            case 1:
                leftCommand = null;
                centerCommand = null;
                rightCommand = null;
                currentItems = null;
                GameCanvas.scroller.enabled = false;
                
                if (parentScreen == null) {
                    Session.getInstance().onEnter();
                } else {
                    parentScreen.onEnter();
                }
                break;
            case 2:
                break;
            case 3:
                if (selectedIndex >= 0 && selectedIndex < currentItems.size()) {
                    CardArt card = (CardArt) currentItems.elementAt(getInstance().selectedIndex);
                    SocialRequests.getInstance().send(card.id);
                    GameCanvas.showLoading();
                }
                break;
            case 4:
                if (selectedIndex >= 0 && selectedIndex < pendingItems.size()) {
                    GameCanvas.showLoading();
                    Sfx.getInstance().request(((CardArt) pendingItems.elementAt(selectedIndex)).id, true);
                }
                break;
        }
    }
    
    public final void showPrompt() {
        // Replaces the center action with action 3; outside screen mode 0 it is stored but not
        // shown on the bar.
        listEffect = new Panel(Constants.ACTION, 3);
        if (GameCanvas.screenMode == 0) {
            centerCommand = listEffect;
        }
    }
    
    /**
     * Event 50 asks the server for the friend list again.
     */
    public final void onEvent(int type, int data) {
        switch (type) {
            case 50:
                Server.getInstance().requestFriendList();
                break;
        }
    }
    
    /**
     * Drops the cached friend-list bytes and pendingItems so that the next open() goes back to the
     * server.
     */
    public static void removeCache() {
        cache.remove(listKey);
        pendingItems = null;
    }
    
    static boolean isPending(FriendListScreen screen) {
        return screen.pendingRefresh;
    }
    
    /**
     * Sets every static to null; cinitclone must run before the next use, since loadCached and
     * removeCache read cache.
     */
    public static void clears() {
        instance = null;
        currentItems = null;
        pendingItems = null;
        pendingAction = 0;
        loading = false;
        listKey = null;
        cache = null;
    }
    
    static {
        // Registers the class under id 16 with Static, then gives the statics their starting
        // values.
        Static.regClass(16);
        cinitclone();
    }
    public static void cinitclone() {
        currentItems = new Vector();
        pendingAction = 0;
        loading = false;
        listKey = "friendlist";
        cache = new Hashtable();
    }
}
