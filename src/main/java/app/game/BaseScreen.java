package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the table screens of a game type: RoomScreen.selectRoom sets one as the screen that
 * the room's tables open on. Without a game it shows the table. A game screen (MatchBoard) runs
 * its game on the same table: each frame update() then handleInput(), its commands through
 * onTimer(), and it paints its board (paintBoard) and players (paintBase) before paint() adds
 * the result dialog and the soft-key bar. A game sets its own leftCommand, centerCommand and
 * rightCommand from reset() on; onLeave() gives the table's back.
 */
public class BaseScreen extends GameScreen {
    /** The left command while the game locks the input: it does nothing. */
    public static final ScreenState LOCKED = new ScreenState("", 0);
    /** The left command while the result dialog is up: it returns to the table (-1). */
    public static final ScreenState MESSAGES = new ScreenState(Texts.DIALOG_TITLE, -1);
    /** The length of a turn in seconds. */
    public static int turnSeconds;
    /** When the current turn runs out (System.currentTimeMillis), or 0 without a clock. */
    public static long deadlineMillis;
    /** The time last read for the clock. */
    public static long nowMillis;
    /** The player whose turn it is, or -1. */
    public int currentPlayer = -1;
    private final ScreenState readyCommand;
    private final ScreenState leaveCommand;

    public BaseScreen() {
        // These are the table's commands as the superclass built them. reset() clears them and
        // onLeave() puts these back.
        readyCommand = centerCommand;
        leaveCommand = rightCommand;
    }

    /** Stops the turn clock. */
    public static void clearTimers() {
        deadlineMillis = 0;
    }

    /** A game starts: the game sets its own commands, the clock is stopped, no list scrolls. */
    public void reset() {
        leftCommand = null;
        centerCommand = null;
        rightCommand = null;
        clearTimers();
        // Stops the table's list from scrolling under the game.
        GameCanvas.scroller.enabled = false;
    }

    /** Recomputes the game's geometry; the table lays out its seats itself (refreshLayout). */
    public void layout() {
    }

    /** Each frame: the game (update), then the input (handleInput). */
    public void processInput() {
        update();
        handleInput();
    }

    /** In a game, each player walks toward its target. */
    public void update() {
        if (!active) {
            return;
        }
        // At most 8 pixels a frame on each axis, times the scale. With scale 2, a gap of 40 takes
        // three frames: 16, 16, then 8.
        int step = 8 * Metrics.scale;
        for (int i = 0; i < units.size(); i++) {
            CardArt unit = (CardArt) units.elementAt(i);
            // Clamped to plus or minus step, so the unit lands exactly on its target and never
            // overshoots it.
            unit.x += Math.max(-step, Math.min(step, unit.targetX - unit.x));
            unit.y += Math.max(-step, Math.min(step, unit.targetY - unit.y));
        }
    }

    /** The frame of a game screen while no game runs. */
    public void updateIdle() {
    }

    /**
     * The table's input (the soft keys). Where there is no centre command the fire key runs the
     * left one, or the button of the result dialog while it is up.
     */
    public void handleInput() {
        // This calls super, not this: processInput here calls handleInput, so calling our own
        // would recurse forever.
        super.processInput();
        // Key 5 is fire. With the dialog up it presses the dialog's button; otherwise it runs the
        // left command, and a null one does nothing.
        if (centerCommand == null && GameCanvas.isKeyPressed(5)) {
            loadCached(Dialog.get().lines != null ? Dialog.get().dialogPanel : leftCommand);
        }
    }

    /** A command's id; the same hook as onTimer(). */
    public void onPress(int id, int index) {
        onTimer(id, index);
    }

    /** The commands of the table, and -1: the game's result is closed and the table is shown again. */
    public void onTimer(int id, int param) {
        // -1 is the id of the dialog's button (MESSAGES). Every other id goes to the table.
        if (id != -1) {
            super.onPress(id, param);
            return;
        }
        // The order matters: onLeave brings back the table's commands before the layout is redone
        // and the screen is entered again.
        onLeave();
        refreshLayout();
        onEnter();
    }

    /** Leaving the screen ends its game: the table's commands are back. */
    public void onLeave() {
        super.onLeave();
        leftCommand = null;
        centerCommand = readyCommand;
        rightCommand = leaveCommand;
    }

    /** The screen without its soft-key bar: the board. */
    public void paintHeader(Graphics g) {
        paintBoard(g);
    }

    /** Paints over the board: the result dialog, then the soft-key bar. */
    public void paint(Graphics g) {
        // This paints only the overlays. A subclass paints the board first, as ChannelScreen and
        // CardTable do.
        Dialog.get().paint(g);
        Softkeys.paint(g, leftCommand, centerCommand, rightCommand);
    }

    /** Without a game, the table; in a game, the background behind the board. */
    public void paintBoard(Graphics g) {
        if (!active) {
            // This is the superclass's header, not ours, which would call paintBoard again.
            super.paintHeader(g);
            return;
        }
        GameCanvas.painter.paintBackground(g);
        paintBackground(g);
        GameCanvas.prepare(g);
    }

    public void paintBackground(Graphics g) {
    }

    /** In a game, the players where the game placed them; the table draws its own seats. */
    public void paintBase(Graphics g) {
        if (!active) {
            return;
        }
        for (int i = 0; i < units.size(); i++) {
            CardArt unit = (CardArt) units.elementAt(i);
            unit.paintAvatar(g, unit.x, unit.y, unit.lunge != 0);
        }
    }
}
