package app.game;

/**
 * A unit that walks on the farm map: its animation state, and its walk in straight lines from a
 * start point, which stops where the ground is not walkable.
 */
public class Enemy extends Unit {
    /** The drawRegion transform that mirrors a frame (Sprite.TRANS_MIRROR). */
    public static final byte mirrorTransform = 2;
    public int state;
    public int hitPoints;
    public byte transform;
    /** The animation row: 0 idle, 1 walking, 2 the special idle. */
    public byte action;
    public int direction;
    public int stepSize;
    public int deltaX;
    public int deltaY;
    public int speedFactor;
    /** The tick in the 12-tick animation cycle. */
    public int frameIndex;
    public int startX;
    public int startY;
    public short frameHeight;

    /** Places the unit; its next walk starts from here. */
    public void setPosition(int x, int y) {
        // Setting both positions makes the next walk's offsets count from here.
        posX = startX = x;
        posY = startY = y;
    }

    /** Whether the step to the start point plus (dx, dy) ends on ground that is not walkable. */
    public boolean isBlocked(int dx, int dy) {
        // The offset is measured from the start point, not from the current position, so dx is the
        // whole walk so far.
        return !UnitManager.isWalkable(startX + dx, startY + dy);
    }

    /** Slides along the obstacle on one axis where it can: deltaX and deltaY hold that step. */
    public boolean resolveCollision(int dx, int dy) {
        deltaX = 0;
        deltaY = 0;
        // The x axis is tried first; y is tried only when x is blocked.
        if (UnitManager.isWalkable(startX + dx, posY)) {
            // The step is relative to the current position. For example, start 10, dx 6 and pos 13
            // give deltaX 3.
            deltaX = startX + dx - posX;
        } else if (UnitManager.isWalkable(posX, startY + dy)) {
            deltaY = startY + dy - posY;
        } else {
            // When both axes are blocked, the deltas stay 0 and the unit does not move.
            return false;
        }
        return true;
    }
}
