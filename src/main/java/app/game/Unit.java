package app.game;

/**
 * A unit on the farm map (UnitManager.units), known by its id.
 */
public class Unit extends Actor {
    /**
     * The owner's id, kept apart from the unit's own id.
     */
    public int ownerId;
}
