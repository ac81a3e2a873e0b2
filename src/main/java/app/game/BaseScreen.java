package app.game;

/**
 * Base of the table screens of a game type: RoomScreen.selectRoom sets one as the screen that
 * the room's tables open on.
 */
public class BaseScreen extends GameScreen {
}
