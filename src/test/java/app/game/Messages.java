package app.game;

import app.game.main.GameCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Hands a message to the connection's handler as the connection does: values are written as
 * byte, short, int, boolean or UTF string by their type.
 */
public final class Messages {
    /**
     * A bare int literal boxes to Integer and is written as 4 bytes, so byte and short fields need
     * casts. Any other type goes to the String cast.
     */
    public static void receive(int command, Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object value : values) {
            if (value instanceof Byte) {
                out.writeByte((Byte) value);
            } else if (value instanceof Short) {
                out.writeShort((Short) value);
            } else if (value instanceof Integer) {
                out.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                out.writeBoolean((Boolean) value);
            } else {
                out.writeUTF((String) value);
            }
        }
        // Handled under the canvas lock, as the loop holds it, so no frame runs in the middle of a
        // message.
        synchronized (GameCanvas.class) {
            Connection.getInstance().handler.handle(new GameEvent(command, bytes.toByteArray()));
        }
    }

    /** Closes any dialog and shows the home screen, as a test class leaves the program. */
    public static void goHome() {
        synchronized (GameCanvas.class) {
            GameCanvas.closeDialogs();
            Session.open(Session.HOME);
        }
    }

    /** Waits until screen is the current one. */
    public static void await(Battle screen) throws InterruptedException {
        // Gives up silently after 100 × 50 ms; callers assert the screen themselves.
        for (int i = 0; i < 100 && GameCanvas.currentScreen != screen; i++) {
            Thread.sleep(50);
        }
    }
}
