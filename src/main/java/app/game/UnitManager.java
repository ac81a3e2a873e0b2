package app.game;

/**
 * The units of the scenes.
 */
public final class UnitManager {
    /** Readies another player's fighter for a battle; its avatar draws from its items as they are. */
    public static void prepare(CardArt unit) {
    }
}
