/*
 * Decodes list pages from raw bytes and paints them as a scrollable list, highlighting the
 * selected row and scrolling its long text sideways. parsePage reads a page and picks a list mode:
 * 5 for simple rows, 6 for friend rows, and 0 for the page stored under listKey. It passes the
 * rows to applyItems, which stores them in the static items vector and sizes the shared scroll
 * state, then sets the title, the options overlay and the popup layer. restoreCached replays bytes
 * held in pageCache through the same path, and onShow uses it to redisplay the friend list. The
 * static fields are shared state: cinitclone sets them up and clears nulls them.
 */
package app.board;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.board.main.GameMain;

public final class FriendListScreen extends BaseScreen
{
	/**
	 * Cleared at the end of each successful parsePage; other classes read it through isRefreshing.
	 */
	private boolean refreshing = false;
	
	/**
	 * Chooses the row type and layout in paintList and applyItems: 5 means FriendRow rows, while 0
	 * and 6 mean Friend rows.
	 */
	private int listMode;
	
	public static FriendListScreen instance;
	
	/**
	 * Rows on screen now: FriendRow objects in mode 5, Friend objects otherwise. Command 1 sets it
	 * to null, which is why layoutTitle checks it before laying out rows.
	 */
	public static Vector items;
	
	private ScreenLayer listLayer;
	
	/**
	 * Screen painted behind the list and re-entered on back; when null, the router paints and
	 * handles going back.
	 */
	public BaseScreen previousScreen;
	
	/**
	 * Rows of the listKey page, kept while other pages are shown; findFriendById and command 4
	 * read it, and onShow leaves the screen while it is null.
	 */
	public static Vector friendItems;
	
	private int rowHeight;
	
	/**
	 * Read once by applyItems in mode 0 and then reset to 0: 1 opens the start route, and 2
	 * dismisses the popup and requests list 1.
	 */
	public static byte pendingAction;
	
	public static boolean loading;
	
	private String title;
	
	private boolean selectionHidden = false;
	
	// Horizontal scroll of the selected row's long text; starts negative to pause before moving
	private int marqueeOffset = -20;
	
	/**
	 * Index into items; setSelection only accepts in-range values, and onCommand checks the range
	 * again because items can be replaced.
	 */
	public  int selectedIndex;
	
	private ScreenLayer popupLayer;
	
	/**
	 * pageCache key of the friend list page; parsePage compares keys with it to decide the row
	 * layout, the mode and the popup.
	 */
	public static String listKey;
	
	/**
	 * Maps a page key to its raw page bytes, which restoreCached decodes; removeCache drops the
	 * friend list entry.
	 */
	public static Hashtable pageCache;
	
	/**
	 * Creates the singleton lazily; after clears sets instance to null, the next call builds a
	 * fresh screen.
	 */
	public static FriendListScreen getInstance()
	{
		if (instance == null)
		{
			instance = new FriendListScreen();
		}
		return instance;
	}
	
	/**
	 * Resets the selection and makes a new list layer the main layer. The current screen becomes
	 * previousScreen unless it is Scene, HomeScreen or this screen, in which case back goes
	 * through the router. The title is laid out before super.enter, and any layoutMode above 0
	 * hides the highlight.
	 */
	public final void enter()
	{
		this.selectedIndex = 0;
		this.listLayer = new ScreenLayer(TextIds.back, 1);
		this.mainLayer = this.listLayer;
		this.previousScreen = null;
		if (GameMain.currentScreen != Scene.getInstance() && GameMain.currentScreen != HomeScreen.getInstance() && GameMain.currentScreen != getInstance())
		{
			this.previousScreen = GameMain.currentScreen;
		}
		this.layoutTitle();
		super.enter();
		if (GameMain.layoutMode > 0)
		{
			this.selectionHidden = true;
		}
	}
	
