package app.game;

import java.util.Vector;

/**
 * The units: the farm map's registries of the units that walk on it and the objects on it (plots
 * and the items on the ground), and the fighters of a battle.
 */
public final class UnitManager {
    public static final Vector units = new Vector();
    public static final Vector objects = new Vector();

    /** Whether (x, y) is on the map and off the plots. */
    public static boolean isWalkable(int x, int y) {
        // Bounds are in pixels: the map is Config.columns * Sfx.TILE wide, and a coordinate on the
        // far edge is already off it.
        if (x < 0 || y < 0 || x >= Config.columns * Sfx.TILE || y >= Config.rows * Sfx.TILE) {
            return false;
        }
        // Integer division turns pixels into a tile, so any pixel of a plot's tile blocks.
        return Sfx.plotAt(x / Sfx.TILE, y / Sfx.TILE) == null;
    }

    /** Readies another player's fighter for a battle; its avatar draws from its items as they are. */
    public static void prepare(CardArt unit) {
    }
}
