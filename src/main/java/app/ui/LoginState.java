package app.ui;

/**
 * How the next login is made: loginMode 1 logs in with the login fields, to server ("host:port").
 */
public final class LoginState {
    /**
     * Sent as one byte, so only its low 8 bits reach the server.
     */
    public static int loginMode;
    public static String server;
}
