package app.game.main;

import app.game.CardArt;
import app.game.Session;
import app.ui.ActionTask;
import app.ui.GameState;
import app.ui.LoginState;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The program's MIDlet. It makes the canvas, shows it, starts the game loop and logs in with the
 * saved account (ActionTask 1) to the server that the setting server.host / server.port names.
 */
public final class GameMidlet extends MIDlet {
    private static final String ACCOUNT_STORE = "account";

    public static GameMidlet instance;
    /** The logged-in session; null until the server accepts the login. */
    public static Session session;
    /** The local player; its id is set by the login. */
    public static CardArt player;
    public String savedName = "";
    public String savedPassword = "";
    private GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after pauseApp; the canvas and the login are kept and only the loop
        // restarts.
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            return;
        }
        canvas = new GameCanvas();
        // Stays shown until the login answer hides it.
        GameCanvas.showLoading();
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
        loadAccount();
        // Without either setting this gives "localhost:17070".
        GameState.currentServer = setting("server.host", "localhost") + ":" + setting("server.port", "17070");
        LoginState.server = GameState.currentServer;
        new ActionTask((byte) 1).execute();
    }

    protected void pauseApp() {
        // Only the frame loop stops here.
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    /** A MIDlet property, else a system property, else the default. */
    private String setting(String name, String defaultValue) {
        String value = getAppProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value == null ? defaultValue : value;
    }

    /** Reads the saved account: record 1 is the name and record 2 the password. */
    private void loadAccount() {
        try {
            RecordStore store = RecordStore.openRecordStore(ACCOUNT_STORE, true);
            // An empty record reads as null.
            if (store.getNumRecords() >= 2 && store.getRecord(1) != null && store.getRecord(2) != null) {
                savedName = new String(store.getRecord(1), "UTF-8");
                savedPassword = new String(store.getRecord(2), "UTF-8");
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keeps the login fields as the saved account, after the server accepted them. */
    public void saveAccount() {
        savedName = GameState.loginName;
        savedPassword = GameState.loginPassword;
        try {
            RecordStore store = RecordStore.openRecordStore(ACCOUNT_STORE, true);
            byte[] name = savedName.getBytes("UTF-8");
            byte[] password = savedPassword.getBytes("UTF-8");
            // With two records present they are overwritten; a new store gets the name and
            // password as records 1 and 2, in this order.
            if (store.getNumRecords() >= 2) {
                store.setRecord(1, name, 0, name.length);
                store.setRecord(2, password, 0, password.length);
            } else {
                store.addRecord(name, 0, name.length);
                store.addRecord(password, 0, password.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
