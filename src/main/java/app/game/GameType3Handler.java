package app.game;

/**
 * Game type 3, after the game switch (message 61): its rooms are the ones the room list shows
 * next, titled Texts.roomNames[0], and their tables open on ChannelScreen.
 */
public final class GameType3Handler {
    public static void install() {
        RoomScreen.selectRoom(0, ChannelScreen.getInstance());
    }
}
