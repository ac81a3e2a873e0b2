package app.ui;

/**
 * A deferred action, run by whoever holds it.
 */
public interface Task {
    /**
     * Declares no checked exception, so failures must be handled inside.
     */
    public void execute();
}
