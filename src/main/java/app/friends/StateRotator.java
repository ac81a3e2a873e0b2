/*
 * Updates the shared GameState direction from held navigation keys. Only the first held key among
 * codes 8, 2, 6 and 4 counts, and each key maps some direction values to new ones. The result is
 * written back only when the changed flag is set.
 */
package app.friends;

import app.friends.main.Screen;

/**
 * Command that maps the held navigation key to a new direction value and
 * marks the game state as changed.
 */
public final class StateRotator implements Command {
    StateRotator(Session session) {
    }

    /**
     * Directions that a key's table does not list keep their value, yet changed is still set; e.g.
     * with key 8 held, direction 0 becomes 5 and direction 5 stays 5.
     */
    public final void cycleDirection() {
        int direction = GameState.getState().direction;
        if (Screen.isKeyHeld(8)) {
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
            GameState.getState().changed = true;
        } else if (Screen.isKeyHeld(2)) {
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
            GameState.getState().changed = true;
        } else if (Screen.isKeyHeld(6)) {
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
            GameState.getState().changed = true;
        } else if (Screen.isKeyHeld(4)) {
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
            GameState.getState().changed = true;
        }
        // The flag may already be true from an earlier change, in which case the read direction is
        // stored back even when no key is held.
        if (GameState.getState().changed) {
            GameState.getState().direction = direction;
        }
    }
}
