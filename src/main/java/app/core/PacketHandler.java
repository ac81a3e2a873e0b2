/*
 * Dispatches incoming network packets by type, reading each payload from the event's stream and
 * pushing the result into the room, lobby and table screens. install() registers the static
 * instance as the Network listener. Types not matched here go to the handler field, and the table
 * packets work through the static chatState, so both must be set before such packets arrive. Any
 * exception thrown while reading or dispatching is printed and that packet is dropped.
 */
package app.core;

import java.util.Vector;

import app.core.main.Game;
import app.core.main.GameMidlet;

public final class PacketHandler
    extends BaseHandler
    implements PacketListener
{
    /**
     * Receives every packet type not matched below; subcode 22 of type 61 points it at the
     * ChatHandler.
     */
    public PacketListener handler;

    public static PacketHandler instance;
    /**
     * Table screen driven by packet types 8, 12, 14 and 19.
     */
    public static GameScreen chatState;

    static
    {
        Static.regClass(17);
        cinitclone();
    }

    public PacketHandler()
    {
    }

    /**
     * Creates the instance during static initialisation; clears() sets it back to null.
     */
    public static void cinitclone()
    {
        PacketHandler.instance = new PacketHandler();
    }
    /**
     * Must be called while instance is non-null, or the listener is set to null.
     */
    public static void install()
    {
        Network.getInstance().listener = PacketHandler.instance;
    }

    public final void handlePacket(GameEvent e)
    {
        try
        {
            switch (e.type)
            {
                case 6:
                {
                    // Type 6: seats of 4 bytes each (id, position, an ignored byte, state) are
                    // read until the stream is empty.
                    Vector vector6 = new Vector();

                    while (e.stream().available() > 0)
                    {
                        Seat seat = new Seat();

                        seat.id = e.stream().readByte();
                        seat.position = e.stream().readByte();
                        e.stream().readByte();
                        seat.state = e.stream().readByte();

                        vector6.addElement(seat);
                    }

                    RoomScreen.getInstance().setItems(vector6);
                    RoomScreen.getInstance().onEnter();
                    Game.hideLoading();
                    break;
                }

                case 7:
                {
                    // Type 7: a tab id byte, then 7-byte slots (id, packed count and limit byte,
                    // flags byte, int stake) until the stream is empty.
                    Vector vector7 = new Vector();
                    byte tabId = e.stream().readByte();

                    while (e.stream().available() > 0)
                    {
                        Slot slot = new Slot();

                        slot.id = e.stream().readByte();

                        // low nibble and high nibble of one byte
                        int rawVal = e.stream().readUnsignedByte();

                        // E.g. a raw byte of 53 gives count 53 % 16 = 5 and limit 53 / 16 = 3.
                        slot.count = (byte)(rawVal % 16);
                        slot.limit = (byte)(rawVal / 16);

                        int flags = e.stream().readUnsignedByte();

                        // Bit 0 marks the slot locked and bit 1 marks it started.
                        slot.locked = (flags & 0x01) != 0;
                        slot.started = (flags & 0x02) != 0;
                        slot.stake = e.stream().readInt();
                        slot.stakeText = new StringBuffer(String.valueOf(Game.formatMoney(slot.stake))).append(Constants.currencySuffix()).toString();

                        vector7.addElement(slot);
                    }

                    Lobby.getInstance().tabIndex = tabId;
                    Lobby.getInstance().setItems(vector7);
                    Lobby.getInstance().open();
                    Lobby.getInstance().selectFirst();
                    Game.hideLoading();
                    break;
                }

                case 8:
                {
                    // Type 8: syncState is 0 while the table is rebuilt and set to 1 once it is
                    // open. The header is game type, status, turn player and timer, followed by
                    // players until the stream is empty.
                    Game.syncState = 0;

                    byte gameType = e.stream().readByte();
                    byte status = e.stream().readByte();
                    int turnPlayer = e.stream().readInt();
                    int timer = e.stream().readInt();

                    Vector vector8 = new Vector();

                    while (e.stream().available() > 0)
                    {
                        CardArt player = new CardArt();

                        player.id = e.stream().readInt();

                        // An id of -1 is an empty seat: only the id is read and the name is
                        // blanked.
                        if (player.id != -1)
                        {
                            // the local player's entry reuses the existing object
                            if (player.id == GameMidlet.player.id)
                            {
                                player = GameMidlet.player;
                            }

                            player.setName(e.stream().readUTF());
                            player.setMoney(e.stream().readInt());

                            byte tagCount = e.stream().readByte();

                            for (int t = 0; t < tagCount; ++t)
                            {
                                Tag tag = new Tag(e.stream().readShort());

                                // The local player's tags are still read, keeping the stream
                                // aligned, but they are not added again.
                                if (player.id != GameMidlet.player.id)
                                {
                                    player.addItem(tag);
                                }
                            }

                            int power = e.stream().readInt();

                            player.setPower(power);
                            player.ready = e.stream().readBoolean();
                            player.setPower(power);
                            player.setMoney(player.getMoney());
                            player.rankIcon = e.stream().readShort();
                        }
                        else
                        {
                            player.setName("");
                        }

                        vector8.addElement(player);
                    }

                    chatState.setup(gameType, status, turnPlayer, timer, vector8);
                    NetState.getInstance().dirty = true;
                    GameScreen.waiting = false;

                    int count = vector8.size();
                    int index = 0;

                    // The turn player is marked ready, and the local player's received money is
                    // copied onto GameMidlet.player.
                    while (index < count)
                    {
                        CardArt player = (CardArt)vector8.elementAt(index);

                        if (player.id == turnPlayer)
                        {
                            player.ready = true;
                        }

                        if (player.id == GameMidlet.player.id)
                        {
                            GameMidlet.player.setMoney(player.getMoney());
                        }

                        index++;
                    }

                    if (Lobby.returnMode != 0)
                    {
                        byte returnMode = Lobby.returnMode;
                        byte subMode = Lobby.subMode;
                    }

                    chatState.arrangePlayers();
                    chatState.open();
                    NetState.getInstance();
                    NetState.setPaused(false);
                    Game.hideLoading();
                    Game.syncState = 1;
                    break;
                }

                // Type 9: chat is shown only when it targets the current table.
                case 9:
                {
                    byte gameType = e.stream().readByte();
                    byte typeInfo = e.stream().readByte();
                    int playerId = e.stream().readInt();
                    String message = e.stream().readUTF();

                    if (GameScreen.isCurrentTable(gameType, typeInfo))
                    {
                        GameScreen.showChat(playerId, message);
                    }
                    break;
                }

                // Type 11: any open dialog is dropped. If the named player is the local one a
                // dialog with a HandlerAction is shown; otherwise that player leaves the table.
                case 11:
                {
                    byte gameType = e.stream().readByte();
                    byte typeInfo = e.stream().readByte();
                    int turnPlayer = e.stream().readInt();

                    Game.activeDialog = null;

                    if (GameScreen.isCurrentTable(gameType, typeInfo))
                    {
                        if (turnPlayer == GameMidlet.player.id)
                        {
                            Game.showDialog(Constants.kickedMessage, new HandlerAction(this));
                        }
                        else
                        {
                            GameScreen.current.removePlayer(turnPlayer);
                        }
                    }
                    break;
                }

                // Type 12: a joining player is built from id, name, money, tags, power and rank
                // icon, then added not ready for that game type.
                case 12:
                {
                    CardArt player = new CardArt();
                    byte gameType = e.stream().readByte();

                    player.id = e.stream().readInt();
                    player.setName(e.stream().readUTF());
                    player.setMoney(e.stream().readInt());

                    byte tagCount = e.stream().readByte();

                    for (int t = 0; t < tagCount; ++t)
                    {
                        Tag tag = new Tag(e.stream().readShort());
                        player.addItem(tag);
                    }

                    player.state = 0;

                    int power = e.stream().readInt();

                    player.setPower(power);
                    player.rankIcon = e.stream().readShort();
                    player.ready = false;

                    NetState.getInstance().dirty = true;
                    player.ready = false;

                    chatState.addPlayer(gameType, player);
                    break;
                }

                // Type 14: a player leaves; the notice appears only while the table is visible in
                // phase 2, and the pot is set to the received amount.
                case 14:
                {
                    int playerId = e.stream().readInt();
                    int wager = e.stream().readInt();

                    if (GameScreen.visible && GameScreen.phase == 2)
                    {
                        chatState.showNotice(Constants.playerLeftMessage);
                    }

                    NetState.getInstance().dirty = true;
                    GameScreen.current.removePlayer(playerId);
                    GameScreen.setPot(wager);
                    break;
                }

                // Type 16: the loading indicator is hidden only for the local player's own update.
                case 16:
                {
                    int playerId = e.stream().readInt();
                    boolean removed = e.stream().readBoolean();

                    if (playerId == GameMidlet.player.id)
                    {
                        Game.hideLoading();
                    }

                    GameScreen.setPlayerState(playerId, removed);
                    break;
                }

                case 19:
                {
                    byte gameType = e.stream().readByte();
                    byte typeInfo = e.stream().readByte();
                    int playerId = e.stream().readInt();

                    if (GameScreen.isCurrentTable(gameType, typeInfo))
                    {
                        chatState.highlightPlayer(playerId);
                    }
                    break;
                }

                // Type 52: two header bytes are skipped. The money change, chat and gain display
                // apply only for a non-zero amount and a player found at the table, and the local
                // player's balance is mirrored.
                case 52:
                {
                    e.stream().readByte();
                    e.stream().readByte();
                    int turnPlayer = e.stream().readInt();
                    int addAmount = e.stream().readInt();
                    String message = e.stream().readUTF();

                    CardArt player = GameScreen.findPlayer(turnPlayer);

                    if (addAmount != 0 && player != null)
                    {
                        player.setMoney(player.getMoney() + addAmount);

                        if (GameMidlet.player.id == turnPlayer)
                        {
                            GameMidlet.player.setMoney(player.getMoney());
                        }

                        GameScreen.showChat(turnPlayer, message);
                        GameScreen.showGain(turnPlayer, addAmount);
                    }
                    break;
                }

                // Type 61: subcodes 3, 7 and 21 reset screens, while 22 sets phase 5, reopens the
                // room and routes unmatched packets to a ChatHandler, creating one if needed.
                // Unknown subcodes return at once; known ones show the notice and return to the
                // menu.
                case 61:
                {
                    byte subCode = e.stream().readByte();

                    switch (subCode)
                    {
                        case 3:
                            LobbyScreen.reset();
                            break;

                        case 7:
                            MatchScreen.reset();
                            break;

                        case 21:
                            ResultScreen.reset();
                            break;

                        case 22:
                            GameScreen.phase = 5;
                            Lobby.returnMode = Lobby.mode;
                            RoomScreen.open(3, RoomData.current());

                            if (ChatHandler.instance == null)
                            {
                                ChatHandler.instance = new ChatHandler();
                            }

                            instance.handler = ChatHandler.instance;
                            break;

                        default:
                            return;
                    }

                    Game.showMessage(Constants.noticeMessage);
                    GameLogic.getInstance().returnToMenu();
                    break;
                }

                default:
                    handler.handlePacket(e);
                    break;
            }
        }
        catch (Exception caught)
        {
            Exception ex = caught;
            ex.printStackTrace();
        }
    }

    /**
     * Drops the listener instance and table screen; install() would then register null.
     */
    public static void clears()
    {
        PacketHandler.instance = null;
        chatState = null;
    }

}
