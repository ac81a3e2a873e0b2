/*
 * Tests how table messages, fed in through Messages.receive, change the seats, the owner and the
 * screens. Before each test, the local player picks room 0 on the channel screen and receives a
 * table snapshot with three seats. Each test then sends further commands and checks
 * GameScreen.units through seat(i), along with GameScreen's marked and owner fields. A kick of the
 * local player ends on the table screen.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableEventsTest {
    private static final byte ROOM = 4;
    private static final byte TABLE = 2;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @AfterClass
    public static void leave() {
        Messages.goHome();
    }

    /** Sits at table 2 of room 4: player 2001 owns it, the local player and an empty seat. */
    @Before
    public void sitDown() throws Exception {
        RoomScreen.selectRoom(0, ChannelScreen.getInstance());
        // Command 8 carries the room, the table, the owner's id and one further value. Then comes
        // one record per seat, starting with id, name and money, and a lone -1 for an empty seat.
        // The three seats become GameScreen.units in that order.
        Messages.receive(8, ROOM, TABLE, 2001, 500,
                2001, "Minh", 9000, (byte) 1, (short) 12, 7, false, (short) -1,
                GameMidlet.player.id, "tester", 3000, (byte) 0, 3, false, (short) -1,
                -1);
    }

    /**
     * Seat 1 is GameMidlet.player itself, so its money is read from the player.
     */
    private static CardArt seat(int i) {
        return (CardArt) GameScreen.units.elementAt(i);
    }

    @Test
    public void snapshotSeatsThePlayers() {
        assertSame(ChannelScreen.getInstance(), GameCanvas.currentScreen);
        assertEquals(3, GameScreen.units.size());
        assertEquals("Minh", seat(0).name);
        assertEquals(9000, seat(0).getMoney());
        assertEquals(1, seat(0).items.size());
        assertTrue("the owner is ready", seat(0).ready);
        assertSame(GameMidlet.player, seat(1));
        assertEquals(3000, GameMidlet.player.getMoney());
        assertEquals(-1, seat(2).id);
        // A received snapshot leaves syncState at 1.
        assertEquals(1, GameCanvas.syncState);
    }

    @Test
    public void eachTableEventChangesTheTable() throws Exception {
        // Command 12 puts the joining player 2002 into the free seat, index 2.
        Messages.receive(12, ROOM, 2002, "Lan", 800, (byte) 0, 5, (short) -1);
        assertEquals("Lan", seat(2).name);

        Messages.receive(9, ROOM, TABLE, 2002, "xin chào");
        assertEquals("xin chào", seat(2).text);

        // Command 16 sets the ready flag by player id, with no room or table.
        Messages.receive(16, 2002, true);
        assertTrue(seat(2).ready);

        Messages.receive(19, ROOM, TABLE, 2002);
        assertEquals(2002, GameScreen.marked);

        // Command 52 applies a result to the local player: 3000 + (-1000) leaves 2000, and amount
        // keeps the change of -1000.
        Messages.receive(52, (byte) 0, (byte) 0, GameMidlet.player.id, -1000, "thua");
        assertEquals(2000, GameMidlet.player.getMoney());
        assertEquals(-1000, GameMidlet.player.amount);

        // Command 14 names the leaving owner 2001 and the new owner 2002. Seat 0 empties to id -1
        // and ownership moves.
        Messages.receive(14, 2001, 2002);
        assertEquals(-1, seat(0).id);
        assertEquals(2002, GameScreen.owner);

        Messages.receive(11, ROOM, TABLE, 2002);
        assertEquals(-1, seat(2).id);

        // Kicking the local player shows a MessageBox, and KEY_NUM5 dismisses it and goes to the
        // table screen.
        Messages.receive(11, ROOM, TABLE, GameMidlet.player.id);
        assertTrue(GameCanvas.pendingDialog instanceof MessageBox);
        SessionTest.press(Canvas.KEY_NUM5);
        assertNull(GameCanvas.pendingDialog);
        assertSame(TableScreen.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void kickAndChatForAnotherTableChangeNothing() throws Exception {
        // The room matches but the table does not, so neither the kick nor the chat may touch seat
        // 0 or the screen.
        Messages.receive(11, ROOM, (byte) (TABLE + 1), 2001);
        Messages.receive(9, ROOM, (byte) (TABLE + 1), 2001, "hello");
        assertEquals(2001, seat(0).id);
        assertNull(seat(0).text);
        assertSame(ChannelScreen.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void gameSwitchShowsGameClosedAndAsksForTheNewGamesRooms() throws Exception {
        int requests = Emulator.count("request 6 ");
        // Command 61 with game type 22 shows a dialog, sets the room name and switches the
        // fallback handler to GameType22Handler.
        Messages.receive(61, (byte) 22);
        assertTrue(GameCanvas.pendingDialog instanceof MessageBox);
        assertEquals(Texts.roomNames[3], RoomScreen.roomName);
        assertSame(GameType22Handler.instance, MessageHandler.instance.fallbackHandler);
        Messages.await(RoomScreen.getInstance());
        // Reaching the room screen must send exactly one new request with command 6, counted in
        // the server log.
        assertEquals(requests + 1, Emulator.count("request 6 "));
        // Closing the dialog keeps it from leaking into the next test.
        GameCanvas.closeDialogs();
    }
}
