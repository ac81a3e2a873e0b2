/*
 * Full-screen result page for one card. Paint clears to the game background, draws the card art
 * centered, then the name, a stat value with its percentage, the points and a reward label on
 * successive lines, and an optional icon below.
 */
package app.core;

import app.core.main.Game;
import javax.microedition.lcdui.Graphics;

public final class ResultEntryView extends ListItem {

	private final CardArt art;
	private final byte value;
	private final byte percent;
	private final int points;
	private final short iconId;

	ResultEntryView(final Hand hand, final String title, final int index, final CardArt art, final byte value, final byte percent, final int points, final short iconId) {
		// Hand, title and index are not stored, and the item is given a null label.
		super((String) null, 0);
		this.art = art;
		this.value = value;
		this.percent = percent;
		this.points = points;
		this.iconId = iconId;
	}

	public final void paint(final Graphics graphics, final int x, final int y) {
		Game.drawBackground(graphics);
		int margin = Layout.margin;
		int rows = Layout.rows;
		// top depends only on layout values, e.g. margin 4 and 2 rows give baseY + 8 + 20 + 30 +
		// TopBar.height; the x and y arguments are ignored.
		int top = FontMetrics.baseY + (margin << 1) + 10 * rows + 30 * (rows - 1) + TopBar.height;
		byte lineHeight = Layout.lineHeight;
		this.art.draw(graphics, Game.screenWidth / 2, top, false);
		Game.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.nameLabel)).append(this.art.label).toString(), Game.screenWidth / 2, top + lineHeight, 2);
		Game.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.statLabels[3])).append(this.value).append(" (").append(this.percent).append("%)").toString(), Game.screenWidth / 2, top + (lineHeight << 1), 2);
		Game.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.pointsLabel)).append(this.points).toString(), Game.screenWidth / 2, top + lineHeight * 3, 2);
		Game.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.rewardLabel)).append(": ").toString(), Game.screenWidth / 2, top + (lineHeight << 2), 2);
		if (this.iconId != -1) {
			Animation icon;
			(icon = (Animation) Assets.get(this.iconId)).draw(graphics, Game.screenWidth / 2, top + lineHeight * 6, 3);
			return;
		}
	}
}
