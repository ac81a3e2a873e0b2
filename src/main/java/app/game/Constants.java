package app.game;

/**
 * The same string table as Texts, under the name that FriendListScreen and MessageHandler use.
 */
public class Constants extends Texts {
}
