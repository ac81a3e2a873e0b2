/*
 * Paints a full-screen summary for one entry: the background, the sprite centred, then the name,
 * power with its chance percentage, the amount and a badge label, stacked one lineGap apart. The
 * badge animation is added when a badge is set.
 */
package app.cards;

import app.cards.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class HandSummaryRow extends Layer {

    private final FriendEntry sprite;
    private final byte power;
    private final byte chance;
    private final int  amount;
    private final short badgeId;

    /**
     * Only the sprite and the four values are kept; the base Layer receives null and 0.
     */
    HandSummaryRow(Hand hand, String text, int index, FriendEntry sprite, byte power, byte chance, int amount, short badgeId) {
        super(null, 0);
        this.sprite  = sprite;
        this.power   = power;
        this.chance  = chance;
        this.amount  = amount;
        this.badgeId = badgeId;
    }

    public final void paint(Graphics graphics, int width, int height) {
        GameCanvas.paintBackground(graphics);

        // The text block starts below a grid height: with ascent 10, pad 4, rows 2 and topOffset
        // 0, that is 10 + 8 + 20 + 30 = 68.
        int click = FontMetrics.ascent + (Layout.pad << 1) + 10 * Layout.rows + 30 * (Layout.rows - 1) + Dialog.topOffset, fa = Layout.lineGap;
        sprite.paintAt(graphics, GameCanvas.width / 2, click, false);
        GameCanvas.font.drawText(graphics, new StringBuffer(String.valueOf(Constants.nameLabel)).append(sprite.name).toString(), GameCanvas.width / 2, click + fa, 2);
        GameCanvas.font.drawText(graphics, new StringBuffer(String.valueOf(Constants.labels[3])).append(power).append(" (").append(chance).append("%)").toString(), GameCanvas.width / 2, click + (fa << 1), 2);
        GameCanvas.font.drawText(graphics, new StringBuffer(String.valueOf(Constants.amountLabel)).append(amount).toString(), GameCanvas.width / 2, click + fa * 3, 2);
        GameCanvas.font.drawText(graphics, new StringBuffer(String.valueOf(Constants.badgeLabel)).append(": ").toString(), GameCanvas.width / 2, click + (fa << 2), 2);

        // A badgeId of -1 means no badge; otherwise the animation is drawn two line gaps below its
        // label.
        if (badgeId != -1) {
            ((Animation) Assets.get(badgeId)).paint(graphics, GameCanvas.width / 2, click + fa * 6, 3);
        }
    }
}
