package app.game;

import java.util.Vector;

/**
 * A list's Menu (left soft key): the buttons that came with the list, in a popup menu. The choice is
 * sent to the server with the list's ids, and the server answers as the choice asks.
 */
public final class ListMenuAction implements Command {
    private final String[] labels;
    private final int listId;
    private final byte subId;
    private final byte[] ids;

    public ListMenuAction(FriendListScreen screen, String key, String[] labels, int listId, byte subId, byte[] ids) {
        this.labels = labels;
        this.listId = listId;
        this.subId = subId;
        this.ids = ids;
    }

    public void run() {
        Vector entries = new Vector();
        for (int i = 0; i < labels.length; i++) {
            // Labels and ids pair by index, so ids must have at least as many entries as labels.
            final byte choice = ids[i];
            // Each entry's command sends the id copied into choice for that entry.
            entries.addElement(new Panel(labels[i], new Command() {
                public void run() {
                    Server.getInstance().send(Server.LIST_OPTION, Server.withInt(listId, new byte[]{subId, choice}));
                }
            }));
        }
        PopupMenu.getInstance().show(entries, 0);
    }
}
