/*
 * Paints one farm plot as a map object from fields that other code sets; paint only reads them and
 * changes nothing. It can draw a highlight image, a level label when the shared cursor is on this
 * tile, and the crop sprite for cropId. When the cursor is on the plot, or targetId equals
 * Sfx.selectedId, it adds a floating panel with a green progress bar, a yellow growth bar, a
 * countdown and status icons. It reads shared static state from Sfx, Camera and Game.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class FarmPlot extends MapObject {
    public int tileX;
    public int tileY;

    public int cropId;
    public short elapsed;
    public short targetId;
    public long startTime;

    public boolean highlighted;
    public boolean showLeftIcon;
    public boolean showRightIcon;
    public boolean showTopIcon;

    public byte stage;
    public byte progress;
    public byte rank;
    public byte level;
    public int frame;

    public FarmPlot() {
        // -1 means no target, so the selectedId checks in paint never match for this plot.
        targetId = -1;
        showTopIcon = false;
    }

    public final void paint(Graphics g) {
        // Horizontal culling with a 10-pixel margin: the left test uses posX and the right test
        // uses tileX, both scaled, against the camera x and screen width.
        if (posX * Actor.scale >= (Camera.getInstance().x - 10)
                && tileX * Actor.scale <= (Camera.getInstance().x + h.main.Game.screenWidth + 10)) 
        {
            if (showTopIcon) g.drawImage(Sfx.highlightImage, (posX - 13) * Actor.scale, (posY - 18) * Actor.scale, 0);
            int i;
            int cursorX = Sfx.cursor.x;
            int cursorY = Sfx.cursor.y;

            if (tileX == cursorX && tileY == cursorY) {
                h.main.Game.fontSmall.drawString(g, new StringBuffer("lv").append(level).toString(),
                        posX * Actor.scale, (posY - 44) * Actor.scale, 2);
            }
            // An empty plot (cropId -1) gets only the highlight and the level label.
            if (cropId == -1) return;

            GrowthInfo monsterType;
            (monsterType = MonsterType.get(cropId)).draw(g, frame, posX * Actor.scale, posY * Actor.scale, 33);

            // Panel cut-off in elapsed units: for example growTime 2 and witherTime 3 give 120 +
            // 180 = 300; past that (unless witherTime is -1), at stage 100, or with negative
            // elapsed, no icons or panel are drawn.
            int limit = monsterType.growTime * 60 + monsterType.witherTime * 60;
            if ((elapsed > limit && monsterType.witherTime != -1) || stage == 100 || elapsed < 0) return;

            if (showRightIcon) g.drawImage(Sfx.statusImages[1], (posX + 5) * Actor.scale, (posY - 12) * Actor.scale, 3);
            if (showLeftIcon) g.drawImage(Sfx.statusImages[0], (posX - 7) * Actor.scale, posY * Actor.scale, 3);

            if ((tileX == cursorX && tileY == cursorY)
                    || (targetId != -1 && targetId == Sfx.selectedId)) 
            {
                // The panel is anchored at the cursor tile (24-unit tiles, scaled), but moves to
                // this plot's own tile when it is the selected target.
                int px = cursorX * 24 * Actor.scale;
                int py = cursorY * 24 * Actor.scale;
                if (targetId != -1 && targetId == Sfx.selectedId) {
                    px = tileX * 24 * Actor.scale;
                    py = tileY * 24 * Actor.scale;
                }

                monsterType.draw(g, 7, px - 3, py - 40 * Actor.scale, 33);

                g.setColor(1);
                g.fillRect(px - 4 * Actor.scale, py - 38 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                g.setColor(65280);
                // Integer math gives the green fill width: progress 50 gives 50 * 30 / 100 = 15
                // units, then scaled.
                g.fillRect(px - 3 * Actor.scale, py - 37 * Actor.scale, progress * 30 / 100 * Actor.scale,  3 * Actor.scale);
                g.setColor(2512938);
                g.drawRect(px - 4 * Actor.scale, py - 38 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);

                // Countdown in seconds is growTime * 3600 - startTime, clamped at zero and printed
                // as h:m:s without zero padding; 3725 prints as 1:2:5.
                long remaining = monsterType.growTime * 60 * 60 - startTime;
                long left = monsterType.growTime * 60 - elapsed;
                String prefix = "";
                if (remaining < 0L) remaining = 0L;
                long hours = remaining / 60L / 60L;
                long minutes = remaining / 60L % 60L;
                long seconds = remaining % 60L;
                String text = new StringBuffer(String.valueOf(prefix))
                    .append(hours).append(":").append(minutes).append(":")
                    .append(seconds).toString();
                // Ready text replaces the countdown once either elapsed passes growTime * 60 or
                // the countdown reaches zero.
                if (left <= 0L || remaining <= 0L) text = Constants.readyText;
                h.main.Game.fontSmall.drawString(g, text, px + 5 * Actor.scale, py - 49 * Actor.scale, 0);

                // Yellow bar shows the share of growTime * 60 already elapsed: growTime 1 and
                // elapsed 30 give 50 percent and width 15. The width is clamped to 1..29 and
                // reaches the full 30 only after elapsed exceeds growTime * 60.
                int percent = elapsed * 100 / (monsterType.growTime * 60);
                int barWidth = percent * 30 / 100;
                if (barWidth == 0) barWidth = 1;
                if (barWidth >= 30) barWidth = 29;
                if (monsterType.growTime * 60 - elapsed < 0) barWidth = 30;
                g.setColor(1);
                g.fillRect(px - 4 * Actor.scale, py - 32 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                g.setColor(255, 255, 0);
                g.fillRect(px - 3 * Actor.scale, py - 31 * Actor.scale, barWidth * Actor.scale, 3 * Actor.scale);
                g.setColor(2512938);
                g.drawRect(px - 4 * Actor.scale, py - 32 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);

                // i records whether the right icon was drawn. With both icons shown, the right one
                // sits at px + 11 and the left at px - 2; alone they sit at px + 5 and px + 4.
                i = 0;

                if (showRightIcon) {
                    i = 1;
                    Sfx.statusSprite.drawIcon(1, px + (5 + (showLeftIcon ? 6 : 0)) * Actor.scale, py - 22 * Actor.scale, 0, g);
                }

                if (showLeftIcon) {
                    Sfx.statusSprite.drawIcon(0, px + (4 - i * 6) * Actor.scale, py - 22 * Actor.scale, 0, g);
                }
            }
        }
    }
}
