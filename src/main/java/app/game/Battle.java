package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen. GameCanvas runs the current one each frame.
 */
public class Battle {
    public void onEnter() {
        GameCanvas.currentScreen = this;
    }

    public void processInput() {
    }

    public void paint(Graphics g) {
    }
}
