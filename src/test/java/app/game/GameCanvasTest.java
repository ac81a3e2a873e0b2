/*
 * Checks two behaviours of the shared GameCanvas: showing and hiding the loading state adds the
 * wait text to what it paints and then removes it, and the canvas's own loop updates and paints
 * attached screen elements until they are detached. Painting goes to a RecordingGraphics so the
 * assertions can search its text log.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.ui.UiStrings;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    /**
     * Counts the calls it receives, so the test can tell whether the canvas still runs it.
     */
    static final class Probe extends ScreenElement {
        int updates;
        int draws;

        public void update() {
            updates++;
        }

        public void draw(Graphics g) {
            draws++;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    /** What the canvas paints now. */
    static String painted() {
        RecordingGraphics g = new RecordingGraphics();
        GameCanvas.instance.paint(g);
        return g.log.toString();
    }

    @Test
    public void showLoadingPaintsTheWaitTextAndHideLoadingTakesItAway() {
        GameCanvas.showLoading();
        String loading = painted();
        GameCanvas.hideLoading();
        // The loading paint is captured before hideLoading, so this checks the earlier state and
        // the next line checks the state after it.
        assertTrue(loading, loading.indexOf("drawString " + UiStrings.waitText) >= 0);
        assertTrue(painted().indexOf("drawString " + UiStrings.waitText) < 0);
    }

    @Test
    public void loopUpdatesAndDrawsAttachedElementsUntilDetached() throws Exception {
        Probe probe = new Probe();
        probe.attach();
        // Polls for up to 100 frames instead of sleeping a fixed time, because updates come from
        // the canvas loop, not from this test.
        for (int i = 0; i < 100 && probe.updates < 2; i++) {
            Thread.sleep(GameCanvas.FRAME_MILLIS);
        }
        assertTrue(probe.updates >= 2);
        GameCanvas.instance.paint(new RecordingGraphics());
        assertTrue(probe.draws >= 1);

        probe.detach();
        // Counts taken after detach; three more frames and a paint must leave both unchanged.
        int draws = probe.draws;
        int updates = probe.updates;
        Thread.sleep(GameCanvas.FRAME_MILLIS * 3);
        GameCanvas.instance.paint(new RecordingGraphics());
        assertEquals(draws, probe.draws);
        assertEquals(updates, probe.updates);
    }
}
