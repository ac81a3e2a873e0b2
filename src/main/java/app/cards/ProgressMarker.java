/*
 * Paints one tile marker in the current camera view: an optional marker image, a level label under
 * the cursor, the unit sprite from MonsterType, and carrier and guard arrows while growth is still
 * running. When the marker sits under Remover.cursor, or its targetId matches Remover.selectedId,
 * it also draws a detail panel with a progress bar, a remaining-time clock and a growth bar. World
 * coordinates are multiplied by Actor.x, and tiles are 24 units wide.
 */
package app.cards;

import app.cards.main.Main;

import javax.microedition.lcdui.Graphics;

public final class ProgressMarker extends Entity {
    public int tileX;
    public int tileY;
    public int unitId;
    public short elapsed;
    public short targetId = -1;
    public long startTime;
    public boolean active;
    public boolean hasCarrier;
    public boolean hasGuard;
    public boolean visible = false;
    public byte state;
    public byte progress;
    public byte rank;
    public byte levelNum;
    public int frame;

    @Override
    public final void paint(Graphics g) {
        // Culls markers more than 10 pixels outside the camera's horizontal span. The left test
        // uses posX and the right test uses tileX.
        if (this.posX * Actor.x < Camera.getInstance().x - 10
                || this.tileX * Actor.x > Camera.getInstance().x
                        + Main.screenWidth + 10) {
            return;
        }
        if (this.visible) {
            g.drawImage(Remover.markerImage, (this.posX - 13) * Actor.x,
                    (this.posY - 18) * Actor.x, 0);
        }

        int curTileX = Remover.cursor.x;
        int curTileY = Remover.cursor.y;
        // Only the marker on the cursor tile shows its level label, drawn 44 units above the
        // marker.
        if (this.tileX == curTileX && this.tileY == curTileY) {
            Main.fontSmall.drawText(g, new StringBuffer("lv").append(this.levelNum)
                    .toString(),
                    this.posX * Actor.x, (this.posY - 44) * Actor.x,
                    2);
        }

        // An empty marker (unitId -1) stops after the image and label, so it never gets arrows or
        // a detail panel.
        if (this.unitId == -1) {
            return;
        }
        UnitType type;
        (type = MonsterType.find(this.unitId)).paint(g, this.frame, this.posX * Actor.x,
                this.posY * Actor.x,
                33);

        // Hours are converted to minutes so they can be compared with elapsed.
        int growTime = type.hours * 60;
        int bonusTime = type.bonusHours * 60;
        // Past grow plus bonus minutes (unless bonusHours is -1), or with state 100, or with a
        // negative elapsed, nothing beyond the sprite is drawn.
        if ((this.elapsed > growTime + bonusTime && type.bonusHours != -1)
                || this.state == 100 || this.elapsed < 0) {
            return;
        }
        if (this.hasGuard) {
            g.drawImage(Remover.arrows[1], (this.posX + 5) * Actor.x,
                    (this.posY - 12) * Actor.x, 3);
        }
        if (this.hasCarrier) {
            g.drawImage(Remover.arrows[0], (this.posX - 7) * Actor.x,
                    this.posY * Actor.x, 3);
        }

        // details for the cursor tile or the selected marker
        if ((this.tileX == curTileX && this.tileY == curTileY)
                || (this.targetId != -1 && this.targetId == Remover.selectedId)) {
            // The panel normally follows the cursor tile. A selected marker instead anchors it at
            // its own tile, so it shows even when the cursor is elsewhere.
            int rectX = curTileX * 24 * Actor.x;
            int rectY = curTileY * 24 * Actor.x;
            if (this.targetId != -1 && this.targetId == Remover.selectedId) {
                rectX = this.tileX * 24 * Actor.x;
                rectY = this.tileY * 24 * Actor.x;
            }

            // Frame 7 of the unit type is drawn as the panel's header icon.
            type.paint(g, 7, rectX - 3, rectY - 40 * Actor.x, 33);

            // bar
            g.setColor(1);
            g.fillRect(rectX - 4 * Actor.x, rectY - 38 * Actor.x, 31 * Actor.x,
                    5 * Actor.x);

            // Green fill scaled to 30 units; for example, progress 50 gives 50 * 30 / 100 = 15
            // units.
            g.setColor(65280);
            g.fillRect(rectX - 3 * Actor.x, rectY - 37 * Actor.x,
                    this.progress * 30 / 100 * Actor.x, 3 * Actor.x);

            g.setColor(2512938);
            g.drawRect(rectX - 4 * Actor.x, rectY - 38 * Actor.x, 31 * Actor.x,
                    4 * Actor.x);

            // time
            long timeRemain = type.hours * 60 * 60 - this.startTime;
            // startTime is treated as seconds already used, against hours * 3600 seconds in total.
            long growTimeNew = type.hours * 60 - this.elapsed;

            String timeStr = "";
            if (timeRemain < 0L) {
                timeRemain = 0L;
            }
            // Fields are not zero-padded; for example, 3725 seconds remaining prints as 1:2:5.
            long hours = timeRemain / 60L / 60L;
            long mins = timeRemain / 60L % 60L;
            long seconds = timeRemain % 60L;
            String timeText = new StringBuffer(String.valueOf(timeStr)).append(hours).append(":")
                    .append(mins).append(":").append(seconds).toString();

            // The clock is replaced by TIME_UP once either the minute count or the second count
            // runs out.
            if (growTimeNew <= 0L || timeRemain <= 0L) {
                timeText = Constants.TIME_UP;
            }

            Main.fontSmall.drawText(g, timeText, rectX + 5 * Actor.x, rectY - 49 * Actor.x,
                    0);

            // Growth bar: elapsed 90 of 120 minutes gives 75 percent and 22 units. While growing,
            // the width is kept between 1 and 29, and it becomes the full 30 only once elapsed
            // passes the grow time.
            int healthPct = this.elapsed * 100 / (type.hours * 60);
            int healthW = healthPct * 30 / 100;
            if (healthW == 0) {
                healthW = 1;
            }

            if (healthW >= 30) {
                healthW = 29;
            }
            // growth time is over
            if (type.hours * 60 - this.elapsed < 0) {
                healthW = 30;
            }
            g.setColor(1);
            g.fillRect(rectX - 4 * Actor.x, rectY - 32 * Actor.x, 31 * Actor.x,
                    5 * Actor.x);

            g.setColor(255, 255, 0);
            g.fillRect(rectX - 3 * Actor.x, rectY - 31 * Actor.x, healthW * Actor.x,
                    3 * Actor.x);

            g.setColor(2512938);
            g.drawRect(rectX - 4 * Actor.x, rectY - 32 * Actor.x, 31 * Actor.x,
                    4 * Actor.x);

            // dax records that the guard badge is shown. With both badges, guard sits at +11 and
            // carrier shifts to -2; a carrier alone sits at +4.
            int dax = 0;
            if (this.hasGuard) {
                dax = 1;
                Remover.icons.drawBadge(1, rectX
                        + ((5 + (this.hasCarrier ? 6 : 0)) * Actor.x),
                        rectY - 22 * Actor.x,
                        0, g);
            }

            if (this.hasCarrier) {
                Remover.icons.drawBadge(0, rectX
                        + ((4 - (dax * 6)) * Actor.x),
                        rectY - 22 * Actor.x,
                        0, g);
            }
        }
    }
}
