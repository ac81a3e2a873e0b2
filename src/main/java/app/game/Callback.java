/*
 * Single-method interface for code that takes a GameEvent and handles it.
 */
package app.game;

public interface Callback {
	public void handle(GameEvent event);
}
