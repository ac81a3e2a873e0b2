/*
 * Decodes server packets by command number and passes the decoded fields to the lobby, table and
 * game screens. Each case reads the packet's fields in one fixed order, so any change must match
 * the server layout byte for byte. Any command with no case here goes to fallbackHandler, which
 * command 61 can replace with a game-specific handler. install() makes the static instance the
 * connection's handler. Any exception while decoding is printed and the rest of that packet is
 * dropped.
 */
package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Vector;

public final class MessageHandler extends BaseHandler implements PacketHandler {
    /**
     * Created in the static initialiser; install() gives it to the connection.
     */
    public static MessageHandler instance;
    /**
     * Game screen that receives table setup, joins and marks; it must be set before commands 8, 12
     * or 19 arrive.
     */
    public static GameScreen friendManager;
    /**
     * Gets every command this class does not decode; command 61 with game type 22 sets it.
     */
    public PacketHandler fallbackHandler;
    
    public static void install() {
        Connection.getInstance().handler = instance;
    }
    
    /**
     * Dispatches on packet.command. Screen updates happen only after a case has read all its
     * fields, so a short packet stops before the screens change, though some state may already be
     * set.
     */
    public final void handlePacket(GameEvent packet) {
        try {
            CardArt card;
            switch (packet.command) {
                case 6: {
                    Vector zoneList = new Vector();
                    // Room list: 4-byte records until the data runs out. The third byte of each
                    // record is read and skipped.
                    while (packet.data().available() > 0) {
                        RoomEntry zone = new RoomEntry();
                        zone.id = packet.data().readByte();
                        zone.status = packet.data().readByte();
                        packet.data().readByte();
                        zone.category = packet.data().readByte();
                        zoneList.addElement(zone);
                    }
                    RoomScreen.getInstance().setItems(zoneList);
                    RoomScreen.getInstance().enter();
                    GameCanvas.hideLoading();
                    break;
                }
                    
                case 7: {
                    Vector slotList = new Vector();
                    // The slot count comes once, before the records, and is stored on TableScreen.
                    byte slotCount = packet.data().readByte();
                    while (packet.data().available() > 0) {
                        SlotInfo slot = new SlotInfo();
                        slot.id = packet.data().readByte();
                        // One byte packs two counts: the low nibble is players and the high nibble
                        // is the maximum. For example 0x34 (52) gives 52 % 16 = 4 players and 52 /
                        // 16 = 3 max.
                        int value = packet.data().readUnsignedByte();
                        slot.playerCount = (byte)(value % 16);
                        slot.maxPlayers = (byte)(value / 16);
                        value = packet.data().readUnsignedByte();
                        // Bit 0 marks the slot locked and bit 1 marks a game in progress.
                        slot.locked = (value & 1) != 0;
                        slot.playing = (value & 2) != 0;
                        slot.bet = packet.data().readInt();
                        slot.betText = GameCanvas.formatNumber(slot.bet) + Constants.currencySuffix();
                        slotList.addElement(slot);
                    }
                    TableScreen.getInstance().slotCount = slotCount;
                    TableScreen.getInstance().setItems(slotList);
                    TableScreen.getInstance().onEnter();
                    TableScreen.getInstance().updateCommands();
                    GameCanvas.hideLoading();
                    break;
                }
                    
                case 8: {
                    // syncState stays 0 while the table is rebuilt and becomes 1 only at the end;
                    // if decoding throws it stays 0.
                    GameCanvas.syncState = 0;
                    byte zoneIndex = packet.data().readByte();
                    byte hostPlayerId = packet.data().readByte();
                    int arg2 = packet.data().readInt();
                    int arg3 = packet.data().readInt();
                    Vector participants = new Vector();
                    
                    while (packet.data().available() > 0) {
                        card = new CardArt();
                        card.id = packet.data().readInt();
                        
                        // An id of -1 marks an empty seat: only the id is read and the name is set
                        // empty.
                        if (card.id != -1) {
                            // The local player's own object is updated in place. Its item shorts
                            // are still read to keep the stream in step, but they are not added
                            // again.
                            if (card.id == GameMidlet.player.id) {
                                card = GameMidlet.player;
                            }
                            card.setName(packet.data().readUTF());
                            card.setMoney(packet.data().readInt());
                            byte evoCount = packet.data().readByte();
                            
                            for (int i = 0; i < evoCount; i++) {
                                Item evo = new Item(packet.data().readShort());
                                if (card.id != GameMidlet.player.id) {
                                    card.addItem(evo);
                                }
                            }
                            
                            int status = packet.data().readInt();
                            card.setLevel(status);
                            card.ready = packet.data().readBoolean();
                            card.setLevel(status);
                            card.setMoney(card.getMoney());
                            card.iconId = packet.data().readShort();
                        } else {
                            card.setName("");
                        }
                        
                        participants.addElement(card);
                    }
                    
                    // Hands the zone, host, arg2, arg3 and the seat list to the game screen before
                    // the ready and money fixes below.
                    friendManager.setup(zoneIndex, hostPlayerId, arg2, arg3, participants);
                    GameBoard.getInstance().dirty = true;
                    GameScreen.waiting = false;
                    
                    int size = participants.size();
                    for (int i = 0; i < size; i++) {
                        card = (CardArt) participants.elementAt(i);
                        // The participant whose id equals arg2 is marked ready, and the local
                        // player's money is copied from its seat entry.
                        if (card.id == arg2) {
                            card.ready = true;
                        }
                        if (card.id == GameMidlet.player.id) {
                            GameMidlet.player.setMoney(card.getMoney());
                        }
                    }
                    
                    if (TableScreen.currentRoom != 0) {
                        byte sideId = TableScreen.currentRoom;
                        byte duelId = TableScreen.currentTable;
                    }
                    
                    friendManager.refreshLayout();
                    friendManager.onEnter();
                    GameBoard.getInstance();
                    // The board is marked idle and the loading indicator is hidden only after the
                    // game screen has been entered.
                    GameBoard.setBusy(false);
                    GameCanvas.hideLoading();
                    GameCanvas.syncState = 1;
                    break;
                }
                    
                case 9: {
                    byte zoneIndex = packet.data().readByte();
                    byte hostPlayerId = packet.data().readByte();
                    int targetCardId = packet.data().readInt();
                    String scoreText = packet.data().readUTF();
                    // Text for a table other than the current one is read and ignored.
                    if (GameScreen.isCurrent(zoneIndex, hostPlayerId)) {
                        GameScreen.showPlayerText(targetCardId, scoreText);
                    }
                    break;
                }
                    
                case 11: {
                    byte zoneIndex = packet.data().readByte();
                    byte hostPlayerId = packet.data().readByte();
                    int arg2 = packet.data().readInt();
                    GameCanvas.pendingDialog = null;
                    
                    if (GameScreen.isCurrent(zoneIndex, hostPlayerId)) {
                        // Being kicked oneself shows an alert; anyone else is just removed from
                        // the current game.
                        if (arg2 == GameMidlet.player.id) {
                            GameCanvas.showAlert(Constants.KICKED, new KickedAction(this));
                        } else {
                            GameScreen.current.removePlayer(arg2);
                        }
                    }
                    break;
                }
                    
                // Player join record: byte zone, int id, UTF name, int money, byte item count,
                // that many shorts, int level, short icon.
                case 12: {
                    card = new CardArt();
                    byte zoneIndex = packet.data().readByte();
                    card.id = packet.data().readInt();
                    card.setName(packet.data().readUTF());
                    card.setMoney(packet.data().readInt());
                    byte evoCount = packet.data().readByte();
                    
                    for (int i = 0; i < evoCount; i++) {
                        Item evo = new Item(packet.data().readShort());
                        card.addItem(evo);
                    }
                    
                    card.state = 0;
                    card.setLevel(packet.data().readInt());
                    card.iconId = packet.data().readShort();
                    card.ready = false;
                    GameBoard.getInstance().dirty = true;
                    card.ready = false;
                    friendManager.addPlayer(zoneIndex, card);
                    break;
                }
                    
                case 14: {
                    int arg1 = packet.data().readInt();
                    int arg4 = packet.data().readInt();
                    
                    // The notice shows only while the game screen is active in state 2; the player
                    // with id arg1 is always removed and arg4 becomes the owner.
                    if (GameScreen.active && GameScreen.state == 2) {
                        friendManager.showNotice(Constants.NOTICE);
                    }
                    
                    GameBoard.getInstance().dirty = true;
                    GameScreen.current.removePlayer(arg1);
                    GameScreen.setOwner(arg4);
                    break;
                }
                    
                case 16: {
                    int arg1 = packet.data().readInt();
                    boolean flag = packet.data().readBoolean();
                    // Only the local player's own ready toggle hides the loading indicator.
                    if (arg1 == GameMidlet.player.id) {
                        GameCanvas.hideLoading();
                    }
                    GameScreen.setReady(arg1, flag);
                    break;
                }
                    
                case 19: {
                    byte zoneIndex = packet.data().readByte();
                    byte hostPlayerId = packet.data().readByte();
                    int targetCardId = packet.data().readInt();
                    if (GameScreen.isCurrent(zoneIndex, hostPlayerId)) {
                        friendManager.markPlayer(targetCardId);
                    }
                    break;
                }
                    
                // The two leading bytes are skipped. A zero amount or an unknown player changes
                // nothing; otherwise the money changes and the local player's total is kept in
                // step.
                case 52: {
                    packet.data().readByte();
                    packet.data().readByte();
                    int targetCardId = packet.data().readInt();
                    int amount = packet.data().readInt();
                    String healText = packet.data().readUTF();
                    card = GameScreen.findPlayer(targetCardId);
                    
                    if (amount != 0 && card != null) {
                        card.setMoney(card.getMoney() + amount);
                        if (GameMidlet.player.id == targetCardId) {
                            GameMidlet.player.setMoney(card.getMoney());
                        }
                        GameScreen.showPlayerText(targetCardId, healText);
                        GameScreen.showAmount(targetCardId, amount);
                    }
                    break;
                }
                    
                case 61: {
                    // Types 3, 7 and 21 install their own handler. Type 22 sets state 5, restores
                    // the last room, selects room 3 on MatchBoard and makes its handler the
                    // fallback. Each of these then shows the closed message and refreshes the
                    // rooms, while any other type returns without doing anything.
                    byte gameType = packet.data().readByte();
                    switch (gameType) {
                        case 3:
                            GameType3Handler.install();
                            break;
                        case 7:
                            GameType7Handler.install();
                            break;
                        case 21:
                            GameType21Handler.install();
                            break;
                        case 22:
                            GameScreen.state = 5;
                            TableScreen.currentRoom = TableScreen.lastRoom;
                            RoomScreen.selectRoom(3, MatchBoard.getInstance());
                            if (GameType22Handler.instance == null) {
                                GameType22Handler.instance = new GameType22Handler();
                            }
                            instance.fallbackHandler = GameType22Handler.instance;
                            break;
                        default:
                            return;
                    }
                    GameCanvas.showMessage(Constants.GAME_CLOSED);
                    Server.getInstance().refreshRooms();
                    break;
                }
                    
                // Commands not handled here go to the game-specific handler.
                default:
                    // Passes the packet on with its data not yet read.
                    fallbackHandler.handlePacket(packet);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
    
    static {
        // Registers the class under id 17 with Static and creates the instance.
        Static.regClass(17);
        cinitclone();
    }
    public static void cinitclone() {
        instance = new MessageHandler();
    }
    /**
     * After this, install() would give the connection a null handler until cinitclone runs again.
     */
    public static void clears() {
        instance = null;
        friendManager = null;
    }
}
