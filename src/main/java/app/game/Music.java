package app.game;

/**
 * A silent stand-in for the device's music: the program plays none.
 */
public final class Music {
    /**
     * Ignores the name. No sound starts, so release has nothing to free.
     */
    public static void play(String name) {
    }

    public static void release() {
    }
}
