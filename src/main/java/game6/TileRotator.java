/*
 * Reads the shared facing from GameState and checks keys 8, 2, 6 and 4 in that order, so only the
 * first pressed key counts. Each key maps some facings to new ones, for example key 8 turns 0 into
 * 5 and key 2 turns 5 back into 0. Facings that a key's table does not list are kept. Any of the
 * four keys sets GameState's changed flag even when the facing stays the same. The facing is
 * written back whenever changed is true, and this method never clears that flag.
 */
package game6;

import game6.main.Game;

// Turns direction key presses into a new facing (0-7) and stores it once a change was made.
public final class TileRotator implements Rotatable {
    TileRotator(Session session) {
    }

    public final void apply() {
        // Works on a local copy and writes it back only at the end.
        int facing = GameState.get().facing;
        if (Game.isPressed(8)) {
            if (facing == 0) {
                facing = 5;
            } else if (facing == 1) {
                facing = 4;
            } else if (facing == 3) {
                facing = 6;
            } else if (facing == 2) {
                facing = 7;
            } else if (facing == 4) {
                // Key 8 sends both 2 and 4 to 7, and 5, 6 and 7 keep their value.
                facing = 7;
            }
            GameState.get().changed = true;
        } else if (Game.isPressed(2)) {
            if (facing == 4) {
                facing = 1;
            } else if (facing == 5) {
                facing = 0;
            } else if (facing == 6) {
                facing = 3;
            } else if (facing == 7) {
                facing = 4;
            } else if (facing == 3) {
                // Key 2 sends both 5 and 3 to 0.
                facing = 0;
            }
            GameState.get().changed = true;
        } else if (Game.isPressed(6)) {
            if (facing == 0) {
                facing = 3;
            } else if (facing == 1) {
                facing = 2;
            } else if (facing == 3) {
                facing = 4;
            } else if (facing == 4) {
                facing = 2;
            } else if (facing == 6) {
                facing = 7;
            } else if (facing == 5) {
                facing = 3;
            }
            // Key 6 sends both 1 and 4 to 2, and 2 and 7 keep their value.
            GameState.get().changed = true;
        } else if (Game.isPressed(4)) {
            if (facing == 1) {
                facing = 3;
            } else if (facing == 2) {
                facing = 1;
            } else if (facing == 3) {
                facing = 0;
            } else if (facing == 6) {
                facing = 5;
            } else if (facing == 7) {
                facing = 6;
            } else if (facing == 4) {
                // Key 4 sends both 1 and 4 to 3, while 0 and 5 keep their value.
                facing = 3;
            }
            GameState.get().changed = true;
        }
        if (GameState.get().changed) {
            GameState.get().facing = facing;
        }
    }
}
