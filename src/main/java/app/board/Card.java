/*
 * Models one card whose byte value sets its suit (value mod 4), rank (value div 4) and colour,
 * with a pip map picked at construction. Drawing goes to the canvas's shared card renderer, while
 * step() moves the card halfway toward its target on each call.
 */
package app.board;

import app.board.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public final class Card {
    // Represents a single card in the game.
    public int[] pips;
    public int rank;
    public int curY;
    public int colour;
    public int suit;
    public int range;
    public int curX;
    public byte state;
    public byte value;
    public int targetY;
    public int targetX;
    public boolean selected;
    public boolean faceUp;

    public Card(byte value, boolean altPips) {
        this(value);
        if (altPips) {
            // In this order entries 11 and 12 come first and every other entry moves two places
            // later.
            this.pips = new int[]{11, 12, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        }
    }

    public Card(byte value) {
        this.value = value;
        this.state = (byte) 0;
        this.suit = this.value % 4;
        this.rank = this.value / 4;
        // Suits 0 and 1 give colour 0, and suits 2 and 3 give colour 1. For example, value 14 is
        // suit 2, rank 3, colour 1.
        this.colour = this.suit < 2 ? 0 : 1;
        this.pips = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    }

    public final void drawFront(Graphics graphics) {
        GameCanvas.cardRenderer.drawFront(graphics, this);
    }

    public final void drawBack(Graphics graphics) {
        GameCanvas.cardRenderer.drawBack(graphics, this);
    }

    public final void drawOutline(Graphics graphics) {
        GameCanvas.cardRenderer.drawOutline(graphics, this);
    }

    public final void drawFaced(Graphics graphics, boolean inverted) {
        GameCanvas.cardRenderer.drawFaced(graphics, this, inverted);
    }

    public final int step() {
        if (this.curX == this.targetX && this.curY == this.targetY) {
            return -1;
        }
        // Snaps straight to the target once both halved gaps are at most 1, meaning each gap is
        // under 4. A gap of 3 halves to 1, snaps, and returns 0.
        if (Math.abs((this.targetX - this.curX) / 2) <= 1 && Math.abs((this.targetY - this.curY) / 2) <= 1) {
            this.curX = this.targetX;
            this.curY = this.targetY;
            return 0;
        }
        if (this.curX != this.targetX) {
            this.curX += (this.targetX - this.curX) / 2;
        }
        if (this.curY != this.targetY) {
            this.curY += (this.targetY - this.curY) / 2;
        }
        // Returns 2 within a fifth of range and 1 otherwise. A caller can loop until it sees -1
        // (already there).
        return MathUtil.distance(this.curX, this.curY, this.targetX, this.targetY) <= this.range / 5 ? 2 : 1;
    }
}
