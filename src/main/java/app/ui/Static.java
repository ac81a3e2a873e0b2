package app.ui;

/**
 * The same class registry as app.game.Static, under the name that app.ui uses.
 */
public class Static extends app.game.Static {
}
