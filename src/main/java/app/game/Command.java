package app.game;

/**
 * A deferred action, run when its command fires.
 */
public interface Command {
    /**
     * It takes no arguments and returns nothing; whatever it needs must be held by the
     * implementing object.
     */
    public void run();
}
