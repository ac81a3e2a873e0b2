package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One message from the server: its command and its payload.
 */
public final class GameEvent {
    public final int command;
    private final DataInputStream data;

    public GameEvent(int command, byte[] payload) {
        this.command = command;
        // One stream over the whole payload, so a handler reads the fields in the order they were
        // sent; nothing is rewound.
        this.data = new DataInputStream(new ByteArrayInputStream(payload));
    }

    /** The payload; each call reads on from where the last read stopped. */
    public DataInputStream data() {
        return data;
    }
}
