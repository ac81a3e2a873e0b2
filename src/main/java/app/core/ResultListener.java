/*
 * Callback through which a GameEvent result is delivered to implementers.
 */
package app.core;

public interface ResultListener {

	void onResult(GameEvent event);
}
