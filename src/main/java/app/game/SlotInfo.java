package app.game;

/**
 * One table of a room (message 7).
 */
public final class SlotInfo {
    public byte id;
    public byte playerCount;
    public byte maxPlayers;
    public boolean locked;
    public boolean playing;
    public int bet;
    /**
     * The stake as the table list shows it.
     */
    public String betText;
}
