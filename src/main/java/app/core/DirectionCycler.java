/*
 * Moves a cursor among eight slots held in GameState. Each update checks keys 8, 2, 6 and 4 in
 * that order, looks up the neighbour of the current slot for the first one pressed, and writes it
 * back. This class only ever sets cursorMoved to true and never clears it.
 */
package app.core;

import app.core.main.Game;

public final class DirectionCycler implements Updatable {

	/**
	 * The session argument is not kept.
	 */
	DirectionCycler(Session session) {
	}

	// Moves the cursor between the eight slots with the 8/2/6/4 keys; slots without a neighbour stay put.
	public final void update() {
		int baseDir = GameState.getInstance().cursor;
		int cycled = baseDir;
		if (Game.isKeyPressed(8)) {
			// For example, key 8 from slot 0 gives 5; from slots 5, 6 and 7 it leaves the cursor
			// unchanged but still flags a move.
			if (baseDir == 0) {
				cycled = 5;
			} else if (baseDir == 1) {
				cycled = 4;
			} else if (baseDir == 3) {
				cycled = 6;
			} else if (baseDir == 2) {
				cycled = 7;
			} else if (baseDir == 4) {
				cycled = 7;
			}

			GameState.getInstance().cursorMoved = true;
		} else if (Game.isKeyPressed(2)) {
			if (baseDir == 4) {
				cycled = 1;
			} else if (baseDir == 5) {
				cycled = 0;
			} else if (baseDir == 6) {
				cycled = 3;
			} else if (baseDir == 7) {
				cycled = 4;
			} else if (baseDir == 3) {
				cycled = 0;
			}

			GameState.getInstance().cursorMoved = true;
		} else if (Game.isKeyPressed(6)) {
			if (baseDir == 0) {
				cycled = 3;
			} else if (baseDir == 1) {
				cycled = 2;
			} else if (baseDir == 3) {
				cycled = 4;
			} else if (baseDir == 4) {
				cycled = 2;
			} else if (baseDir == 6) {
				cycled = 7;
			} else if (baseDir == 5) {
				cycled = 3;
			}

			GameState.getInstance().cursorMoved = true;
		} else if (Game.isKeyPressed(4)) {
			if (baseDir == 1) {
				cycled = 3;
			} else if (baseDir == 2) {
				cycled = 1;
			} else if (baseDir == 3) {
				cycled = 0;
			} else if (baseDir == 6) {
				cycled = 5;
			} else if (baseDir == 7) {
				cycled = 6;
			} else if (baseDir == 4) {
				cycled = 3;
			}

			GameState.getInstance().cursorMoved = true;
		}

		// With no key pressed, cycled equals the old slot, so a flag still set from before
		// rewrites the same value.
		if (GameState.getInstance().cursorMoved) {
			GameState.getInstance().cursor = cycled;
		}

	}
}
