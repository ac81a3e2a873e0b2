package app.game;

/**
 * Handles one message from the server.
 */
public interface PacketHandler {
    /**
     * Called once per message; packet.command tells which answer it is.
     */
    public void handlePacket(GameEvent packet);
}
