/*
 * Shows a singleton dialog that lists rows decoded from byte payloads held in a shared cache, and
 * turns softkey commands into actions on the selected row. parse reads a payload and builds
 * IconEntry rows (mode 5) or CardArt rows (mode 6, or mode 0 for the storeKey payload). It passes
 * them to setEntries, which fills the static friends vector and lays out the scroller, and then
 * parse installs the menu and action commands. paint draws only the rows visible at
 * ScrollView.offsetY over the previous screen's background, and onCommand runs the numbered
 * commands carried by its Panels. List data, cache, storeKey and pendingAction are static, so
 * cinitclone must run before any load, and clears drops them all.
 */
package game6;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends Battle {
   public static FriendListScreen instance = null;
   /**
    * Screen painted behind the dialog and returned to on close; when null, Session supplies the
    * background and the return target.
    */
   public Battle previous;
   /**
    * Row layout: 5 draws IconEntry rows, 0 and 6 draw CardArt rows, and paint draws no rows for
    * any other value.
    */
   private int mode;
   /**
    * Rows currently displayed; command 1 sets this to null, which is why updateTitle checks it
    * before laying out.
    */
   public static Vector friends;
   private Panel backdrop;
   /**
    * CardArt rows of the storeKey payload, stored only in mode 0; when null, reload asks GameLogic
    * to refresh instead of parsing the cache.
    */
   public static Vector entries;
   private int rowHeight;
   /**
    * A value of 1 or 2 sends the next mode-0 load to the home view or to FriendService instead of
    * showing the list; setEntries resets it to 0.
    */
   public static byte pendingAction;
   public static boolean loading;
   public int selected;
   public static String storeKey;
   private String title;
   private boolean selectionHidden = false;
   /**
    * Marquee offset of the selected row's text; starting at -20 makes the text rest for ten paints
    * of 2 pixels each before it moves.
    */
   private int scrollOffset = -20;
   private Panel selectedView;
   /**
    * Raw payload bytes keyed by url, read by loadByName.
    */
   public static Hashtable cache;

   public static FriendListScreen getInstance() {
      if(instance == null) {
         instance = new FriendListScreen();
      }

      return instance;
   }

   public final void show() {
      this.selected = 0;
      // The close command (id 1) becomes the center softkey.
      this.backdrop = new Panel(Constants.closeLabel, 1);
      this.centerCommand = this.backdrop;
      this.previous = null;
      // The current screen is kept as background and return target only when it is not the main
      // Scene, the menu or this list itself.
      if(game6.main.MainCanvas.currentScreen != Scene.getInstance() && game6.main.MainCanvas.currentScreen != MenuScreen.getInstance() && game6.main.MainCanvas.currentScreen != getInstance()) {
         this.previous = game6.main.MainCanvas.currentScreen;
      }

      this.updateTitle();
      super.show();
      // In non-zero UI modes the highlight starts hidden until setSelectionHidden(false) is
      // called.
      if(game6.main.MainCanvas.uiMode > 0) {
         this.selectionHidden = true;
      }

   }

   public final void layoutList() {
      // Content height is the row count × rowHeight; for example, 12 rows of 40 give 480. Visible
      // height is the dialog height minus 5, the header and two margins, the same value used for
      // the scroll bar.
      game6.main.MainCanvas.scroller.configure(20, DialogBox.getInstance().y + DialogBox.headerHeight + Layout.margin, game6.main.MainCanvas.screenWidth - 40, this.rowHeight, game6.main.MainCanvas.screenWidth - 40, friends.size() * this.rowHeight, game6.main.MainCanvas.screenWidth - 40, DialogBox.getInstance().height - 5 - (DialogBox.headerHeight + 2 * Layout.margin), friends.size());
      if(friends.size() > 0) {
         ScrollBar.getInstance().setRange(friends.size() * this.rowHeight, DialogBox.getInstance().height - 5 - (DialogBox.headerHeight + 2 * Layout.margin));
      }

   }

   public final void updateTitle() {
      // UI mode 0 sizes the dialog from viewHeight; other modes use the full screen height and add
      // 7 × scale when the touch bar is on.
      if(game6.main.MainCanvas.uiMode == 0) {
         DialogBox.getInstance().setup(this.title, game6.main.MainCanvas.screenWidth - 20, game6.main.MainCanvas.viewHeight - game6.main.MainCanvas.bottomBarHeight - 20, 1);
      } else {
         DialogBox.getInstance().setup(this.title, game6.main.MainCanvas.screenWidth - 20 * Layout.scale, game6.main.MainCanvas.screenHeight - game6.main.MainCanvas.topBarHeight - game6.main.MainCanvas.bottomBarHeight - 10 + (TouchBar.enabled?7 * Layout.scale:0), 1);
      }

      // y is set after setup so the list origin that layoutList and paint use sits 10 pixels below
      // the top bar.
      DialogBox.getInstance().y = 10 + game6.main.MainCanvas.topBarHeight;
      // friends is null after the list is closed, and layoutList needs its size.
      if(friends != null) {
         this.layoutList();
      }

   }

   public FriendListScreen() {
      this.mode = 0;
      // Rows are 40 pixels per layout scale step, e.g. 80 at scale 2.
      this.rowHeight = 40 * Layout.scale;
   }

   /**
    * Choosing the already selected row with force set fires the action command, as a second tap
    * would. An out-of-range index keeps the old selection but still restarts the marquee.
    */
   public final void select(int index, boolean force) {
      if(force && index == this.selected) {
         this.fireCommand(this.selectedView);
      }

      this.scrollOffset = -20;
      if(index >= 0 && index < friends.size()) {
         this.selected = index;
      }

   }

   public final void setSelectionHidden(boolean hidden) {
      this.selectionHidden = hidden;
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, game6.main.MainCanvas.screenWidth, game6.main.MainCanvas.screenHeight);
      if(this.previous != null) {
         this.previous.paintBackground(g);
      } else {
         Session.getInstance().paintBackground(g);
      }

      DialogBox.getInstance().paint(g);
      // Moves the origin to the top of the list area; each row then shifts by -offsetY and shifts
      // back afterwards.
      g.translate(0, DialogBox.getInstance().y + DialogBox.headerHeight + Layout.margin);
      g.setClip(0, 0, game6.main.MainCanvas.screenWidth, game6.main.MainCanvas.screenHeight);
      // Only visible rows are drawn: with rowHeight 40, offsetY 100 and screen height 320, start
      // is 2 and end is 2 + 7 + 1 = 10, capped at the row count.
      int start = ScrollView.offsetY / this.rowHeight;
      if(start < 0) {
         start = 0;
      }

      int end = start + (game6.main.MainCanvas.screenHeight - 40) / this.rowHeight + 1;
      if(end > friends.size()) {
         end = friends.size();
      }

      int entrySize;
      int currentW;
      int y;
      if(this.mode == 5) {
         y = 0 + this.rowHeight * start;

         for(entrySize = start; entrySize < end; ++entrySize) {
            // The clip is set before the scroll translation, so it stays in list-area coordinates.
            g.setClip(10 * Layout.scale + 4 + Layout.scale, 0, DialogBox.getInstance().width - 8 - (Layout.scale << 1), DialogBox.getInstance().height - 5 - (DialogBox.headerHeight + 2 * Layout.margin));
            g.translate(0, -ScrollView.offsetY);
            IconEntry entry1 = (IconEntry)friends.elementAt(entrySize);
            currentW = 0;
            if(!this.selectionHidden && entrySize == this.selected) {
               game6.main.MainCanvas.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, y + 2, game6.main.MainCanvas.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
               // Scroll text that is wider than the box
               if(entry1.textWidth > DialogBox.getInstance().width - 40) {
                  // Advances 2 pixels per paint and jumps back to -20 once past the overflow; text
                  // 260 wide in a 200-wide box (160 usable) cycles from -20 to 100.
                  this.scrollOffset += 2;
                  if(this.scrollOffset > entry1.textWidth - (DialogBox.getInstance().width - 40)) {
                     this.scrollOffset = -20;
                  }
               }

               // Negative offsets clamp to 0, which produces the pause at the start of each cycle.
               currentW = this.scrollOffset;
               if(this.scrollOffset < 0) {
                  currentW = 0;
               }
            }

            // The name starts after the icon width plus 4 pixels of gap.
            int faceW = Assets.getIcon((short)entry1.iconId).width + 4;
            Assets.drawIcon(g, entry1.iconId, 10 * Layout.scale + 10 + faceW / 2, y + this.rowHeight / 2 - 12 * Layout.scale + Layout.lineHeight / 2, 3);
            game6.main.MainCanvas.boldFont.drawString(g, entry1.name, 10 * Layout.scale + 10 + faceW, y + this.rowHeight / 2 - 12 * Layout.scale, 0);
            game6.main.MainCanvas.normalFont.drawString(g, entry1.text, 10 * Layout.scale + 10 - currentW, y + this.rowHeight / 2 + 3 * Layout.scale, 0);
            y += this.rowHeight;
            g.translate(0, ScrollView.offsetY);
         }
      } else if(this.mode == 6 || this.mode == 0) {
         y = 0 + this.rowHeight * start;

         for(entrySize = start; entrySize < end; ++entrySize) {
            g.setClip(10 * Layout.scale + 4, 0, DialogBox.getInstance().width - 8, DialogBox.getInstance().height - 5 - (DialogBox.headerHeight + 2 * Layout.margin));
            g.translate(0, -ScrollView.offsetY);
            CardArt friend = (CardArt)friends.elementAt(entrySize);
            currentW = 0;
            if(!this.selectionHidden && entrySize == this.selected) {
               game6.main.MainCanvas.skin.drawHighlight(g, 10 * Layout.scale + 3 + 2 * Layout.scale, y + 2, game6.main.MainCanvas.screenWidth - 20 * Layout.scale - 6 - 4 * Layout.scale, this.rowHeight - 4);
               int statusWidth = game6.main.MainCanvas.normalFont.stringWidth(friend.status);
               // The usable width is the dialog width minus 57, minus 30 more per extra scale
               // step, matching where the name and status text begin.
               if(statusWidth > DialogBox.getInstance().width - (57 + (Layout.scale - 1) * 30)) {
                  this.scrollOffset += 2;
                  if(this.scrollOffset > statusWidth - (DialogBox.getInstance().width - (57 + (Layout.scale - 1) * 30))) {
                     this.scrollOffset = -20;
                  }
               }

               currentW = this.scrollOffset;
               if(this.scrollOffset < 0) {
                  currentW = 0;
               }
            }

            friend.drawAvatar(g, 10 * Layout.scale + 25 + (Layout.scale - 1) * 20, y + this.rowHeight - 5 * Layout.scale, false);
            int iconIndent = 0;
            // -1 means no badge; otherwise the name shifts right by twice the indent.
            if(friend.badgeIcon != -1) {
               iconIndent = 6 * Layout.scale;
               Assets.drawIcon(g, friend.badgeIcon, 60 + (Layout.scale - 1) * 30 + iconIndent, y + this.rowHeight / 2 - 12 * Layout.scale + Layout.lineHeight / 2, 3);
            }

            // A narrower clip keeps the scrolled status text off the avatar; its y is offsetY
            // because the graphics are already translated up by that amount.
            g.setClip(60 + (Layout.scale - 1) * 30, ScrollView.offsetY, DialogBox.getInstance().width - (47 + (Layout.scale - 1) * 30), DialogBox.getInstance().height - 5 - (DialogBox.headerHeight + 2 * Layout.margin));
            game6.main.MainCanvas.boldFont.drawString(g, friend.name, 60 + (iconIndent << 1) + (Layout.scale - 1) * 30, y + this.rowHeight / 2 - 12 * Layout.scale, 0);
            if(friend.titleIcon != -1) {
               Assets.drawIcon(g, friend.titleIcon, 60 + 6 * Layout.scale + (iconIndent << 1) + (Layout.scale - 1) * 30 + game6.main.MainCanvas.boldFont.stringWidth(friend.name), y + this.rowHeight / 2 - 12 * Layout.scale + Layout.lineHeight / 2, 3);
            }

            int statusIndent = 0;
            if(friend.statusIcon != -1) {
               statusIndent = 12 * Layout.scale;
               Assets.drawIcon(g, friend.statusIcon, 60 - currentW + (Layout.scale - 1) * 30 + 6 * Layout.scale, y + this.rowHeight / 2 + 3 * Layout.scale + Layout.smallLineHeight / 2, 3);
            }

            // Status text shifts left by the marquee offset, and statusIndent keeps it clear of
            // the status icon.
            game6.main.MainCanvas.normalFont.drawString(g, friend.status, 60 - currentW + (Layout.scale - 1) * 30 + statusIndent, y + this.rowHeight / 2 + 3 * Layout.scale, 0);
            y += this.rowHeight;
            g.translate(0, ScrollView.offsetY);
         }
      }

      ScrollBar.getInstance().paint(g, game6.main.MainCanvas.screenWidth - 10 * Layout.scale - 9 - Layout.scale, 0);
      game6.main.MainCanvas.paintOverlays(g);
      // With the touch bar on, its own softkeys are painted instead of the base class's.
      if(TouchBar.enabled) {
         TouchBar.paint(g, this.leftCommand, this.rightCommand, this.centerCommand);
      } else {
         super.paint(g);
      }

   }

   public final void tick() {
      // Under the touch bar in non-zero UI modes, the softkeys are pushed to the skin on every
      // tick in place of the base handling.
      if(TouchBar.enabled && game6.main.MainCanvas.uiMode != 0) {
         game6.main.MainCanvas.skin.setSoftkeys(this.leftCommand, this.rightCommand, this.centerCommand);
      } else {
         super.tick();
      }

   }

   public final void stop() {
      if(this.previous != null) {
         this.previous.stop();
      }

      // Keeps the scroll bar in step with the scroller's current and target offsets.
      ScrollBar.getInstance().update(ScrollView.offsetY, ScrollView.targetY);
   }

   private void setEntries(int mode, Vector objects, Battle previousScreen) {
      if(game6.main.MainCanvas.currentScreen != getInstance()) {
         this.previous = previousScreen;
      }

      // Branches on the mode field that parse has already set. In mode 0 the rows are also kept in
      // entries, and pendingAction picks the home view, FriendService or showing this screen.
      switch(this.mode) {
      case 0:
         loading = true;
         entries = objects;
         if(pendingAction == 1) {
            Session.getInstance();
            Session.switchTo(Session.homeView);
         } else if(pendingAction == 2) {
            loading = false;
            game6.main.MainCanvas.showLoading();
            FriendService.getInstance().open(1);
         } else if(game6.main.MainCanvas.currentScreen != this) {
            this.show();
         }

         pendingAction = 0;
      }

      friends = null;
      friends = objects;
      // CardArt rows are prepared and refreshed before drawing; IconEntry rows in mode 5 skip this
      // step.
      if(this.mode != 5) {
         for(int i = 0; i < friends.size(); ++i) {
            ((CardArt)friends.elementAt(i)).prepare();
            ((CardArt)friends.elementAt(i)).refresh();
         }
      }

      // New data resets the selection to the first row and the center key to close.
      this.selected = 0;
      this.centerCommand = this.backdrop;
      this.layoutList();
   }

   public final void reload(boolean showOptions) {
      this.mode = 0;
      if(showOptions) {
         // reopening makes the next parse leave the right command alone, so the Panel set below
         // stays.
         this.reopening = true;
      }

      // Without stored entries, the list is fetched through GameLogic; otherwise the cached
      // storeKey payload is parsed again, with the current screen saved as previous.
      if(entries == null) {
         game6.main.MainCanvas.showLoading();
         GameLogic.getInstance().refresh();
      } else {
         this.previous = game6.main.MainCanvas.currentScreen;
         this.loadByName(storeKey);
         if(game6.main.MainCanvas.currentScreen != this) {
            this.show();
         }
      }

      if(showOptions) {
         // Command 4 opens Sfx for the selected row.
         this.selectedView = new Panel(Constants.actionLabel, 4);
         if(game6.main.MainCanvas.uiMode == 0) {
            this.rightCommand = this.selectedView;
         }
      }

   }

   /**
    * Linear search of entries by id, returning null when no row matches; entries must be non-null.
    */
   public static CardArt findById(int userId) {
      int len = entries.size();
      for(int i = 0; i < len; ++i) {
         CardArt entry = (CardArt)entries.elementAt(i);
         if(entry.id == userId) {
            return entry;
         }
      }

      return null;
   }

