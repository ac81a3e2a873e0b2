package app.game;

import app.game.main.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The requests that the game sends to the server. Each answer comes back through MessageHandler,
 * which hands the answers it does not handle to its fallback handler: Server, until a game type
 * installs its own, which hands on to Server what it does not handle in turn.
 */
public final class Server implements PacketHandler {
    /** Request for the room list, answered by the room list (6). */
    public static final int ROOM_LIST = 6;
    /** Enter a room (room id), answered by its tables (7). */
    public static final int JOIN_ROOM = 7;
    /** Sit at a table (room id, table id), answered by the table snapshot (8). */
    public static final int JOIN_TABLE = 8;
    /** Sit at any free table, answered by the table snapshot (8). */
    public static final int QUICK_JOIN = 10;
    /** Leave the table (room id, table id). */
    public static final int LEAVE_TABLE = 14;
    /** Ready or not (boolean), answered by the ready message (16). */
    public static final int READY = 16;
    /** The items on sale, answered by the list (80). */
    public static final int SHOP_ITEMS = 80;
    /** Buy an item (short id), answered by the money left or a refusal (81). */
    public static final int BUY_ITEM = 81;
    /** Start the card game at the table, answered by the deal (70). */
    public static final int START_CARDS = 70;
    /** Play cards (their codes, ascending), answered by the turn (73). */
    public static final int PLAY_CARDS = 71;
    /** Battle (GameType22Handler takes the answers): a swap (two cells), answered by the swap (41). */
    public static final int SWAP = 41;
    /** Battle: the board after the local scan (64 colours, -1 where matched), answered by the move result (42). */
    public static final int BOARD = 42;
    /** Battle: no move is left, answered by a new board (43). */
    public static final int PASS = 43;
    /** Battle: the end of the local turn, answered by the turn change (44). */
    public static final int END_TURN = 44;
    /** The friend list (empty), answered by the friend list (20: a list block, FriendListScreen). */
    public static final int FRIEND_LIST = 20;
    /**
     * A player's profile (int player id), answered by the profile (21: int id; name, title,
     * subtitle, image URL and status as UTF; a byte count of lines, then the lines).
     */
    public static final int PROFILE = 21;
    /** Send a friend request (int player id), answered by a text to show (22: UTF). */
    public static final int FRIEND_REQUEST = 22;
    /** A page of the pending friend requests (byte page), answered by that page (23: a list block). */
    public static final int FRIEND_REQUESTS = 23;
    /** A list's menu choice (int list id, byte sub id, byte choice), answered as the choice asks. */
    public static final int LIST_OPTION = 24;
    /** The centre command on a list's row (int list id, byte sub id, short row). */
    public static final int LIST_ACTION = 25;
    /** A list event (int event, int data) for the list screen; 50 has it ask for the friend list. */
    public static final int LIST_EVENT = 26;
    private static Server instance;

    public static Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    /** The answers to the requests of the screens outside the tables go to those screens. */
    public void handlePacket(GameEvent packet) {
        try {
            DataInputStream in = packet.data();
            switch (packet.command) {
                case FRIEND_LIST:
                    // The raw list block is kept under the current list key, then the list is
                    // shown from the cache.
                    FriendListScreen.cache.put(FriendListScreen.listKey, rest(in));
                    FriendListScreen.getInstance().loadCached(FriendListScreen.listKey);
                    break;
                case PROFILE: {
                    // The reads must follow the message's order: id, five strings, a line count,
                    // then the lines.
                    PlayerProfile profile = new PlayerProfile(Connection.getInstance());
                    profile.id = in.readInt();
                    profile.name = in.readUTF();
                    profile.title = in.readUTF();
                    profile.subtitle = in.readUTF();
                    profile.imageUrl = in.readUTF();
                    profile.status = in.readUTF();
                    profile.entries = new Vector();
                    // readByte is signed, so a count byte of 128 or more reads as negative and
                    // adds no lines.
                    for (int n = in.readByte(); n > 0; n--) {
                        profile.entries.addElement(in.readUTF());
                    }
                    ProfileView.getInstance().show(profile);
                    break;
                }
                case FRIEND_REQUEST:
                    // The request's loading overlay is cleared before its text is shown.
                    GameCanvas.hideLoading();
                    GameCanvas.showMessage(in.readUTF());
                    break;
                case FRIEND_REQUESTS:
                    FriendListScreen.cache.put(SocialRequests.KEY, rest(in));
                    FriendListScreen.getInstance().loadCached(SocialRequests.KEY);
                    FriendListScreen.getInstance().showPrompt();
                    break;
                case LIST_EVENT:
                    FriendListScreen.getInstance().onEvent(in.readInt(), in.readInt());
                    break;
                case SHOP_ITEMS:
                    ShopScreen.getInstance().setItems(packet.data());
                    break;
                case BUY_ITEM:
                    ShopScreen.getInstance().bought(packet.data());
                    break;
                // Farm messages go to Sfx under the command numbers that Sfx defines.
                case Sfx.FARM:
                case Sfx.WATER:
                case Sfx.HARVEST:
                case Sfx.COLLECT:
                    Sfx.getInstance().receive(packet);
                    break;
            }
        } catch (IOException e) {
            // On an IOException the trace is printed and the rest of that message is not read.
            e.printStackTrace();
        }
    }