	/**
	 * Gives the shared scroll state its geometry: x 20, top below the header, width screenWidth
	 * minus 40, and content height rowHeight times the row count. For example, 10 rows of 40 give
	 * 400. The viewport is the UiMetrics height minus 5, the header and two margins. The overlay
	 * is sized only when there are rows.
	 */
	public final void layoutItems()
	{
		GameMain.scrollState.set(20, UiMetrics.get().topY + UiMetrics.headerHeight + Dimens.margin, GameMain.screenWidth - 40, this.rowHeight, GameMain.screenWidth - 40, this.rowHeight * items.size(), GameMain.screenWidth - 40, UiMetrics.get().height - 5 - (UiMetrics.headerHeight + Dimens.margin * 2), items.size());
		if (items.size() > 0)
		{
			ListOverlay.get().setSize(this.rowHeight * items.size(), UiMetrics.get().height - 5 - (UiMetrics.headerHeight + Dimens.margin * 2));
		}
	}
	
	/**
	 * Title size depends on layoutMode, and the second branch grows with Dimens.scale and with
	 * dualLayout. topY is set before layoutItems runs because the list top and paintList's
	 * translation are derived from it.
	 */
	public final void layoutTitle()
	{
		if (GameMain.layoutMode == 0)
		{
			UiMetrics.get().drawTitle(this.title, GameMain.screenWidth - 20, GameMain.viewHeight - GameMain.bottomBarHeight - 20, 1);
		}
		else
		{
			UiMetrics.get().drawTitle(this.title, GameMain.screenWidth - 20 * Dimens.scale, GameMain.screenHeight - GameMain.topBarHeight - GameMain.bottomBarHeight - 10 + (LayoutFlags.dualLayout ? 7 * Dimens.scale : 0), 1);
		}
		UiMetrics.get().topY = 10 + GameMain.topBarHeight;
		if (items != null)
		{
			this.layoutItems();
		}
	}
	
	public FriendListScreen()
	{
		this.listMode = 0;
		// 40 pixels per scale step, so 80 at scale 2.
		this.rowHeight = 40 * Dimens.scale;
	}
	
	/**
	 * Tapping the row that is already selected with show true opens the popup. Every call restarts
	 * the marquee pause at -20. An out-of-range index leaves the selection as it was.
	 */
	public final void setSelection(int index, boolean show)
	{
		if (show)
		{
			if (index == this.selectedIndex)
			{
				showLayer(this.popupLayer);
			}
		}
		this.marqueeOffset = -1 * 20;
		if (index >= 0 && index < items.size())
		{
			this.selectedIndex = index;
		}
	}
	
	public final void setSelectionHidden(boolean hidden)
	{
		this.selectionHidden = hidden;
	}
	
