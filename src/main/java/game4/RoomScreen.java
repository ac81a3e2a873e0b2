/*
 * Singleton room-list screen. setItems sorts entries by group, puts a header entry (id -1) before
 * each group, and in grid modes pads with filler entries (id -2) so each header fills a row.
 * updateLayout derives cell size and columns from MainCanvas.screenMode and configures
 * MainCanvas.scroller; setSelection moves through the list until selectCurrent passes the chosen
 * id to GameLogic.enter and goes back. Keys and commands also open a popup, join any room, create
 * one, view the player or send request 9. setRoomTitle and paintTitle supply the heading, and
 * clears drops the static state.
 */
package game4;

import game4.main.GameMidlet;
import game4.main.MainCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RoomScreen extends Battle {

   /**
    * Lazily created by getInstance and dropped by clears, so the next call builds a fresh screen.
    */
   public static RoomScreen instance;
   public static SpriteSheet sharedState;
   /**
    * Display list holding headers and fillers; null until setItems, which makes updateLayout stop
    * after computing sizes.
    */
   private Vector items;
   public static String roomTitle;
   /**
    * Index into items; reset to columns, the first entry after the opening header row.
    */
   private int selectedIndex;
   private int cellSize;
   private Panel startItem;
   private Panel endItem;
   private int columns = 0;


   public static RoomScreen getInstance() {
      if(instance == null) {
         instance = new RoomScreen();
      }

      return instance;
   }

   /**
    * The right command is set after super.onEnter, and the selection is reset to columns only
    * after updateLayout has recomputed it.
    */
   public final void onEnter() {
      MainCanvas.painter.prepare();
      super.onEnter();
      this.rightCommand = this.endItem;
      if(MainCanvas.screenMode == 0) {
         this.centerCommand = new Panel(Constants.textSelect, 3);
      } else {
         this.centerCommand = new Panel(Constants.textEnter, 1);
      }

      this.active = true;
      this.updateLayout();
      GameUi.resetInput();
      this.selectedIndex = this.columns;
      MainCanvas.scroller.select(this.selectedIndex);
   }

   /**
    * updateLayout runs while items is still null, so only cellSize and columns are set; the
    * scroller is configured once setItems supplies entries.
    */
   public RoomScreen() {
      this.updateLayout();
      this.initItems();
   }

   /**
    * Keys 1, 2 and 3 each close the screen first, then join any room, create a new one, or view
    * the local player; other keys do nothing.
    */
   public final void handleKey(int key, int eventType) {
      switch(key) {
      case 1:
         MainCanvas.goBack();
         GameLogic.getInstance().joinAny();
         return;
      case 2:
         MainCanvas.goBack();
         GameLogic.getInstance().createNew();
         return;
      case 3:
         MainCanvas.goBack();
         Messenger.getInstance().viewPlayer(GameMidlet.player.id);
      default:
      }
   }

   /**
    * Key 0 opens a popup of Enter, Leave, the session menu item (screenMode 0 only) and Play; keys
    * 1 and 3 enter the selected room; key 2 sends request 9 and leaves.
    */
   public final void handleCommand(int key, int eventType) {
      Vector list;
      switch(key) {
      case 0:
         (list = new Vector()).addElement(new Panel(Constants.textEnter, 1));
         list.addElement(new Panel(Constants.textLeave, 2));
         if(MainCanvas.screenMode == 0) {
            list.addElement(Session.getInstance().menuItem);
         }

         list.addElement(new Panel(Constants.textPlay, 3));
         MenuPopup.getInstance().show(list, 0);
         return;
      case 1:
         this.selectCurrent();
         return;
      case 2:
         Messenger.getInstance().sendRequest(9);
         MainCanvas.goBack();
         return;
      case 3:
         this.selectCurrent();
      default:
      }
   }


   public final void initItems() {
      this.startItem = new Panel(Constants.textMenu, 0);
      new Panel(Constants.textSelect, 1);
      this.endItem = new Panel(Constants.textBack, 2);
      this.leftCommand = this.startItem;
      this.rightCommand = this.endItem;
   }

   /**
    * index must be valid for both roomNames and roomNamesAlt; the screen is also stored as
    * PacketDispatcher.friends.
    */
   public static void setRoomTitle(int index, GameScreen screen) {
      if(!GameUi.useAltNames) {
         roomTitle = Constants.roomNames[index];
      } else {
         roomTitle = Constants.roomNamesAlt[index];
      }
      PacketDispatcher.friends = screen;
   }

   /**
    * Example: width 240 in screenMode 1 gives 80-pixel cells and 3 columns; screenMode 0 is a
    * single-column list of 50-pixel rows.
    */
   public final void updateLayout() {
      if(MainCanvas.screenMode == 0) {
         this.cellSize = 50;
         this.columns = 1;
      } else {
         if(MainCanvas.screenMode == 1) {
            this.cellSize = 80;
         } else {
            if(MainCanvas.screenMode == 2) {
               this.cellSize = 150;
            }

         }
         this.columns = MainCanvas.width / this.cellSize;
      }

      if(this.items == null) {
         return;
      }

      if(this.cellSize != 0) {
         if(MainCanvas.screenMode == 0) {
            // List mode starts half a row (25) down on screens under 200 wide, else 50, and
            // scrolls over items.size() rows.
            MainCanvas.scroller.setup(0, MainCanvas.width < 200?this.cellSize / 2:50, MainCanvas.width, this.cellSize, MainCanvas.width, this.items.size() * this.cellSize, MainCanvas.width, MainCanvas.height - (MainCanvas.width < 200?this.cellSize / 2:50) - 4, this.items.size());
         } else {
            // The grid is centered: width 250 with three 80-pixel columns leaves a 5-pixel left
            // offset; content height is items / columns + 2 rows.
            MainCanvas.scroller.setup((MainCanvas.width - this.cellSize * this.columns) / 2, Metrics.uiScale * 50, this.cellSize, this.cellSize, MainCanvas.width, (this.items.size() / this.columns + 2) * this.cellSize, MainCanvas.width, MainCanvas.height - Metrics.uiScale * 50 - 4, this.items.size());
         }

         MainCanvas.scroller.select(this.selectedIndex);
      }
   }

   private void selectCurrent() {

      byte id;
      // Also covers an empty list.
      if(this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
         return;
      }
      // Header rows (id -1) and grid filler cells (id -2) can't be entered.
      if((id = ((Entry)this.items.elementAt(this.selectedIndex)).id) == -1 || id == -2) {
         return;
      }

      // The chosen id reaches GameLogic before the screen closes.
      GameLogic.getInstance().enter(id);
      MainCanvas.goBack();
   }

   public final void paint(Graphics g) {
      this.paintList(g);
      GameUi.paintCommands(g, this.leftCommand, this.centerCommand, this.rightCommand);
   }


   public final void paintList(Graphics g) {
      MainCanvas.painter.paintBackground(g);
      paintTitle(g, "Phòng " + roomTitle);
      MainCanvas.painter.paintList(g, this.items, this.cellSize, this.selectedIndex);
   }

   /**
    * Repaints the background, then draws the framed title only on screens wider than 200; the
    * frame slides up by Header.slideOffset and the text is centered 22 units into it.
    */
   public static void paintTitle(Graphics g, String title) {
      MainCanvas.painter.paintBackground(g);
      if(MainCanvas.width > 200) {
         MainCanvas.painter.paintFrame(g, MainCanvas.centerX - 100 * Metrics.uiScale, 5 * Metrics.uiScale - Header.slideOffset, 200 * Metrics.uiScale, 44 * Metrics.uiScale);
         BitmapFont font = MainCanvas.mainFont;
         if(MainCanvas.screenMode == 0) {
            font = MainCanvas.compactFont;
         }
         font.drawString(g, title, MainCanvas.centerX, 5 * Metrics.uiScale - Header.slideOffset + 22 * Metrics.uiScale - font.getHeight() / 2, 2);
      }

   }

   /**
    * Reorders the caller's vector in place, then builds a new items vector from it.
    */
   public final void setItems(Vector allItems) {
      // 🧩 Sắp xếp danh sách theo nhóm (group), đơn giản, không dùng Comparator
      for (int i = 0; i < allItems.size(); i++) {
         Entry e = (Entry)allItems.elementAt(i);

         for (int j = i; j < allItems.size(); j++) {
            Entry e1 = (Entry)allItems.elementAt(j);

            if (e1.group < e.group) {
               allItems.setElementAt(e, j);
               allItems.setElementAt(e1, i);
               e = e1;
            }
         }
      }

      // 🧩 Thêm dòng tiêu đề nhóm mỗi khi nhóm thay đổi
      items = new Vector();
      byte lastGroup = -1;

      for (int i = 0; i < allItems.size(); i++) {
         Entry entry = (Entry)allItems.elementAt(i);

         // Starting lastGroup at -1 forces a header before the first entry; entries whose group is
         // -1 each get a header of their own.
         if (lastGroup == -1 || entry.group != lastGroup) {
            items.addElement(new Entry((byte)-1, (byte)0, (byte)0, entry.group));
         }

         items.addElement(entry);
         lastGroup = entry.group;
      }

      if (MainCanvas.screenMode != 0) {
         this.layoutGrid();
      }

      // Selection starts at columns: index 1 in list mode, or the first entry after the padded
      // header row in grid mode.
      this.selectedIndex = this.columns;
      this.updateLayout();
   }

   // Chèn ô trống để mỗi tiêu đề nhóm chiếm trọn một hàng của lưới
   private boolean layoutGrid() {
      // For each header, fillers before it complete the previous row, then columns - 1 fillers
      // after it fill its own row. With 3 columns and a header at index 5, one filler moves it to
      // 6, two more take 7 and 8, and scanning resumes at 10; a header at index 0 gets no leading
      // filler because count equals columns.
      for(int index = 0; index < this.items.size(); ++index) {
         Entry entry;
         if((entry = (Entry)this.items.elementAt(index)).id == -1) {
            int count;
            if((count = this.columns - index % this.columns) != this.columns) {
               for(int n = 0; n < count; ++n) {
                  this.items.insertElementAt(new Entry((byte) - 2, (byte)0, (byte)0, entry.group), index);
               }

               index += count;
            }

            for(count = 0; count < this.columns - 1; ++count) {
               this.items.insertElementAt(new Entry((byte) - 2, (byte)0, (byte)0, entry.group), index + 1);
            }

            index += this.columns;
         }
      }

      return false;
   }

   /**
    * Confirming the already selected index enters that room before the selection logic runs.
    */
   public final void setSelection(int index, boolean confirm) {
      if(confirm && this.selectedIndex == index) {
         this.selectCurrent();
      }

      if(MainCanvas.screenMode == 0) {
         // List mode moves only from a selection above 0 to an in-range index; landing on a header
         // skips one more step in the same direction, e.g. moving from 3 onto a header at 4 ends
         // at 5.
         if(this.selectedIndex > 0 && this.selectedIndex < this.items.size() && index >= 0 && index < this.items.size()) {
            Entry entry;
            if((entry = (Entry)this.items.elementAt(index)).id == -1 || entry.id == -1) {
               if(index > this.selectedIndex) {
                  this.selectedIndex = index + this.columns;
               } else {
                  this.selectedIndex = index - this.columns;
               }
            } else if(index >= 0 && index < this.items.size()) {
               this.selectedIndex = index;
            }

            MainCanvas.scroller.select(this.selectedIndex);
            // A result of 0 or below wraps to the last entry.
            if(this.selectedIndex <= 0) {
               this.selectedIndex = this.items.size() - 1;
               MainCanvas.scroller.select(this.selectedIndex);
            }
         }
      } else {
         // Grid modes take the index as given; selectCurrent range-checks it later.
         this.selectedIndex = index;
      }
   }

   public final void paintContent() {
      // Grid modes lay out the commands through the painter; list mode keeps Battle's handling.
      if(MainCanvas.screenMode != 0) {
         MainCanvas.painter.layoutCommands(this.leftCommand, this.centerCommand, this.rightCommand);
      } else {
         super.paintContent();
      }
   }

   public final void onHide() {

   }
   /**
    * Clears the static state so the next getInstance creates a new screen.
    */
   public static void clears() {
      instance = null;
      sharedState = null;
      roomTitle = null;

   }
   static {
      Static.regClass(70);
      cinitclone();
   }

   public static void cinitclone() {
   }
}
