package app.game;

/**
 * A menu screen shown over others, which the friend list never returns to.
 */
public class PopupScreen extends Battle {
    private static PopupScreen instance;

    /**
     * Created on first use, then reused for every showing.
     */
    public static PopupScreen getInstance() {
        if (instance == null) {
            instance = new PopupScreen();
        }
        return instance;
    }
}
