/*
 * Decodes server events by type and sends the results to the room menu, the table list and the
 * game screen, forwarding any other type to the delegate in handler. register makes the singleton
 * the Connection's handler, and mode-switch events (61) replace that delegate. Each case reads
 * event.data() fields in a fixed order that must match the sender, and list cases read entries
 * until no bytes remain. Any exception during decoding is caught and printed, so a malformed
 * packet is abandoned partway.
 */
package game6;

import game6.main.GameMidlet;

import java.util.Vector;

public final class PacketHandler extends BaseHandler implements PacketListener {
   /**
    * Created by the static initializer.
    */
   public static PacketHandler instance = null;
   /**
    * Receives every event type that handlePacket does not decode itself.
    */
   public PacketListener handler;
   /**
    * Table screen that receives snapshots and joins; it must be set before those events arrive.
    */
   public static GameScreen manager = null;

   public static void register() {
      Connection.getInstance().handler = instance;
   }

   public final void handlePacket(Event event) {
      try {
         switch(event.type) {
         case 6:
            Vector entry = new Vector();

            // Room slots are 4 bytes each (id, kind, an ignored byte, status), read until the data
            // runs out.
            while(event.data().available() > 0) {
               RoomSlot slot = new RoomSlot();
               slot.id = event.data().readByte();
               slot.kind = event.data().readByte();
               event.data().readByte();
               slot.status = event.data().readByte();
               entry.addElement(slot);
            }

            RoomMenu.getInstance().setItems(entry);
            RoomMenu.getInstance().onShow();
            game6.main.MainCanvas.hideLoading();
            return;
         case 7:
            Vector entry1 = new Vector();
            // The first byte becomes the table list's category.
            byte damage = event.data().readByte();

            while(event.data().available() > 0) {
               TableInfo entry2 = new TableInfo();
               entry2.id = event.data().readByte();
               int data = event.data().readUnsignedByte();
               // One unsigned byte packs two 4-bit values: 0x35 (53) gives low 5 and high 3.
               entry2.low = (byte)(data % 16);
               entry2.high = (byte)(data / 16);
               data = event.data().readUnsignedByte();
               // The next byte carries two flags in bits 0 and 1.
               entry2.firstBit = (data & 1) != 0;
               entry2.secondBit = (data & 2) != 0;
               entry2.amount = event.data().readInt();
               entry2.amountText = new StringBuffer(String.valueOf(game6.main.MainCanvas.formatNumber(entry2.amount))).append(Constants.unitSuffix()).toString();
               entry1.addElement(entry2);
            }

            TableListScreen.getInstance().category = damage;
            TableListScreen.getInstance().setTables(entry1);
            TableListScreen.getInstance().show();
            TableListScreen.getInstance().updateList();
            game6.main.MainCanvas.hideLoading();
            return;
         case 8:
            // readyFlag stays 0 while the table is rebuilt and returns to 1 once it is shown.
            game6.main.MainCanvas.readyFlag = 0;
            byte update = event.data().readByte();
            byte room = event.data().readByte();
            int user = event.data().readInt();
            int statusText = event.data().readInt();
            Vector players = new Vector();

            CardArt member;
            byte itemCount;
            // Each member is appended at the end of its iteration, empty seats included.
            for(; event.data().available() > 0; players.addElement(member)) {
               member = new CardArt();
               member.id = event.data().readInt();
               // Id -1 marks an empty seat with no further fields; it gets an empty name.
               if(member.id != -1) {
                  // The local player's own object is reused so its fields update in place.
                  if(member.id == GameMidlet.player.id) {
                     member = GameMidlet.player;
                  }

                  member.setName(event.data().readUTF());
                  member.setMoney(event.data().readInt());
                  itemCount = event.data().readByte();

                  for(int i = 0; i < itemCount; ++i) {
                     Item item = new Item(event.data().readShort());
                     // The local player's item shorts are still read to keep the stream aligned
                     // but are not added.
                     if(member.id != GameMidlet.player.id) {
                        member.addItem(item);
                     }
                  }

                  int points = event.data().readInt();
                  member.setPoints(points);
                  member.owner = event.data().readBoolean();
                  member.setPoints(points);
                  member.setMoney(member.getMoney());
                  member.badgeIcon = event.data().readShort();
               } else {
                  member.setName("");
               }
            }

            manager.setupTable(update, room, user, statusText, players);
            GameView.getInstance().dirty = true;
            GameScreen.waiting = false;
            int count = players.size();

            // The member whose id equals the owner id from the header is marked owner, and the
            // local player's money is taken from the snapshot.
            for(int index = 0; index < count; ++index) {
               member = (CardArt)players.elementAt(index);
               if(member.id == user) {
                  member.owner = true;
               }

               if(member.id == GameMidlet.player.id) {
                  GameMidlet.player.setMoney(member.getMoney());
               }
            }

            if(TableListScreen.pendingRoom != 0) {
               byte pendingRoom = TableListScreen.pendingRoom;
               byte pendingSeat = TableListScreen.pendingSeat;
            }

            manager.refresh();
            manager.show();
            GameView.getInstance();
            GameView.setWaiting(false);
            game6.main.MainCanvas.hideLoading();
            game6.main.MainCanvas.readyFlag = 1;
            return;
         case 9:
            byte chatRoom = event.data().readByte();
            byte chatSeat = event.data().readByte();
            int speakerId = event.data().readInt();
            String message = event.data().readUTF();
            // Speech is shown only when the room and seat match the current table.
            if(GameScreen.isCurrentTable(chatRoom, chatSeat)) {
               GameScreen.showSpeech(speakerId, message);
            }

            return;
         case 11:
            byte leaveRoom = event.data().readByte();
            byte leaveSeat = event.data().readByte();
            int leaverId = event.data().readInt();
            // Any open dialog is dropped first; removing the local player shows the removed
            // dialog, while anyone else is taken off the table.
            game6.main.MainCanvas.activeDialog = null;
            if(GameScreen.isCurrentTable(leaveRoom, leaveSeat)) {
               if(leaverId == GameMidlet.player.id) {
                  game6.main.MainCanvas.showDialog(Constants.removedMessage, new RemovedDialogListener(this));
               } else {
                  GameScreen.instance.removePlayer(leaverId);
               }
            }

            return;
         case 12:
            CardArt newPlayer = new CardArt();
            byte joinSeat = event.data().readByte();
            newPlayer.id = event.data().readInt();
            newPlayer.setName(event.data().readUTF());
            newPlayer.setMoney(event.data().readInt());
            byte joinItemCount = event.data().readByte();

            for(int k = 0; k < joinItemCount; ++k) {
               newPlayer.addItem(new Item(event.data().readShort()));
            }

            newPlayer.state = 0;
            newPlayer.setPoints(event.data().readInt());
            newPlayer.badgeIcon = event.data().readShort();
            newPlayer.owner = false;
            GameView.getInstance().dirty = true;
            newPlayer.owner = false;
            manager.addPlayer(joinSeat, newPlayer);
            return;
         case 14:
            int outcome = event.data().readInt();
            int nextTurn = event.data().readInt();
            // The notice appears only once the game has started and the state is 2.
            if(GameScreen.started && GameScreen.state == 2) {
               manager.showNotice(Constants.tableNotice);
            }

            GameView.getInstance().dirty = true;
            GameScreen.instance.removePlayer(outcome);
            GameScreen.setTurn(nextTurn);
            return;
         case 16:
            int readyId = event.data().readInt();
            boolean ready = event.data().readBoolean();
            // A ready response for the local player also ends its loading indicator.
            if(readyId == GameMidlet.player.id) {
               game6.main.MainCanvas.hideLoading();
            }

            GameScreen.setReady(readyId, ready);
            return;
         case 19:
            byte markRoom = event.data().readByte();
            byte markSeat = event.data().readByte();
            int markId = event.data().readInt();
            if(GameScreen.isCurrentTable(markRoom, markSeat)) {
               manager.updatePlayer(markId);
            }

            return;
         case 52:
            // Two leading bytes are skipped; nothing happens when the amount is 0 or the winner is
            // not at the table.
            event.data().readByte();
            event.data().readByte();
            int winnerId = event.data().readInt();
            int amount = event.data().readInt();
            String speech = event.data().readUTF();
            CardArt winner = GameScreen.findPlayer(winnerId);
            if(amount != 0 && winner != null) {
               winner.setMoney(winner.getMoney() + amount);
               if(GameMidlet.player.id == winnerId) {
                  GameMidlet.player.setMoney(winner.getMoney());
               }

               GameScreen.showSpeech(winnerId, speech);
               GameScreen.showWinnings(winnerId, amount);
            }

            return;
         case 61:
            byte subtype;
            // Subtypes 3, 7 and 21 register their handlers, and 22 sets up Mode22 with the current
            // room pending and its handler as delegate; other subtypes return without the message
            // or reset.
            switch(subtype = event.data().readByte()) {
            case 3:
               Mode3Handler.register();
               break;
            case 7:
               Mode7Handler.register();
               break;
            case 21:
               Mode21Handler.register();
               break;
            case 22:
               GameScreen.state = 5;
               TableListScreen.pendingRoom = TableListScreen.currentRoom;
               RoomMenu.setRoom(3, Mode22Screen.getInstance());
               if(Mode22Handler.instance == null) {
                  Mode22Handler.instance = new Mode22Handler();
               }

               instance.handler = Mode22Handler.instance;
               break;
            default:
               return;
            }

            // After a recognized switch the message is shown and the game logic is reset.
            game6.main.MainCanvas.showMessage(Constants.switchMessage);
            GameLogic.getInstance().reset();
            return;
         default:
            // Every other type goes to the delegate, which must be set.
            this.handler.handlePacket(event);
         }

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void clears() {
      // cinitclone must run again to recreate the singleton.
      instance = null;
      manager = null;
   }

   public static void cinitclone() {
      instance = new PacketHandler();
   }

   static {
      // Registers the class with Static under 17, then creates the singleton.
      Static.regClass(17);
      cinitclone();
   }
}
