package app.game;

/**
 * Base of the message handlers: as the connection's Callback, it hands each message to
 * handlePacket.
 */
public abstract class BaseHandler implements Callback, PacketHandler {
    /**
     * Every event is passed on unchanged, whatever its command.
     */
    public void handle(GameEvent event) {
        handlePacket(event);
    }
}
