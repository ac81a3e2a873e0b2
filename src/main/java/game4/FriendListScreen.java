/*
 * Singleton list screen that shows either plain icon rows or player rows, built from binary list
 * payloads. parseList decodes a byte buffer into ListEntry or Fighter rows and picks listMode.
 * setEntries then stores the rows in the static entries vector, and for the friend list also in
 * friends, where it may run a pendingAction. openScreen either asks GameLogic for the friend list
 * or replays the bytes held in listCache through loadFromCache, so parsing is the one path that
 * fills the screen. paint draws only the rows visible at ListScroller.scrollY, and onCommand
 * reacts to the panels that parseList and openScreen install. Most state is static, so it outlives
 * the instance until clears nulls it.
 */
package game4;

import game4.main.Game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends Battle {

   public static FriendListScreen instance;
   /**
    * Screen painted behind the list and returned to by the back command; when null, Session paints
    * the background and receives the back navigation.
    */
   public Battle previousScreen;
   // 5: plain entries, 6: player list, 0: friend list
   private int listMode;
   /**
    * Rows being painted: ListEntry objects in mode 5 and Fighter objects otherwise; the back
    * command nulls it, so updateTitle checks for null before laying out.
    */
   public static Vector entries;
   private Panel backPanel;
   /**
    * Last decoded friend rows; null means nothing is cached, which makes openScreen send a request
    * instead of replaying.
    */
   public static Vector friends;
   /**
    * Used both to place rows and to turn ListScroller.scrollY into a row index, so layout and
    * painting must share this value.
    */
   private int rowHeight;
   // what to do once the friend list has arrived
   public static byte pendingAction;
   public static boolean friendsLoaded;
   public int selectedIndex;
   /**
    * Serves both as the listCache key and as the marker that makes parseList read the two extra
    * icon fields per row and force mode 0.
    */
   public static String friendListKey;
   /**
    * Maps a key to a raw list payload; loadFromCache feeds the bytes back through parseList.
    */
   public static Hashtable listCache;
   /**
    * One-shot flag: while true, parseList keeps the select panel installed by openScreen instead
    * of replacing it, then clears the flag.
    */
   private boolean customAction = false;
   private String title;
   /**
    * When true no highlight is drawn; onShow sets it whenever Game.inputMode is above 0.
    */
   private boolean hideSelection = false;
   /**
    * Horizontal shift of the selected row's second line; it grows by 2 each paint, and while
    * negative the text is drawn unshifted, so -20 gives a pause of 10 paints before scrolling
    * starts.
    */
   private int scrollOffset = -20;
   /**
    * Command fired when the already selected row is activated again; it is also the right softkey
    * only when Game.inputMode is 0.
    */
   private Panel actionPanel;


   static {
      Static.regClass(16);
      // The initial static values live in cinitclone, so calling it again restores them after
      // clears has nulled them.
      cinitclone();
   }

   public static void cinitclone() {
      entries = new Vector();
      pendingAction = 0;
      friendsLoaded = false;
      friendListKey = "friendlist";
      listCache = new Hashtable();
   }

   public static FriendListScreen getInstance() {
      if(instance == null) {
         instance = new FriendListScreen();
      }

      return instance;
   }

   /**
    * Resets the selection to the top, installs the back panel as center command and sizes the
    * title before the base class shows the screen.
    */
   public final void onShow() {
      this.selectedIndex = 0;
      this.backPanel = new Panel(Constants.back, 1);
      super.centerCommand = this.backPanel;
      this.previousScreen = null;
      // Scene, the menu and this screen itself are never kept as the backdrop; in those cases
      // previousScreen stays null and Session is used instead.
      if(Game.currentScreen != Scene.getInstance() && Game.currentScreen != MenuScreen.getInstance() && Game.currentScreen != getInstance()) {
         this.previousScreen = Game.currentScreen;
      }

      this.updateTitle();
      super.onShow();
      if(Game.inputMode > 0) {
         this.hideSelection = true;
      }

   }

   public final void layoutList() {
      // The list area starts below the title at x 20 and is screenWidth - 40 wide; content height
      // is rows times rowHeight, so 10 rows at 40 pixels give 400, scrolled inside the visible
      // height left under the title.
      Game.listScroller.configure(20, FontMetrics.getInstance().y + FontMetrics.titleHeight + Layout.spacing, Game.screenWidth - 40, this.rowHeight, Game.screenWidth - 40, entries.size() * this.rowHeight, Game.screenWidth - 40, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.spacing), entries.size());
      // The scroll bar is only sized when there is at least one row.
      if(entries.size() > 0) {
         ScrollBar.getInstance().setContentSize(entries.size() * this.rowHeight, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.spacing));
      }

   }

   /**
    * Sizes the title box for the current input mode, then relays the list, because the list's top
    * edge depends on the title height.
    */
   public final void updateTitle() {
      if(Game.inputMode == 0) {
         FontMetrics.getInstance().setup(this.title, Game.screenWidth - 20, Game.viewHeight - Game.softkeyHeight - 20, 1);
      } else {
         // Outside input mode 0 the available height is the screen minus header and softkeys, plus
         // 7 * scale more when the softkey bar is visible.
         FontMetrics.getInstance().setup(this.title, Game.screenWidth - 20 * Layout.scale, Game.screenHeight - Game.headerHeight - Game.softkeyHeight - 10 + (SoftkeyBar.visible?7 * Layout.scale:0), 1);
      }

      FontMetrics.getInstance().y = 10 + Game.headerHeight;
      if(entries != null) {
         // layoutList reads entries.size(), so it is skipped while entries is null after a back
         // command.
         this.layoutList();
      }

   }

   public FriendListScreen() {
      this.listMode = 0;
      this.rowHeight = 40 * Layout.scale;
   }

   public final void setSelectedIndex(int index, boolean activate) {
      // Activating the row that is already selected fires actionPanel, so a second activation on
      // the same row runs the screen's action.
      if(activate && index == this.selectedIndex) {
         this.fireCommand(this.actionPanel);
      }

      // The sideways scroll restarts on every call; an out-of-range index leaves the selection
      // where it was.
      this.scrollOffset = -20;
      if(index >= 0 && index < entries.size()) {
         this.selectedIndex = index;
      }

   }

   public final void setHideSelection(boolean hide) {
      this.hideSelection = hide;
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      // The backdrop screen is painted first, so the list appears on top of the screen it was
      // opened from.
      if(this.previousScreen != null) {
         this.previousScreen.paintBackground(g);
      } else {
         Session.getInstance().paintBackground(g);
      }

      FontMetrics.getInstance().paint(g);
      // From here y = 0 is the top of the list area, just below the title.
      g.translate(0, FontMetrics.getInstance().y + FontMetrics.titleHeight + Layout.spacing);
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      // First visible row: with scrollY 130 and rowHeight 40 this is row 3; a negative scrollY is
      // clamped to row 0.
      int index = ListScroller.scrollY / this.rowHeight;
      if(index < 0) {
         index = 0;
      }

      int last;
      // Exclusive end row: one more than the rows fitting in screenHeight - 40, capped at the row
      // count; with height 320 and rowHeight 40 that is 3 + 7 + 1 = 11.
      if((last = index + (Game.screenHeight - 40) / this.rowHeight + 1) > entries.size()) {
         last = entries.size();
      }

      if(this.listMode == 5) {
         // rowY is in content coordinates; each row translates by -scrollY before drawing and back
         // afterwards, so the clip is set in list-area coordinates.
         int rowY = this.rowHeight * index;

         for(; index < last; ++index) {
            g.setClip(10 * Layout.scale + 4 + Layout.scale, 0, FontMetrics.getInstance().width - 8 - (Layout.scale << 1), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.spacing));
            g.translate(0, -ListScroller.scrollY);
            ListEntry entry = (ListEntry)entries.elementAt(index);
            int textShift = 0;
            if(!this.hideSelection && index == this.selectedIndex) {
               Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
               // long descriptions scroll sideways while selected
               if(entry.descriptionWidth > FontMetrics.getInstance().width - 40) {
                  this.scrollOffset += 2;
                  // Once the shift has passed the overflowing width it wraps to -20; a 300-pixel
                  // description in a 200-pixel column scrolls to 100 and then restarts with the
                  // pause.
                  if(this.scrollOffset > entry.descriptionWidth - (FontMetrics.getInstance().width - 40)) {
                     this.scrollOffset = -20;
                  }
               }

               textShift = this.scrollOffset;
               if(this.scrollOffset < 0) {
                  textShift = 0;
               }
            }

            int iconWidth;
            // The icon is centered in a slot four pixels wider than itself, and that slot width is
            // kept to push the name to the right of the icon.
            Assets.drawIcon(g, entry.iconId, 10 * Layout.scale + 10 + (iconWidth = Assets.getIcon((short)entry.iconId).width + 4) / 2, rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconHeight / 2, 3);
            Game.titleFont.drawString(g, entry.name, 10 * Layout.scale + 10 + iconWidth, rowY + this.rowHeight / 2 - 12 * Layout.scale, 0);
            // Only the description moves with the sideways shift; the icon and name stay fixed.
            Game.textFont.drawString(g, entry.description, 10 * Layout.scale + 10 - textShift, rowY + this.rowHeight / 2 + 3 * Layout.scale, 0);
            rowY += this.rowHeight;
            g.translate(0, ListScroller.scrollY);
         }
      } else if(this.listMode == 6 || this.listMode == 0) {
         // Player rows use the same row indexing and translation scheme as the plain rows above.
         int rowY = this.rowHeight * index;

         for(; index < last; ++index) {
            g.setClip(10 * Layout.scale + 4, 0, FontMetrics.getInstance().width - 8, FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.spacing));
            g.translate(0, -ListScroller.scrollY);
            Fighter player = (Fighter)entries.elementAt(index);
            int textShift = 0;
            if(!this.hideSelection && index == this.selectedIndex) {
               Game.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, rowY + 2, Game.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
               int statusWidth;
               // The text column begins at 60 + (scale - 1) * 30, so status text wider than the
               // panel minus about that offset is scrolled sideways.
               if((statusWidth = Game.textFont.stringWidth(player.status)) > FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30)) {
                  this.scrollOffset += 2;
                  if(this.scrollOffset > statusWidth - (FontMetrics.getInstance().width - (57 + (Layout.scale - 1) * 30))) {
                     this.scrollOffset = -20;
                  }
               }

               textShift = this.scrollOffset;
               if(this.scrollOffset < 0) {
                  textShift = 0;
               }
            }

            // The avatar is anchored near the bottom of the row at the left edge.
            player.drawAvatar(g, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20, rowY + this.rowHeight - 5 * Layout.scale, false);
            int iconOffset = 0;
            // An iconId of -1 means no icon; when one is drawn, the name moves right by twice
            // iconOffset to clear it.
            if(player.iconId != -1) {
               iconOffset = 6 * Layout.scale;
               Assets.drawIcon(g, player.iconId, 60 + (Layout.scale - 1) * 30 + iconOffset, rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconHeight / 2, 3);
            }

            // The clip's y is scrollY because the graphics are still translated by -scrollY, so
            // this keeps the text inside the list area and right of the avatar.
            g.setClip(60 + (Layout.scale - 1) * 30, ListScroller.scrollY, FontMetrics.getInstance().width - (47 + (Layout.scale - 1) * 30), FontMetrics.getInstance().height - 5 - (FontMetrics.titleHeight + 2 * Layout.spacing));
            Game.titleFont.drawString(g, player.name, 60 + (iconOffset << 1) + (Layout.scale - 1) * 30, rowY + this.rowHeight / 2 - 12 * Layout.scale, 0);
            if(player.badgeId != -1) {
               // The badge is placed just after the name, using the name's measured width.
               Assets.drawIcon(g, player.badgeId, 60 + 6 * Layout.scale + (iconOffset << 1) + (Layout.scale - 1) * 30 + Game.titleFont.stringWidth(player.name), rowY + this.rowHeight / 2 - 12 * Layout.scale + Layout.iconHeight / 2, 3);
            }

            int statusShift = 0;
            // The status icon moves with the scrolled status text and pushes that text 12 * scale
            // to the right.
            if(player.statusIconId != -1) {
               statusShift = 12 * Layout.scale;
               Assets.drawIcon(g, player.statusIconId, 60 - textShift + (Layout.scale - 1) * 30 + 6 * Layout.scale, rowY + this.rowHeight / 2 + 3 * Layout.scale + Layout.smallIconHeight / 2, 3);
            }

            Game.textFont.drawString(g, player.status, 60 - textShift + (Layout.scale - 1) * 30 + statusShift, rowY + this.rowHeight / 2 + 3 * Layout.scale, 0);
            rowY += this.rowHeight;
            g.translate(0, ListScroller.scrollY);
         }
      }

      ScrollBar.getInstance().paint(g, Game.screenWidth - 10 * Layout.scale - 9 - Layout.scale, 0);
      Game.paintOverlays(g);
      // With the softkey bar visible the commands are drawn by SoftkeyBar; otherwise the base
      // class paints them.
      if(SoftkeyBar.visible) {
         SoftkeyBar.paint(g, super.leftCommand, super.rightCommand, super.centerCommand);
      } else {
         super.paint(g);
      }

   }

   public final void startTransition() {
      // With the softkey bar visible outside input mode 0, the commands are handed to the skin
      // instead of running the base transition.
      if(SoftkeyBar.visible && Game.inputMode != 0) {
         Game.skin.setCommands(super.leftCommand, super.rightCommand, super.centerCommand);
      } else {
         super.startTransition();
      }

   }

   /**
    * Forwards the hide to the backdrop screen and stores the scroll position on the shared scroll
    * bar.
    */
   public final void onHide() {
      if(this.previousScreen != null) {
         this.previousScreen.onHide();
      }

      ScrollBar.getInstance().setPosition(ListScroller.scrollY, ListScroller.maxScroll);
   }

   /**
    * Branches on the listMode field, which parseList has already set; the mode argument is not
    * read.
    */
   private void setEntries(int mode, Vector list, Battle returnScreen) {
      // The return screen is only replaced while a different screen is current, so refreshing this
      // screen in place keeps the original one.
      if(Game.currentScreen != getInstance()) {
         this.previousScreen = returnScreen;
      }

      switch(this.listMode) {
      case 0:
         friendsLoaded = true;
         friends = list;
         // Action 1 returns to the current Session tab, and action 2 clears the loaded flag and
         // opens FriendManager with 1; without an action the list itself is shown.
         if(pendingAction == 1) {
            Session.getInstance();
            Session.showTab(Session.currentTab);
         } else if(pendingAction == 2) {
            friendsLoaded = false;
            Game.showWaiting();
            FriendManager.getInstance().open(1);
         } else if(Game.currentScreen != this) {
            this.onShow();
         }

         pendingAction = 0;
         // falls through
      default:
         entries = null;
         entries = list;
         // Only player rows are Fighters with avatars to prepare; mode 5 rows are ListEntry
         // objects.
         if(this.listMode != 5) {
            for(int i = 0; i < entries.size(); ++i) {
               Fighter player;
               (player = (Fighter)entries.elementAt(i)).prepareAvatar();
               player.refreshAvatar();
            }
         }

         // Each new list starts at the first row with the back panel in the center.
         this.selectedIndex = 0;
         this.centerCommand = this.backPanel;
         this.layoutList();
      }
   }

   /**
    * Without a cached friends vector, this only shows the waiting indicator and sends a request.
    * editMode arms customAction when a request is sent, so the next parse keeps this select panel.
    */
   public final void openScreen(boolean editMode) {
      this.listMode = 0;
      if(friends == null) {
         Game.showWaiting();
         GameLogic.getInstance().requestFriendList();
      } else {
         // Replaying the cached bytes rebuilds rows, title and commands through parseList exactly
         // as a fresh response would.
         this.previousScreen = Game.currentScreen;
         this.loadFromCache(friendListKey);
         if(Game.currentScreen != this) {
            this.onShow();
         }
      }

      if(editMode) {
         this.customAction = friends == null;
         // Command 4 opens the selected friend through Sfx; on the first screen type this panel is
         // also the right softkey.
         this.actionPanel = new Panel(Constants.select, 4);
         if(Game.inputMode == 0) {
            this.rightCommand = this.actionPanel;
         }
      }

   }

   /**
    * Linear scan of the friend rows by id, returning null when none matches; friends must already
    * be loaded.
    */
   public static Fighter findById(int id) {
      int count = friends.size();

      for(int i = 0; i < count; ++i) {
         Fighter player;
         if((player = (Fighter)friends.elementAt(i)).id == id) {
            return player;
         }
      }

      return null;
   }

   /**
    * Hides the waiting indicator whether or not the key is cached, and returns false when no
    * payload is stored so the caller can request one.
    */
   public final boolean loadFromCache(String key) {
      byte[] data = (byte[])listCache.get(key);
      Game.hideWaiting();
      if(null != data) {
         this.parseList(data, key);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Wire format: UTF title, int listId, byte type, byte page, short count. Then come the rows,
    * then a byte option count followed by pairs of a byte id and a UTF label. On a short buffer
    * the error is only printed, and listMode is restored to match the rows still shown.
    */
   public final void parseList(byte[] data, String key) {
      String[] optionLabels = null;
      byte[] optionIds = null;
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      // Kept so a truncated payload leaves listMode matching the rows that are still displayed.
      int previousMode = this.listMode;

      try {
         String listTitle = in.readUTF();
         int listId = in.readInt();
         byte listType = in.readByte();
         byte page = in.readByte();
         short count = in.readShort();
         Vector items = new Vector();
         // Type 0 gives plain icon rows in mode 5; any other type gives player rows in mode 6.
         if(listType == 0) {
            this.listMode = 5;

            for(int i = 0; i < count; ++i) {
               ListEntry entry;
               (entry = new ListEntry()).iconId = in.readShort();
               entry.name = in.readUTF();
               entry.description = in.readUTF();
               // The description width is measured once here so paint can test for overflow
               // without measuring again.
               entry.descriptionWidth = Game.textFont.stringWidth(entry.description);
               items.addElement(entry);
            }
         } else {
            this.listMode = 6;

            for(int i = 0; i < count; ++i) {
               Fighter player;
               (player = new Fighter()).pose = 0;
               byte itemCount = in.readByte();
               player.items = new Vector();

               int j;
               for(j = 0; j < itemCount; ++j) {
                  player.addItem(new Item(in.readShort()));
               }

               player.id = in.readInt();
               player.iconId = in.readShort();
               if(key.equals(friendListKey)) {
                  player.badgeId = in.readShort();
                  player.statusIconId = in.readShort();
               }

               player.name = in.readUTF();
               player.status = in.readUTF();
               items.addElement(player);
            }
         }

         byte optionCount;
         // A zero or negative count means there are no option pairs to read.
         if((optionCount = in.readByte()) > 0) {
            optionLabels = new String[optionCount];
            optionIds = new byte[optionCount];

            for(int i = 0; i < optionCount; ++i) {
               optionIds[i] = in.readByte();
               optionLabels[i] = in.readUTF();
            }
         }

         // The friend list is forced to mode 0 after decoding, so setEntries takes its friend-list
         // branch.
         if(key.equals(friendListKey)) {
            this.listMode = 0;
         }

         // Read before setEntries, which resets pendingAction to 0; when an action is pending,
         // that action decides which screen is shown instead of this one.
         boolean handedOff = this.listMode == 0 && pendingAction != 0;
         getInstance().setEntries(this.listMode, items, Game.currentScreen);
         this.title = listTitle;
         this.updateTitle();
         if(!handedOff && Game.currentScreen != this) {
            this.onShow();
         }

         // The option arrays are captured in locals and passed to OptionsHandler along with the
         // key, list id and page.
         String[] labels = optionLabels;
         byte[] ids = optionIds;
         this.leftCommand = null;
         // The left menu exists only when the payload listed options; otherwise any previous menu
         // is removed.
         if(optionCount > 0) {
            this.leftCommand = new Panel(Constants.menu, new OptionsHandler(this, key, labels, listId, page, ids));
         }

         if(!this.customAction) {
            // The friend list gets a details panel (command 0); other lists get a select panel
            // whose PagingHandler carries the list id and page.
            if(key.equals(friendListKey)) {
               this.actionPanel = new Panel(Constants.details, 0);
               if(Game.inputMode == 0) {
                  this.rightCommand = this.actionPanel;
               }
            } else if(!this.customAction) {
               this.actionPanel = new Panel(Constants.select, new PagingHandler(this, listId, page));
               if(Game.inputMode == 0) {
                  this.rightCommand = this.actionPanel;
               }
            }
         }

         // Cleared after every successful parse, so an edit-mode select panel survives only one
         // response.
         this.customAction = false;
      } catch (IOException e) {
			this.listMode = previousMode;
			e.printStackTrace();
		}
   }

   public final void onCommand(int command, int arg) {
      switch(command) {
      // Command 0 hands the selected player to ProfileScreen together with this screen's backdrop,
      // then falls into case 2 and returns.
      case 0:
         if(this.selectedIndex >= 0 && this.selectedIndex < entries.size()) {
            Enemy target = (Fighter)entries.elementAt(this.selectedIndex);
            ProfileScreen.getInstance().setPlayer(target.id, target.name);
            ProfileScreen.getInstance().setReturnScreen(this.previousScreen);
         }
      case 2:
         return;
      // Back: clears all commands and rows, stops the list scroller and shows the backdrop screen,
      // or Session when there is none.
      case 1:
         this.rightCommand = null;
         super.centerCommand = null;
         this.leftCommand = null;
         entries = null;
         Game.listScroller.active = false;
         if(this.previousScreen == null) {
            Session.getInstance().onShow();
            return;
         }

         this.previousScreen.onShow();
         return;
      case 3:
         // Command 3 sends a friend request for the selected row and waits for the reply.
         if(getInstance().selectedIndex >= 0 && getInstance().selectedIndex < entries.size()) {
            Enemy target = (Fighter)entries.elementAt(getInstance().selectedIndex);
            FriendManager.getInstance().sendFriendRequest(target.id);
            Game.showWaiting();
         }
         return;
      case 4:
         // Command 4 indexes the friends vector rather than entries, opening Sfx for the chosen
         // friend's id.
         if(this.selectedIndex >= 0 && this.selectedIndex < friends.size()) {
            Game.showWaiting();
            Sfx.getInstance().open(((Fighter)friends.elementAt(this.selectedIndex)).id, true);
         }
      default:
      }
   }

   /**
    * Installs a select panel with command 3, so activating a row sends a friend request for it.
    */
   public final void showLoading() {
      this.actionPanel = new Panel(Constants.select, 3);
      if(Game.inputMode == 0) {
         this.rightCommand = this.actionPanel;
      }

   }

   public final void onEvent(int event, int arg) {
      switch(event) {
      case 50:
         // Event 50 requests the friend list from the server again.
         GameLogic.getInstance().requestFriendList();
      default:
      }
   }

   /**
    * Drops both the cached payload and the decoded rows, so the next openScreen has to request the
    * list.
    */
   public static void clearCache() {
      listCache.remove(friendListKey);
      friends = null;
   }

   static boolean isRefreshPending(FriendListScreen screen) {
      return screen.customAction;
   }

   /**
    * Nulls every static including listCache; loadFromCache and clearCache need that table, so
    * cinitclone must run before the screen is reused.
    */
   public static void clears() {
      instance = null;
      entries = null;
      friends = null;
      pendingAction = 0;
      friendsLoaded = false;
      friendListKey = null;
      listCache = null;
   }
}
