package app.game;

/**
 * Friend requests: sends one to a player, and asks for a page of the pending ones, which the friend
 * list shows under KEY with "send a friend request" as its centre command.
 */
public final class SocialRequests {
    /** The list key of the pending friend requests in FriendListScreen.cache. */
    public static final String KEY = "requests";
    private static SocialRequests instance;

    public static SocialRequests getInstance() {
        if (instance == null) {
            instance = new SocialRequests();
        }
        return instance;
    }

    public void refresh(int page) {
        // The page goes as one byte.
        Server.getInstance().send(Server.FRIEND_REQUESTS, new byte[]{(byte) page});
    }

    public void send(int userId) {
        // The user id, with nothing after it.
        Server.getInstance().send(Server.FRIEND_REQUEST, Server.withInt(userId, new byte[0]));
    }
}
