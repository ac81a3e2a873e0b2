package app.game.main;

import app.game.Connection;

/**
 * Ends the current session before logging in again or changing server: the connection is closed
 * and no screen is shown until the next login.
 */
public final class MainActions {
    public static void reset() {
        Connection.getInstance().close();
        GameMidlet.session = null;
        GameCanvas.currentScreen = null;
        // Loading stays shown until the next login's answer hides it.
        GameCanvas.showLoading();
    }
}
