/*
 * Holds one construction site's tile position, building id, timing and badge flags, and paints it
 * each frame. paint returns early for sites outside the camera's horizontal range, then draws the
 * highlight, the level label and the building image from MonsterType. While the build still counts
 * as running, it adds badge images. For the cursor's tile or a site owned by Sfx.activeOwnerId, it
 * also draws a status box with two bars, a countdown and status icons.
 */
package app.social;

import app.social.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ConstructionSite extends MapEntity {
    public int tileX;
    public int tileY;
    public int buildingId;
    public short progress;
    public short ownerId = -1;
    public long startTime;
    public boolean finished;
    public boolean hasBadgeLeft;
    public boolean hasBadgeRight;
    public boolean highlighted = false;
    public byte level;
    public byte durationMinutes;
    public byte sizeX;
    public byte levelNumber;
    public int imageIndex;

    public final void paint(Graphics graphics) {
        // only draw when inside the visible camera range
        if (posX * Actor.scale < Camera.getInstance().offsetX - 10 || tileX * Actor.scale > Camera.getInstance().offsetX + GameCanvas.screenWidth + 10) {
            return;
        }
        if (highlighted) {
            graphics.drawImage(Sfx.highlightImage, (posX - 13) * Actor.scale, (posY - 18) * Actor.scale, 0);
        }
        int selectedX = Sfx.cursor.x;
        int selectedY = Sfx.cursor.y;
        if (tileX == selectedX && tileY == selectedY) {
            // The "lv" label appears only on the tile under the cursor, above the building.
            GameCanvas.smallFont.drawString(graphics, new StringBuffer("lv").append(levelNumber).toString(), posX * Actor.scale, (posY - 44) * Actor.scale, 2);
        }
        if (buildingId == -1) {
            return;
        }
        BuildingInfo info;
        (info = MonsterType.get(buildingId)).draw(graphics, imageIndex, posX * Actor.scale, posY * Actor.scale, 33);
        int limit = info.duration * 60 + info.bonusDuration * 60;
        // Status drawing stops once progress passes (duration + bonusDuration) * 60, e.g. 180 for
        // duration 2 and bonus 1; with bonusDuration -1 that check never applies. It also stops at
        // level 100 or on negative progress.
        if (progress > limit && info.bonusDuration != -1 || level == 100 || progress < 0) {
            return;
        }
        if (hasBadgeRight) {
            graphics.drawImage(Sfx.badgeImages[1], (posX + 5) * Actor.scale, (posY - 12) * Actor.scale, 3);
        }
        if (hasBadgeLeft) {
            graphics.drawImage(Sfx.badgeImages[0], (posX - 7) * Actor.scale, posY * Actor.scale, 3);
        }
        if (tileX == selectedX && tileY == selectedY || ownerId != -1 && ownerId == Sfx.activeOwnerId) {
            int boxX = selectedX * 24 * Actor.scale;
            int boxY = selectedY * 24 * Actor.scale;
            // A site owned by the active owner anchors the box at its own tile instead of the
            // cursor; tiles are 24 units apart, so tileX 3 at scale 2 gives 144.
            if (ownerId != -1 && ownerId == Sfx.activeOwnerId) {
                boxX = tileX * 24 * Actor.scale;
                boxY = tileY * 24 * Actor.scale;
            }
            info.draw(graphics, 7, boxX - 3, boxY - 40 * Actor.scale, 33);
            graphics.setColor(1);
            graphics.fillRect(boxX - 4 * Actor.scale, boxY - 38 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
            graphics.setColor(65280);
            // The green bar maps durationMinutes 0..100 onto 30 units: 50 gives 1500 / 100 = 15,
            // then times Actor.scale.
            graphics.fillRect(boxX - 3 * Actor.scale, boxY - 37 * Actor.scale, durationMinutes * 30 / 100 * Actor.scale, 3 * Actor.scale);
            graphics.setColor(2512938);
            graphics.drawRect(boxX - 4 * Actor.scale, boxY - 38 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
            // Seconds left are duration * 3600 minus startTime, clamped at 0 below.
            long remaining = info.duration * 60 * 60 - startTime;
            long remainingMinutes = info.duration * 60 - progress;
            String prefix = "";
            if (remaining < 0L) {
                remaining = 0L;
            }
            // Split without zero padding, so 3725 seconds shows as 1:2:5.
            long hours = remaining / 60L / 60L;
            long minutes = remaining / 60L % 60L;
            long seconds = remaining % 60L;
            String timeText = new StringBuffer(String.valueOf(prefix)).append(hours).append(
                    ":").append(minutes).append(":").append(seconds).toString();
            // Either count reaching zero replaces the clock with the done text.
            if (remainingMinutes <= 0L || remaining <= 0L) {
                timeText = Constants.doneText;
            }
            GameCanvas.smallFont.drawString(graphics, timeText, boxX + 5 * Actor.scale, boxY - 49 * Actor.scale, 0);
            int percent;
            int barWidth;
            // percent = progress * 100 / (duration * 60), bar = percent * 30 / 100; e.g. duration
            // 2 and progress 60 give 50% and 15 units. A running bar is kept between 1 and 29
            // units and fills all 30 only once progress passes duration * 60.
            if ((barWidth = (percent = progress * 100 / (info.duration * 60)) * 30 / 100) == 0) {
                barWidth = 1;
            }
            if (barWidth >= 30) {
                barWidth = 29;
            }
            if (info.duration * 60 - progress < 0) {
                barWidth = 30;
            }
            graphics.setColor(1);
            graphics.fillRect(boxX - 4 * Actor.scale, boxY - 32 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
            graphics.setColor(255, 255, 0);
            graphics.fillRect(boxX - 3 * Actor.scale, boxY - 31 * Actor.scale, barWidth * Actor.scale, 3 * Actor.scale);
            graphics.setColor(2512938);
            graphics.drawRect(boxX - 4 * Actor.scale, boxY - 32 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
            // With both badges the left icon moves to -2 and the right to 11; alone they sit at 4
            // and 5.
            int offset = 0;
            if (hasBadgeRight) {
                offset = 1;
                Sfx.statusIcons.drawIcon(1, boxX + (5 + (hasBadgeLeft ? 6 : 0)) * Actor.scale, boxY - 22 * Actor.scale, 0, graphics);
            }
            if (hasBadgeLeft) {
                Sfx.statusIcons.drawIcon(0, boxX + (4 - offset * 6) * Actor.scale, boxY - 22 * Actor.scale, 0, graphics);
            }
        }
    }
}