    /** The rest of a message's payload (for the card game: the card codes, one byte each). */
    static byte[] rest(DataInputStream in) throws IOException {
        // Takes every byte that available() reports as left in the payload.
        byte[] bytes = new byte[in.available()];
        in.readFully(bytes);
        return bytes;
    }

    /** A payload that starts with an int: value, then tail. */
    public static byte[] withInt(int value, byte[] tail) {
        // Big-endian, the order readInt reads: 258 becomes 0, 0, 1, 2, followed by the tail.
        byte[] bytes = new byte[4 + tail.length];
        bytes[0] = (byte) (value >> 24);
        bytes[1] = (byte) (value >> 16);
        bytes[2] = (byte) (value >> 8);
        bytes[3] = (byte) value;
        System.arraycopy(tail, 0, bytes, 4, tail.length);
        return bytes;
    }

    public void send(int command, byte[] payload) {
        try {
            // A failed send is printed and not passed on to the caller.
            Connection.getInstance().send(command, payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestFriendList() {
        send(FRIEND_LIST, new byte[0]);
    }

    public void refreshRooms() {
        GameCanvas.showLoading();
        send(ROOM_LIST, new byte[0]);
    }

    public void joinRoom(byte roomId) {
        // Stored before sending, so it is already set when the answer arrives.
        TableScreen.lastRoom = roomId;
        GameCanvas.showLoading();
        send(JOIN_ROOM, new byte[]{roomId});
    }

    public void quickJoin() {
        GameCanvas.showLoading();
        send(QUICK_JOIN, new byte[0]);
    }

    public void joinTable(byte roomId, byte tableId) {
        // The table and the waiting flag are set before the request, ahead of the snapshot answer.
        TableScreen.currentTable = tableId;
        GameScreen.waiting = true;
        GameCanvas.showLoading();
        send(JOIN_TABLE, new byte[]{roomId, tableId});
    }

    public void leaveTable() {
        // Takes the room and table from GameScreen, not from TableScreen.
        send(LEAVE_TABLE, new byte[]{GameScreen.room, GameScreen.table});
    }

    public void ready(boolean ready) {
        GameCanvas.showLoading();
        send(READY, new byte[]{(byte) (ready ? 1 : 0)});
    }

    public void shopItems() {
        GameCanvas.showLoading();
        send(SHOP_ITEMS, new byte[0]);
    }

    public void buyItem(short id) {
        GameCanvas.showLoading();
        // The short id goes big-endian: id 300 is sent as 1, 44.
        send(BUY_ITEM, new byte[]{(byte) (id >> 8), (byte) id});
    }

    public void startCards() {
        GameCanvas.showLoading();
        send(START_CARDS, new byte[0]);
    }

    public void playCards(byte[] codes) {
        // Codes are sent as given; the caller must put them in ascending order.
        send(PLAY_CARDS, codes);
    }

    public void sendSwap(int fromCell, int toCell) {
        // Each cell is cut to one byte.
        send(SWAP, new byte[]{(byte) fromCell, (byte) toCell});
    }

    public void sendBoard(Gem[][] cells) {
        byte[] board = new byte[64];
        for (int i = 0; i < 64; i++) {
            // Cell i is row i / 8, column i % 8: cell 19 is row 2, column 3.
            Gem cell = cells[i / 8][i % 8];
            // Cleared cells are sent as -1, the rest as their colour.
            board[i] = (byte) (cell.cleared ? -1 : cell.color);
        }
        send(BOARD, board);
    }

    public void sendPass() {
        send(PASS, new byte[0]);
    }

    public void sendReset() {
        send(END_TURN, new byte[0]);
    }
}
