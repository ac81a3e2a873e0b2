/*
 * Decodes room and table messages from the server. Each command's fields are read from
 * gameEvent.input() in a fixed order, and the results update the room screens: BattleScreen
 * through friendsStore, plus RoomView, RoomMenu and TableList. Commands not handled here go to
 * fallbackHandler, and register installs the singleton as the router's room handler. Any exception
 * while decoding one message is caught and printed, which abandons that message and leaves later
 * messages unaffected.
 */
package app.friends;

import app.friends.main.GameMidlet;
import app.friends.main.Screen;

import java.util.Vector;

public final class ServerMessageHandler
extends BaseHandler
implements MessageHandler {
    public static ServerMessageHandler instance;
    /**
     * Receives every command not matched below; reason 22 of command 61 replaces it with the lobby
     * handler.
     */
    public MessageHandler fallbackHandler;
    /**
     * Room screen that receives players and room state for commands 12, 8, 19 and 14; clears
     * resets it to null.
     */
    public static BattleScreen friendsStore;

    /**
     * Creates the singleton; the static initializer calls it.
     */
    public static void cinitclone() {
        ServerMessageHandler.instance = new ServerMessageHandler();
    }

    public static void register() {
        MessageRouter.getInstance().roomHandler = instance;
    }

    /**
     * The read order inside each case must match the server's field order exactly, because one
     * skipped or extra read misaligns every later field.
     */
    public final void onMessage(GameEvent gameEvent) {
        try {
            Vector vector;
            switch (gameEvent.command) {
                // Player joined: seat, id, name, money, item codes, level and icon. The unit is
                // stored at that seat, and the room view is marked for redraw.
                case 12: {
                    Unit unit = new Unit();
                    byte seat = gameEvent.input().readByte();
                    unit.id = gameEvent.input().readInt();
                    unit.setName(gameEvent.input().readUTF());
                    unit.setMoney(gameEvent.input().readInt());
                    byte itemCount = gameEvent.input().readByte();
                    int index = 0;
                    while (index < itemCount) {
                        Item item = new Item(gameEvent.input().readShort());
                        unit.addItem(item);
                        ++index;
                    }
                    unit.state = 0;
                    unit.setLevel(gameEvent.input().readInt());
                    unit.iconId = gameEvent.input().readShort();
                    unit.ready = false;
                    RoomView.getInstance().needsRedraw = true;
                    unit.ready = false;
                    ServerMessageHandler.friendsStore.addPlayer(seat, unit);
                    break;
                }
                // Kick: any pending dialog is dropped, and the message is ignored for rooms other
                // than the current one. The local player gets a message with a KickDialogAction;
                // anyone else is simply removed.
                case 11: {
                    byte roomGroup = gameEvent.input().readByte();
                    byte roomIndex = gameEvent.input().readByte();
                    int playerId = gameEvent.input().readInt();
                    Screen.pendingDialog = null;
                    if (!BattleScreen.isCurrentRoom(roomGroup, roomIndex)) break;
                    if (playerId == GameMidlet.player.id) {
                        Screen.showMessage(Constants.kickedText, new KickDialogAction(this));
                        break;
                    }
                    BattleScreen.instance.removePlayer(playerId);
                    break;
                }
                // Ready flag change for a player; the loading indicator is hidden when the change
                // is for the local player.
                case 16: {
                    int playerId = gameEvent.input().readInt();
                    boolean ready = gameEvent.input().readBoolean();
                    if (playerId == GameMidlet.player.id) {
                        Screen.hideLoading();
                    }
                    BattleScreen.setReady(playerId, ready);
                    break;
                }
                // Room list made of 4-byte records read until the stream is empty.
                case 6: {
                    Vector rooms = new Vector();
                    while (gameEvent.input().available() > 0) {
                        RoomInfo room = new RoomInfo();
                        room.id = gameEvent.input().readByte();
                        room.count = gameEvent.input().readByte();
                        // This byte is read and discarded so the next field stays aligned.
                        gameEvent.input().readByte();
                        room.capacity = gameEvent.input().readByte();
                        rooms.addElement(room);
                    }
                    RoomMenu.getInstance().setItems(rooms);
                    RoomMenu.getInstance().enter();
                    Screen.hideLoading();
                    break;
                }
                // Table list: a level byte, then per table an id, a packed player byte, a flags
                // byte and an int bet.
                case 7: {
                    Vector tables = new Vector();
                    byte level = gameEvent.input().readByte();
                    while (gameEvent.input().available() > 0) {
                        TableInfo table = new TableInfo();
                        table.id = gameEvent.input().readByte();
                        int players = gameEvent.input().readUnsignedByte();
                        // The low 4 bits hold the current count and the high 4 bits the capacity.
                        // For example, 53 gives current 5 (53 % 16) and capacity 3 (53 / 16).
                        table.current = (byte)(players % 16);
                        table.capacity = (byte)(players / 16);
                        int flags = gameEvent.input().readUnsignedByte();
                        // Bit 0 marks the table as locked and bit 1 as started.
                        table.locked = (flags & 1) != 0;
                        table.started = (flags & 2) != 0;
                        table.bet = gameEvent.input().readInt();
                        table.betText = new StringBuffer(String.valueOf(Screen.formatAmount(table.bet))).append(Constants.currencySuffix()).toString();
                        tables.addElement(table);
                    }
                    TableList.getInstance().level = level;
                    TableList.getInstance().setTables(tables);
                    TableList.getInstance().enter();
                    TableList.getInstance().selectFirst();
                    Screen.hideLoading();
                    break;
                }
                // Full room state: group, index, owner id and stake, then one record per seat
                // until the stream is empty. syncState is 0 while the room is rebuilt and is set
                // to 1 once the room screen has been entered.
                case 8: {
                    Screen.syncState = 0;
                    byte roomGroup = gameEvent.input().readByte();
                    byte roomIndex = gameEvent.input().readByte();
                    int ownerId = gameEvent.input().readInt();
                    int stake = gameEvent.input().readInt();
                    vector = new Vector();
                    while (gameEvent.input().available() > 0) {
                        Unit unit = new Unit();
                        unit.id = gameEvent.input().readInt();
                        // An id of -1 marks an empty seat; its record has no further fields and it
                        // gets an empty name.
                        if (unit.id != -1) {
                            if (unit.id == GameMidlet.player.id) {
                                // The local player reuses the GameMidlet.player object, so its own
                                // state is updated in place.
                                unit = GameMidlet.player;
                            }
                            unit.setName(gameEvent.input().readUTF());
                            unit.setMoney(gameEvent.input().readInt());
                            byte itemCount = gameEvent.input().readByte();
                            int index = 0;
                            while (index < itemCount) {
                                Item item = new Item(gameEvent.input().readShort());
                                // The local player's items are not added again, but each short is
                                // still read to keep the stream aligned.
                                if (unit.id != GameMidlet.player.id) {
                                    unit.addItem(item);
                                }
                                ++index;
                            }
                            int level = gameEvent.input().readInt();
                            unit.setLevel(level);
                            unit.ready = gameEvent.input().readBoolean();
                            unit.setLevel(level);
                            unit.setMoney(unit.getMoney());
                            unit.iconId = gameEvent.input().readShort();
                        } else {
                            unit.setName("");
                        }
                        vector.addElement(unit);
                    }
                    ServerMessageHandler.friendsStore.setRoom(roomGroup, roomIndex, ownerId, stake, vector);
                    RoomView.getInstance().needsRedraw = true;
                    BattleScreen.loading = false;
                    int index = 0;
                    int size = vector.size();
                    while (index < size) {
                        Unit unit = (Unit)vector.elementAt(index);
                        // The owner is always shown as ready, whatever flag was received.
                        if (unit.id == ownerId) {
                            unit.ready = true;
                        }
                        if (unit.id == GameMidlet.player.id) {
                            // Copies the room's money figure for the local player back to the
                            // global player object.
                            GameMidlet.player.setMoney(unit.getMoney());
                        }
                        ++index;
                    }
                    if (TableList.pendingRoom != 0) {
                        byte room = TableList.pendingRoom;
                        byte table = TableList.pendingTable;
                    }
                    // Seats are laid out after setRoom and the ready fixes, so the layout uses
                    // final state.
                    ServerMessageHandler.friendsStore.layoutPlayers();
                    ServerMessageHandler.friendsStore.enter();
                    RoomView.getInstance().setBusy(false);
                    Screen.hideLoading();
                    Screen.syncState = 1;
                    break;
                }
                // Player event for the current room only, passed to friendsStore.
                case 19: {
                    byte roomGroup = gameEvent.input().readByte();
                    byte roomIndex = gameEvent.input().readByte();
                    int playerId = gameEvent.input().readInt();
                    if (!BattleScreen.isCurrentRoom(roomGroup, roomIndex)) break;
                    ServerMessageHandler.friendsStore.handlePlayerEvent(playerId);
                    break;
                }
                // Chat text for the current room, shown as a bubble over the speaking player.
                case 9: {
                    byte roomGroup = gameEvent.input().readByte();
                    byte roomIndex = gameEvent.input().readByte();
                    int playerId = gameEvent.input().readInt();
                    String string = gameEvent.input().readUTF();
                    if (!BattleScreen.isCurrentRoom(roomGroup, roomIndex)) break;
                    BattleScreen.showBubble(playerId, string);
                    break;
                }
                // A player left and ownerId names the new owner. An alert is shown only while a
                // game is started and the battle state is 2.
                case 14: {
                    int playerId = gameEvent.input().readInt();
                    int ownerId = gameEvent.input().readInt();
                    if (BattleScreen.started && BattleScreen.state == 2) {
                        ServerMessageHandler.friendsStore.showAlert(Constants.roomNoticeText);
                    }
                    RoomView.getInstance().needsRedraw = true;
                    BattleScreen.instance.removePlayer(playerId);
                    BattleScreen.setOwner(ownerId);
                    break;
                }
                // Money change: two skipped bytes, the player id, the amount and a text. A zero
                // amount or an unknown player is ignored; otherwise the change is applied and
                // mirrored to the local player when it is them.
                case 52: {
                    gameEvent.input().readByte();
                    gameEvent.input().readByte();
                    int playerId = gameEvent.input().readInt();
                    int amount = gameEvent.input().readInt();
                    String string = gameEvent.input().readUTF();
                    Unit unit = BattleScreen.findPlayer(playerId);
                    if (amount == 0 || unit == null) break;
                    unit.setMoney(unit.getMoney() + amount);
                    if (GameMidlet.player.id == playerId) {
                        GameMidlet.player.setMoney(unit.getMoney());
                    }
                    BattleScreen.showBubble(playerId, string);
                    BattleScreen.showMoneyChange(playerId, amount);
                    break;
                }
                // Leave notice keyed by a reason byte. Reasons 3, 21, 7 and 22 show the leave text
                // and return to the lobby; any other reason returns without doing anything.
                case 61: {
                    byte reason = gameEvent.input().readByte();
                    switch (reason) {
                        case 3: {
                            Reason3Handler.handle();
                            break;
                        }
                        case 21: {
                            Reason21Handler.handle();
                            break;
                        }
                        case 7: {
                            Reason7Handler.handle();
                            break;
                        }
                        case 22: {
                            // Reason 22 reopens room menu 3 over the lobby for the last room and
                            // makes the lazily created lobby handler the fallback for later
                            // commands.
                            BattleScreen.state = 5;
                            TableList.pendingRoom = TableList.lastRoom;
                            RoomMenu.open(3, LobbyScreen.getInstance());
                            if (LobbyHandler.instance == null) {
                                LobbyHandler.instance = new LobbyHandler();
                            }
                            instance.fallbackHandler = LobbyHandler.instance;
                            break;
                        }
                        default: {
                            return;
                        }
                    }
                    Screen.showNotice(Constants.leaveText);
                    GameLogic.getInstance().returnToLobby();
                    break;
                }
                default: {
                    // Unhandled commands are forwarded unchanged.
                    this.fallbackHandler.onMessage(gameEvent);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static {
        // Registers the class with id 17 and creates the singleton.
        Static.regClass(17);
        cinitclone();
    }

    /**
     * Drops the singleton and the room screen reference.
     */
    public static void clears() {
        instance = null;
        ServerMessageHandler.friendsStore = null;
    }

}
