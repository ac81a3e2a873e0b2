/*
 * A playing card with a screen position. Its byte index gives the suit (index % 4), rank (index /
 * 4) and color. The draw methods delegate to Screen.cardRenderer, and stepTowardTarget is called
 * repeatedly to move curX/curY toward targetX/targetY.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

import app.friends.main.Screen;

/**
 * A card with a screen position that moves half of the remaining distance
 * toward its target on each step.
 */
public final class PointMover {
    public boolean flipped;
    public boolean highlighted;
    public int curX;
    public int curY;
    public int targetX;
    public int targetY;
    /**
     * stepTowardTarget treats a card as nearly arrived once it is within a fifth of this distance.
     */
    public int arriveDistance;
    public int[] values;
    public int suit;
    public int rank;
    public int color;
    public byte state;
    public byte type;

    public PointMover(byte type, boolean faceUp) {
        this(type);
        // Face-up cards get an alternate values table: entries 0 and 1 hold 11 and 12, and entries
        // 3 to 12 hold 1 to 10.
        if (faceUp) {
            int[] order = new int[13];
            order[0] = 11;
            order[1] = 12;
            order[3] = 1;
            order[4] = 2;
            order[5] = 3;
            order[6] = 4;
            order[7] = 5;
            order[8] = 6;
            order[9] = 7;
            order[10] = 8;
            order[11] = 9;
            order[12] = 10;
            this.values = order;
        }
    }

    public PointMover(byte type) {
        this.type = type;
        this.state = 0;
        // For type 22 this gives suit 2, rank 5 and color 1; suits 0 and 1 have color 0.
        suit = this.type % 4;
        rank = this.type / 4;
        color = suit < 2 ? 0 : 1;
        int[] order = new int[13];
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        order[7] = 7;
        order[8] = 8;
        order[9] = 9;
        order[10] = 10;
        order[11] = 11;
        order[12] = 12;
        this.values = order;
    }

    public final void drawFront(Graphics g) {
        Screen.cardRenderer.drawFront(g, this);
    }

    public final void drawBack(Graphics g) {
        Screen.cardRenderer.drawBack(g, this);
    }

    public final void drawShadow(Graphics g) {
        Screen.cardRenderer.drawShadow(g, this);
    }

    public final void drawHighlighted(Graphics g, boolean selected) {
        Screen.cardRenderer.drawHighlighted(g, this, selected);
    }

    /**
     * Returns -1 when already at the target, 0 when it snaps there, 2 when a half step lands
     * within arriveDistance / 5, and 1 otherwise.
     */
    public final int stepTowardTarget() {
        if (curX == targetX && curY == targetY) {
            return -1;
        }
        // The snap is needed because halving truncates: a gap of 1 halves to 0 and would never
        // close. Moving from 0 toward 100, x goes 50, 75, 87, 93, 96, 98, then snaps to 100.
        if (Math.abs((targetX - curX) / 2) <= 1 && Math.abs((targetY - curY) / 2) <= 1) {
            curX = targetX;
            curY = targetY;
            return 0;
        }
        if (curX != targetX) {
            curX += (targetX - curX) / 2;
        }
        if (curY != targetY) {
            curY += (targetY - curY) / 2;
        }
        if (MathUtil.distance(curX, curY, targetX, targetY) <= arriveDistance / 5) {
            return 2;
        }
        return 1;
    }
}
