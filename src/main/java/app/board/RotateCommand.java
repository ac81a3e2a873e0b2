package app.board;

import app.board.main.GameCanvas;

/**
 * Moves the shared GameState selection among positions 0–7 using a fixed neighbour table for each
 * key. Each call handles only the first pressed key in the order 8, 2, 6, 4. A handled key sets
 * selectionChanged even where the table has no move, and the result is written back whenever that
 * flag is true, which this method never clears.
 */
public final class RotateCommand implements Command {
    // Moves the selection between eight positions in response to the direction keys.
    RotateCommand(Session session) {
    }

    @Override
    public final void apply() {
        int orientation = GameState.getInstance().selection;
        if (GameCanvas.isKeyPressed(8)) {
            // Key 8 maps 0→5, 1→4, 2→7, 3→6 and 4→7, and leaves 5, 6 and 7 unchanged. Selection 3
            // becomes 6.
            if (orientation == 0) {
                orientation = 5;
            } else if (orientation == 1) {
                orientation = 4;
            } else if (orientation == 3) {
                orientation = 6;
            } else if (orientation == 2) {
                orientation = 7;
            } else if (orientation == 4) {
                orientation = 7;
            }
            GameState.getInstance().selectionChanged = true;
        } else if (GameCanvas.isKeyPressed(2)) {
            // Key 2 maps 4→1, 5→0, 6→3, 7→4 and 3→0, and leaves 0, 1 and 2 unchanged.
            if (orientation == 4) {
                orientation = 1;
            } else if (orientation == 5) {
                orientation = 0;
            } else if (orientation == 6) {
                orientation = 3;
            } else if (orientation == 7) {
                orientation = 4;
            } else if (orientation == 3) {
                orientation = 0;
            }
            GameState.getInstance().selectionChanged = true;
        } else if (GameCanvas.isKeyPressed(6)) {
            // Key 6 maps 0→3, 1→2, 3→4, 4→2, 6→7 and 5→3, and leaves 2 and 7 unchanged.
            if (orientation == 0) {
                orientation = 3;
            } else if (orientation == 1) {
                orientation = 2;
            } else if (orientation == 3) {
                orientation = 4;
            } else if (orientation == 4) {
                orientation = 2;
            } else if (orientation == 6) {
                orientation = 7;
            } else if (orientation == 5) {
                orientation = 3;
            }
            GameState.getInstance().selectionChanged = true;
        } else if (GameCanvas.isKeyPressed(4)) {
            // Key 4 maps 1→3, 2→1, 3→0, 6→5, 7→6 and 4→3, and leaves 0 and 5 unchanged.
            if (orientation == 1) {
                orientation = 3;
            } else if (orientation == 2) {
                orientation = 1;
            } else if (orientation == 3) {
                orientation = 0;
            } else if (orientation == 6) {
                orientation = 5;
            } else if (orientation == 7) {
                orientation = 6;
            } else if (orientation == 4) {
                orientation = 3;
            }
            GameState.getInstance().selectionChanged = true;
        }
        if (GameState.getInstance().selectionChanged) {
            GameState.getInstance().selection = orientation;
        }
    }
}
