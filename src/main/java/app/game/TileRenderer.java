package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A plain stand-in for the card renderer (GameCanvas.tileRenderer): it paints the cards with
 * shapes and text, as no card images ship.
 * A card's current position is its top left corner. The face shows the rank (by the card's
 * tileCodes: 0 is the 3, 11 the ace, 12 the 2) and the suit, red for the second half of the suits.
 */
public final class TileRenderer {
    /**
     * Indexed by a tileCodes value in 0..12; a code outside that range throws.
     */
    private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
    /**
     * Indexed by card.column in 0..3; the colour comes from card.half, not from this index.
     */
    private static final String[] SUITS = {"\u2660", "\u2663", "\u2666", "\u2665"};

    /**
     * The size follows Metrics.scale: 22 by 32 pixels, or 44 by 64 at scale 2.
     */
    public static int width() {
        return 22 * Metrics.scale;
    }

    public static int height() {
        return 32 * Metrics.scale;
    }

    /** The face; a selected (highlighted) card is drawn on yellow. */
    public void paintSprite(Graphics g, TileMover card) {
        int x = card.currentX;
        int y = card.currentY;
        g.setColor(card.highlighted ? 0xFFF0A0 : 0xFFFFFF);
        g.fillRect(x, y, width(), height());
        g.setColor(0x404040);
        // One less than the size, as drawRect covers width + 1 by height + 1 pixels.
        g.drawRect(x, y, width() - 1, height() - 1);
        g.setColor(card.half == 0 ? 0x000000 : 0xD02020);
        GameCanvas.smallFont.drawString(g, RANKS[card.tileCodes[card.row]], x + 2, y + 1, 0);
        GameCanvas.smallFont.drawString(g, SUITS[card.column], x + 2, y + 1 + GameCanvas.smallFont.getHeight(), 0);
    }

    /** The back. */
    public void paintOverlay(Graphics g, TileMover card) {
        g.setColor(0x2040A0);
        g.fillRect(card.currentX, card.currentY, width(), height());
        g.setColor(0xFFFFFF);
        // The frame runs from x + 2 to x + width - 3, which leaves 2 pixels on each side.
        g.drawRect(card.currentX + 2, card.currentY + 2, width() - 5, height() - 5);
    }

    /** The mark under the card that has the focus, below its corner. */
    public void paintLabel(Graphics g, TileMover card) {
        g.setColor(0xFF8000);
        // Starts 2 pixels below the card; it is 10 pixels wide (20 at scale 2) and 3 high.
        g.fillRect(card.currentX, card.currentY + height() + 2, 10 * Metrics.scale, 3);
    }

    /** The face, or the back when reverse is set. */
    public void paintWithFlag(Graphics g, TileMover card, boolean reverse) {
        if (reverse) {
            paintOverlay(g, card);
        } else {
            paintSprite(g, card);
        }
    }
}
