/*
 * A tile that knows its slot in a 4-column grid and a table of 13 codes, and animates its current
 * point toward a target. Each stepTowardTarget call closes half the remaining gap and reports its
 * progress. Drawing is passed to GameCanvas.tileRenderer.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.game.main.GameCanvas;

public final class TileMover {
	
	public byte index;     // position index; column and row derive from it
	public boolean enabled;

	public int column;
	public int row;
	public int half;        // 0 for the first two columns, 1 otherwise

	public int currentX;
	public int currentY;

	public int targetX;
	public int targetY;

	public int maxStep;
	public byte stage;

	public int[] tileCodes;
	public boolean highlighted;
	
	/**
	 * For example, index 6 gives column 2, row 1 and half 1.
	 */
	public TileMover(final byte index) {
		this.index = index;
		stage = 0;
		column = this.index % 4;
		row = this.index / 4;
		half = column < 2 ? 0 : 1;
		tileCodes = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	}

	public TileMover(final byte index, final boolean ownerGroup) {
		this(index);
		if (ownerGroup) {
			// For this group the table is rotated by two, so it starts with 11 and 12.
			tileCodes = new int[] { 11, 12, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		}
	}

	public final void paintSprite(final Graphics graphics) {
		GameCanvas.tileRenderer.paintSprite(graphics, this);
	}

	public final void paintOverlay(final Graphics graphics) {
		GameCanvas.tileRenderer.paintOverlay(graphics, this);
	}

	public final void paintLabel(final Graphics graphics) {
		GameCanvas.tileRenderer.paintLabel(graphics, this);
	}

	public final void paintWithFlag(final Graphics graphics, final boolean reverse) {
		GameCanvas.tileRenderer.paintWithFlag(graphics, this, reverse);
	}

	// Moves halfway to the target: -1 already there, 0 snapped onto it, 2 close to it, 1 still moving
	public final int stepTowardTarget() {
		// Returns -1 when already at the target.
		if (currentX == targetX && currentY == targetY)
			return -1;
		else
		{
			// Integer halving means any gap of up to 3 in each axis snaps straight to the target.
			if ((Math.abs((targetX - currentX) / 2) <= 1 && Math.abs((targetY - currentY) / 2) <= 1))
			{
				currentX = targetX;
				currentY = targetY;
				return 0;
			}
			else
			{
				if (currentX != targetX)
					currentX += (targetX - currentX) / 2;
				if (currentY != targetY)
					currentY += (targetY - currentY) / 2;
				// From 0 toward 100 with maxStep 100, the threshold is 20. The steps reach 50 and
				// 75 (returning 1), then 87, which is 13 away, so it returns 2.
				return MathUtil.distance(currentX, currentY, targetX, targetY) <= maxStep / 5 ? 2 : 1;
			}
		}
	}
}