	/**
	 * Paints the previous screen or the router behind the list, then the frame, then moves the
	 * origin to the list top. Only visible rows are drawn: the first is offset divided by
	 * rowHeight, and the last is first plus (screenHeight-40)/rowHeight plus 1, capped at the row
	 * count. For example, offset 100, rowHeight 40 and screenHeight 320 give rows 2 to 9. Each row
	 * shifts by -offset and shifts back, so rows are drawn in content coordinates.
	 */
	public final void paintList(Graphics graphics)
	{
		graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		if (this.previousScreen != null)
		{
			this.previousScreen.paintBackground(graphics);
		}
		else
		{
			ScreenRouter.getInstance().paint(graphics);
		}
		UiMetrics.get().paint(graphics);
		graphics.translate(0, UiMetrics.get().topY + UiMetrics.headerHeight + Dimens.margin);
		graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		int firstIndex;
		// A negative scroll offset would give a negative start index, so it is clamped to 0.
		if ((firstIndex = ScrollState.offset / this.rowHeight) < 0)
		{
			firstIndex = 0;
		}
		int lastIndex;
		if ((lastIndex = firstIndex + (GameMain.screenHeight - 40) / this.rowHeight + 1) > items.size())
		{
			lastIndex = items.size();
		}
		// FriendRow layout: an icon and name on the first line and a status on the second, using
		// the width measured in parsePage.
		if (this.listMode == 5)
		{
			int end = lastIndex;
			int start = firstIndex;
			Graphics canvas = graphics;
			FriendListScreen screen = this;
			int rowY = 0 + screen.rowHeight * start;
			for (int index = start; index < end; index++)
			{
				canvas.setClip(10 * Dimens.scale + 4 + Dimens.scale, 0, UiMetrics.get().width - 8 - (Dimens.scale << 1), UiMetrics.get().height - 5 - (UiMetrics.headerHeight + Dimens.margin * 2));
				canvas.translate(0, -ScrollState.offset);
				FriendRow row = (FriendRow) items.elementAt(index);
				int textOffset = 0;
				if (!screen.selectionHidden && index == screen.selectedIndex)
				{
					GameMain.sheet.paintSheet(canvas, 10 * Dimens.scale + 3 + 2 * Dimens.scale, rowY + 2, GameMain.screenWidth - 20 * Dimens.scale - 6 - 4 * Dimens.scale, screen.rowHeight - 4);
					// Marquee runs only when the status is wider than width-40. The offset grows 2
					// per paint and wraps to -20 once it passes the overflow. For example, width
					// 200 with 160 available gives an overflow of 40, so the offset runs -20 to 40
					// and resets on reaching 42.
					if (row.width > UiMetrics.get().width - 40)
					{
						screen.marqueeOffset += 2;
						if (screen.marqueeOffset > row.width - (UiMetrics.get().width - 40))
						{
							screen.marqueeOffset = -1 * 20;
						}
					}
					textOffset = screen.marqueeOffset;
					// Negative values are the pause at the start, so the text stays unshifted for
					// ten paints.
					if (screen.marqueeOffset < 0)
					{
						textOffset = 0;
					}
				}
				int iconWidth = IconRenderer.sizeOf((short) row.icon).width + 4;
				IconRenderer.draw(canvas, row.icon, 10 * Dimens.scale + 10 + iconWidth / 2, rowY + screen.rowHeight / 2 - 12 * Dimens.scale + Dimens.iconOffset / 2, 3);
				GameMain.nameText.drawText(canvas, row.name, 10 * Dimens.scale + 10 + iconWidth, rowY + screen.rowHeight / 2 - 12 * Dimens.scale, 0);
				GameMain.levelText.drawText(canvas, row.status, 10 * Dimens.scale + 10 - textOffset, rowY + screen.rowHeight / 2 + 3 * Dimens.scale, 0);
				rowY += screen.rowHeight;
				canvas.translate(0, ScrollState.offset);
			}
		}
		else if (this.listMode == 6 || this.listMode == 0)
		{
			int end = lastIndex;
			int start = firstIndex;
			Graphics canvas = graphics;
			FriendListScreen screen = this;
			int columnX = 0;
			int rowY = 0 + screen.rowHeight * start;
			for (int index = start; index < end; index++)
			{
				canvas.setClip(10 * Dimens.scale + 4, 0, UiMetrics.get().width - 8, UiMetrics.get().height - 5 - (UiMetrics.headerHeight + Dimens.margin * 2));
				canvas.translate(0, -ScrollState.offset);
				Friend friend = (Friend) items.elementAt(index);
				int textOffset = 0;
				if (!screen.selectionHidden && index == screen.selectedIndex)
				{
					GameMain.sheet.paintSheet(canvas, 10 * Dimens.scale + 3 + 2 * Dimens.scale, rowY + 2, GameMain.screenWidth - 20 * Dimens.scale - 6 - 4 * Dimens.scale, screen.rowHeight - 4);
					int signatureWidth;
					// Room for the signature is the width minus 57, and 30 less for each scale
					// step above 1: width-57 at scale 1 and width-87 at scale 2.
					if ((signatureWidth = GameMain.levelText.textWidth(friend.signature)) > UiMetrics.get().width - (47 + 10 + (Dimens.scale - 1) * 30))
					{
						screen.marqueeOffset += 2;
						if (screen.marqueeOffset > signatureWidth - (UiMetrics.get().width - (47 + 10 + (Dimens.scale - 1) * 30)))
						{
							screen.marqueeOffset = -1 * 20;
						}
					}
					textOffset = screen.marqueeOffset;
					if (screen.marqueeOffset < 0)
					{
						textOffset = 0;
					}
				}
				friend.paint(canvas, 10 * Dimens.scale + 15 + 10 + (Dimens.scale - 1) * 20, rowY + screen.rowHeight - 5 * Dimens.scale, false);
				int iconOffset = 0;
				// -1 means no avatar. When there is one, iconOffset 6*scale also pushes the
				// nickname right by twice that.
				if (friend.avatarIcon != -1)
				{
					iconOffset = 6 * Dimens.scale;
					IconRenderer.draw(canvas, friend.avatarIcon, 60 + (Dimens.scale - 1) * 30 + iconOffset, rowY + screen.rowHeight / 2 - 12 * Dimens.scale + Dimens.iconOffset / 2, 3);
				}
				// Clips to the text column; y is ScrollState.offset because the canvas is
				// currently translated by -offset.
				canvas.setClip(60 + (Dimens.scale - 1) * 30, ScrollState.offset, UiMetrics.get().width - (47 + (Dimens.scale - 1) * 30), UiMetrics.get().height - 5 - (UiMetrics.headerHeight + Dimens.margin * 2));
				GameMain.nameText.drawText(canvas, friend.nickname, 60 + (iconOffset << 1) + (Dimens.scale - 1) * 30, rowY + screen.rowHeight / 2 - 12 * Dimens.scale, 0);
				if (friend.statusIcon != -1)
				{
					IconRenderer.draw(canvas, friend.statusIcon, 60 + 6 * Dimens.scale + (iconOffset << 1) + (Dimens.scale - 1) * 30 + GameMain.nameText.textWidth(friend.nickname), rowY + screen.rowHeight / 2 - 12 * Dimens.scale + Dimens.iconOffset / 2, 3);
				}
				if (friend.extraIcon != -1)
				{
					columnX = 12 * Dimens.scale;
					IconRenderer.draw(canvas, friend.extraIcon, 60 - textOffset + (Dimens.scale - 1) * 30 + 6 * Dimens.scale, rowY + screen.rowHeight / 2 + 3 * Dimens.scale + Dimens.rowIconOffset / 2, 3);
				}
				GameMain.levelText.drawText(canvas, friend.signature, 60 - textOffset + (Dimens.scale - 1) * 30 + columnX, rowY + screen.rowHeight / 2 + 3 * Dimens.scale, 0);
				rowY += screen.rowHeight;
				canvas.translate(0, ScrollState.offset);
			}
		}
		// Scroll indicator at the right edge, drawn after all rows in untranslated coordinates.
		ListOverlay.get().paint(graphics, GameMain.screenWidth - 10 * Dimens.scale - 4 - Dimens.scale - 5, 0);
		GameMain.paintOverlay(graphics);
		// With dualLayout, LayoutFlags paints the three layers and the base painting is skipped.
		if (LayoutFlags.dualLayout)
		{
			LayoutFlags.paintLayers(graphics, overlayLayer, dialogLayer, mainLayer);
			return;
		}
		super.paintList(graphics);
	}
	
