package app.game;

/**
 * Opens screens by number. Screen 9 is the home screen, where a game's rooms are chosen.
 */
public final class ScreenNavigator {
    public static final int HOME = 9;
    private static ScreenNavigator instance;

    public static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator();
        }
        return instance;
    }

    public void open(int screen) {
        // Only HOME opens anything; any other number is ignored.
        if (screen == HOME) {
            Session.open(Session.HOME);
        }
    }
}
