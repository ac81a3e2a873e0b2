package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. GameCanvas runs the current one each frame. The left soft key, the fire
 * key and the right soft key run the left, centre and right commands. The screens override the
 * same hooks under different names; each pair is written once here, and one name calls the other.
 */
public class Battle {
    public ScreenState leftCommand;
    public ScreenState centerCommand;
    public ScreenState rightCommand;
    /** Set by a screen when it is live. */
    public boolean active;

    /** Shows this screen; the same hook as enter(). */
    public void onEnter() {
        enter();
    }

    /** Makes this screen the current one, after the screen that was current is told it is left. */
    public void enter() {
        // Only a different screen is told it is left. Entering the current screen again never runs
        // its onLeave.
        if (GameCanvas.currentScreen != null && GameCanvas.currentScreen != this) {
            GameCanvas.currentScreen.updateScroll();
        }
        GameCanvas.currentScreen = this;
    }

    /** Called when another screen is entered over this one; the same hook as onLeave(). */
    public void updateScroll() {
        // Overriding either name changes both, since each hook forwards to its pair.
        onLeave();
    }

    public void onLeave() {
    }

    /** The per-frame input hook; the same hook as paintContent(). */
    public void processInput() {
        // A screen that overrides processInput loses the soft keys unless it calls this.
        paintContent();
    }

    /** Runs the soft-key commands of the keys pressed in this frame. */
    public void paintContent() {
        // The three keys are checked separately, so keys pressed in the same frame all run, in
        // left, centre, right order.
        if (GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_LEFT)) {
            loadCached(leftCommand);
        }
        // Key 5 is the fire key.
        if (GameCanvas.isKeyPressed(5)) {
            loadCached(centerCommand);
        }
        if (GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_RIGHT)) {
            loadCached(rightCommand);
        }
    }

    /** Runs a command as if its key had been pressed: its action, else its id; null runs nothing. */
    public void loadCached(ScreenState command) {
        if (command == null) {
            return;
        }
        // A command's action takes precedence over its id; the id is only sent when there is no
        // action.
        if (command.action != null) {
            command.action.run();
        } else {
            // A command fired by key always passes index 0.
            handleCommand(command.id, 0);
        }
    }

    /** Receives the id of each command that runs; the same hook as onPress(). */
    public void handleCommand(int id, int index) {
        onPress(id, index);
    }

    public void onPress(int id, int index) {
    }

    /** Receives the id of the entry chosen in the popup menu. */
    public void onCommand(int id, int index) {
    }

    /** The scroller moved the selection to index; force is set by a tap. Same hook as moveCursor(). */
    public void setSelectedIndex(int index, boolean force) {
        moveCursor(index, force);
    }

    public void moveCursor(int step, boolean force) {
    }

    /** Paints this screen under an overlay screen; the same hook as paintHeader(). */
    public void paintAsBackground(Graphics g) {
        // Overlay screens call this to draw whatever lies beneath them.
        paintHeader(g);
    }

    /** Paints the screen without its soft-key bar. */
    public void paintHeader(Graphics g) {
    }

    /** Paints the screen: its content, then the soft-key bar. */
    public void paint(Graphics g) {
        paintHeader(g);
        Softkeys.paint(g, leftCommand, centerCommand, rightCommand);
    }
}
