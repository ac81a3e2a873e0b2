package app.game;

/**
 * A point on the farm map that a unit walks to; also the farm's cursor, in tiles.
 */
public final class MoveData {
    public int x;
    public int y;

    /**
     * Starts at 0, 0 until the caller sets x and y.
     */
    public MoveData() {
    }

    public MoveData(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
