package app.game;

/**
 * The farm screen's request, until the farm screen itself (which replaces this class) is in the
 * program: request(id, flag) sends the farm request (30: int player id, boolean) and nothing else.
 */
public class Sfx {
    public static final int FARM = 30;
    private static Sfx instance;

    public static Sfx getInstance() {
        if (instance == null) {
            instance = new Sfx();
        }
        return instance;
    }

    /** Asks for a player's farm; the friend list passes true to visit a friend's farm. */
    public void request(int userId, boolean flag) {
        Server.getInstance().send(FARM, Server.withInt(userId, new byte[]{(byte) (flag ? 1 : 0)}));
    }
}
