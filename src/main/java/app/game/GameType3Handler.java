package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Game type 3, the card game. After the game switch (message 61) its rooms are the ones the room
 * list shows next, titled Texts.roomNames[0], and their tables open on the card table; this
 * handler becomes MessageHandler's fallback and hands the card game's messages to the card table:
 * 70 the deal (the hand's card codes), 72 another player's play (player id, card codes), 73 the
 * turn (player id) and 74 the end (the winner's id). Other messages go on to Server.
 */
public final class GameType3Handler extends BaseHandler {
    public static GameType3Handler instance;

    public static void install() {
        // Room title 0, with tables opening on the card table.
        RoomScreen.selectRoom(0, CardTable.getInstance());
        if (instance == null) {
            instance = new GameType3Handler();
        }
        // A single instance, reused if install runs again, now gets every message MessageHandler
        // does not handle.
        MessageHandler.instance.fallbackHandler = instance;
    }

    public void handlePacket(GameEvent packet) {
        DataInputStream data = packet.data();
        try {
            switch (packet.command) {
                case 70:
                    // Nothing is read before the card codes; Server.rest gets the stream as it is.
                    CardTable.getInstance().deal(Server.rest(data));
                    break;
                case 72: {
                    // The player id comes first and the card codes follow it.
                    int playerId = data.readInt();
                    CardTable.getInstance().showPlay(playerId, Server.rest(data));
                    break;
                }
                case 73:
                    CardTable.getInstance().setTurn(data.readInt());
                    break;
                case 74:
                    CardTable.getInstance().end(data.readInt());
                    break;
                default:
                    Server.getInstance().handlePacket(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
