package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. GameCanvas runs the current one each frame. The left soft key, the fire
 * key and the right soft key run the left, centre and right commands.
 */
public class Battle {
    public ScreenState leftCommand;
    public ScreenState centerCommand;
    public ScreenState rightCommand;

    public void onEnter() {
        GameCanvas.currentScreen = this;
    }

    public void processInput() {
        if (GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_LEFT)) {
            loadCached(leftCommand);
        }
        if (GameCanvas.isKeyPressed(5)) {
            loadCached(centerCommand);
        }
        if (GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_RIGHT)) {
            loadCached(rightCommand);
        }
    }

    /** Runs a command as if its key had been pressed; null runs nothing. */
    public void loadCached(ScreenState command) {
        if (command != null) {
            handleCommand(command.id, 0);
        }
    }

    /** Receives the id of each command that runs. */
    public void handleCommand(int id, int index) {
    }

    /** Draws the soft-key bar: the labels of the three commands along the bottom. */
    public void paint(Graphics g) {
        int y = GameCanvas.height - Metrics.fontHeight - 2;
        g.setColor(0xFFFFFF);
        if (leftCommand != null) {
            GameCanvas.mainFont.drawString(g, leftCommand.label, 2, y, 0);
        }
        if (centerCommand != null) {
            GameCanvas.mainFont.drawString(g, centerCommand.label, GameCanvas.width / 2, y, 2);
        }
        if (rightCommand != null) {
            GameCanvas.mainFont.drawString(g, rightCommand.label, GameCanvas.width - 2, y, 1);
        }
    }
}
