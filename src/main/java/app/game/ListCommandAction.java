package app.game;

/**
 * The centre command of a list other than the friend list: the selected row is sent to the server
 * with the list's ids.
 */
public final class ListCommandAction implements Command {
    private final FriendListScreen screen;
    private final int listId;
    private final byte subId;

    public ListCommandAction(FriendListScreen screen, int listId, byte subId) {
        this.screen = screen;
        this.listId = listId;
        this.subId = subId;
    }

    public void run() {
        int row = screen.selectedIndex;
        // The row is sent as two bytes, high byte first: row 300 is sent as 1 and 44. Rows up to
        // 65535 fit.
        Server.getInstance().send(Server.LIST_ACTION, Server.withInt(listId, new byte[]{subId, (byte) (row >> 8), (byte) row}));
    }
}
