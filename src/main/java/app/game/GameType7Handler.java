package app.game;

/**
 * Game type 7, after the game switch (message 61): its rooms are the ones the room list shows
 * next, titled Texts.roomNames[1], and their tables open on ChannelScreen.
 */
public final class GameType7Handler {
    public static void install() {
        RoomScreen.selectRoom(1, ChannelScreen.getInstance());
    }
}
