/*
 * Holds a card index and the column, row and half derived from it, plus a current and a target
 * position. step moves the current position toward the target and reports progress. The draw
 * methods hand the token to Game.tiles.
 */
package game6;

import game6.main.Game;
import javax.microedition.lcdui.Graphics;

// Card with an index, a grid position derived from it and a stepwise move toward a target position.
public final class Token {
    public int half;
    public int column;
    public int row;
    public int curX;
    public int curY;
    public int targetX;
    public int targetY;
    public boolean visible;
    public byte phase;
    public int[] slots;
    public byte type;
    public int speed;
    public boolean active;

    /**
     * The shuffling variant maps slot i to (i + 11) mod 13, except that index 2 keeps its default
     * of 0.
     */
    public Token(byte type, boolean isShuffling) {
        this(type);
        if (isShuffling) {
            int[] result = new int[13];
            result[0] = 11;
            result[1] = 12;
            result[3] = 1;
            result[4] = 2;
            result[5] = 3;
            result[6] = 4;
            result[7] = 5;
            result[8] = 6;
            result[9] = 7;
            result[10] = 8;
            result[11] = 9;
            result[12] = 10;
            slots = result;
        }
    }

    public Token(byte type) {
        this.type = type;
        phase = 0;
        // For example, index 14 gives column 2 and row 3, and so half 1; columns 0 and 1 have half
        // 0.
        column = this.type % 4;
        row = this.type / 4;
        half = column < 2 ? 0 : 1;
        // Identity map: slot i holds i, with slot 0 keeping the default of 0.
        int[] result2 = new int[13];
        result2[1] = 1;
        result2[2] = 2;
        result2[3] = 3;
        result2[4] = 4;
        result2[5] = 5;
        result2[6] = 6;
        result2[7] = 7;
        result2[8] = 8;
        result2[9] = 9;
        result2[10] = 10;
        result2[11] = 11;
        result2[12] = 12;
        slots = result2;
    }

    public final void drawFace(Graphics g) {
        Game.tiles.drawFace(g, this);
    }

    public final void drawBack(Graphics g) {
        Game.tiles.drawBack(g, this);
    }

    public final void drawSelected(Graphics g) {
        Game.tiles.drawSelected(g, this);
    }

    public final void drawHighlighted(Graphics g, boolean fullDraw) {
        Game.tiles.drawHighlighted(g, this, fullDraw);
    }

    // Returns -1 when already at the target, 0 when it snapped onto it, 2 when close to it, 1 otherwise.
    public final int step() {
        if (this.curX == this.targetX && this.curY == this.targetY) {
            return -1;
        } else if (Math.abs((this.targetX - this.curX) / 2) <= 1 && Math.abs((this.targetY - this.curY) / 2) <= 1) {
            this.curX = this.targetX;
            this.curY = this.targetY;
            return 0;
        } else {
            if (this.curX != this.targetX) {
                // Halves the gap each call: 0 to 20 goes 10, 15, 17, then snaps to 20 and returns
                // 0.
                this.curX += (this.targetX - this.curX) / 2;
            }
            if (this.curY != this.targetY) {
                this.curY += (this.targetY - this.curY) / 2;
            }
            // With speed 50, the token counts as close once it is within 10.
            if (MathUtil.distance(this.curX, this.curY, this.targetX, this.targetY) <= this.speed / 5) {
                return 2;
            }
            return 1;
        }
    }
}
