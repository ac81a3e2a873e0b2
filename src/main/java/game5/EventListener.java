/*
 * Single-method callback through which implementers receive a GameEvent.
 */
package game5;

public interface EventListener {
    void handle(GameEvent event);
}
