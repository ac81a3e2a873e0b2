/*
 * Callback through which an implementer receives a Packet to handle.
 */
package app.cards;

public interface EventListener {
    void handle(Packet packet);
}
