package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A table: its players in their seats (units, filled by the table snapshot, message 8), the
 * owner, the stake, and what the players say and win. The centre command sets the local player
 * ready or not; the right one leaves the table for the room's tables. The table's state is
 * static, as there is one table at a time; current is the table screen on display.
 */
public class GameScreen extends Battle {
    private static final int READY = 1;
    private static final int LEAVE = 2;
    /** How long a chat line or an amount stays over a player: three seconds. */
    private static final int TEXT_FRAMES = 60;

    public static GameScreen current;
    /** Set while a table snapshot is awaited. */
    public static boolean waiting;
    /** A game is running at the table. */
    public static boolean active;
    /** A paused table screen keeps its game running while no game is active. */
    public static boolean paused;
    /** The game's phase: 2 in play; 5 after the switch to game type 22. */
    public static int state;
    /** The seats (CardArt), in the order of the snapshot. */
    public static Vector units = new Vector();
    public static int unitCount;
    public static byte room;
    public static byte table;
    public static int owner;
    public static int stake;
    /** The player that the server marked (message 19), or -1. */
    public static int marked = -1;

    public GameScreen() {
        centerCommand = new ScreenState(Texts.ready, READY);
        rightCommand = new ScreenState(Texts.leave, LEAVE);
    }

    public static boolean isCurrent(byte room, byte table) {
        // Only the room and table numbers are compared, and only while a table screen is shown.
        return current != null && room == GameScreen.room && table == GameScreen.table;
    }

    /**
     * The seat of playerId, or null. Empty seats have id -1, so an id of -1 finds the first empty
     * seat.
     */
    public static CardArt findPlayer(int playerId) {
        for (int i = 0; i < units.size(); i++) {
            CardArt card = (CardArt) units.elementAt(i);
            if (card.id == playerId) {
                return card;
            }
        }
        return null;
    }

    public static void showPlayerText(int playerId, String text) {
        CardArt card = findPlayer(playerId);
        if (card != null) {
            card.text = text;
            // The text shows while GameCanvas.frame is below textUntil; a new text replaces the
            // old one and restarts its time.
            card.textUntil = GameCanvas.frame + TEXT_FRAMES;
        }
    }

    public static void showAmount(int playerId, int amount) {
        CardArt card = findPlayer(playerId);
        if (card != null) {
            card.amount = amount;
            // A new amount replaces the one shown and restarts its three seconds.
            card.amountUntil = GameCanvas.frame + TEXT_FRAMES;
        }
    }

    public static void setOwner(int playerId) {
        owner = playerId;
    }

    public static void setReady(int playerId, boolean ready) {
        CardArt card = findPlayer(playerId);
        if (card != null) {
            card.ready = ready;
        }
    }

    public void setup(byte room, byte table, int owner, int stake, Vector players) {
        GameScreen.room = room;
        GameScreen.table = table;
        GameScreen.owner = owner;
        GameScreen.stake = stake;
        // The list itself is kept, not copied. unitCount counts empty seats too. A new table
        // starts with no marked player.
        units = players;
        unitCount = players.size();
        marked = -1;
    }

    /** Puts the seats in two columns below the title; a game moves the players from there. */
    public void refreshLayout() {
        // Three lines of text plus a gap: with fontHeight 12, rows are 44 pixels apart.
        int rowHeight = 3 * Metrics.fontHeight + 8;
        for (int i = 0; i < units.size(); i++) {
            CardArt card = (CardArt) units.elementAt(i);
            // Even seats centre on a quarter of the width and odd seats on three quarters: on a
            // 240-pixel screen, x is 60 and 180.
            card.targetX = card.x = GameCanvas.width * (1 + i % 2 * 2) / 4;
            // The first row sits below the two title lines, and seats pair up per row: with
            // fontHeight 12, rows start at y 32, 76, 120.
            card.targetY = card.y = 2 * Metrics.fontHeight + 8 + i / 2 * rowHeight;
        }
    }

    /** A player sits down in the first empty seat, or in a new one. */
    public void addPlayer(byte room, CardArt player) {
        // An empty seat (id -1) is filled first, so the other seats keep their order and places.
        for (int i = 0; i < units.size(); i++) {
            if (((CardArt) units.elementAt(i)).id == -1) {
                units.setElementAt(player, i);
                return;
            }
        }
        // unitCount changes only when the list grows; a reused seat leaves it as it was.
        units.addElement(player);
        unitCount = units.size();
    }

