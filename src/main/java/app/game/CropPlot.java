/*
 * Draws one farm plot: a highlight when visible, a level label under the map cursor and, for a
 * planted crop, its sprite, harvest and water markers and an info panel. The panel appears when
 * the cursor is on the plot's tile or the plot belongs to Sfx.currentOwnerId. It holds a green bar
 * from progressPercent, a countdown, a yellow bar from growthTime and small marker icons.
 */
package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class CropPlot extends MapObject {
    public byte stage;
    public byte level;
    public int cropType;
    public int frame;
    public byte progressPercent;
    public boolean visible = false;
    public boolean ready;
    public boolean watered;
    public boolean harvestable;
    public short growthTime;
    public long plantTime;
    /**
     * -1 means no owner; a match with Sfx.currentOwnerId pins the info panel to this plot.
     */
    public short ownerId = -1;
    public byte cropFlags;

    public int tileX;
    public int tileY;

    public final void paint(Graphics g) {
        // Returns before drawing when the plot's scaled x lies outside the camera's horizontal
        // span widened by 10 on each side.
        if (this.posX * Actor.scale < Camera.getInstance().x - 10 || this.tileX * Actor.scale > Camera.getInstance().x + GameCanvas.width + 10) {
            return;
        }

        if (this.visible) {
            g.drawImage(Sfx.highlightImage, (this.posX - 13) * Actor.scale, (this.posY - 18) * Actor.scale, 0);
        }

        int cursorX = Sfx.cursor.x;
        int cursorY = Sfx.cursor.y;
        if (this.tileX == cursorX && this.tileY == cursorY) {
            GameCanvas.smallFont.drawString(g, new StringBuffer("lv").append(this.level).toString(), this.posX * Actor.scale, (this.posY - 44) * Actor.scale, 2);
        }

        // cropType -1 marks an empty plot, so only the highlight and level label can appear.
        if (this.cropType != -1) {
            PlantKind kind = MonsterType.get(this.cropType);
            kind.paintFrame(g, this.frame, this.posX * Actor.scale, this.posY * Actor.scale, 33);
            int maxTime = kind.growTime * 60 + kind.extraTime * 60;
            // Markers and panel hide when growthTime exceeds (growTime + extraTime) * 60 while
            // extraTime is not -1, or when stage is 100 or growthTime is negative; e.g. growTime 2
            // and extraTime 1 give maxTime 180, so growthTime 200 hides them.
            boolean hidden = ((maxTime < this.growthTime) && (kind.extraTime != -1)) || (this.stage == 100) || (this.growthTime < 0);
            if (!hidden) {
                if (this.harvestable) {
                    g.drawImage(Sfx.markerImages[1], (this.posX + 5) * Actor.scale, (this.posY - 12) * Actor.scale, 3);
                }

                if (this.watered) {
                    g.drawImage(Sfx.markerImages[0], (this.posX - 7) * Actor.scale, (this.posY) * Actor.scale, 3);
                }

                if ((this.tileX == cursorX && this.tileY == cursorY) || ownerId != -1 && ownerId == Sfx.currentOwnerId) {
                    // The panel sits on the cursor's tile (24 pixels per tile before scaling), but
                    // an owned plot uses its own tile so the panel follows the plot wherever the
                    // cursor is.
                    int barX = cursorX * 24 * Actor.scale;
                    int barY = cursorY * 24 * Actor.scale;
                    if (this.ownerId != -1 && this.ownerId == Sfx.currentOwnerId) {
                        barX = this.tileX * 24 * Actor.scale;
                        barY = this.tileY * 24 * Actor.scale;
                    }

                    kind.paintFrame(g, 7, barX - 3, barY - 40 * Actor.scale, 33);
                    g.setColor(1);
                    g.fillRect(barX - 4 * Actor.scale, barY - 38 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                    g.setColor(65280);
                    // Green fill is progressPercent mapped onto 30 units with integer division,
                    // e.g. 50 gives 15.
                    g.fillRect(barX - 3 * Actor.scale, barY - 37 * Actor.scale, this.progressPercent * 30 / 100 * Actor.scale, 3 * Actor.scale);
                    g.setColor(2512938);
                    g.drawRect(barX - 4 * Actor.scale, barY - 38 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
                    // remaining is growTime * 3600 minus plantTime, clamped at 0; the unpadded
                    // h:m:s text (3725 gives "1:2:5") shows only while both it and left are
                    // positive, otherwise Texts.done.
                    long remaining = kind.growTime * 60 * 60 - this.plantTime;
                    int left = kind.growTime * 60 - this.growthTime;
                    String timeText = "";

                    if (remaining < 0) {
                        remaining = 0;
                    }

                    if ((left > 0) && remaining > 0) {
                        timeText = new StringBuffer(String.valueOf(remaining / 60 / 60)).append(":").append(remaining / 60 % 60).append(":").append(remaining % 60).toString();
                    } else {
                        timeText = Texts.done;
                    }

                    GameCanvas.smallFont.drawString(g, timeText, barX + 5 * Actor.scale, barY - 49 * Actor.scale, 0);
                    int percent = kind.growTime * 60;
                    // Yellow width is growthTime as a percentage of growTime * 60 mapped to 30,
                    // e.g. growTime 2 and growthTime 60 give 50% and 15; it is at least 1 and held
                    // at 29 until growthTime passes growTime * 60, then 30.
                    percent = this.growthTime * 100 / percent;
                    int fill = percent * 30 / 100;
                    int width = fill == 0 ? 1 : fill;
                    if (width >= 30) {
                        width = 29;
                    }

                    if (kind.growTime * 60 - this.growthTime < 0) {
                        width = 30;
                    }

                    g.setColor(1);
                    g.fillRect(barX - 4 * Actor.scale, barY - 32 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                    g.setColor(255, 255, 0);
                    g.fillRect(barX - 3 * Actor.scale, barY - 31 * Actor.scale, width * Actor.scale, 3 * Actor.scale);
                    g.setColor(2512938);
                    g.drawRect(barX - 4 * Actor.scale, barY - 32 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
                    int iconShift = 0;
                    // With both markers the harvest icon shifts right by 6 and the water icon left
                    // by 6, landing at offsets 11 and -2 instead of 5 and 4.
                    if (this.harvestable) {
                        iconShift = 1;
                        Sfx.markerIcons.drawIcon(1, barX + (5 + (this.watered ? 6 : 0)) * Actor.scale, barY - 22 * Actor.scale, 0, g);
                    }

                    if (this.watered) {
                        Sfx.markerIcons.drawIcon(0, barX + (4 - (iconShift * 6)) * Actor.scale, barY - 22 * Actor.scale, 0, g);
                    }
                }
            }
        }
    }
}
