/*
 * Decodes server packets by type, reading each field from packet.data() in the order its type
 * requires, then updates room, group, table and chat state through RoomScreen, GroupState,
 * FriendManager and the static gameState. Types not handled here go to delegate. Any exception
 * while reading or applying a packet is printed and the packet is dropped. registerInstance makes
 * the static instance the Session listener.
 */
package app.cards;

import app.cards.main.GameMidlet;

import java.util.Vector;

public final class PacketHandler
    extends BaseHandler implements ConnectionListener {

    public static PacketHandler instance;
    /**
     * Receives packets of types not handled here; scene 22 of type 61 replaces it with a
     * NullCallback.
     */
    public ConnectionListener delegate;
    /**
     * Table state shared by the handlers for types 8, 12, 14 and 19.
     */
    public static FriendManager gameState;

    public static void registerInstance() {
        Session.getInstance().listener = instance;
    }

    public final void handlePacket(Packet packet) {

        try {
			switch (packet.type) {
			// Four-byte records until the stream is empty: id, players, one skipped byte, state.
			case 6:
				Vector fv = new Vector();
				while (packet.data().available() > 0) {
					FriendRecord friendRecord_1 = new FriendRecord();
					friendRecord_1.id = packet.data().readByte();
					friendRecord_1.players = packet.data().readByte();
					packet.data().readByte();
					friendRecord_1.state = packet.data().readByte();
					fv.addElement(friendRecord_1);
				}
				RoomScreen.getInstance().setItems(fv);
				RoomScreen.getInstance().onEnter();
				app.cards.main.GameCanvas.hideLoading();
				break;
			case 7:
                Vector groupv = new Vector();
				// The first byte becomes GroupState.listType; records follow until the stream is
				// empty.
				byte groupCount = (byte) packet.data().readByte();

				while (packet.data().available() > 0) {
					GroupRecord gr = new GroupRecord();
					gr.id = (byte) packet.data().readByte();

					// Splits the byte into two 4-bit values: 0x5A gives low 10 and high 5.
					int flags = packet.data().readUnsignedByte();
					gr.lowNibble = (byte) (flags % 16);
					gr.highNibble = (byte) (flags / 16);

					// Bits 0 and 1 of the next byte set the two flags.
					short sFlags = (short) packet.data().readUnsignedByte();
					gr.primaryFlag = (sFlags & 0x01) != 0;
					gr.secondaryFlag = (sFlags & 0x02) != 0;
					gr.amount = packet.data().readInt();

					gr.amountText = new StringBuffer(String.valueOf(app.cards.main.GameCanvas.formatAmount(gr.amount))).append(
							Strings.currencySuffix()).toString();

					groupv.addElement(gr);
				}

				GroupState.getInstance().listType = groupCount;
				GroupState.getInstance().setItems(groupv);
				GroupState.getInstance().onEnter();
				GroupState.getInstance().refresh();
				app.cards.main.GameCanvas.hideLoading();
				break;
			case 8:
				// readyState is 0 while the table is rebuilt and goes back to 1 at the end.
				app.cards.main.GameCanvas.readyState = 0;
				byte type = (byte) packet.data().readByte();
				byte priority = (byte) packet.data().readByte();

				int str1 = packet.data().readInt();
				int inc = packet.data().readInt();

				Vector fel = new Vector();

				while (packet.data().available() > 0) {
					FriendEntry friendEntry = new FriendEntry();
					friendEntry.id = packet.data().readInt();
					// An id of 0xffffffff carries no further fields and gets an empty name.
					if (friendEntry.id != 0xffffffff) {
						// The local player's object is reused, so the fields read below update
						// GameMidlet.player itself.
						if (friendEntry.id == GameMidlet.player.id) {
							friendEntry = GameMidlet.player;
						}
						friendEntry.setName(packet.data().readUTF());
						friendEntry.setMoney(packet.data().readInt());

						byte refCount = (byte) packet.data().readByte();

						// Item ids are read for every entry to keep the stream aligned, but added
						// only for other players.
						for (int i = 0; i < refCount; i++) {
							ItemRef itemRef = new ItemRef(packet.data().readShort());
							if (friendEntry.id != GameMidlet.player.id) {
								friendEntry.addItem(itemRef);
							}
						}

						int str2 = packet.data().readInt();
						friendEntry.setLevel(str2);
						friendEntry.marked = packet.data().readBoolean();
						friendEntry.setLevel(str2);
						friendEntry.setMoney(friendEntry.getMoney());
						friendEntry.iconId = packet.data()
								.readShort();
					} else {
						friendEntry.setName("");
					}
					fel.addElement(friendEntry);
				}

				gameState.setTable(type, priority, str1, inc, fel);
				RefreshState r = RefreshState.getInstance();
				r.dirty = true;
				FriendManager.loading = false;
				int numItems = fel.size();
				// The entry whose id equals str1 is marked, and the local player's money is copied
				// from its entry.
				for (int i = 0; i < numItems; i++) {
					FriendEntry en = (FriendEntry) fel.elementAt(i);
					if (en.id == str1) {
						en.marked = true;
					}
					if (en.id == GameMidlet.player.id) {
						GameMidlet.player.setMoney(en
								.getMoney());
					}
				}
				if (GroupState.pendingGroup != 0) {
					byte br = GroupState.pendingGroup;
					byte cr = GroupState.pendingSlot;
				}
				gameState.arrange();
				gameState.show();
				RefreshState.getInstance();
				RefreshState.setBusy(false);
				app.cards.main.GameCanvas.hideLoading();
				app.cards.main.GameCanvas.readyState = 1;
				break;
			case 9:
				byte nc = (byte) packet.data().readByte();
				byte md = (byte) packet.data().readByte();
				int id = packet.data().readInt();
				String name_1 = packet.data().readUTF();
				// The chat is shown only when FriendManager.matches accepts the two leading bytes.
				if (FriendManager.matches(nc, md)) {
					FriendManager.showChat(id, name_1);
				}
				break;
			case 11:
				byte by = (byte) packet.data().readByte();
				byte d = (byte) packet.data().readByte();
				int sa = packet.data().readInt();
				// Any popup is cleared before the match check.
				app.cards.main.GameCanvas.popup = null;
				if (FriendManager.matches(by, d)) {
					// The local player's removal shows a notice with a callback; anyone else is
					// removed from the table.
					if (sa == GameMidlet.player.id) {
						app.cards.main.GameCanvas.showMessage(Strings.removedNotice, new Callback(this));
					} else {
						FriendManager.instance.removePlayer(sa);
					}
				}
				break;
			case 12:
				// Builds a fresh unmarked entry in slot 0 and hands it to gameState with the
				// priority byte.
				FriendEntry friendRecord = new FriendEntry();
				byte prio = (byte) packet.data().readByte();
				friendRecord.id = packet.data().readInt();
				friendRecord.setName(packet.data().readUTF());
				friendRecord.setMoney(packet.data().readInt());
				byte size = (byte) packet.data().readByte();
				for (int i = 0; i < size; i++) {
					ItemRef itemRef = new ItemRef(packet.data().readShort());
					friendRecord.addItem(itemRef);
				}
				friendRecord.slot = 0;
				friendRecord.setLevel(packet.data()
						.readInt());
				friendRecord.iconId = packet.data().readShort();
				friendRecord.marked = false;
				RefreshState r2 = RefreshState.getInstance();
				r2.dirty = true;
				friendRecord.marked = false;
				gameState.addPlayer(prio, friendRecord);
				break;
			case 14:
				int spt = packet.data().readInt();
				int s = packet.data().readInt();
				// The notice appears only in game during phase 2; the player is then removed and
				// the next player set.
				if (FriendManager.inGame
						&& FriendManager.phase == 2) {
					gameState.showNotice(Strings.gameNotice);
				}
				RefreshState r3 = RefreshState.getInstance();
				r3.dirty = true;
				FriendManager.instance.removePlayer(spt);
				FriendManager.setNextPlayer(s);
				break;
			case 16:
				int snc = packet.data().readInt();
				boolean isLead = packet.data().readBoolean();
				// Loading is hidden only when the change concerns the local player.
				if (snc == GameMidlet.player.id) {
					app.cards.main.GameCanvas.hideLoading();
				}
				FriendManager.setLeader(snc, isLead);
				break;
			case 19:
				byte bm = (byte) packet
						.data().readByte();
				byte nct = (byte) packet.data().readByte();
				int snd = packet.data().readInt();
				if (FriendManager.matches(bm, nct)) {
					gameState.markPlayer(snd);
				}
				break;
			case 52:
				byte na = (byte) packet.data().readByte();
				byte bn = (byte) packet.data().readByte();
				int cn = packet.data().readInt();
				int itemCount = packet.data().readInt();
				String customStr = packet.data().readUTF();
				FriendEntry fe = FriendManager.findPlayer(cn);
				// A non-zero signed delta is added to the found player's money, so 500 then -200
				// leaves it 300 higher; the local player's copy is synced.
				if (itemCount != 0
						&& fe != null) {
					fe.setMoney(fe.getMoney()
							+ itemCount);
					if (GameMidlet.player.id == cn) {
						GameMidlet.player.setMoney(fe
								.getMoney());
					}
					FriendManager.showChat(cn, customStr);
					FriendManager.showAmountChange(cn, itemCount);
				}
				break;
			case 61:
				byte sceneId = (byte) packet.data().readByte();
				// Ids 21, 3 and 7 close their scene and 22 moves to phase 5 and opens the room;
				// any other id returns before the notice.
				switch (sceneId) {
				case 21:
					SceneC.close();
					break;
				case 3:
					SceneA.close();
					break;
				case 7:
					SceneB.close();
					break;
				case 22:
					FriendManager.phase = 5;
					byte groupCode = GroupState.currentGroup;
					GroupState.pendingGroup = groupCode;
					RoomScreen.open(3, ClientState.getInstance());
					// One NullCallback is created and then installed as the delegate.
					if (NullCallback.instance == null) {
						NullCallback.instance = new NullCallback();
					}
					instance.delegate = NullCallback.instance;
					break;
				default:
					return;
				}
				// The closed-scene notice and Console resume follow each recognised scene id.
				app.cards.main.GameCanvas.showNotice(Strings.sceneClosed);
				Console.getInstance().resume();
				break;
			default:
				delegate.handlePacket(packet);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    static { Static.regClass(17); cinitclone(); }

    public static void cinitclone() { instance = new PacketHandler(); }

    public static void clears() { instance = null; gameState = null; }

}
