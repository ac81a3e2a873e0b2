package app.game;

/**
 * The messages of game type 22, the match-three battle: after the game switch (message 61) it is
 * MessageHandler's fallback, and gets every message that MessageHandler does not handle; it hands
 * on to Server what it does not handle itself.
 */
public final class GameType22Handler extends BaseHandler {
    public static GameType22Handler instance;

    public void handlePacket(GameEvent packet) {
        Server.getInstance().handlePacket(packet);
    }
}
