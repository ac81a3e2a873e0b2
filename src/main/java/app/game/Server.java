package app.game;

import app.game.main.GameCanvas;

import java.io.IOException;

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
    private static Server instance;

    public static Server getInstance() {
        if (instance == null) {
            instance = new Server();
        }
        return instance;
    }

    /** The answers to the requests of the screens outside the tables go to those screens. */
    public void handlePacket(GameEvent packet) {
        switch (packet.command) {
            case SHOP_ITEMS:
                ShopScreen.getInstance().setItems(packet.data());
                break;
            case BUY_ITEM:
                ShopScreen.getInstance().bought(packet.data());
                break;
            case Sfx.FARM:
            case Sfx.WATER:
            case Sfx.HARVEST:
            case Sfx.COLLECT:
                Sfx.getInstance().receive(packet);
                break;
        }
    }

    public void send(int command, byte[] payload) {
        try {
            Connection.getInstance().send(command, payload);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void refreshRooms() {
        GameCanvas.showLoading();
        send(ROOM_LIST, new byte[0]);
    }

    public void joinRoom(byte roomId) {
        TableScreen.lastRoom = roomId;
        GameCanvas.showLoading();
        send(JOIN_ROOM, new byte[]{roomId});
    }

    public void quickJoin() {
        GameCanvas.showLoading();
        send(QUICK_JOIN, new byte[0]);
    }

    public void joinTable(byte roomId, byte tableId) {
        TableScreen.currentTable = tableId;
        GameScreen.waiting = true;
        GameCanvas.showLoading();
        send(JOIN_TABLE, new byte[]{roomId, tableId});
    }

    public void leaveTable() {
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
        send(BUY_ITEM, new byte[]{(byte) (id >> 8), (byte) id});
    }

    public void startCards() {
        GameCanvas.showLoading();
        send(START_CARDS, new byte[0]);
    }

    public void playCards(byte[] codes) {
        send(PLAY_CARDS, codes);
    }

    public void sendSwap(int fromCell, int toCell) {
        send(SWAP, new byte[]{(byte) fromCell, (byte) toCell});
    }

    public void sendBoard(Gem[][] cells) {
        byte[] board = new byte[64];
        for (int i = 0; i < 64; i++) {
            Gem cell = cells[i / 8][i % 8];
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
