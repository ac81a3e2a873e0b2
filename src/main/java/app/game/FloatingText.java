package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A text that floats over the screen for a while (GameCanvas.addFloating), after a delay.
 */
public final class FloatingText extends ScreenElement {
    /** How many frames the text is shown: a second and a half. */
    private static final int LIFETIME = 30;
    private final String text;
    private final int x;
    private int y;
    private final int dy;
    private final BitmapFont font;
    private int delay;
    private int age;

    public FloatingText(String text, int x, int y, int dy, BitmapFont font, int delay) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.dy = dy;
        this.font = font;
        this.delay = delay;
    }

    public void update() {
        // The delay counts down first; draw shows nothing until it reaches 0.
        if (delay > 0) {
            delay--;
        } else if (++age > LIFETIME) {
            detach();
        } else {
            y += dy;
        }
    }

    public void draw(Graphics g) {
        // Hidden while the delay runs.
        if (delay == 0) {
            g.setColor(0xFFFF80);
            font.drawString(g, text, x, y, 2);
        }
    }
}