	public final void handleInput()
	{
		// With dualLayout and a non-zero layoutMode, the sheet lays out the layers in place of the
		// default input handling.
		if (LayoutFlags.dualLayout && GameMain.layoutMode != 0)
		{
			GameMain.sheet.layoutSheet(overlayLayer, dialogLayer, mainLayer);
			return;
		}
		super.handleInput();
	}
	
	/**
	 * Passes the hide on to the screen underneath and hands the scroll offset and last y to the
	 * overlay.
	 */
	public final void onHide()
	{
		if (this.previousScreen != null)
		{
			this.previousScreen.onHide();
		}
		ListOverlay.get().setTouch(ScrollState.offset, ScrollState.lastY);
	}
	
	/**
	 * previousScreen only changes when this screen is not already current. Mode 0 also stores the
	 * rows as friendItems and acts on pendingAction. Friend rows are then prepared and measured,
	 * the selection returns to 0, the list layer becomes the main layer again, and scrolling is
	 * resized.
	 */
	private void applyItems(int mode, Vector list, BaseScreen previousScreen)
	{
		if (GameMain.currentScreen != getInstance())
		{
			this.previousScreen = previousScreen;
		}
		switch (this.listMode)
		{
		case 0:
			loading = true;
			friendItems = list;
			if (pendingAction == 1)
			{
				ScreenRouter.getInstance();
				ScreenRouter.open(ScreenRouter.startRoute);
			}
			else if (pendingAction == 2)
			{
				loading = false;
				GameMain.dismissPopup();
				ServerRequests.get().requestList(1);
			}
			else if (GameMain.currentScreen != this)
			{
				this.enter();
			}
			pendingAction = 0;
			break;
		default:
			break;
		}
		items = null;
		items = list;
		if (this.listMode != 5)
		{
			// In mode 5 the rows are FriendRow, so only other modes cast to Friend.
			for (int i = 0; i < items.size(); i++)
			{
				Friend friend;
				(friend = (Friend) items.elementAt(i)).prepare();
				friend.measure();
			}
		}
		this.selectedIndex = 0;
		FriendListScreen screen = this;
		this.mainLayer = screen.listLayer;
		screen.layoutItems();
	}
	
