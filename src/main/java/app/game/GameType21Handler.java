package app.game;

/**
 * Game type 21, after the game switch (message 61): its rooms are the ones the room list shows
 * next, titled Texts.roomNames[2], and their tables open on ChannelScreen.
 */
public final class GameType21Handler {
    public static void install() {
        // Unlike GameType3Handler.install, this leaves MessageHandler's fallback as it was.
        RoomScreen.selectRoom(2, ChannelScreen.getInstance());
    }
}
