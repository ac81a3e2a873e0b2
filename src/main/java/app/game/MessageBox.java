package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A message drawn over the screen (GameCanvas.showMessage and showAlert). It is the open dialog
 * while it is shown. The fire key or a soft key closes it, and then its action runs; a message
 * without an action also closes by itself after a while. It is detached once it is no longer the
 * open dialog.
 */
public final class MessageBox extends ScreenElement {
    /** How many frames a message without an action stays: three seconds. */
    private static final int LIFETIME = 60;
    private final String text;
    private final Command action;
    private final int shownFrame;

    public MessageBox(String text, Command action) {
        this.text = text;
        this.action = action;
        shownFrame = GameCanvas.frame;
        // A newer message takes over as the open dialog, and this one detaches at its next update.
        GameCanvas.pendingDialog = this;
    }

    public void update() {
        if (GameCanvas.pendingDialog != this) {
            detach();
            return;
        }
        // Keys of the frame that opened the message were meant for the screen.
        boolean key = GameCanvas.frame > shownFrame && (GameCanvas.isKeyPressed(5)
                || GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_LEFT) || GameCanvas.isKeyPressed(GameCanvas.KEY_SOFT_RIGHT));
        // A message with an action waits for a key however long that takes. The time is counted
        // from the frame the message was made.
        if (key || (action == null && GameCanvas.frame - shownFrame > LIFETIME)) {
            // The action runs last, once this message is closed and detached.
            GameCanvas.closeDialogs();
            detach();
            if (action != null) {
                action.run();
            }
        }
    }

    public void draw(Graphics g) {
        // One line of text, with 8 pixels above and below it, centred on the screen.
        int h = Metrics.fontHeight + 16;
        int y = (GameCanvas.height - h) / 2;
        g.setColor(0x404060);
        g.fillRect(4, y, GameCanvas.width - 8, h);
        g.setColor(0xFFFFFF);
        // drawRect covers width + 1 by height + 1 pixels, so it is given one less than the fill.
        g.drawRect(4, y, GameCanvas.width - 9, h - 1);
        GameCanvas.smallFont.drawString(g, text, GameCanvas.centerX, y + 8, 2);
    }
}
