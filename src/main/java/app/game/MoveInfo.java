package app.game;

/**
 * One refill of a move result: the colour that a cell of the match-three board gets.
 */
public final class MoveInfo {
    /**
     * The cell to refill; type is the colour it gets.
     */
    public int cell;
    public byte type;

    public MoveInfo(int cell, byte type) {
        this.cell = cell;
        this.type = type;
    }
}
