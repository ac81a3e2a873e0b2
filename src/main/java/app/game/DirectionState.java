package app.game;

/**
 * The home screen's cursor: direction is the selected slot 0..7, and changed is set when a
 * direction key moved it.
 */
public final class DirectionState {
    private static DirectionState instance;
    /**
     * Expected to be 0..7; nothing here enforces that range.
     */
    public int direction;
    public boolean changed;

    public static DirectionState getInstance() {
        if (instance == null) {
            instance = new DirectionState();
        }
        return instance;
    }
}
