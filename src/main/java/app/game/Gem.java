package app.game;

/**
 * A cell of the match-three board (MatchBoard), or one of its particles and score popups, which
 * reuse the same fields.
 */
public final class Gem {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int state;
    public int kind;
    public int frame;
    public int velocity;
    public int speed;
    public boolean falling;
    /** 0..5, -1 cleared, -2 empty until the server sends its colour. */
    public short color;
    public boolean cleared;
    public int life;
    public int size;
    public int spin;

    /** A cell at its place (x, y) of the board. */
    public Gem(int x, int y, byte color) {
        // The target is set to the cell's own place, so a new cell starts at rest.
        this(x, y);
        targetX = x;
        targetY = y;
        this.color = color;
    }

    /**
     * The target and the colour stay 0; particles and popups set what they use.
     */
    public Gem(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Gem() {
    }
}
