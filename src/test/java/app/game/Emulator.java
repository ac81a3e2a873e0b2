package app.game;

import app.game.main.GameCanvas;

import org.microemu.app.Headless;

/**
 * Starts the program once per test run: the MIDlet in MicroEmulator's headless mode, loaded by
 * the test's own class loader so that tests see its statics.
 */
public final class Emulator {
    private static boolean started;

    public static synchronized void start() throws InterruptedException {
        if (!started) {
            started = true;
            Headless.main(new String[]{"--usesystemclassloader", "app.game.main.GameMidlet"});
        }
        for (int i = 0; i < 200 && GameCanvas.instance == null; i++) {
            Thread.sleep(25);
        }
    }
}
