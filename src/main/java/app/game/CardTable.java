package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The card game's table (game type 3): the table of GameScreen, with a command that starts the
 * game. The deal (message 70) gives the hand, one TileMover a card, which slides from the middle
 * to its place; the left and right keys move the focus, the fire key selects or unselects the
 * card in focus, and on the local player's turn the play command sends the selected cards if they
 * form a set (TileClassifier), which then slide to the middle. The other players' plays, the turn
 * and the end come from the server; after the end the table is shown again.
 */
public final class CardTable extends BaseScreen {
    /**
     * Command ids handled in onPress; any other id goes to the table's handling.
     */
    private static final int START = 10;
    private static final int PLAY = 11;
    private static final int SELECT = 12;
    private static CardTable instance;

    /** The local player's cards (TileMover), in the order dealt. */
    public Vector hand = new Vector();
    /** The cards of the last play, in the middle. */
    public Vector pile = new Vector();
    /**
     * The focus always stays inside the hand: deal resets it, play clamps it and the keys wrap it.
     */
    public int focus;
    /** The id of the player whose turn it is. */
    public int turn = -1;
    private final ScreenState[] tableCommands;
    private final ScreenState playCommand = new ScreenState(Texts.playCards, PLAY);

    public static CardTable getInstance() {
        if (instance == null) {
            instance = new CardTable();
        }
        return instance;
    }

    private CardTable() {
        leftCommand = new ScreenState(Texts.startGame, START);
        // The table's commands are saved here, because deal clears them and end puts them back.
        tableCommands = new ScreenState[]{leftCommand, centerCommand, rightCommand};
    }

    public void deal(byte[] codes) {
        hand.removeAllElements();
        pile.removeAllElements();
        for (int i = 0; i < codes.length; i++) {
            TileMover card = new TileMover(codes[i]);
            // Each dealt card starts in the middle and slides to its place in the hand.
            card.currentX = (GameCanvas.width - TileRenderer.width()) / 2;
            card.currentY = middleY();
            card.maxStep = GameCanvas.height;
            hand.addElement(card);
        }
        focus = 0;
        GameScreen.active = true;
        GameScreen.state = 2;
        // During the game only Select is offered; setTurn adds Play on the local player's turn.
        leftCommand = null;
        centerCommand = new ScreenState(Texts.select, SELECT);
        rightCommand = null;
        GameCanvas.hideLoading();
    }

    /** Another player's cards come from their name to the middle. */
    public void showPlay(int playerId, byte[] codes) {
        pile.removeAllElements();
        // A player id that is not seated leaves the pile empty.
        for (int i = 0; i < units.size(); i++) {
            if (((CardArt) units.elementAt(i)).id == playerId) {
                for (int j = 0; j < codes.length; j++) {
                    TileMover card = new TileMover(codes[j]);
                    card.currentX = seatX(i);
                    // The cards start at the top, under the player's name.
                    card.currentY = 0;
                    card.maxStep = GameCanvas.height;
                    pile.addElement(card);
                }
            }
        }
    }

    public void setTurn(int playerId) {
        turn = playerId;
        // Any other player's turn removes Play.
        leftCommand = playerId == GameMidlet.player.id ? playCommand : null;
    }

    public void end(int winnerId) {
        GameScreen.active = false;
        hand.removeAllElements();
        pile.removeAllElements();
        turn = -1;
        leftCommand = tableCommands[0];
        centerCommand = tableCommands[1];
        rightCommand = tableCommands[2];
        CardArt winner = findPlayer(winnerId);
        // A winner who is not seated gets no message.
        if (winner != null) {
            GameCanvas.showMessage(winner.name + Texts.wins);
        }
    }

    /** Sends the selected cards if they form a set; else shows why not and sends nothing. */
    private void play() {
        Vector chosen = new Vector();
        for (int i = 0; i < hand.size(); i++) {
            if (((TileMover) hand.elementAt(i)).highlighted) {
                chosen.addElement(hand.elementAt(i));
            }
        }
        byte[] codes = new byte[chosen.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = ((TileMover) chosen.elementAt(i)).index;
        }
        // The codes are sorted before they are classified and sent; they were collected in hand
        // order.
        TileClassifier.sortBytes(codes);
        if (TileClassifier.classifyTiles(codes) < 0) {
            GameCanvas.showMessage(Texts.invalidPlay);
            return;
        }
        // The play is sent and shown without waiting for a reply from the server.
        Server.getInstance().playCards(codes);
        // The pile takes the chosen vector itself, not a copy.
        pile = chosen;
        for (int i = 0; i < chosen.size(); i++) {
            TileMover card = (TileMover) chosen.elementAt(i);
            card.highlighted = false;
            hand.removeElement(card);
        }
        // For example, with 5 cards, focus 4 and 2 played, 3 remain and the focus becomes 2. An
        // empty hand gives 0.
        focus = Math.min(focus, Math.max(hand.size() - 1, 0));
    }

