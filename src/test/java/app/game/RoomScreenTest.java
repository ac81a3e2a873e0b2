/*
 * Tests the room list: opening it from the home screen's rooms slot, joining the room the keys
 * select, and how moves skip group headers and wrap. A join is checked both by the request seen in
 * the emulator's log and by the table screen becoming current, with TableScreen.lastRoom telling
 * which room was joined.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoomScreenTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @AfterClass
    public static void leave() {
        Messages.goHome();
    }

    @Test
    public void roomListAnswerFillsTheRoomListAndTheSelectedRoomIsJoined() throws Exception {
        synchronized (GameCanvas.class) {
            Session.open(Session.HOME);
        }
        // Puts the home cursor on the rooms slot so key 5 opens the room list.
        DirectionState.getInstance().direction = Session.ROOMS;
        SessionTest.press(Canvas.KEY_NUM5);
        Messages.await(RoomScreen.getInstance());
        assertSame(RoomScreen.getInstance(), GameCanvas.currentScreen);
        assertEquals(Texts.roomNames[0], RoomScreen.roomName);

        // The stand-in's rooms: group 1 (rooms 1, 2, 3), group 2 (rooms 5, 4). Room 4 is the 7th row.
        int joins = Emulator.count(": 04 |.|");
        // From room 1, four moves down pass rooms 2, 3 and 5, skipping group 2's header row, and
        // stop on room 4.
        for (int i = 0; i < 4; i++) {
            SessionTest.press(Canvas.KEY_NUM8);
        }
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitCount(": 04 |.|", joins + 1));
        Messages.await(TableScreen.getInstance());
        assertEquals(4, TableScreen.getInstance().slotCount);
    }

    /** Joins the room that the keys select, from the first room of groups 1 (room 1) and 2 (room 2). */
    private static byte joinAfter(int[] keys) throws Exception {
        // Command 6 lists two groups, the first holding room 1 and the second room 2; every call
        // sends this list again before pressing its keys.
        Messages.receive(6, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 2, (byte) 0, (byte) 0, (byte) 2);
        for (int key : keys) {
            SessionTest.press(Canvas.KEY_NUM0 + key);
        }
        // Cleared so the returned value can only come from this join.
        TableScreen.lastRoom = 0;
        SessionTest.press(Canvas.KEY_NUM5);
        Messages.await(TableScreen.getInstance());
        return TableScreen.lastRoom;
    }

    @Test
    public void movingSkipsGroupHeadersAndWrapsAboveTheFirstRoom() throws Exception {
        // Down from room 1 skips group 2's header to room 2, down and up returns to room 1, and up
        // from room 1 wraps to the last room, room 2.
        assertEquals(2, joinAfter(new int[]{8}));
        assertEquals(1, joinAfter(new int[]{8, 2}));
        assertEquals(2, joinAfter(new int[]{2}));
    }
}
