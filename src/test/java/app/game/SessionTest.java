/*
 * Checks the home screen's cursor table: for each of the eight slots and each direction key, the
 * slot the cursor lands on, and that the move leaves the changed flag unset. press is also used by
 * the other tests to feed one key and run one frame.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class SessionTest {
    /** Where each slot's cursor goes on keys 2, 4, 6 and 8. */
    private static final int[] KEYS = {2, 4, 6, 8};
    /**
     * Rows are the starting slot and columns follow KEYS; for example slot 2 goes to 1 on key 4
     * and to 7 on key 8.
     */
    private static final int[][] MOVES = {
        {0, 0, 3, 5}, {1, 3, 2, 4}, {2, 1, 2, 7}, {0, 0, 4, 6},
        {1, 3, 2, 7}, {0, 5, 3, 5}, {3, 5, 7, 6}, {4, 6, 7, 7},
    };

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    /** One frame with one key pressed, run by the canvas as its loop does. */
    static void press(int keyCode) {
        synchronized (GameCanvas.class) {
            // Under the class lock, the key and the frame it triggers run together, apart from
            // messages and paints that take the same lock.
            GameCanvas.instance.keyPressed(keyCode);
            GameCanvas.update();
        }
    }

    @Test
    public void directionKeysMoveTheCursorFromEachSlot() {
        for (int slot = 0; slot < MOVES.length; slot++) {
            for (int k = 0; k < KEYS.length; k++) {
                DirectionState.getInstance().direction = slot;
                press(Canvas.KEY_NUM0 + KEYS[k]);
                assertEquals("slot " + slot + " key " + KEYS[k], MOVES[slot][k], DirectionState.getInstance().direction);
                assertFalse(DirectionState.getInstance().changed);
            }
        }
    }
}
