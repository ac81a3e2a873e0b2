package app.game;

import app.game.main.GameCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player: the local player (GameMidlet.player), a player seated at a table (an id of -1 is an
 * empty seat), or a row of the friend list. In a match-three battle (MatchBoard) it is also a
 * fighter, with its health, mana and attack run.
 */
public class CardArt extends Actor {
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
    /** The battle: where the fighter walks to (BaseScreen.update moves it there). */
    public int targetX;
    public int targetY;
    /** The mirroring of the fighter (Actor.LUNGE_OFFSET for the other player), and its rest value. */
    public int lunge;
    public int lungeTarget;
    /** The pose that the battle last asked for; the avatar has no frames to show it. */
    public int pose;
    /** -1 while the fighter runs an attack, 0 at rest. */
    public int action;
    public boolean hit;
    public boolean glowing;
    public int height = 32;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    /** Changes of hp and mp still to be shown; MatchBoard counts them into hp and mp. */
    public int hpDelta;
    public int mpDelta;
    public int bonus;
    public int bonusTimer;
    /** Above 0 when the last move struck this fighter. */
    public int hits;

    public void setName(String name) {
        this.name = name;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
        // money is private, so every change comes through here and moneyText always matches it.
        moneyText = GameCanvas.formatNumber(money) + Texts.currencySuffix();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addItem(Item item) {
        // There is no check for duplicates: an item added twice is drawn twice.
        items.addElement(item);
    }

    public String getName() {
        return name;
    }

    /**
     * Both this and setAction only record the pose; the avatar draws the same either way.
     */
    public void setFacing(byte pose) {
        this.pose = pose;
    }

    public void setAnim(int anim) {
        this.anim = anim;
    }

    public void setAction(byte pose) {
        this.pose = pose;
    }

    /** The avatar has no effect sequences to play. */
    public void play(int effect) {
    }

    /** Starts an attack run to (x, y). */
    public void launch(int x, int y) {
        // This only sets the target. BaseScreen.update walks the fighter there, a step per frame.
        targetX = x;
        targetY = y;
    }

    /** After a battle: nothing is pending and the fighter is at rest. */
    public void reset() {
        // hp, mp, their maxima, the target and the mirroring are left as they are.
        action = 0;
        anim = 0;
        hpDelta = 0;
        mpDelta = 0;
        hits = 0;
        bonus = 0;
        bonusTimer = 0;
        hit = false;
        glowing = false;
    }

    /** Builds the avatar before a list shows it; the worn parts load when first drawn. */
    public void refresh() {
    }

    /** Draws the worn parts standing on (x, y). */
    public void paintAvatar(Graphics g, int x, int y, boolean flip) {
        // Parts are drawn in list order, so later ones paint over earlier ones. (x, y) is the
        // bottom centre, where the feet stand.
        for (int i = 0; i < items.size(); i++) {
            ((Item) items.elementAt(i)).draw(g, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
