/*
 * Callback interface through which a GameEvent is delivered to its receiver.
 */
package game4;

public abstract interface Listener {
	
    void onEvent(GameEvent aGameEvent);
}