	/**
	 * Resets to mode 0 and redisplays the friend list page from the cache, or goes back when there
	 * is none. With show true, the action popup (variant 4) is built after the restore.
	 */
	public final void onShow(boolean show)
	{
		// refreshing is set before restoreCached, so that parsePage keeps this popup instead of
		// building its own.
		if (show)
		{
			this.refreshing = true;
		}
		this.listMode = 0;
		// friendItems stays null until a mode 0 page has been applied, and again after removeCache
		// or clears.
		if (friendItems == null)
		{
			GameMain.dismissPopup();
			NavigationHub.get().goBack();
		}
		else
		{
			this.previousScreen = GameMain.currentScreen;
			this.restoreCached(listKey);
			if (GameMain.currentScreen != this)
			{
				this.enter();
			}
		}
		if (show)
		{
			this.popupLayer = new ScreenLayer(TextIds.action, 4);
			if (GameMain.layoutMode == 0)
			{
				this.dialogLayer = this.popupLayer;
			}
		}
	}
	
	/**
	 * Linear scan of friendItems that returns null when no id matches; friendItems must be
	 * non-null.
	 */
	public static Friend findFriendById(int id)
	{
		int size = friendItems.size();
		for (int i = 0; i < size; i++)
		{
			Friend friend;
			if ((friend = (Friend) friendItems.elementAt(i)).id == id)
			{
				return friend;
			}
		}
		return null;
	}
	
	/**
	 * Invalidates the layout even on a miss. Returns false when no bytes are stored under the key,
	 * and otherwise parses them and returns true.
	 */
	public final boolean restoreCached(String key)
	{
		byte[] data = (byte[]) pageCache.get(key);
		GameMain.invalidateLayout();
		if (data == null)
		{
			return false;
		}
		this.parsePage(data, key);
		return true;
	}
	
