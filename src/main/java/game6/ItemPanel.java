/*
 * Draws one item's detail view: the card art centred at a computed top, then text lines for name,
 * amount and percentage, total and badge label, each a row gap lower. The badge sprite is drawn
 * only when its id is not -1. All values are fixed when the panel is constructed.
 */
package game6;

import game6.main.Game;
import javax.microedition.lcdui.Graphics;

// Panel showing a card's art, name, amount with percentage, total and an optional badge.
public final class ItemPanel extends Panel {
    private final CardArt art;
    /**
     * Held as bytes, so amount and percent range from -128 to 127.
     */
    private final byte amount;
    private final byte percent;
    private final int total;
    private final short badge;

    ItemPanel(Inventory container, String title, int arrowLabel, CardArt itemIcon, byte amount, byte percent, int total, short qualityImgId) {
        super(null, 0);
        this.art = itemIcon;
        this.amount = amount;
        this.percent = percent;
        this.total = total;
        this.badge = qualityImgId;
    }

    public final void draw(Graphics g, int elapsed, int ms) {
        Game.begin(g);
        // Top sits below the header. For example, line height 12, padding 4, 2 columns and top
        // margin 10 give 12 + 8 + 20 + 30 + 10 = 80.
        int y = FontMetrics.lineHeight + (Layout.padding << 1) + 10 * Layout.columns + 30 * (Layout.columns - 1) + Margins.top;
        byte gap = Layout.rowGap;
        this.art.draw(g, Game.width / 2, y, false);
        Game.font.draw(g, new StringBuffer(String.valueOf(Constants.nameLabel)).append(this.art.title).toString(), Game.width / 2, y + gap, 2);
        Game.font.draw(g, new StringBuffer(String.valueOf(Constants.amountLabel[3])).append(this.amount).append(" (").append(this.percent).append("%)").toString(), Game.width / 2, y + (gap << 1), 2);
        Game.font.draw(g, new StringBuffer(String.valueOf(Constants.totalLabel)).append(this.total).toString(), Game.width / 2, y + gap * 3, 2);
        Game.font.draw(g, new StringBuffer(String.valueOf(Constants.badgeLabel)).append(": ").toString(), Game.width / 2, y + (gap << 2), 2);
        if (this.badge != -1) {
            Animation sprite = (Animation) Assets.get(this.badge);
            // Drawn at six gaps, one row below the label line at four gaps, which leaves the fifth
            // row empty.
            sprite.draw(g, Game.width / 2, y + gap * 6, 3);
        }
    }
}
