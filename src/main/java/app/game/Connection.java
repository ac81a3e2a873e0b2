package app.game;

import app.game.main.GameCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. Each message, both ways, is framed as a command byte, the
 * payload length (unsigned short) and the payload. A reader thread hands each message to handler,
 * holding the game loop's lock.
 */
public final class Connection implements Runnable {
    private static Connection instance;
    public Callback handler;
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;

    public static Connection getInstance() {
        if (instance == null) {
            instance = new Connection();
        }
        return instance;
    }

    /** Connects to server, given as "host:port". */
    public synchronized void open(String server) throws IOException {
        // Closing first means opening again drops the old socket. The old reader then fails and,
        // finding a new stream in place, leaves the new one open.
        close();
        socket = (StreamConnection) Connector.open("socket://" + server);
        in = socket.openDataInputStream();
        out = socket.openDataOutputStream();
        // Each open starts its own reader thread.
        new Thread(this).start();
    }

    public boolean isOpen() {
        return socket != null;
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                in.close();
                out.close();
                socket.close();
            } catch (IOException e) {
            }
            socket = null;
        }
    }

    /**
     * Synchronized, so messages sent from different threads never interleave. The length is
     * written as 16 bits, so a payload must be at most 65535 bytes.
     */
    public synchronized void send(int command, byte[] payload) throws IOException {
        out.writeByte(command);
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
    }

    public void run() {
        // A local copy, so this thread keeps reading its own stream even after open() has replaced
        // the field.
        DataInputStream input = in;
        try {
            while (true) {
                // At the end of the stream this throws, which ends the loop.
                int command = input.readUnsignedByte();
                byte[] payload = new byte[input.readUnsignedShort()];
                input.readFully(payload);
                GameEvent event = new GameEvent(command, payload);
                // Holding the game loop's lock keeps handlers from running in the middle of a
                // frame.
                synchronized (GameCanvas.class) {
                    if (handler != null) {
                        handler.handle(event);
                    }
                }
            }
        } catch (IOException e) {
            // The connection was closed.
            synchronized (this) {
                // Only the reader of the current stream closes; a reader left over from an earlier
                // open does not.
                if (in == input) {
                    close();
                }
            }
        }
    }
}
