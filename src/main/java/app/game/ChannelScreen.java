package app.game;

/**
 * The table screen that a room's tables open on.
 */
public final class ChannelScreen extends BaseScreen {
    private static ChannelScreen instance;

    public static ChannelScreen getInstance() {
        if (instance == null) {
            instance = new ChannelScreen();
        }
        return instance;
    }
}
