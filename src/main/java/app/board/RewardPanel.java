package app.board;

import app.board.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Cursorless panel that draws a background, then the card art centred horizontally at midY. Below
 * the art come four text lines one line height apart (name, amount with percent, level, reward
 * label) and an optional animated icon.
 */
public final class RewardPanel extends ScreenLayer {
    // Panel showing an item's art, its stats and an optional icon.
    private final byte percent;
    private final byte amount;
    private final CardArt art;
    private final int level;
    private final short iconId;

    RewardPanel(Hand hand, String modName, int modLevel, CardArt art, byte amount, byte percent, int level, short iconId) {
        super((Cursor) null, 0);
        this.art = art;
        this.amount = amount;
        this.percent = percent;
        this.level = level;
        this.iconId = iconId;
    }

    public final void draw(Graphics graphics, int dx, int dy) {
        GameCanvas.drawBackground(graphics);
        // midY clears the top band: twice the margin, 10 per row, 30 per gap between rows, and the
        // status bar. With 3 rows that is 30 + 60 = 90 plus margins and bar.
        int midY = UiMetrics.top + (Layout.margin << 1) + 10 * Layout.rowCount + 30 * (Layout.rowCount - 1) + StatusBar.height;
        byte iconSize = Layout.lineHeight;
        art.drawFaced(graphics, GameCanvas.screenWidth / 2, midY, false);
        GameCanvas.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.nameLabel)).append(art.label).toString(), GameCanvas.screenWidth / 2, midY + iconSize, 2);
        GameCanvas.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.statLabels[3])).append(amount).append(" (").append(percent).append("%)").toString(), GameCanvas.screenWidth / 2, midY + (iconSize << 1), 2);
        GameCanvas.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.levelLabel)).append(level).toString(), GameCanvas.screenWidth / 2, midY + iconSize * 3, 2);
        GameCanvas.font.drawString(graphics, new StringBuffer(String.valueOf(Constants.rewardLabel)).append(": ").toString(), GameCanvas.screenWidth / 2, midY + (iconSize << 2), 2);
        // iconId -1 means no icon. Otherwise the asset is cast to Animation and drawn six line
        // heights below midY, two below the reward label.
        if (iconId != -1) {
            Animation anim = (Animation) Assets.get(iconId);
            anim.draw(graphics, GameCanvas.screenWidth / 2, midY + iconSize * 6, 3);
        }
    }
}
