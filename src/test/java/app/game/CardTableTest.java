package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CardTableTest {
    /** The hand: 3, 4, 5, the two 6s, 7, 8, 9, 10, J, Q, A and 2 (a card is rank * 4 + suit). */
    private static final byte[] DEAL = {0, 5, 9, 12, 13, 18, 22, 27, 30, 33, 38, 44, 50};
    private static final int SOFT_LEFT = -6;

    /** The switch to the card game (type 3): the room list comes back, its tables are card tables. */
    @BeforeClass
    public static void switchToTheCardGame() throws Exception {
        // The program starts once for all test classes; every login ends on the home screen.
        Emulator.start();
        Emulator.awaitHome();
        Messages.receive(61, (byte) 3);
        Messages.await(RoomScreen.getInstance());
        // Under the canvas lock, so no frame runs while the dialog closes.
        synchronized (GameCanvas.class) {
            GameCanvas.closeDialogs();
        }
    }

    @AfterClass
    public static void leave() {
        Messages.goHome();
    }

    /** Sits at a card table with Minh, and the hand is dealt; it is the local player's turn. */
    @Before
    public void deal() throws Exception {
        // Minh's id 2001 is also the winner that end sends.
        Messages.receive(8, (byte) 1, (byte) 1, 2001, 1000,
                2001, "Minh", 9000, (byte) 0, 7, false, (short) -1,
                GameMidlet.player.id, "tester", 3000, (byte) 0, 3, false, (short) -1);
        Messages.receive(70, (Object[]) bytes(DEAL));
        Messages.receive(73, GameMidlet.player.id);
    }

    /** The game ends (Minh wins), as a test leaves no game running and no dialog open. */
    @After
    public void end() throws Exception {
        // Only a running game is ended; a test whose play already ended it leaves nothing to end.
        if (GameScreen.active) {
            Messages.receive(74, 2001);
        }
        synchronized (GameCanvas.class) {
            GameCanvas.closeDialogs();
        }
    }

    /**
     * Boxed, as receive takes Objects; a byte[] would pass as a single argument.
     */
    private static Byte[] bytes(byte[] codes) {
        Byte[] values = new Byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            values[i] = Byte.valueOf(codes[i]);
        }
        return values;
    }

    private static TileMover card(int i) {
        return (TileMover) CardTable.getInstance().hand.elementAt(i);
    }

    @Test
    public void theDealThroughTheHandlerMakesTheHandInOrder() throws Exception {
        assertSame(GameType3Handler.instance, MessageHandler.instance.fallbackHandler);
        assertSame(CardTable.getInstance(), GameCanvas.currentScreen);
        assertEquals(DEAL.length, CardTable.getInstance().hand.size());
        for (int i = 0; i < DEAL.length; i++) {
            assertEquals(DEAL[i], card(i).index);
        }
        // Card 4 is code 13: row 13 / 4 = 3 and column 13 % 4 = 1.
        assertEquals(3, card(4).row);
        assertEquals(1, card(4).column);
        RecordingGraphics g = new RecordingGraphics();
        GameCanvas.instance.paint(g);
        assertTrue("the canvas shows the hand", g.log.indexOf("drawString 2 ") >= 0);
    }

    @Test
    public void aCardMovingTowardItsTargetArrives() throws Exception {
        // The lock keeps the canvas loop out, so only the updates below move cards.
        synchronized (GameCanvas.class) {
            // Dealt again here, so that the canvas moves no card before the frames below.
            Messages.receive(70, (Object[]) bytes(DEAL));
            GameCanvas.update();
            TileMover last = card(DEAL.length - 1);
            assertTrue("the card is on its way", last.currentX != last.targetX);
            // The last card must arrive within 20 frames.
            for (int frame = 0; frame < 20; frame++) {
                GameCanvas.update();
            }
            assertEquals(last.targetX, last.currentX);
            assertEquals(last.targetY, last.currentY);
            // It returns -1 once the card is at its target.
            assertEquals(-1, last.stepTowardTarget());
        }
    }

    @Test
    public void aPairIsSentAndAnInvalidSetIsNot() throws Exception {
        int plays = Emulator.count("request 71 ");
        // The 3 and the 4: no set.
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM5);
        // The left soft key plays the selected cards.
        SessionTest.press(SOFT_LEFT);
        // The rejected set brings a message, and the hand stays whole.
        assertTrue(GameCanvas.pendingDialog instanceof MessageBox);
        assertEquals(DEAL.length, CardTable.getInstance().hand.size());
        synchronized (GameCanvas.class) {
            GameCanvas.closeDialogs();
        }
        // Unselect them, then the two 6s.
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM4);
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(SOFT_LEFT);
        // The pair leaves the hand, and the pile starts with code 12, the first 6.
        assertEquals(DEAL.length - 2, CardTable.getInstance().hand.size());
        assertEquals(12, ((TileMover) CardTable.getInstance().pile.elementAt(0)).index);
        // The stub logs the request bytes in hex: 0c and 0d are codes 12 and 13, the two 6s.
        assertTrue(Emulator.awaitStubLog(": 0c 0d |"));
        // Exactly one play request is sent; the rejected set sent none.
        assertEquals(plays + 1, Emulator.count("request 71 "));
        // The stand-in passes the turn, plays Minh's pair of 2s and ends the game.
        assertTrue(Emulator.awaitStubLog("answer 74"));
        // Waits up to 2 seconds for the game end to arrive.
        for (int i = 0; i < 100 && GameScreen.active; i++) {
            Thread.sleep(20);
        }
        assertFalse(GameScreen.active);
        // After the game, the left command offers a new game.
        assertEquals(Texts.startGame, CardTable.getInstance().leftCommand.label);
    }
}
