/*
 * Drives the match-three battle with messages handed straight to the connection handler and with
 * simulated key presses, then reads the board back from what the screen paints. Class setup
 * switches to game type 22 and waits for the room screen, and each test first seats the player and
 * Minh at a table. startBattle builds the level-start message, drawnBoard parses the painted gem
 * regions into 64 cells, and awaitBoard polls until they match or the wait runs out. The last test
 * depends on the stub's scripted battle, its board GRID and its one valid move.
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The match-three battle of game type 22, at a table of its rooms. */
public class MatchBoardTest {
    /**
     * Minh's player id, used in the table message, the level start and the turn messages.
     */
    private static final int OTHER = 2001;
    /** The stand-in's board (stubs/world.txt); its one move swaps cell 1 with cell 9. */
    private static final int[] GRID = {
        0, 1, 0, 1, 1, 3, 2, 0,
        2, 0, 3, 4, 2, 4, 1, 2,
        4, 5, 2, 2, 0, 3, 5, 4,
        2, 0, 5, 3, 5, 4, 5, 0,
        4, 0, 1, 1, 0, 5, 1, 2,
        4, 5, 4, 5, 5, 0, 1, 4,
        5, 5, 2, 2, 4, 2, 3, 4,
        1, 2, 3, 2, 1, 3, 5, 3,
    };

