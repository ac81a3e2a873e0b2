/*
 * Singleton room-list screen. setItems sorts entries by group, puts a header before each group
 * and, in grid layouts, pads headers to whole rows; updateLayout then sizes the cells and
 * configures the shared scroller. Confirming an entry passes its kind to GameLogic.selectRoom and
 * closes the screen. onMenuSelect handles ids 1 to 3, the same ids as the popup panels built for
 * command 0. setRoom sets the title that paintContent draws, and clears drops the instance and
 * static state so that getInstance builds a fresh menu.
 */
package app.friends;

import app.friends.main.GameMidlet;
import app.friends.main.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomMenu extends Battle {

	public RoomMenu() {
		updateLayout();
		initButtons();
	}
	
	public final void onMenuSelect( int id, int param ) {
		switch( id ) {
			case 1:
				// Each case closes this screen before starting its follow-up action.
				Screen.closeScreen();
				GameLogic.getInstance().startGame();
				return;
			case 2:
				Screen.closeScreen();
				GameLogic.getInstance().refreshRooms();
				return;
			case 3:
				Screen.closeScreen();
				ScreenManager.getInstance().openFor( GameMidlet.instance.player );
				break;
			default:
				break;
		}
	}

	public final void onCommand( int id, int param ) {
		switch( id ) {
			case 0: {
				Vector options = new Vector();
				options.addElement( new Panel( Constants.labelStart, 1 ) );
				options.addElement( new Panel( Constants.labelRefresh, 2 ) );
				// The shared extra button is offered only in layout mode 0.
				if( Screen.layoutMode == 0 )
					options.addElement( SharedButtons.getInstance().extraButton );
				options.addElement( new Panel( Constants.labelInfo, 3 ) );
				PopupMenu.getInstance().show( options, 0 );
				return;
			}
			case 1:
				confirmSelection();
				return;
			case 2:
				ScreenManager.getInstance().open( 9 );
				Screen.closeScreen();
				return;
			case 3:
				confirmSelection();
				break;
			default:
				break;
		}
	}

	private int selectedIndex;

	public static String roomName;

	public static RoomMenu instance;
	
	public static RoomMenu getInstance() {
		// Created lazily, and created again after clears, which reruns updateLayout and
		// initButtons.
		if( instance == null )
			instance = new RoomMenu();
		return instance;
	}
	
	public final void onHide() {
		
	}

	public final void paintContent( Graphics g ) { 
		Screen.hud.drawBackground( g );
		drawTitle( g, "Phòng " + roomName );	
		Screen.hud.drawList( g, items, itemSize, selectedIndex );	
	}

	public final void refresh() {
		if( Screen.layoutMode != 0 ) {
			Screen.hud.setPanels( leftPanel, centerPanel, rightPanel);
			return;
		}
		super.refresh();		
	}
	
	public final void enter() {
		Screen.hud.clear();
		super.enter();
		rightPanel = rightButton;
		// Layout mode 0 shows an Open key with id 3 in the centre, and other modes show a Start
		// key with id 1.
		if( Screen.layoutMode == 0 ){
			centerPanel = new Panel( Constants.labelOpen, 3 );
		}else
			centerPanel = new Panel( Constants.labelStart, 1 );
		showPanels = true;
		updateLayout();
		Toolbar.reset();
		// Index columnCount is the first entry after the leading header row in either layout: 1 in
		// the list, or past the header and its padding in a grid.
		selectedIndex = columnCount;
		Screen.scroller.select( selectedIndex );
	}

	public final void updateLayout() {
		// Mode 0 is a single-column list of 50-pixel rows; modes 1 and 2 use 80- and 150-pixel
		// cells with as many columns as fit, so width 240 in mode 1 gives 3 columns.
		if( Screen.layoutMode == 0 ) {
			itemSize = 50;
			columnCount = 1;
		}
		else {
			if( Screen.layoutMode == 1) {
				itemSize = 80;
			}
			else if( Screen.layoutMode == 2 ) {
				itemSize = 150;
			}
			columnCount = Screen.width / itemSize;
		}
		
		if( items == null )
			return;

		// Nothing is laid out until items exist and a cell size is known.
		if( itemSize == 0 )
			return;

		// The list starts below the title band, half a row down on screens narrower than 200
		// pixels and 50 pixels down otherwise, with one row per item.
		if( Screen.layoutMode == 0 )
			Screen.scroller.layout( 0, (Screen.width < 200 ? itemSize/2 : 50), Screen.width, itemSize, Screen.width, itemSize * items.size(), Screen.width, Screen.height - (Screen.width < 200 ? itemSize/2 : 50) - 4, items.size() );
		else { 
			// Grid rows are centred horizontally, and the content height allows two rows more than
			// items.size()/columnCount.
			Screen.scroller.layout( (Screen.width - itemSize*columnCount)/2, 50*Layout.scale, itemSize, itemSize, Screen.width, itemSize*(items.size()/columnCount+2), Screen.width, Screen.height - 50*Layout.scale - 4, items.size() );
		}
		Screen.scroller.select( selectedIndex );
	}

	public final void initButtons() {
		// The left and right soft keys start as Back (id 0) and Next (id 2).
		leftButton = new Panel( Constants.labelBack, 0 );
		new Panel( Constants.labelOpen, 1 );
		rightButton = new Panel( Constants.labelNext, 2 );
		leftPanel = leftButton;
		rightPanel = rightButton;
	}

	private int itemSize;
	private Vector items;
	private Panel leftButton, rightButton;
	private int columnCount = 0;

	public final void setItems( Vector items ) {
		// Sorts the caller's vector in place by ascending group: each later entry with a smaller
		// group is swapped into position i, so groups [2,0,1] become [0,1,2]; entries with equal
		// groups may change order.
		for( int i = 0; i < items.size(); i++ ) {
			ListEntry item = (ListEntry)items.elementAt( i );
			
			for( int j = i; j < items.size(); j++ ) {
				final ListEntry next = (ListEntry)items.elementAt( j );
				if( next.group < item.group ) {
					items.setElementAt( item, j );
					items.setElementAt( next, i );
					item = next;
				}
			}
		}

		// Rebuilds the list with a header entry of kind -1 before each group's first entry, so
		// groups 0,0,1 become header, 0, 0, header, 1.
		this.items = new Vector();
		byte group = -1;

		for( int i = 0; i < items.size(); i++ ) {
			final ListEntry item = (ListEntry)items.elementAt( i );
			if( group == -1 || item.group != group )
				this.items.addElement( new ListEntry( (byte)-1, (byte)0, (byte)0, item.group ) );
			this.items.addElement( item );
			group = item.group;
		}

		// Only grid layouts pad headers; insertPadding returns false, so this loop runs it once.
		if( Screen.layoutMode != 0 ) {
			while( insertPadding() );
		}
		
		selectedIndex = columnCount;
		updateLayout();
	}

	// Pads around each group header so it fills a whole grid row
	private final boolean insertPadding() {
		// Before each header, padding entries of kind -2 are added until it starts a row, then
		// columnCount - 1 follow it; with 3 columns, a header at index 5 gets one entry before it,
		// moving it to index 6, and two after it.
		for( int i = 0; i < items.size(); i++ ) {
			ListEntry item = (ListEntry)items.elementAt( i );
			if( item.kind == -1 ) {
				int mod = i % columnCount;
				
				int n = columnCount - mod;
				if( n != columnCount ) {
					for( int j = 0; j < n; j++ )
						items.insertElementAt( new ListEntry( (byte)-2, (byte)0, (byte)0, item.group ), i );
					i += n;
				}

				for( int j = 0; j < columnCount - 1; j++ )
					items.insertElementAt( new ListEntry( (byte)-2, (byte)0, (byte)0, item.group ), i + 1 );
				i += columnCount;
			}
		}
		return false;
	}

	public static void setRoom( final int lvl, final GameScreen shop )
	{
		// The alternate name table is used when Toolbar.altLabels is set; lvl must be a valid
		// index into whichever table is chosen.
		if( !Toolbar.altLabels )
			roomName = Constants.roomNames[ lvl ];
		else
			roomName = Constants.roomNamesAlt[ lvl ];
		ServerMessageHandler.friendsStore = shop;
	}

	public final void moveSelection( int index, boolean confirm ) {
		// A confirming move onto the entry that is already selected confirms it before moving.
		if( confirm && this.selectedIndex == index )
			confirmSelection();
			
		if( Screen.layoutMode == 0 ) {
			// List mode ignores the move when the current index is outside 1 to size - 1 or the
			// requested index is outside 0 to size - 1.
			if( selectedIndex <= 0 || selectedIndex >= items.size() || index < 0 || index >= items.size() )
				return;

			ListEntry item = (ListEntry)items.elementAt( index );

			// Landing on a header skips one column past it in the direction of travel, so moving
			// down from 2 onto a header at 3 selects 4.
			if( item.kind == -1 ) {
				if( index > selectedIndex )
					selectedIndex = index + columnCount;
				else
					selectedIndex = index - columnCount;
			} else
				if( index >= 0 && index < items.size() )
					selectedIndex = index;		

			Screen.scroller.select( selectedIndex );

			// A result of 0 or below, such as moving up onto a header at index 1, wraps to the
			// last entry.
			if( selectedIndex <= 0 ) {
				selectedIndex = items.size() - 1;
				Screen.scroller.select( selectedIndex );
			}
		} else
			this.selectedIndex = index;
	}

	private void confirmSelection() {
		// An index outside the list is ignored.
		if( selectedIndex < 0 || selectedIndex >= items.size() )
			return;
		final ListEntry item = (ListEntry)items.elementAt( selectedIndex );
		byte kind = item.kind;
        // Confirming a header row or a padding entry does nothing.
        if ( kind == -1 || kind == -2)
            return;
		GameLogic.getInstance().selectRoom(kind);
		Screen.closeScreen();
	}

	public final void paint( final Graphics g ) {
		// Content is painted first and the soft-key panels are drawn on top.
		paintContent( g );
		
		Toolbar.drawPanels( g, leftPanel, centerPanel, rightPanel );
	}

	public static void drawTitle( Graphics g, String title ) {
		Screen.hud.drawBackground(g);
		// The title box appears only on screens wider than 200 pixels; it scrolls with
		// ScrollState.offsetY, and the text is centred in its 44-unit height, using smallFont in
		// layout mode 0.
		if( Screen.width > 200 ) {
			Screen.hud.fillBox( g, Screen.centerX - 100*Layout.scale, 5*Layout.scale - ScrollState.offsetY, 200*Layout.scale, 44*Layout.scale );
			TextFont font = Screen.normalFont;
			if( Screen.layoutMode == 0 )
				font = Screen.smallFont;
			font.drawText( g, title, Screen.centerX, 5*Layout.scale - ScrollState.offsetY + 22*Layout.scale - font.height() / 2, 2 );
		}
	}

	public static void clears() {
		instance = null;
		sharedState = null;
		roomName = null;
	}
        public static SpriteSheet sharedState;
	static {
		Static.regClass(70);
		cinitclone();
	}
	public static void cinitclone()
	{
	}
}
