package app.ui;

/**
 * The login fields that the login request sends, and the server that the setting names, as
 * "host:port".
 */
public final class GameState {
    /**
     * Sent with writeUTF by the login request.
     */
    public static String loginName;
    public static String loginPassword;
    public static String currentServer;
}