/**
 * 0 opens the selected row's profile, 1 closes the list, 3 submits the selected id to
 * FriendService and 4 opens Sfx for the row in entries; 2 and unknown commands do nothing.
 */
public final void onCommand(int command, int k) {
	switch(command)
	{
		case 0:
			if(this.selected >= 0 && this.selected < friends.size())
			{
				CardArt friend = (CardArt)friends.elementAt(this.selected);
				ProfileScreen.getInstance().setUser(friend.id, friend.name);
				ProfileScreen.getInstance().open(this.previous);
			}
			break;
		case 1:
			// Closing drops all commands and the rows and stops scroller input before returning to
			// previous, or to Session when there is none.
			this.rightCommand = null;
			this.centerCommand = null;
			this.leftCommand = null;
			friends = null;
			game6.main.MainCanvas.scroller.enabled = false;
			if(this.previous == null)
			{
				Session.getInstance().show();
			}
			else
			{
				this.previous.show();
			}
			break;
		case 2:
			break;
		case 3:
			if((getInstance()).selected >= 0 && (getInstance()).selected < friends.size())
			{
				CardArt target = (CardArt)friends.elementAt((getInstance()).selected);
				FriendService.getInstance().submit(target.id);
				game6.main.MainCanvas.showLoading();
			}
			break;
		case 4:
			// The index is checked against entries rather than friends because the lookup reads
			// entries.
			if(this.selected >= 0 && this.selected < entries.size())
			{
				game6.main.MainCanvas.showLoading();
				Sfx.getInstance().open(((CardArt)entries.elementAt(this.selected)).id, true);
			}
			break;
	}
}

	public final void showOptions() {
		// Command 3 submits the selected row; only UI mode 0 puts it on the right softkey.
		this.selectedView = new Panel(Constants.actionLabel, 3);
		if(game6.main.MainCanvas.uiMode == 0) {
			this.rightCommand = this.selectedView;
		}

	}

	public final void onAction(int command, int value) {
    	switch(command) {
    	// Action 50 triggers a GameLogic refresh; other actions are ignored.
    	case 50:
    		GameLogic.getInstance().refresh();
    	default:
    	}
	}

	public static void clearCache() {
		// Dropping the cached payload and entries makes the next reload take the refresh path;
		// cache must be non-null.
		cache.remove(storeKey);
		entries = null;
	}

	static boolean isReopening(FriendListScreen screen) {
		return screen.reopening;
	}

	/**
	 * Set by reload(true) and cleared at the end of a successful parse; while set, parse keeps the
	 * existing right command.
	 */
	private boolean reopening = false;

	public final boolean loadByName(String url) {
		byte[] data = (byte[])cache.get(url);
		// The loading indicator is hidden whether or not the url has cached bytes; false means
		// nothing was parsed.
		game6.main.MainCanvas.hideLoading();
		if(data == null) {
			return false;
		} else {
			parse(data, url);
			return true;
		}
	}

	/**
	 * Payload order: UTF title, int canSpectate, byte roomMode, byte roomCapacity, short row
	 * count, the rows, then a byte action count followed by byte kind and UTF label pairs. All
	 * reads finish before any state other than mode changes, so an IOException only needs mode
	 * restored.
	 */
	public final void parse(byte[] data, String url) {
		String[] actionLabels = null;
		byte[] actionKinds = null;
		ByteArrayInputStream bs = new ByteArrayInputStream(data);
		DataInputStream is = new DataInputStream(bs);
		int previousMode = this.mode;

		try {
			String entryTitle = is.readUTF();
			int canSpectate = is.readInt();
			byte roomMode = is.readByte();
			byte roomCapacity = is.readByte();
			short starPart = is.readShort();
			Vector cachedFriends = new Vector();
			int actionCount = 0;
			// roomMode 0 gives IconEntry rows, each an icon, a name and a text whose width is
			// measured once for the marquee; any other value gives CardArt rows.
			if(roomMode == 0) {
				this.mode = 5;

				int actionCount2;
				for(actionCount2 = 0; actionCount2 < starPart; ++actionCount2) {
					IconEntry actionCount1 = new IconEntry();
					actionCount1.iconId = is.readShort();
					actionCount1.name = is.readUTF();
					actionCount1.text = is.readUTF();
					actionCount1.textWidth = game6.main.MainCanvas.normalFont.stringWidth(actionCount1.text);
					cachedFriends.addElement(actionCount1);
				}
			} else {
				this.mode = 6;

				for(actionCount = 0; actionCount < starPart; ++actionCount) {
					CardArt actionCount2 = new CardArt();
					actionCount2.state = 0;
					byte waypointCount = is.readByte();
					actionCount2.items = new Vector();

					int wayIndex1;
					// Each row starts with a byte count of item shorts.
					for(wayIndex1 = 0; wayIndex1 < waypointCount; ++wayIndex1) {
						actionCount2.addItem(new Item(is.readShort()));
					}

					actionCount2.id = is.readInt();
					actionCount2.badgeIcon = is.readShort();
					// Only the storeKey payload carries title and status icons, so other rows keep
					// their default values.
					if(url.equals(storeKey)) {
						actionCount2.titleIcon = is.readShort();
						actionCount2.statusIcon = is.readShort();
					}

					actionCount2.name = is.readUTF();
					actionCount2.status = is.readUTF();
					cachedFriends.addElement(actionCount2);
               	}
			}

			byte actionTotal;
			// A zero or negative count (readByte is signed) leaves the menu out.
			if((actionTotal = is.readByte()) > 0) {
				actionLabels = new String[actionTotal];
				actionKinds = new byte[actionTotal];

				for(actionCount = 0; actionCount < actionTotal; ++actionCount) {
					actionKinds[actionCount] = is.readByte();
					actionLabels[actionCount] = is.readUTF();
				}
			}

			// The storeKey payload always uses mode 0, so setEntries also stores its rows in
			// entries.
			if(url.equals(storeKey)) {
				this.mode = 0;
			}

			// Captured before setEntries, which resets pendingAction; when the load sends the user
			// elsewhere, the list is not shown.
			boolean navigates = this.mode == 0 && (pendingAction == 1 || pendingAction == 2);
			getInstance().setEntries(this.mode, cachedFriends, game6.main.MainCanvas.currentScreen);
			this.title = entryTitle;
			this.updateTitle();
			if(!navigates && game6.main.MainCanvas.currentScreen != this) {
				this.show();
			}

			String[] labels = actionLabels;
			byte[] kinds = actionKinds;
			this.leftCommand = null;
			if(actionTotal > 0) {
				// The menu handler gets the labels and kinds together with canSpectate and the
				// room capacity.
				this.leftCommand = new Panel(Constants.menuLabel, new OptionsHandler(this, url, labels, canSpectate, roomCapacity, kinds));
			}

			// While reopening, the right command set by reload stays. The storeKey list gets the
			// view command (0, open profile); other lists get an EntryHandler.
			if(!this.reopening) {
				if(url.equals(storeKey)) {
					this.selectedView = new Panel(Constants.viewLabel, 0);
					if(game6.main.MainCanvas.uiMode == 0) {
						this.rightCommand = this.selectedView;
					}
				} else if(!this.reopening) {
					this.selectedView = new Panel(Constants.actionLabel, new EntryHandler(this, canSpectate, roomCapacity));
					if(game6.main.MainCanvas.uiMode == 0) {
						this.rightCommand = this.selectedView;
					}
				}
			}

			this.reopening = false;
		} catch (IOException ex) {
			this.mode = previousMode;
			ex.printStackTrace();
		}
	}

   public static void clears() {
      // After this, cinitclone must run again before the screen is used, since cache and friends
      // are null.
      instance = null;
      friends = null;
      entries = null;
      pendingAction = 0;
      loading = false;
      storeKey = null;
      cache = null;
   }

   public static void cinitclone() {
      friends = new Vector();
      pendingAction = 0;
      loading = false;
      // Cache key of the main list payload, and the url that parse treats as mode 0.
      storeKey = "friendlist";
      cache = new Hashtable();
   }

   static {
      // Registers the class with Static under 16, then fills the static state.
      Static.regClass(16);
      cinitclone();
   }
}
