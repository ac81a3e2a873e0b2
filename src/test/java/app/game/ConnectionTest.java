package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void requestIsAnsweredThroughTheStandInAndReachesTheHandler() throws Exception {
        final Vector events = new Vector();
        Connection connection = new Connection();
        connection.handler = new Callback() {
            public void handle(GameEvent event) {
                events.addElement(event);
            }
        };
        connection.open("localhost:" + Emulator.port);
        connection.send(Server.ROOM_LIST, new byte[0]);
        // The answer arrives asynchronously, so the test polls up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        connection.close();

        assertEquals(1, events.size());
        GameEvent event = (GameEvent) events.elementAt(0);
        assertEquals(Server.ROOM_LIST, event.command);
        DataInputStream data = event.data();
        assertEquals(20, data.available());
        assertEquals(1, data.readByte());
        data.skip(3);
        // A second data() call continues after the skipped bytes rather than starting over.
        assertEquals(2, event.data().readByte());
        assertTrue(Emulator.stubLog().indexOf("request 6") >= 0);
    }
}
