package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player: the local player (GameMidlet.player), a player seated at a table (an id of -1 is an
 * empty seat), or a row of the friend list.
 */
public class CardArt {
    public int id;
    public String name = "";
    public String moneyText = "";
    public int level;
    public boolean ready;
    public short iconId = -1;
    public int state;
    /** The parts the player wears (Item). */
    public Vector items = new Vector();
    /** Where the table screen draws the player. */
    public int x;
    public int y;
    /** A chat line or notice shown over the player, and the frame until which it is shown. */
    public String text;
    public int textUntil;
    /** The last change of money, shown until amountUntil. */
    public int amount;
    public int amountUntil;
    /** A friend list row: the status line, and the badge and status icons (-1 none). */
    public String statusText = "";
    public short badgeId = -1;
    public short statusIconId = -1;
    private int money;

    public void setName(String name) {
        this.name = name;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
        moneyText = GameCanvas.formatNumber(money) + Texts.currencySuffix();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addItem(Item item) {
        items.addElement(item);
    }

    /** Prepare the avatar before a list shows it; the worn parts load when first drawn, so both do nothing. */
    public void reset() {
    }

    public void refresh() {
    }

    /** Draws the worn parts standing on (x, y). */
    public void paintAvatar(Graphics g, int x, int y, boolean flip) {
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
