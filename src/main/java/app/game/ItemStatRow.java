/*
 * A Panel that paints a detail screen for one item. It clears the background and paints the icon's
 * avatar at a computed top point. Below that it draws centred lines for the name, count with
 * percentage, value and badge label, spaced by statLineSpacing. A badge animation is added only
 * when badgeId is not -1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.game.main.GameCanvas;

public final class ItemStatRow extends Panel
{
    private final CardArt icon;
    private final byte count;
    private final byte percent;
    private final int value;
    private final short badgeId; // -1 when no badge is drawn

    /**
     * hand, label and index are not stored, and the Panel base gets null and 0.
     */
    ItemStatRow(final Hand hand, final String label, final int index, final CardArt icon, final byte count, final byte percent, final int value, final short badgeId) {
        super(null, 0);
        this.icon = icon;
        this.count = count;
        this.percent = percent;
        this.value = value;
        this.badgeId = badgeId;
    }
    
    /**
     * The x and y parameters are ignored; all positions come from the screen width and layout
     * values.
     */
    @Override
    public final void drawDetails(final Graphics g, final int x, final int y) {
    	GameCanvas.painter.paintBackground(g);
		// The top point is the header height plus 10 per row, 30 between rows, one font height and
		// twice the top margin.
		final int sbi = HeaderBar.height + 10 * Layout.rowCount + (Layout.rowCount - 1) * 30 + Metrics.fontHeight + (Layout.topMargin << 1);
		final byte statTextSpace = Layout.statLineSpacing;
		this.icon.paintAvatar(g, GameCanvas.width / 2, sbi, false);
		GameCanvas.mainFont.drawString(g, Constants.nameLabel + this.icon.name, GameCanvas.width / 2, sbi + statTextSpace, 2);
		// For example, count 5 at 40 percent appends "5 (40%)" to the stat label.
		final String buysell_count = Constants.statLabels[3] + "" + this.count + " (" + this.percent + "%)";
		GameCanvas.mainFont.drawString(g, buysell_count, GameCanvas.width / 2, sbi + (statTextSpace << 1), 2);
		GameCanvas.mainFont.drawString(g, Constants.valueLabel + this.value, GameCanvas.width / 2, sbi + statTextSpace * 3, 2);
		GameCanvas.mainFont.drawString(g, Constants.badgeLabel + ":" + " ", GameCanvas.width / 2, sbi + (statTextSpace << 2), 2);
		if (this.badgeId != -1) {
			final Animation anim = (Animation) Resources.getResource(this.badgeId);
			anim.draw(g, GameCanvas.width / 2, sbi + statTextSpace * 6, 3);
		}
    }
}
