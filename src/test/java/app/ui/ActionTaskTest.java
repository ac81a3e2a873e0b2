/*
 * Tests two ActionTask actions on a running emulator. Action 1 logs in with the saved account, and
 * action 2 reconnects to the current server. Each test checks the fields the action sets directly,
 * then waits in the server log and on the home screen for the outcome.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.Emulator;
import app.game.main.GameMidlet;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTaskTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @Test
    public void loginWithTheSavedAccountFillsTheLoginFieldsAndLogsIn() throws Exception {
        GameMidlet.instance.savedName = "tester";
        GameMidlet.instance.savedPassword = "secret";
        // Zeroing the id shows that the 1001 read later was set by this login.
        GameMidlet.player.id = 0;
        new ActionTask((byte) 1).execute();
        assertEquals("tester", GameState.loginName);
        assertEquals("secret", GameState.loginPassword);
        assertEquals(1, LoginState.loginMode);
        // The server log must show a request payload holding the name and the password.
        assertTrue(Emulator.awaitStubLog("|..tester..secret.|"));
        Emulator.awaitHome();
        assertEquals(1001, GameMidlet.player.id);
    }

    @Test
    public void changeServerConnectsAnewToTheCurrentServer() throws Exception {
        // An unreachable server value shows that action 2 replaces it with
        // GameState.currentServer.
        LoginState.server = "nowhere:1";
        int connections = Emulator.count("connected ");
        new ActionTask((byte) 2).execute();
        assertEquals(GameState.currentServer, LoginState.server);
        Emulator.awaitHome();
        // Exactly one new connection must reach the server.
        assertEquals(connections + 1, Emulator.count("connected "));
    }
}
