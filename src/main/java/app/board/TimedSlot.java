/*
 * A map slot holding a monster and its growth timers. paint always draws an optional highlight, a
 * level label when the cursor is on the slot's tile, and the monster itself. For the cursor tile
 * or the current target, it adds a progress bar, an h:m:s countdown, a growth bar and status
 * icons. Grow and keep times come from MonsterType in hours and are multiplied by 60 before being
 * compared with remainingTime.
 */
package app.board;

import app.board.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class TimedSlot extends MapObject {
	public byte kind;
	public int unitId;
	public byte level;
	public short targetId = -1;
	public byte levelNumber;

	public byte progress;
	public long startTime;
	public short remainingTime;

	public boolean hovered;
	public boolean marked;
	public boolean selected;
	public boolean visible = false;
	public int extra;
	public int positionX;
	public int positionY;

	public final void paint(Graphics g) {
		// Culling uses posX on the left and positionX on the right, each with a 10-pixel margin
		// scaled by Actor.zoom.
		if (posX * Actor.zoom < Camera.getInstance().viewX - 10) {
			return;
		}
		if (positionX * Actor.zoom > Camera.getInstance().viewX + GameCanvas.screenWidth + 10) {
			return;
		} else {
			if (visible) {
				g.drawImage(FriendActions.highlightImage, (posX - 13) * Actor.zoom, (posY - 18) * Actor.zoom, 0);
			}

			final int n = FriendActions.cursor.tileX;
			final int n2 = FriendActions.cursor.tileY;
			// positionX and positionY are tile coordinates, matched against the cursor tile.
			if (positionX == n && positionY == n2) {
				GameCanvas.smallFont.drawString(g, "lv".concat(String.valueOf(levelNumber)), posX * Actor.zoom, (posY - 44) * Actor.zoom, 2);
			}

			// A unitId of -1 is an empty slot, so only the highlight and label are drawn.
			if (unitId == -1) {
				return;
			}

			final MonsterInfo monsterType = MonsterType.get(unitId);
			monsterType.draw(g, extra, posX * Actor.zoom, posY * Actor.zoom, 33);
			final int n3 = monsterType.growHours * 60;
			final int n4 = monsterType.keepHours * 60;
			// No overlay past the grow plus keep window (unless keepHours is -1), at level 100,
			// or with negative remainingTime.
			if (remainingTime > n4 + n3 && monsterType.keepHours != -1) {
				return;
			} else if (level == 100) {
				return;
			} else if (remainingTime < 0) {
				return;
			} else {
				if (marked) {
					g.drawImage(FriendActions.statusIcons[1], (posX + 5) * Actor.zoom, (posY - 12) * Actor.zoom, 3);
				}
				if (hovered) {
					g.drawImage(FriendActions.statusIcons[0], (posX - 7) * Actor.zoom, posY * Actor.zoom, 3);
				}
				// Details are shown only for the cursor tile or when targetId equals
				// FriendActions.currentTargetId. Tiles are 24 units, so tile (2, 3) at zoom 1
				// anchors at (48, 72).
				if ((positionX != n || positionY != n2) && (targetId == -1 || targetId != FriendActions.currentTargetId)) {
					return;
				} else {
					int n5;
					int n6;
					// A target match anchors on the slot's own tile; otherwise the cursor tile is
					// used.
					if (targetId != -1 && targetId == FriendActions.currentTargetId) {
						n5 = positionX * 24 * Actor.zoom;
						n6 = positionY * 24 * Actor.zoom;
					} else {
						n5 = n * 24 * Actor.zoom;
						n6 = n2 * 24 * Actor.zoom;
					}
					monsterType.draw(g, 7, n5 - 3, n6 - 40 * Actor.zoom, 33);
					g.setColor(1);

					g.fillRect(n5 - 4 * Actor.zoom, n6 - 38 * Actor.zoom, 31 * Actor.zoom, 5 * Actor.zoom);
					g.setColor(65280);
					// Progress is a percentage of a 30-pixel bar, e.g. 50 gives 15.
					g.fillRect(n5 - 3 * Actor.zoom, n6 - 37 * Actor.zoom, progress * 30 / 100 * Actor.zoom, 3 * Actor.zoom);
					g.setColor(2512938);
					g.drawRect(n5 - 4 * Actor.zoom, n6 - 38 * Actor.zoom, 31 * Actor.zoom, 4 * Actor.zoom);

					long n7;
					// The countdown is n3 * 60 - startTime, clamped at 0; e.g. 3725 shows 1:2:5,
					// without zero padding.
					long n8 = ((n7 = n3 * 60 - startTime) < 0L) ? (n7 = 0L) : n7;
					final long n9 = n7 / 60L / 60L;
					final long n10 = n8 / 60L % 60L;
					final long n11 = n8 % 60L;
					String concat = "";
					final StringBuffer append2 = new StringBuffer(String.valueOf(concat));
					append2.append(n9);
					append2.append(":");
					append2.append(n10);
					append2.append(":");
					append2.append(n11);
					concat = append2.toString();
					// TextIds.ready replaces the countdown once remainingTime reaches n3 or the
					// countdown hits zero.
					if (n3 - remainingTime <= 0L || n7 <= 0L) {
						concat = TextIds.ready;
					}
					GameCanvas.smallFont.drawString(g, concat, n5 + 5 * Actor.zoom, n6 - 49 * Actor.zoom, 0);
					int n12;
					// remainingTime over n3, scaled to 30 pixels: 300 of 600 gives 50, then 15.
					// growHours must be nonzero. The width is clamped to 1..29 and set to the
					// full 30 once remainingTime exceeds n3.
					if ((n12 = remainingTime * 100 / n3 * 30 / 100) == 0) {
						n12 = 1;
					}
					int n13 = n12;
					if (n12 >= 30) {
						n13 = 29;
					}
					if (n3 - remainingTime < 0) {
						n13 = 30;
					}

					g.setColor(1);
					g.fillRect(n5 - 4 * Actor.zoom, n6 - 32 * Actor.zoom, 31 * Actor.zoom, 5 * Actor.zoom);
					g.setColor(255, 255, 0);
					g.fillRect(n5 - 3 * Actor.zoom, n6 - 31 * Actor.zoom, n13 * Actor.zoom, 3 * Actor.zoom);
					g.setColor(2512938);
					g.drawRect(n5 - 4 * Actor.zoom, n6 - 32 * Actor.zoom, 31 * Actor.zoom, 4 * Actor.zoom);

					int n14 = 0;
					// When both flags are set, the marked icon sits at +11 and the hovered icon at
					// -2 (times zoom); on their own they sit at +5 and +4.
					if (marked) {
						n14 = 1;
						FriendActions.statusSprite.drawFrame(1, n5 + (5 + (hovered ? 6 : 0)) * Actor.zoom, n6 - 22 * Actor.zoom, 0, g);
					}
					if (hovered) {
						FriendActions.statusSprite.drawFrame(0, n5 + (4 - n14 * 6) * Actor.zoom, n6 - 22 * Actor.zoom, 0, g);
					}
					return;
				}
			}
		}
	}
}