    /** The player's seat becomes empty. */
    public void removePlayer(int playerId) {
        for (int i = 0; i < units.size(); i++) {
            if (((CardArt) units.elementAt(i)).id == playerId) {
                // Each matching seat becomes a fresh empty card in the same place in the list, so
                // the indices of the other seats do not shift.
                CardArt empty = new CardArt();
                empty.id = -1;
                units.setElementAt(empty, i);
            }
        }
    }

    public void showNotice(String text) {
        GameCanvas.showMessage(text);
    }

    public void markPlayer(int playerId) {
        marked = playerId;
    }

    public void enter() {
        super.enter();
        // isCurrent depends on current, so table messages count as this table's only after enter.
        current = this;
    }

    public void onLeave() {
        // After this, isCurrent is false for every room and table.
        current = null;
    }

    public void processInput() {
        // The flag is cleared before the relayout, and however many changes set it, there is one
        // relayout per frame.
        if (GameBoard.getInstance().dirty) {
            GameBoard.getInstance().dirty = false;
            refreshLayout();
        }
        super.processInput();
    }

    public void onPress(int id, int index) {
        if (id == READY) {
            // Sends the opposite of the local player's ready flag; nothing is changed here.
            Server.getInstance().ready(!GameMidlet.player.ready);
        } else if (id == LEAVE) {
            // The room's tables are shown at once, without waiting for the server to answer.
            Server.getInstance().leaveTable();
            TableScreen.getInstance().onEnter();
        }
    }

    public void paintHeader(Graphics g) {
        GameCanvas.painter.paintBackground(g);
        g.setColor(0xFFFFFF);
        GameCanvas.mainFont.drawString(g, Texts.table + table + " - Phòng " + room, GameCanvas.centerX, 2, 2);
        GameCanvas.smallFont.drawString(g, Texts.stake + GameCanvas.formatNumber(stake) + Texts.currencySuffix(), GameCanvas.centerX, 4 + Metrics.fontHeight, 2);
        // Each seat box is half the screen less 6 pixels wide, centred on card.x: 114 pixels on a
        // 240-pixel screen.
        int w = GameCanvas.width / 2 - 6;
        int h = 3 * Metrics.fontHeight + 4;
        for (int i = 0; i < units.size(); i++) {
            CardArt card = (CardArt) units.elementAt(i);
            // An empty seat is never highlighted, though a seat's id and marked can both be -1.
            g.setColor(card.id != -1 && card.id == marked ? 0x806020 : 0x305070);
            g.fillRect(card.x - w / 2, card.y, w, h);
            g.setColor(card.ready ? 0x80FF80 : 0xFFFFFF);
            if (card.id == -1) {
                GameCanvas.smallFont.drawString(g, Texts.emptySeat, card.x, card.y + 2, 2);
                continue;
            }
            // The avatar is drawn at the lower edge of the seat box.
            card.paintAvatar(g, card.x, card.y + h, false);
            GameCanvas.smallFont.drawString(g, card.name, card.x, card.y + 2, 2);
            GameCanvas.smallFont.drawString(g, card.moneyText, card.x, card.y + 2 + Metrics.fontHeight, 2);
            String line = card.ready ? Texts.ready : "";
            // The owner's line starts with the owner label, followed by the ready label if the
            // player is ready.
            if (card.id == owner) {
                line = Texts.owner + " " + line;
            }
            GameCanvas.smallFont.drawString(g, line, card.x, card.y + 2 + 2 * Metrics.fontHeight, 2);
        }
        // What the players say and win is drawn over the seats.
        for (int i = 0; i < units.size(); i++) {
            CardArt card = (CardArt) units.elementAt(i);
            if (card.textUntil > GameCanvas.frame) {
                g.setColor(0x000000);
                // The black band is centred on the lower edge of the box, over the avatar.
                g.fillRect(card.x - w / 2, card.y + h - Metrics.fontHeight / 2, w, Metrics.fontHeight);
                g.setColor(0xFFFFC0);
                GameCanvas.smallFont.drawString(g, card.text, card.x, card.y + h - Metrics.fontHeight / 2, 2);
            }
            if (card.amountUntil > GameCanvas.frame) {
                g.setColor(card.amount > 0 ? 0x80FF80 : 0xFF8080);
                // The amount is drawn at the box's right edge, half a line above the box. Only
                // amounts above 0 get a plus sign and green; zero and losses are red.
                GameCanvas.smallFont.drawString(g, (card.amount > 0 ? "+" : "") + GameCanvas.formatNumber(card.amount), card.x + w / 2, card.y - Metrics.fontHeight / 2, 1);
            }
        }
    }
}
