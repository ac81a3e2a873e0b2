package app.game;

/**
 * How a kind of creature looks and lives: its image for each level, the frames of its animation
 * and the minutes its countdown runs.
 */
public final class SpriteDef {
    /**
     * Indexed by level, and each image stacks frameCount frames.
     */
    public short[] imageIds;
    /** Frames stacked in each image. */
    public int frameCount;
    /** The frame of each action (row) at each of the 12 ticks. */
    public byte[][] frameTable;
    /** 4 is drawn hanging from its point, any other kind standing on it. */
    public int kind;
    public int lifetime;
    public int hitPoints;
}
