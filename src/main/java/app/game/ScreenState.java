package app.game;

/**
 * A soft-key or menu command: a label, and the id that the screen's handleCommand receives, or an
 * action that runs in its place.
 */
public class ScreenState {
    public String label;
    public int id;
    public Command action;

    public ScreenState(String label, int id) {
        this.label = label;
        this.id = id;
    }
}
