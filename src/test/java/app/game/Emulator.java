package app.game;

import app.game.main.GameCanvas;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.microemu.app.Headless;

/**
 * Starts the program once per test run: the stand-in server from stubs/ on a free port, then the
 * MIDlet in MicroEmulator's headless mode, loaded by the test's own class loader so that tests see
 * its statics. The MIDlet logs in to the stand-in as it does at every start.
 */
public final class Emulator {
    public static int port;
    private static final StringBuffer stubLog = new StringBuffer();
    private static boolean started;

    /**
     * The started flag and the lock make the server and the MIDlet start once, however many test
     * classes call this.
     */
    public static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            startStub();
            // The MIDlet falls back to the system property when it has no MIDlet property of that
            // name.
            System.setProperty("server.port", String.valueOf(port));
            Headless.main(new String[]{"--usesystemclassloader", "app.game.main.GameMidlet"});
        }
        // Every call waits up to 5 seconds for the canvas, as the first call can return before the
        // MIDlet is up.
        for (int i = 0; i < 200 && GameCanvas.instance == null; i++) {
            Thread.sleep(25);
        }
    }

    /** What the stand-in server has printed so far. */
    public static String stubLog() {
        synchronized (stubLog) {
            return stubLog.toString();
        }
    }

    /** Waits until the stand-in has printed text, or a few seconds have passed. */
    public static boolean awaitStubLog(String text) throws InterruptedException {
        for (int i = 0; i < 100 && stubLog().indexOf(text) < 0; i++) {
            Thread.sleep(50);
        }
        return stubLog().indexOf(text) >= 0;
    }

    /** Waits until the home screen is shown, as it is after each login. */
    public static void awaitHome() throws InterruptedException {
        // Waits up to 5 seconds.
        for (int i = 0; i < 100 && GameCanvas.currentScreen != Session.getInstance(); i++) {
            Thread.sleep(50);
        }
        if (GameCanvas.currentScreen != Session.getInstance()) {
            throw new AssertionError("the home screen is not shown");
        }
    }

    /** How many times the stand-in has printed text. */
    public static int count(String text) {
        String log = stubLog();
        int n = 0;
        // Matches may overlap, because the search restarts one past each match: "aa" counts twice
        // in "aaa".
        for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    /** Waits until the stand-in has printed text count times, or a while has passed; true if it has. */
    public static boolean awaitCount(String text, int count) throws InterruptedException {
        for (int i = 0; i < 300 && count(text) < count; i++) {
            Thread.sleep(50);
        }
        return count(text) >= count;
    }

    private static void startStub() throws Exception {
        // Port 0 gets a free port; it is closed again so the stub can bind it.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the stub's single source file directly with the java launcher.
        final Process stub = new ProcessBuilder(new String[]{java, "stubs/GameServerStub.java", String.valueOf(port), "stubs/world.txt"})
                .redirectErrorStream(true).start();
        // The stub process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                stub.destroy();
            }
        });
        // Reads the output continuously, so the stub never blocks on a full pipe.
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader lines = new BufferedReader(new InputStreamReader(stub.getInputStream(), "UTF-8"));
                    for (String line; (line = lines.readLine()) != null; ) {
                        synchronized (stubLog) {
                            stubLog.append(line).append('\n');
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // A daemon, so it does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Two waits of up to 5 seconds each.
        if (!awaitStubLog("listening") && !awaitStubLog("listening")) {
            throw new IllegalStateException("the stand-in server did not start: " + stubLog());
        }
    }
}
