package app.game;

/**
 * Runs when the message that the player was kicked closes: the room's tables are shown again.
 */
public final class KickedAction implements Command {
    KickedAction(MessageHandler handler) {
    }

    public void run() {
        // The room's tables are shown again, whatever screen was open when the player was kicked.
        TableScreen.getInstance().onEnter();
    }
}
