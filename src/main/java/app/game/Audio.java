package app.game;

/**
 * A silent stand-in for the device's sound: the program plays none.
 */
public final class Audio {
    /**
     * Nothing plays, so there is never anything to stop.
     */
    public static void stop() {
    }
}