    /** The switch to game type 22; its room list comes from the stand-in. */
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
        Messages.goHome();
        Messages.receive(61, (byte) 22);
        // Command 61 switches the game type; waiting for the room screen makes sure the switch has
        // finished before dialogs are closed.
        Messages.await(RoomScreen.getInstance());
        GameCanvas.closeDialogs();
    }

    @AfterClass
    public static void leave() {
        Messages.goHome();
    }

    /** Sits at a table of the battle's rooms with Minh (2001). */
    @Before
    public void sitDown() throws Exception {
        Messages.goHome();
        // Table message (command 8): Minh's seat comes first and the local player's second, each
        // starting with the player's id and name; Messages encodes every value by its Java type.
        Messages.receive(8, (byte) 3, (byte) 1, OTHER, 500,
                OTHER, "Minh", 9000, (byte) 0, 7, false, (short) -1,
                GameMidlet.player.id, "tester", 3000, (byte) 0, 3, false, (short) -1,
                -1);
    }

    private static MatchBoard board() {
        return MatchBoard.getInstance();
    }

    private static void startBattle(int firstPlayer, int[] grid) throws Exception {
        // Layout: first player's id, a byte 30, five values per player (an id and four shorts),
        // then the 64 gem colours as bytes, so 2 + 10 + 64 = 76 values.
        Object[] values = new Object[2 + 10 + 64];
        values[0] = firstPlayer;
        values[1] = (byte) 30;
        int[] ids = {GameMidlet.player.id, OTHER};
        for (int i = 0; i < 2; i++) {
            // Player i's block starts at 2 + i * 5, so the local player fills indices 2 to 6 and
            // Minh 7 to 11, and the grid begins at 12.
            values[2 + i * 5] = ids[i];
            values[3 + i * 5] = (short) 100;
            values[4 + i * 5] = (short) 100;
            values[5 + i * 5] = (short) 0;
            values[6 + i * 5] = (short) 50;
        }
        for (int i = 0; i < 64; i++) {
            values[12 + i] = (byte) grid[i];
        }
        Messages.receive(40, values);
    }

    private static String paint() {
        RecordingGraphics g = new RecordingGraphics();
        // Takes the same class lock as Messages and SessionTest.press, so the paint never overlaps
        // a message or key handled by those helpers.
        synchronized (GameCanvas.class) {
            board().paint(g);
        }
        return g.log.toString();
    }

    /** The colours drawn at the 64 cells, once every gem rests in its cell ("" until then). */
    private static String drawnBoard() {
        int[] cells = new int[64];
        int found = 0;
        String[] lines = paint().split("\n");
        for (int i = 0; i < lines.length; i++) {
            // "drawRegion 0,colour*w,w,w at x,y,0": a gem or the cursor, which is drawn first.
            String[] p = lines[i].replace("drawRegion ", "").replace(" at ", ",").split(",");
            // Only regions with source x 0 and anchor 0 are gems or the cursor; the cursor is
            // drawn first, so the gem at the same cell overwrites its entry.
            if (!lines[i].startsWith("drawRegion 0,") || !p[6].equals("0")) {
                continue;
            }
            int w = Integer.parseInt(p[2]);
            int x = Integer.parseInt(p[4]);
            int y = Integer.parseInt(p[5]);
            // A position off the cell grid or above the board means a gem is still moving, so the
            // board is not at rest yet.
            if (x % w != 0 || y % w != 0 || y < 0) {
                return "";
            }
            // Example with w 20: a region at 40,60 with source y 60 gives cell 3 * 8 + 2 = 26 and
            // colour 60 / 20 = 3.
            cells[y / w * 8 + x / w] = Integer.parseInt(p[1]) / w;
            found++;
        }
        return found < 64 ? "" : text(cells);
    }

    private static String text(int[] cells) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 64; i++) {
            // Each row of 8 starts on a new line, so a failed comparison shows the board row by
            // row.
            s.append(i % 8 == 0 ? "\n" : " ").append(cells[i]);
        }
        return s.toString();
    }

    private static String awaitBoard(int[] expected) throws InterruptedException {
        // Tries up to 100 times at 50 ms, about 5 seconds; on timeout the last painted board is
        // returned so the assertion shows what was drawn.
        for (int i = 0; i < 100 && !drawnBoard().equals(text(expected)); i++) {
            Thread.sleep(50);
        }
        return drawnBoard();
    }

    @Test
    public void levelStartThroughTheHandlerPlacesBothPlayersAndTheBoard() throws Exception {
        startBattle(OTHER, GRID);
        assertSame(board(), GameCanvas.currentScreen);
        assertTrue(GameScreen.active);
        CardArt me = GameScreen.findPlayer(GameMidlet.player.id);
        CardArt other = GameScreen.findPlayer(OTHER);
        assertEquals(2, GameScreen.units.size());
        assertEquals(me.y, other.y);
        assertTrue(me.x < other.x);
        // Minh was passed as the first player, and his card alone is offset by Actor.LUNGE_OFFSET.
        assertEquals(0, me.lunge);
        assertEquals(Actor.LUNGE_OFFSET, other.lunge);
        assertEquals(100, other.maxHp);
        assertEquals(text(GRID), awaitBoard(GRID));
    }

    @Test
    public void turnChangeGivesTheInputToThePlayerWhoseTurnItIs() throws Exception {
        startBattle(OTHER, GRID);
        awaitBoard(GRID);
        assertNull(board().leftCommand);

        // Command 44 naming the local player hands over input: select on the left and the result
        // title on the right; naming Minh removes both.
        Messages.receive(44, GameMidlet.player.id);
        assertEquals(Texts.select, board().leftCommand.label);
        assertEquals(Texts.RESULT_TITLE, board().rightCommand.label);

        Messages.receive(44, OTHER);
        assertNull(board().leftCommand);
        assertNull(board().rightCommand);
    }

    @Test
    public void localTurnWithoutAMovePassesAndTheNewBoardGivesInput() throws Exception {
        int[] noMove = new int[64];
        for (int i = 0; i < 64; i++) {
            // (row * 4 + col) % 6 shifts each row by four colours (row 1 is 4 5 0 1 2 3 4 5), so
            // no three equal gems line up, and the test expects this board to have no move.
            noMove[i] = (i / 8 * 4 + i % 8) % 6;
        }
        // The earlier count of request 43 lets the test wait for exactly the one this turn sends.
        int passes = Emulator.count("request 43 ");
        startBattle(GameMidlet.player.id, noMove);
        assertTrue(Emulator.awaitCount("request 43 ", passes + 1));
        // After the pass the board shown is GRID, the board the stub answers with.
        assertEquals(text(GRID), awaitBoard(GRID));
        for (int i = 0; i < 100 && board().leftCommand == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(Texts.select, board().leftCommand.label);
    }

    /**
     * Ready at the table starts the stand-in's battle. A swap that makes no line is taken back and
     * not sent; the swap of cells 1 and 9 is, and the stand-in plays its battle to the end.
     */
    @Test
    public void keysSwapGemsAndTheStandInPlaysTheBattleToItsEnd() throws Exception {
        int swaps = Emulator.count("request 41 ");
        int ends = Emulator.count("request 44 ");
        SessionTest.press(Canvas.KEY_NUM5);
        for (int i = 0; i < 100 && !GameScreen.active; i++) {
            Thread.sleep(50);
        }
        assertEquals(text(GRID), awaitBoard(GRID));
        for (int i = 0; i < 100 && board().leftCommand == null; i++) {
            Thread.sleep(50);
        }
        // Seven presses each of keys 2 and 4 are enough to cross the 8 by 8 board upward and
        // leftward.
        for (int i = 0; i < 7; i++) {
            SessionTest.press(Canvas.KEY_NUM2);
            SessionTest.press(Canvas.KEY_NUM4);
        }
        // With the cursor on cell 0, key 5 picks it and key 6 swaps it with cell 1; that makes no
        // line, so the swap is undone and no request 41 is sent.
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM6);
        // The wait lets the swap and its undo finish before the board and the request count are
        // compared.
        Thread.sleep(1500);
        assertEquals(text(GRID), awaitBoard(GRID));
        assertEquals(swaps, Emulator.count("request 41 "));

        // Key 6 moves to cell 1, key 5 picks it and key 8 swaps it with cell 9 below, which makes
        // a line and is sent.
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM5);
        SessionTest.press(Canvas.KEY_NUM8);
        assertTrue(Emulator.awaitCount("request 41 ", swaps + 1));
        assertTrue(Emulator.stubLog().indexOf("request 41 from") >= 0 && Emulator.stubLog().indexOf(": 01 09 |") >= 0);
        assertTrue(Emulator.awaitCount("request 44 ", ends + 1));
        for (int i = 0; i < 300 && Dialog.get().lines == null; i++) {
            Thread.sleep(50);
        }
        // The stub plays the rest of the battle: the dialog's second line names Minh as winner,
        // and hit points end at 40 for the player and 80 for Minh.
        assertEquals("Minh thắng", Dialog.get().lines.elementAt(1));
        assertEquals(40, GameScreen.findPlayer(GameMidlet.player.id).hp);
        assertEquals(80, GameScreen.findPlayer(OTHER).hp);
        // Row 0 refilled after the player's swap; Minh's swap of 50 and 58 clears row 7's columns
        // 1 to 3, which drop a row and are refilled from the top.
        int[] expected = (int[]) GRID.clone();
        expected[9] = GRID[1];
        // The refill colours are used in order: the first three fill row 0's columns 0 to 2 after
        // the player's line, the last three go to the tops of columns 1 to 3 after Minh's.
        int[] refills = {0, 0, 2, 0, 1, 0};
        for (int col = 0; col <= 2; col++) {
            expected[col] = refills[col];
        }
        expected[50] = GRID[58];
        expected[58] = GRID[50];
        for (int col = 1; col <= 3; col++) {
            // Moves each cell of the column down one row, from row 7 upward, so row 7 takes row
            // 6's gem and row 0 is left for the refill.
            for (int row = 7; row > 0; row--) {
                expected[row * 8 + col] = expected[(row - 1) * 8 + col];
            }
            expected[col] = refills[2 + col];
        }
        assertEquals(text(expected), awaitBoard(expected));

        SessionTest.press(Canvas.KEY_NUM5);
        // Key 5 closes the result; the battle is no longer active but the board stays the current
        // screen.
        assertFalse(GameScreen.active);
        assertSame(board(), GameCanvas.currentScreen);
    }
}
