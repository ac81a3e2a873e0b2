package app.friends;

/**
 * Single-method callback that receives a {@link GameEvent}.
 */
public interface Callback {
    /**
     * Called once per event. Nothing is returned to the caller.
     */
    void handle(GameEvent event);
}
