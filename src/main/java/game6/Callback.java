/*
 * Listener interface with one method that receives an Event from whoever calls it.
 */
package game6;

public interface Callback {
    void onEvent(Event event);
}