	// Page layout: title, page id, kind, tag, row count, rows, then the option entries
	public final void parsePage(byte[] data, String key)
	{
		// Labels and codes stay null when the page has no options.
		String[] labels = null;
		byte[] codes = null;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream reader = new DataInputStream(byteStream);
		// Restored on IOException, so a truncated page leaves the list mode unchanged and its
		// partly read rows are discarded.
		int previousMode = this.listMode;
		try
		{
			String pageTitle = reader.readUTF();
			int pageId = reader.readInt();
			byte kind = reader.readByte();
			byte tag = reader.readByte();
			short count = reader.readShort();
			Vector rows = new Vector();
			// Kind 0 rows hold a short icon, a UTF name and a UTF status. The status width is
			// measured once here for the marquee.
			if (kind == 0)
			{
				this.listMode = 5;
				for (int index = 0; index < count; index++)
				{
					FriendRow row;
					(row = new FriendRow()).icon = reader.readShort();
					row.name = reader.readUTF();
					row.status = reader.readUTF();
					row.width = GameMain.levelText.textWidth(row.status);
					rows.addElement(row);
				}
			}
			else
			{
				// Friend rows hold a byte id count, that many shorts, an int id, a short avatar, a
				// nickname and a signature. Only the listKey page also carries status and extra
				// icon shorts, so the reader must follow the key or later fields misalign.
				this.listMode = 6;
				for (int index = 0; index < count; index++)
				{
					Friend friend;
					(friend = new Friend()).order = 0;
					byte idCount = reader.readByte();
					friend.friendIds = new Vector();
					for (int j = 0; j < idCount; j++)
					{
						friend.addFriendId(new FriendId(reader.readShort()));
					}
					friend.id = reader.readInt();
					friend.avatarIcon = reader.readShort();
					if (key.equals(listKey))
					{
						friend.statusIcon = reader.readShort();
						friend.extraIcon = reader.readShort();
					}
					friend.nickname = reader.readUTF();
					friend.signature = reader.readUTF();
					rows.addElement(friend);
				}
			}
			byte optionCount;
			// Each option is a code byte followed by a UTF label; a count of 0 or less means no
			// options overlay.
			if ((optionCount = reader.readByte()) > 0)
			{
				labels = new String[optionCount];
				codes = new byte[optionCount];
				for (int index = 0; index < optionCount; index++)
				{
					codes[index] = reader.readByte();
					labels[index] = reader.readUTF();
				}
			}
			// The friend list page always ends in mode 0, whatever its kind, so applyItems stores
			// it as friendItems.
			if (key.equals(listKey))
			{
				this.listMode = 0;
			}
			// Computed before applyItems because applyItems resets pendingAction to 0. When it is
			// true, applyItems has already routed elsewhere, so this screen is not entered.
			boolean navigating = this.listMode == 0 && (pendingAction == 1 || pendingAction == 2);
			getInstance().applyItems(this.listMode, rows, GameMain.currentScreen);
			this.title = pageTitle;
			// The title is set after applyItems, and layoutTitle lays out the title and the new
			// rows together.
			this.layoutTitle();
			if (!navigating && GameMain.currentScreen != this)
			{
				this.enter();
			}
			String[] labels1 = labels;
			byte[] codes1 = codes;
			// The overlay is cleared and rebuilt only when there are options; PageLoadTask gets
			// the key, labels, page id, tag and codes.
			this.overlayLayer = null;
			if (optionCount > 0)
			{
				this.overlayLayer = new ScreenLayer(TextIds.options, new PageLoadTask(this, key, labels1, pageId, tag, codes1));
			}
			// When not refreshing, the friend list gets a view popup and other pages get an action
			// popup with a retry task for their page id and tag. In layoutMode 0 the popup also
			// becomes the dialog layer.
			if (!this.refreshing)
			{
				if (key.equals(listKey))
				{
					this.popupLayer = new ScreenLayer(TextIds.view, 0);
					if (GameMain.layoutMode == 0)
					{
						this.dialogLayer = this.popupLayer;
					}
				}
				else if (!this.refreshing)
				{
					this.popupLayer = new ScreenLayer(TextIds.action, new PageRetryTask(this, pageId, tag));
					if (GameMain.layoutMode == 0)
					{
						this.dialogLayer = this.popupLayer;
					}
				}
			}
			this.refreshing = false;
			return;
		}
		catch (IOException e)
		{
			IOException error = e;
			e.printStackTrace();
			this.listMode = previousMode;
		}
	}
	
