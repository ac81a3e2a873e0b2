/*
 * Singleton that decodes incoming game events by command number and pushes the results into the
 * room, table and game screens. register installs it as the NetClient handler. Each case reads its
 * fields from the event's reader in a fixed order, then updates screens and shared flags such as
 * Game.loadingState and TableState.needsRefresh. Commands it does not handle go to
 * fallbackHandler, which command 61 mode 22 switches to LobbyHandler. The static friends
 * GameScreen receives the table snapshot, joins and updates, so it must be set before those events
 * arrive.
 */
package game4;

import game4.main.Game;
import game4.main.GameMidlet;

import java.util.Vector;

public final class PacketDispatcher extends HandlerBase implements PacketHandler {

   public static PacketDispatcher instance;
   /**
    * Receives every command without a case here; when it is null, the failure is caught by
    * dispatch and only printed.
    */
   public PacketHandler fallbackHandler;
   public static GameScreen friends;


   static {
      Static.regClass(17);
      cinitclone();
   }

   public static void cinitclone() {
      instance = new PacketDispatcher();
   }

   public static void register() {
      NetClient.getInstance().handler = instance;
   }

   public final void dispatch(GameEvent gameevent) {
		try {
	      switch(gameevent.command) {
	      case 6: {
	         Vector rooms = new Vector();

	         // Each room is four bytes read until the stream is empty: id, status, one ignored
	         // byte, player count.
	         while(gameevent.reader().available() > 0) {
	            RoomInfo room;
	            (room = new RoomInfo()).id = gameevent.reader().readByte();
	            room.status = gameevent.reader().readByte();
	            gameevent.reader().readByte();
	            room.playerCount = gameevent.reader().readByte();
	            rooms.addElement(room);
	         }

	         RoomScreen.getInstance().setItems(rooms);
	         RoomScreen.getInstance().onEnter();
	         Game.hideWaiting();
	         return;
	      }
	      case 7: {
	         Vector tables = new Vector();
	         byte roomId = gameevent.reader().readByte();

	         while(gameevent.reader().available() > 0) {
	            TableInfo table;
	            (table = new TableInfo()).id = gameevent.reader().readByte();
	            // low nibble: players seated, high nibble: seats
	            int value = gameevent.reader().readUnsignedByte();
	            // Example: 67 gives 67 % 16 = 3 players seated and 67 / 16 = 4 seats.
	            table.playerCount = (byte)(value % 16);
	            table.maxPlayers = (byte)(value / 16);
	            value = gameevent.reader().readUnsignedByte();
	            // Bit 0 marks a locked table and bit 1 a game in progress.
	            table.locked = (value & 1) != 0;
	            table.playing = (value & 2) != 0;
	            table.stake = gameevent.reader().readInt();
	            table.stakeText = new StringBuffer(String.valueOf(Game.formatNumber(table.stake))).append(Constants.currencySuffix()).toString();
	            tables.addElement(table);
	         }

	         TableListScreen.getInstance().room = roomId;
	         TableListScreen.getInstance().setTables(tables);
	         TableListScreen.getInstance().onShow();
	         TableListScreen.getInstance().resetSelection();
	         Game.hideWaiting();
	         return;
	      }
	      case 8: {
	         // loadingState stays 0 while the snapshot is applied and becomes 1 only after the
	         // screen is shown.
	         Game.loadingState = 0;
	         byte roomId = gameevent.reader().readByte();
	         byte tableId = gameevent.reader().readByte();
	         int hostId = gameevent.reader().readInt();
	         int tableValue = gameevent.reader().readInt();
	         Vector players = new Vector();

	         while(gameevent.reader().available() > 0) {
	            Fighter player;
	            (player = new Fighter()).id = gameevent.reader().readInt();
	            // An id of -1 marks an empty seat, which carries no further fields and gets an
	            // empty name.
	            if(player.id != -1) {
	               // The local player's entry reuses the GameMidlet.player object, so its fields
	               // are updated in place.
	               if(player.id == GameMidlet.player.id) {
	                  player = GameMidlet.player;
	               }

	               player.setName(gameevent.reader().readUTF());
	               player.setPoints(gameevent.reader().readInt());
	               byte itemCount = gameevent.reader().readByte();

	               for(int i = 0; i < itemCount; ++i) {
	                  Item item = new Item(gameevent.reader().readShort());
	                  // Item ids are read for every seat so the stream stays aligned, but they are
	                  // only added to other players.
	                  if(player.id != GameMidlet.player.id) {
	                     player.addItem(item);
	                  }
	               }

	               int level = gameevent.reader().readInt();
	               player.setLevel(level);
	               player.ready = gameevent.reader().readBoolean();
	               player.setLevel(level);
	               player.setPoints(player.getPoints());
	               player.iconId = gameevent.reader().readShort();
	            } else {
	               player.setName("");
	            }

	            players.addElement(player);
	         }

	         friends.setTable(roomId, tableId, hostId, tableValue, players);
	         TableState.getInstance().needsRefresh = true;
	         GameScreen.pendingUpdate = false;

	         int count = players.size();
	         for(int i = 0; i < count; ++i) {
	            Fighter player;
	            // The host is always shown as ready.
	            if((player = (Fighter)players.elementAt(i)).id == hostId) {
	               player.ready = true;
	            }

	            // The local player's points are copied from the snapshot.
	            if(player.id == GameMidlet.player.id) {
	               GameMidlet.player.setPoints(player.getPoints());
	            }
	         }

	         if(TableListScreen.savedRoom != 0) {
	            roomId = TableListScreen.savedRoom;
	            tableId = TableListScreen.savedTable;
	         }

	         friends.refresh();
	         friends.onShow();
	         TableState.getInstance();
	         TableState.setBusy(false);
	         Game.hideWaiting();
	         Game.loadingState = 1;
	         return;
	      }
	      case 9: {
	         byte roomId = gameevent.reader().readByte();
	         byte tableId = gameevent.reader().readByte();
	         int playerId = gameevent.reader().readInt();
	         String message = gameevent.reader().readUTF();
	         // Chat for any table other than the current one is read and then dropped.
	         if(GameScreen.isCurrentTable(roomId, tableId)) {
	            GameScreen.showPlayerMessage(playerId, message);
	            return;
	         }
	         break;
	      }
	      case 11: {
	         byte roomId = gameevent.reader().readByte();
	         byte tableId = gameevent.reader().readByte();
	         int playerId = gameevent.reader().readInt();
	         Game.popup = null;
	         if(GameScreen.isCurrentTable(roomId, tableId)) {
	            if(playerId == GameMidlet.player.id) {
	               // When the kicked player is the local one, a dialog is shown instead of
	               // removing a seat.
	               Game.showDialog(Constants.kickedMessage, new KickedHandler(this));
	               return;
	            }

	            GameScreen.instance.removePlayer(playerId);
	            return;
	         }
	         break;
	      }
	      case 12: {
	         // Join record: seat byte, int id, UTF name, int points, byte item count with short
	         // item ids, int level, short icon; new players always start unready.
	         Fighter player = new Fighter();
	         byte seat = gameevent.reader().readByte();
	         player.id = gameevent.reader().readInt();
	         player.setName(gameevent.reader().readUTF());
	         player.setPoints(gameevent.reader().readInt());
	         byte itemCount = gameevent.reader().readByte();

	         for(int i = 0; i < itemCount; ++i) {
	            player.addItem(new Item(gameevent.reader().readShort()));
	         }

	         player.pose = 0;
	         player.setLevel(gameevent.reader().readInt());
	         player.iconId = gameevent.reader().readShort();
	         player.ready = false;
	         TableState.getInstance().needsRefresh = true;
	         player.ready = false;
	         friends.addPlayer(seat, player);
	         return;
	      }
	      case 14: {
	         int leftId = gameevent.reader().readInt();
	         int newHostId = gameevent.reader().readInt();
	         // The leave message is shown only while the game screen is shown and in state 2, but
	         // the player is removed and the host updated in every case.
	         if(GameScreen.shown && GameScreen.state == 2) {
	            friends.showMessage(Constants.leaveMessage);
	         }

	         TableState.getInstance().needsRefresh = true;
	         GameScreen.instance.removePlayer(leftId);
	         GameScreen.setHost(newHostId);
	         return;
	      }
	      case 16: {
	         int playerId = gameevent.reader().readInt();
	         boolean ready = gameevent.reader().readBoolean();
	         // A ready change for the local player ends its waiting indicator.
	         if(playerId == GameMidlet.player.id) {
	            Game.hideWaiting();
	         }

	         GameScreen.setReady(playerId, ready);
	         return;
	      }
	      case 19: {
	         byte roomId = gameevent.reader().readByte();
	         byte tableId = gameevent.reader().readByte();
	         int playerId = gameevent.reader().readInt();
	         if(GameScreen.isCurrentTable(roomId, tableId)) {
	            friends.updatePlayer(playerId);
	            return;
	         }
	         break;
	      }
	      case 52: {
	         // The two leading bytes are skipped; a zero delta or an unknown player drops the
	         // whole update, message included.
	         gameevent.reader().readByte();
	         gameevent.reader().readByte();
	         int playerId = gameevent.reader().readInt();
	         int delta = gameevent.reader().readInt();
	         String message = gameevent.reader().readUTF();
	         Fighter player = GameScreen.findPlayer(playerId);
	         if(delta == 0 || player == null) {
	            return;
	         }

	         player.setPoints(player.getPoints() + delta);
	         if(GameMidlet.player.id == playerId) {
	            GameMidlet.player.setPoints(player.getPoints());
	         }

	         GameScreen.showPlayerMessage(playerId, message);
	         GameScreen.showPointsChange(playerId, delta);
	         return;
	      }
	      case 61: {
	         byte mode = gameevent.reader().readByte();
	         // Modes 3, 7 and 21 reset their own mode, and mode 22 also sets the game state to 5
	         // and makes LobbyHandler the fallback; any other mode returns without a message.
	         switch(mode) {
	         case 3:
	            QuickMatch.reset();
	            break;
	         case 7:
	            Tournament.reset();
	            break;
	         case 21:
	            Challenge.reset();
	            break;
	         case 22:
	            GameScreen.state = 5;
	            TableListScreen.savedRoom = TableListScreen.currentRoom;
	            RoomScreen.setRoomTitle(3, LocationInfo.getTitle());
	            if(LobbyHandler.instance == null) {
	               LobbyHandler.instance = new LobbyHandler();
	            }

	            instance.fallbackHandler = LobbyHandler.instance;
	            break;
	         default:
	            return;
	         }

	         // Every handled mode shows the cancellation message and goes back to the lobby.
	         Game.showMessage(Constants.cancelledMessage);
	         GameLogic.getInstance().backToLobby();
	         return;
	      }
	      default:
	         this.fallbackHandler.dispatch(gameevent);
	         return;
	      }
			
		} catch (Exception e) {
			// A read past the end of the event or a failure inside a screen call lands here;
			// updates already applied stay in place.
			e.printStackTrace();
		}
      
   }

   /**
    * Nulls the singleton and the target screen; register and the table commands need them set
    * again before use.
    */
   public static void clears() {
      instance = null;
      friends = null;
   }
}
