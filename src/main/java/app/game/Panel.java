package app.game;

/**
 * The command type under the name that FriendListScreen and ItemStatRow use. A command made with
 * an action runs that action instead of reporting an id.
 */
public class Panel extends ScreenState {
    public Panel(String label, int id) {
        super(label, id);
    }

    public Panel(String label, Command action) {
        // Id -1: the action runs, so no id reaches the screen.
        super(label, -1);
        this.action = action;
    }
}
