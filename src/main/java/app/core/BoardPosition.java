/*
 * Holds one card. Its byte value fixes suit (value % 4), rank (value / 4) and color, while x/y,
 * targetX/targetY and distance drive a slide animation. Drawing is passed to Game.cardRenderer
 * with this object, and moveStep is called repeatedly until it returns -1 or 0.
 */
package app.core;

import app.core.main.Game;
import javax.microedition.lcdui.Graphics;

public final class BoardPosition {

	public byte state;
	public byte value;
	public int x;
	public int y;
	public int distance;
	public boolean selected;
	public boolean faceUp;
	public int[] rankOrder;
	public int suit;
	public int rank;
	public int color;
	public int targetY;
	public int targetX;

	public BoardPosition(byte value) {
		this.value = value;
		this.state = 0;
		// For value 22 this gives suit 2, rank 5 and color 1; suits 0 and 1 get color 0.
		this.suit = this.value % 4;
		this.rank = this.value / 4;
		this.color = this.suit < 2 ? 0 : 1;
		this.rankOrder = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	}

	public BoardPosition(byte value, boolean shifted) {
		this(value);

		int[] order;
		if (shifted) {
			// Index 0 and 1 map to 11 and 12, index 2 keeps the array default 0, and every later
			// index maps one lower.
			order = new int[13];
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
			this.rankOrder = order;
		}
	}

	public final void draw(Graphics graphics) {
		Game.cardRenderer.drawCard(graphics, this);
	}

	public final void drawBack(Graphics graphics) {
		Game.cardRenderer.drawCardBack(graphics, this);
	}

	public final void drawHighlight(Graphics graphics) {
		Game.cardRenderer.drawCardHighlight(graphics, this);
	}

	public final void drawMarked(Graphics graphics, boolean marked) {
		Game.cardRenderer.drawCardMarked(graphics, this, marked);
	}

	// Halves the remaining way to the target: -1 when already there, 0 on arrival, 2 when close, 1 otherwise.
	public final int moveStep() {
		if (this.x == this.targetX && this.y == this.targetY) {
			return -1;
		} else if (Math.abs((this.targetX - this.x) / 2) <= 1 && Math.abs((this.targetY - this.y) / 2) <= 1) {
			this.x = this.targetX;
			this.y = this.targetY;
			return 0;
		} else {
			if (this.x != this.targetX) {
				this.x += (this.targetX - this.x) / 2;
			}

			if (this.y != this.targetY) {
				this.y += (this.targetY - this.y) / 2;
			}

			// The result is 2 once the card is within a fifth of distance from the target.
			return MathUtil.distance(this.x, this.y, this.targetX, this.targetY) <= this.distance / 5 ? 2 : 1;
		}
	}
}
