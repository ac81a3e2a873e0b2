/*
 * Moves a direction value among states 0–7 in the GameState singleton according to which of keys
 * 8, 2, 6 or 4 is pressed. Keys are checked in that order, so only the first pressed key counts.
 * Each key has its own transition table, and values missing from that table stay unchanged.
 */
package app.cards;

import app.cards.main.GameCanvas;

public final class DirectionCycler implements Command {

    DirectionCycler(Session session) {
    }

    public final void cycle() {
        int newDir = GameState.getInstance().direction;

        if (GameCanvas.isKeyPressed(8)) {
            switch (newDir) {
                case 0: newDir = 5; break;
                case 1: newDir = 4; break;
                case 3: newDir = 6; break;
                case 2: newDir = 7; break;
                case 4: newDir = 7; break;
            }
            // Marks the state dirty for any of these keys even when the table leaves the value
            // unchanged, for example key 8 with direction 6.
            GameState.getInstance().dirty = true;
        } else if (GameCanvas.isKeyPressed(2)) {
            switch (newDir) {
                case 4: newDir = 1; break;
                case 5: newDir = 0; break;
                case 6: newDir = 3; break;
                case 7: newDir = 4; break;
                case 3: newDir = 0; break;
            }
            GameState.getInstance().dirty = true;
        } else if (GameCanvas.isKeyPressed(6)) {
            switch (newDir) {
                case 0: newDir = 3; break;
                case 1: newDir = 2; break;
                case 3: newDir = 4; break;
                case 4: newDir = 2; break;
                case 6: newDir = 7; break;
                case 5: newDir = 3; break;
            }
            GameState.getInstance().dirty = true;
        } else if (GameCanvas.isKeyPressed(4)) {
            switch (newDir) {
                case 1: newDir = 3; break;
                case 2: newDir = 1; break;
                case 3: newDir = 0; break;
                case 6: newDir = 5; break;
                case 7: newDir = 6; break;
                case 4: newDir = 3; break;
            }
            GameState.getInstance().dirty = true;
        }

        // Writes back only when dirty, a flag that code elsewhere may already have set before this
        // call.
        if (GameState.getInstance().dirty) {
            GameState.getInstance().direction = newDir;
        }
    }
}
