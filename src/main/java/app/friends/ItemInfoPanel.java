/*
 * Info panel that draws a unit's front image and, below it, the name, a damage line with its
 * chance percent, the cost, a preview label and an optional icon, each on its own line.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

import app.friends.main.Screen;

/**
 * Info panel that draws a unit together with its name, two stat values,
 * a cost and an optional icon.
 */
public final class ItemInfoPanel extends Panel {
    private final byte damage;
    private final byte chance;
    private final int cost;
    private final short iconId;
    private final Unit unit;

    ItemInfoPanel(Hand hand, String title, int row, Unit unit, byte damage, byte chance, int cost, short iconId) {
        super(null, 0);
        this.unit = unit;
        this.damage = damage;
        this.chance = chance;
        this.cost = cost;
        this.iconId = iconId;
    }

    public final void drawInfo(Graphics g, int scroll, int topY) {
        Screen.begin(g);
        // The text block starts below the layout grid. The grid part is 10 * rows + 30 * (rows -
        // 1), e.g. 50 for two rows, plus the font height, twice the padding and Viewport.top.
        // Lines then follow at multiples of lineGap, with the icon at six.
        int y = Metrics.FH + (Layout.pad << 1) + 10 * Layout.rows + 30 * (Layout.rows - 1) + Viewport.top;
        byte spacing = Layout.lineGap;
        unit.drawFront(g, Screen.width / 2, y, false);
        Screen.font.drawString(g, new StringBuffer(String.valueOf(Strings.nameLabel)).append(unit.name).toString(), Screen.width / 2, y + spacing, 2);
        Screen.font.drawString(g, new StringBuffer(String.valueOf(Strings.statLabels[3])).append(this.damage).append(" (").append(this.chance).append("%)").toString(), Screen.width / 2, y + (spacing << 1), 2);
        Screen.font.drawString(g, new StringBuffer(String.valueOf(Strings.costLabel)).append(this.cost).toString(), Screen.width / 2, y + spacing * 3, 2);
        Screen.font.drawString(g, new StringBuffer(String.valueOf(Strings.previewLabel)).append(": ").toString(), Screen.width / 2, y + (spacing << 2), 2);
        // An iconId of -1 means no icon is drawn.
        if (this.iconId != -1) {
            ((Animation) Images.get(this.iconId)).draw(g, Screen.width / 2, y + spacing * 6, 3);
        }
    }
}
