package app.game;

import java.util.Vector;

/**
 * The farm map's registries: the units that walk on it, and the objects on it (plots and the
 * items on the ground).
 */
public final class UnitManager {
    public static final Vector units = new Vector();
    public static final Vector objects = new Vector();

    /** Whether (x, y) is on the map and off the plots. */
    public static boolean isWalkable(int x, int y) {
        if (x < 0 || y < 0 || x >= Config.columns * Sfx.TILE || y >= Config.rows * Sfx.TILE) {
            return false;
        }
        return Sfx.plotAt(x / Sfx.TILE, y / Sfx.TILE) == null;
    }
}