    public void onPress(int id, int index) {
        if (id == START) {
            Server.getInstance().startCards();
        } else if (id == PLAY) {
            play();
        } else if (id == SELECT && !hand.isEmpty()) {
            TileMover card = (TileMover) hand.elementAt(focus);
            card.highlighted = !card.highlighted;
        } else {
            super.onPress(id, index);
        }
    }

    /** Moves the focus, then each card one step toward its place. */
    public void processInput() {
        int n = hand.size();
        if (n > 0 && GameCanvas.isKeyPressed(4)) {
            // Adding n - 1 instead of subtracting 1 keeps the value non-negative: from 0 it wraps
            // to n - 1.
            focus = (focus + n - 1) % n;
        }
        if (n > 0 && GameCanvas.isKeyPressed(6)) {
            focus = (focus + 1) % n;
        }
        int w = TileRenderer.width();
        // Cards sit a width plus 2 apart, squeezed to fit within 8 pixels of margin. For example,
        // width 240, card 20 and 13 cards give min(22, 212 / 12) = 17. One card needs no step,
        // which also avoids dividing by zero.
        int step = n > 1 ? Math.min(w + 2, (GameCanvas.width - 8 - w) / (n - 1)) : 0;
        // This centres the row; in the example, (240 - 204 - 20) / 2 = 8.
        int left = (GameCanvas.width - step * (n - 1) - w) / 2;
        // The hand sits above the soft-key bar.
        int y = GameCanvas.height - Metrics.fontHeight - 8 - TileRenderer.height();
        for (int i = 0; i < n; i++) {
            TileMover card = (TileMover) hand.elementAt(i);
            card.targetX = left + i * step;
            // A selected card is raised by a quarter of its height.
            card.targetY = card.highlighted ? y - TileRenderer.height() / 4 : y;
            card.stepTowardTarget();
        }
        // Pile cards overlap, half a width plus 4 apart, centred. An empty pile skips the loop
        // below.
        left = (GameCanvas.width - (pile.size() - 1) * (w / 2 + 4) - w) / 2;
        for (int i = 0; i < pile.size(); i++) {
            TileMover card = (TileMover) pile.elementAt(i);
            card.targetX = left + i * (w / 2 + 4);
            card.targetY = middleY();
            card.stepTowardTarget();
        }
        // The focus moves before the soft keys run, so a fire press in the same frame selects the
        // card newly in focus.
        super.processInput();
    }

    private static int middleY() {
        // This is centred vertically, then lifted by one line of text.
        return (GameCanvas.height - TileRenderer.height()) / 2 - Metrics.fontHeight;
    }

    /** Where a seat's name is drawn along the top while the game runs. */
    private static int seatX(int seat) {
        // Each seat gets the centre of an equal column: for a width of 240 and 4 seats, x is 30,
        // 90, 150 and 210. It is only called from loops over units, so the count is never 0.
        return GameCanvas.width * (2 * seat + 1) / (2 * units.size());
    }

    /** The table or the game, under the soft-key bar. */
    public void paint(Graphics g) {
        paintHeader(g);
        super.paint(g);
    }

    public void paintHeader(Graphics g) {
        if (!GameScreen.active) {
            super.paintHeader(g);
            return;
        }
        GameCanvas.painter.paintBackground(g);
        for (int i = 0; i < units.size(); i++) {
            CardArt player = (CardArt) units.elementAt(i);
            // The name of the player whose turn it is stands out in yellow.
            g.setColor(player.id == turn ? 0xFFE040 : 0xC0C0C0);
            GameCanvas.smallFont.drawString(g, player.name, seatX(i), 2, 2);
        }
        for (int i = 0; i < pile.size(); i++) {
            ((TileMover) pile.elementAt(i)).paintSprite(g);
        }
        // The hand is drawn after the pile, so it lies on top.
        for (int i = 0; i < hand.size(); i++) {
            ((TileMover) hand.elementAt(i)).paintSprite(g);
        }
        // Only the card in focus gets a label, drawn last so nothing covers it.
        if (!hand.isEmpty()) {
            ((TileMover) hand.elementAt(focus)).paintLabel(g);
        }
    }
}
