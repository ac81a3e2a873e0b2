/*
 * Models one playing card decoded from a byte code, with a rank-ordering table and screen
 * coordinates. Drawing goes to GameCanvas.cardRenderer, and advance is called repeatedly to slide
 * posX/posY onto targetX/targetY.
 */
package app.cards;

import app.cards.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class Card {
    public byte code;
    public int suit;
    public int rank;
    public int color;
    public int[] order;
    public byte state;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public int range;
    public boolean selected;
    public boolean faceUp;

    /**
     * Builds the default card first, then swaps in a table where ranks 0 and 1 become strongest
     * (11, 12), rank 2 drops to 0 and ranks 3–12 shift down by two.
     */
    public Card(byte code, boolean aceHigh) {
        this(code);
        if (aceHigh) {
            int[] o = new int[13];
            o[0] = 11;
            o[1] = 12;
            o[3] = 1;
            o[4] = 2;
            o[5] = 3;
            o[6] = 4;
            o[7] = 5;
            o[8] = 6;
            o[9] = 7;
            o[10] = 8;
            o[11] = 9;
            o[12] = 10;
            order = o;
        }
    }

    public Card(byte code) {
        this.code = code;
        state = 0;
        // Suit is code mod 4 and rank the quotient: code 13 gives suit 1, rank 3, color 0.
        suit = this.code % 4;
        rank = this.code / 4;
        if (suit < 2) {
            color = 0;
        } else {
            color = 1;
        }
        int[] o = new int[13];
        o[1] = 1;
        o[2] = 2;
        o[3] = 3;
        o[4] = 4;
        o[5] = 5;
        o[6] = 6;
        o[7] = 7;
        o[8] = 8;
        o[9] = 9;
        o[10] = 10;
        o[11] = 11;
        o[12] = 12;
        order = o;
    }

    public final void paint(Graphics graphics) {
        GameCanvas.cardRenderer.paint(graphics, this);
    }

    public final void paintBack(Graphics graphics) {
        GameCanvas.cardRenderer.paintBack(graphics, this);
    }

    public final void paintFace(Graphics graphics) {
        GameCanvas.cardRenderer.paintFace(graphics, this);
    }

    public final void paintHighlight(Graphics graphics, boolean selected) {
        GameCanvas.cardRenderer.paintHighlight(graphics, this, selected);
    }

    // Moves the card halfway towards its target; -1 when already there, 0 on arrival,
    // 2 when within a fifth of the range, otherwise 1.
    public final int advance() {
        if (posX == targetX && posY == targetY) return -1;
        // Integer halving turns gaps of 2 or 3 into steps of 1, so these snap to the target.
        // Moving posX from 0 toward 10 goes 5, 7, then snaps to 10; plain halving would stall at
        // 9, because 1 / 2 is 0.
        if (Math.abs((targetX - posX) / 2) <= 1 && Math.abs((targetY - posY) / 2) <= 1) {
            posX = targetX;
            posY = targetY;
            return 0;
        }
        if (posX != targetX) posX = posX + (targetX - posX) / 2;
        if (posY != targetY) posY = posY + (targetY - posY) / 2;
        if (MathUtil.distance(posX, posY, targetX, targetY) <= range / 5) return 2;
        return 1;
    }
}
