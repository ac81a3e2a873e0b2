package app.game;

import javax.microedition.lcdui.Graphics;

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

    /** A command that gives its id to listener's handleCommand, whichever screen runs it. */
    public ScreenState(String label, final int id, final BaseScreen listener) {
        this(label, id);
        action = new Command() {
            public void run() {
                // Commands made this way always pass index 0, whatever row was selected.
                listener.handleCommand(id, 0);
            }
        };
    }

    /** Paints the command's own picture at (x, y) in a menu; the same hook as drawDetails(). */
    public void paintIcon(Graphics g, int x, int y) {
        drawDetails(g, x, y);
    }

    public void drawDetails(Graphics g, int x, int y) {
    }
}
