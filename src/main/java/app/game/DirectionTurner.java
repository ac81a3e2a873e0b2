/*
 * A Command that remaps the shared DirectionState direction through a fixed table for each of keys
 * 8, 2, 6 and 4. Keys are checked in that order, so only the first pressed key counts. The new
 * direction is stored only while the changed flag is set.
 */
package app.game;

import app.game.main.GameCanvas;

// un moyen de tourner une direction avec clavier....
public final class DirectionTurner implements app.game.Command {
	/**
	 * The host session is not kept.
	 */
	DirectionTurner(final Session host) {
	}

	@Override
	public final void run() {
		// keys 8, 2, 6 and 4 each map the current direction to a new one
		int direction = DirectionState.getInstance().direction;
		// A direction with no case for the pressed key stays as it is, e.g. key 8 leaves 5, 6 and
		// 7 unchanged.
		if (GameCanvas.isKeyPressed(8)) {
			if (direction == 0) {
				direction = 5;
			} else if (direction == 1) {
				direction = 4;
			} else if (direction == 3) {
				direction = 6;
			} else if (direction == 2) {
				direction = 7;
			} else if (direction == 4) {
				direction = 7;
			}
			// The flag is set whenever the key is pressed, even if the direction did not change.
			DirectionState.getInstance().changed = true;
		} else if (GameCanvas.isKeyPressed(2)) {
			if (direction == 4) {
				direction = 1;
			} else if (direction == 5) {
				direction = 0;
			} else if (direction == 6) {
				direction = 3;
			} else if (direction == 7) {
				direction = 4;
			} else if (direction == 3) {
				direction = 0;
			}
			DirectionState.getInstance().changed = true;
		} else if (GameCanvas.isKeyPressed(6)) {
			if (direction == 0) {
				direction = 3;
			} else if (direction == 1) {
				direction = 2;
			} else if (direction == 3) {
				direction = 4;
			} else if (direction == 4) {
				direction = 2;
			} else if (direction == 6) {
				direction = 7;
			} else if (direction == 5) {
				direction = 3;
			}
			DirectionState.getInstance().changed = true;
		} else if (GameCanvas.isKeyPressed(4)) {
			if (direction == 1) {
				direction = 3;
			} else if (direction == 2) {
				direction = 1;
			} else if (direction == 3) {
				direction = 0;
			} else if (direction == 6) {
				direction = 5;
			} else if (direction == 7) {
				direction = 6;
			} else if (direction == 4) {
				direction = 3;
			}
			DirectionState.getInstance().changed = true;
		}
		// The flag is never cleared here, so a value set elsewhere also causes the write-back.
		if (DirectionState.getInstance().changed) {
			DirectionState.getInstance().direction = direction;
		}
	}
}
