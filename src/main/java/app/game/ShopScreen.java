package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The shop, opened from the home screen's shop slot. The server's list of the items on sale fills
 * the item definitions and one ItemButton per item, shown in a grid of InfoScreen.iconSize cells
 * with the focused item's info box below it. The direction keys move the focus, the fire key buys
 * the focused item and the right soft key goes back to the home screen.
 */
public final class ShopScreen extends Battle {
    private static final int BACK = 1;
    /** The most rows of the grid shown at once. */
    private static final int ROWS = 3;
    private static ShopScreen instance;
    /** The info box also shows the player's money. */
    public static boolean showDetails = true;
    /** The focused item, which the buy command buys. */
    public static Item selected;
    /** The buttons (ItemButton), in the order of the list. */
    public final Vector buttons = new Vector();
    /**
     * The index of the focused button. It can equal buttons.size() when the list is empty.
     */
    private int focus;
    private final Command buy = new Command() {
        public void run() {
            Server.getInstance().buyItem(selected.id);
        }
    };

    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    private ShopScreen() {
        rightCommand = new ScreenState(Texts.back, BACK);
    }

    public static void selectItem(Item item) {
        selected = item;
    }

    /**
     * The item list (80): the player's money and level, then per item its id (short), name, price
     * in xu and in lượng, and expiry (ints); a special item (expiry -1) has its value (int) next.
     */
    public void setItems(DataInputStream in) {
        // Loading is hidden first, so it goes away even if the read fails.
        GameCanvas.hideLoading();
        buttons.removeAllElements();
        try {
            GameMidlet.player.setMoney(in.readInt());
            GameMidlet.player.setLevel(in.readInt());
            // Items are read until available() reports nothing left.
            while (in.available() > 0) {
                short id = in.readShort();
                String name = in.readUTF();
                int[] price = {in.readInt(), in.readInt()};
                int expiry = in.readInt();
                // An expiry of -1 marks a SpecialItem, whose value follows the expiry.
                Item item = expiry == -1 ? new SpecialItem(id) : new Item(id);
                if (expiry == -1) {
                    ((SpecialItem) item).value = in.readInt();
                }
                item.name = name;
                item.price = price;
                item.expiry = expiry;
                // The definition is registered under its id, where ItemButton looks it up.
                Resources.items.put(new Short(id), item);
                // The shop holds no item of its own: the button shows the definition of id.
                buttons.addElement(new ItemButton(this, Texts.buy, buy, Resources.getItem((short) -1), id, 0, -1, 0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The screen is entered even after a read error, showing the items read so far.
        enter();
    }

    /** The buy answer (81): true and the player's money left, or false and why not. */
    public void bought(DataInputStream in) {
        GameCanvas.hideLoading();
        try {
            if (in.readBoolean()) {
                GameMidlet.player.setMoney(in.readInt());
                GameCanvas.showMessage(Texts.bought + selected.name);
            } else {
                GameCanvas.showMessage(in.readUTF());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The focused item is refocused, so its info box shows the money now left.
        moveCursor(focus, false);
    }

    public void enter() {
        super.enter();
        InfoScreen.visible = true;
        InfoScreen.groupId = 0;
        int size = InfoScreen.iconSize;
        // Columns fit the width less a 4-pixel margin on each side, and rows round up. With width
        // 240 and iconSize 40 there are 5 columns, and 12 items take 3 rows.
        int columns = (GameCanvas.width - 8) / size;
        int rows = (buttons.size() + columns - 1) / columns;
        // The grid is centred: 5 columns of 40 start at x 20. The view shows at most ROWS rows.
        GameCanvas.scroller.configure((GameCanvas.width - columns * size) / 2, 4, size, size, columns * size,
                rows * size, GameCanvas.width, Math.min(rows, ROWS) * size, buttons.size());
        moveCursor(0, false);
    }

    public void onLeave() {
        InfoScreen.visible = false;
    }

    /** Focuses the button at index: it becomes the fire key's command and fills the info box. */
    public void moveCursor(int index, boolean force) {
        focus = index;
        centerCommand = null;
        InfoScreen.clear();
        // With an index past the list, the fire key does nothing and the info box stays empty.
        if (index < buttons.size()) {
            ItemButton button = (ItemButton) buttons.elementAt(index);
            centerCommand = button;
            button.refreshInfo();
        }
    }

    public void onPress(int id, int index) {
        if (id == BACK) {
            Session.open(Session.HOME);
        }
    }

    public void paintHeader(Graphics g) {
        GameCanvas.painter.paintBackground(g);
        ScrollView view = GameCanvas.scroller;
        int size = InfoScreen.iconSize;
        // Clipping keeps scrolled cells out of the title and the info box.
        g.setClip(0, view.y, GameCanvas.width, view.viewHeight);
        for (int i = 0; i < buttons.size(); i++) {
            int x = view.x + i % view.columns * size;
            int y = view.y + i / view.columns * size - ScrollView.scrollY;
            g.setColor(i == focus ? 0xE0A020 : 0x305070);
            g.fillRect(x + 1, y + 1, size - 2, size - 2);
            ((ItemButton) buttons.elementAt(i)).drawItem(g, x, y);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        int lineHeight = Metrics.fontHeight + 2;
        int top = view.y + view.viewHeight + 4;
        // The box grows with its lines.
        GameCanvas.painter.paintFrame(g, 4, top, GameCanvas.width - 8, InfoScreen.lines.size() * lineHeight + 8);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < InfoScreen.lines.size(); i++) {
            GameCanvas.mainFont.drawString(g, (String) InfoScreen.lines.elementAt(i), 8, top + 4 + i * lineHeight, 0);
        }
    }
}
