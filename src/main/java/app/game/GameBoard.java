package app.game;

/**
 * The table's refresh state: dirty is set when its players change, and the table screen lays
 * them out again on its next frame.
 */
public final class GameBoard {
    private static GameBoard instance;
    public boolean dirty;

    /**
     * Created on first call; GameScreen clears dirty once it has laid the seats out again.
     */
    public static GameBoard getInstance() {
        if (instance == null) {
            instance = new GameBoard();
        }
        return instance;
    }

    /** Pauses the table screens, or ends the pause once a table snapshot is applied. */
    public static void setBusy(boolean busy) {
        GameScreen.paused = busy;
    }
}
