package app.ui;

import app.game.Callback;
import app.game.CardArt;
import app.game.Connection;
import app.game.GameEvent;
import app.game.MessageHandler;
import app.game.Server;
import app.game.Session;
import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs the login actions, and handles the server's answer to a login: the player's id. The
 * account is then saved, MessageHandler takes the connection's further messages, and the home
 * screen opens.
 */
public final class Dispatcher implements Callback {
    /** Login request (name, password, mode) and its answer (player id). */
    public static final int LOGIN = 1;
    private static Dispatcher instance;

    public static Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    /** 4 logs in with the login fields; 12 connects anew to LoginState.server and logs in. */
    public void dispatchCode(int code) {
        // Any other code is ignored.
        if (code != 4 && code != 12) {
            return;
        }
        try {
            Connection connection = Connection.getInstance();
            // Code 12 always reconnects; code 4 reuses a connection that is open.
            if (code == 12 || !connection.isOpen()) {
                connection.open(LoginState.server);
            }
            // Set before the send, so the login answer reaches handle below.
            connection.handler = this;
            GameCanvas.showLoading();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The request layout is name and password as UTF, then the mode as one byte.
            out.writeUTF(GameState.loginName);
            out.writeUTF(GameState.loginPassword);
            out.writeByte(LoginState.loginMode);
            connection.send(LOGIN, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // A failed send only hides the loading indicator; no message is shown.
            GameCanvas.hideLoading();
        }
    }

    public void handle(GameEvent event) {
        // Only the login answer is handled here; other events are dropped.
        if (event.command == LOGIN) {
            try {
                GameMidlet.session = Session.getInstance();
                GameMidlet.player = new CardArt();
                GameMidlet.player.id = event.data().readInt();
                GameMidlet.instance.saveAccount();
                GameCanvas.hideLoading();
                // The fallback is set before install, so it is in place for the first message.
                MessageHandler.instance.fallbackHandler = Server.getInstance();
                MessageHandler.install();
                Session.open(Session.HOME);
            } catch (IOException e) {
                // The id is read before hideLoading, so a short answer leaves loading shown.
                e.printStackTrace();
            }
        }
    }
}