	/**
	 * Command 0 syncs the selected friend and returns through FriendSync. Command 1 tears down the
	 * layers and goes back. Command 3 requests removal of the selected items row. Command 4
	 * removes the friendItems row at the same index through FriendActions. Other commands do
	 * nothing.
	 */
	public final void onCommand(int command, int arg)
	{
		switch (command)
		{
		case 0:
		{
			FriendListScreen screen = this;
			if (this.selectedIndex >= 0 && this.selectedIndex < items.size())
			{
				Friend friend = (Friend) items.elementAt(screen.selectedIndex);
				FriendSync.getInstance().syncFriend(friend.id, friend.nickname);
				FriendSync.getInstance().syncFrom(this.previousScreen);
				return;
			}
			break;
		}
		case 1:
		{
			FriendListScreen screen1 = this;
			this.dialogLayer = null;
			this.mainLayer = null;
			this.overlayLayer = null;
			// Dragging is stopped so the shared scroll state does not keep moving after the list
			// is gone.
			items = null;
			ScrollState scrollState;
			(scrollState = GameMain.scrollState).dragging = false;
			if (this.previousScreen == null)
			{
				ScreenRouter.getInstance().goBack();
				return;
			}
			this.previousScreen.enter();
			break;
		}
		case 2:
			break;
		case 3:
		{
			if (getInstance().selectedIndex >= 0 && getInstance().selectedIndex < items.size())
			{
				Friend friend = (Friend) items.elementAt(getInstance().selectedIndex);
				ServerRequests.get().requestRemove(friend.id);
				GameMain.dismissPopup();
			}
			break;
		}
		case 4:
			if (this.selectedIndex >= 0 && this.selectedIndex < friendItems.size())
			{
				GameMain.dismissPopup();
				FriendActions.getInstance().remove(((Friend) friendItems.elementAt(this.selectedIndex)).id, true);
			}
			break;
		}
	}
	
	/**
	 * Action popup variant 3; it becomes the dialog layer only in layoutMode 0.
	 */
	public final void showPopup()
	{
		this.popupLayer = new ScreenLayer(TextIds.action, 3);
		if (GameMain.layoutMode == 0)
		{
			this.dialogLayer = this.popupLayer;
		}
	}
	
	/**
	 * Event 50 goes back through NavigationHub; other events are ignored.
	 */
	public final void onEvent(int eventCode, int data)
	{
		switch (eventCode)
		{
		case 50:
			NavigationHub.get().goBack();
			break;
		}
	}
	
	/**
	 * Dropping both the cached page and friendItems makes the next onShow go back instead of
	 * restoring.
	 */
	public static void removeCache()
	{
		pageCache.remove(listKey);
		friendItems = null;
	}
	
	static
	{
		Static.regClass(16);
		cinitclone();
	}
	
	/**
	 * Fresh static state; pageCache starts empty, so restoreCached misses until bytes are stored.
	 */
	public static void cinitclone()
	{
		items = new Vector();
		pendingAction = 0;
		loading = false;
		listKey = "friendlist";
		pageCache = new Hashtable();
	}
	
	static boolean isRefreshing(FriendListScreen screen)
	{
		return screen.refreshing;
	}
	
	/**
	 * Nulls every static field, including pageCache and listKey; cinitclone must run again before
	 * restoreCached, removeCache or parsePage use them.
	 */
	public static void clears()
	{
		instance = null;
		items = null;
		friendItems = null;
		pendingAction = 0;
		loading = false;
		listKey = null;
		pageCache = null;
	}
}
