package app.game;

/**
 * A soft-key or menu command: a label, and the id that the screen's handleCommand receives.
 */
public class ScreenState {
    public String label;
    public int id;

    public ScreenState(String label, int id) {
        this.label = label;
        this.id = id;
    }
}
