/*
 * Holds the state of one field plot tile and paints it. It draws an optional highlight, the level
 * text when the shared cursor is on its tile, and the building sprite. For the cursor tile or the
 * active target it also draws two progress bars with a countdown and side icons. Positions are
 * kept unscaled and multiplied by Actor.scale at each draw, and the camera offset limits drawing
 * to plots near the visible strip.
 */
package game6;

import game6.main.App;

import javax.microedition.lcdui.Graphics;

/**
 *  田地格子
 */
public final class PlotCell extends Entity {

    public int buildingId;
    public short elapsed;
    public short targetId;
    public long startTime;
    public boolean claimed;
    public boolean hasLeft;
    public boolean hasRight;
    public int tileX;
    public int tileY;
    public byte level;
    public int icon;
    public byte state;
    public byte extra;
    public boolean highlighted;
    public byte progress;

    public PlotCell() {
        this.highlighted = false;
        // A targetId of -1 means no target, so it never matches Sfx.activeId.
        this.targetId = -1;
    }

    public final void paint(Graphics g) {
        // Horizontal culling against the camera, with a 10-pixel margin on each side.
        if (this.posX * Actor.scale >= Camera.getInstance().offsetX - 10 && this.tileX * Actor.scale <= Camera.getInstance().offsetX + App.width + 10) {
            if (this.highlighted) {
                g.drawImage(Sfx.highlightImage, (this.posX - 13) * Actor.scale, (this.posY - 18) * Actor.scale, 0);
            }

            int cursorX = Sfx.cursor.x;
            int cursorY = Sfx.cursor.y;
            if (this.tileX == cursorX && this.tileY == cursorY) {
                String levelText = new StringBuffer("lv").append(this.level).toString();
                App.smallFont.drawString(g, levelText, this.posX * Actor.scale, (this.posY - 44) * Actor.scale, 2);
            }

            // A buildingId of -1 is an empty plot, which gets only the highlight and the level
            // text.
            if (this.buildingId != -1) {
                BuildingInfo info = MonsterType.get(this.buildingId);
                info.draw(g, this.icon, this.posX * Actor.scale, this.posY * Actor.scale, 33);
                // limit is (duration + lifetime) * 60; for example, duration 2 and lifetime 3 give
                // 300. Once elapsed passes it, the bars are hidden unless lifetime is -1.
                int limit = info.duration * 60 + info.lifetime * 60;
                if (this.elapsed <= limit || info.lifetime == -1) {
                    // Either state 100 or a negative elapsed suppresses the markers and the bars.
                    if (this.state != 100 && this.elapsed >= 0) {
                        if (this.hasRight) {
                            g.drawImage(Sfx.markerImages[1], (this.posX + 5) * Actor.scale, (this.posY - 12) * Actor.scale, 3);
                        }

                        if (this.hasLeft) {
                            g.drawImage(Sfx.markerImages[0], (this.posX - 7) * Actor.scale, this.posY * Actor.scale, 3);
                        }

                        if (this.tileX == cursorX && this.tileY == cursorY || this.targetId != -1 && this.targetId == Sfx.activeId) {
                            // The bars default to the cursor tile's origin at 24 units per tile. A
                            // plot whose targetId matches Sfx.activeId anchors them at its own
                            // tile instead.
                            int barX = cursorX * 24 * Actor.scale;
                            int barY = cursorY * 24 * Actor.scale;
                            if (this.targetId != -1 && this.targetId == Sfx.activeId) {
                                barX = this.tileX * 24 * Actor.scale;
                                barY = this.tileY * 24 * Actor.scale;
                            }

                            info.draw(g, 7, barX - 3, barY - 40 * Actor.scale, 33);
                            g.setColor(1);
                            g.fillRect(barX - 4 * Actor.scale, barY - 38 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                            g.setColor(65280);
                            // The top bar maps the progress percent onto 30 units; for example,
                            // progress 50 gives 50 * 30 / 100 = 15. The integer division happens
                            // before scaling.
                            g.fillRect(barX - 3 * Actor.scale, barY - 37 * Actor.scale, this.progress * 30 / 100 * Actor.scale, 3 * Actor.scale);
                            g.setColor(2512938);
                            g.drawRect(barX - 4 * Actor.scale, barY - 38 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
                            // remaining is the duration in seconds (duration * 3600) minus
                            // startTime, clamped at zero and then split into h:m:s without
                            // padding; for example, 3725 gives "1:2:5".
                            long remaining = (long) (info.duration * 60 * 60) - this.startTime;
                            long timeLeft = (long) (info.duration * 60) - (long) this.elapsed;
                            String timeText = "";
                            if (remaining < 0L) {
                                remaining = 0L;
                            }

                            long hours = remaining / 60L / 60L;
                            long minutes = remaining / 60L % 60L;
                            long seconds = remaining % 60L;
                            timeText = new StringBuffer(String.valueOf(timeText)).append(hours).append(":").append(minutes).append(":").append(seconds).toString();
                            // If either counter has reached zero, the clock text is replaced by
                            // the ready label.
                            if (timeLeft <= 0L || remaining <= 0L) {
                                timeText = Constants.readyLabel;
                            }

                            App.smallFont.drawString(g, timeText, barX + 5 * Actor.scale, barY - 49 * Actor.scale, 0);
                            // The bottom bar shows elapsed as a percent of duration * 60, scaled
                            // to 30. For example, duration 10 and elapsed 300 give 50%, so fill is
                            // 15.
                            int percent = this.elapsed * 100 / (info.duration * 60);
                            int fill;
                            // While running, the fill is kept within 1..29, so the bar is never
                            // empty or full. It reaches 30 only once elapsed exceeds duration *
                            // 60.
                            if ((fill = percent * 30 / 100) == 0) {
                                fill = 1;
                            }

                            if (fill >= 30) {
                                fill = 29;
                            }

                            if (info.duration * 60 - this.elapsed < 0) {
                                fill = 30;
                            }

                            g.setColor(1);
                            g.fillRect(barX - 4 * Actor.scale, barY - 32 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
                            g.setColor(255, 255, 0);
                            g.fillRect(barX - 3 * Actor.scale, barY - 31 * Actor.scale, fill * Actor.scale, 3 * Actor.scale);
                            g.setColor(2512938);
                            g.drawRect(barX - 4 * Actor.scale, barY - 32 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
                            // With both icons shown, the right icon moves 6 units right (to 11)
                            // and shift moves the left icon 6 units left (to -2), so they do not
                            // overlap.
                            int shift = 0;
                            if (this.hasRight) {
                                shift = 1;
                                Sfx.iconSprites.drawFrame(1, barX + (5 + (this.hasLeft ? 6 : 0)) * Actor.scale, barY - 22 * Actor.scale, 0, g);
                            }

                            if (this.hasLeft) {
                                Sfx.iconSprites.drawFrame(0, barX + (4 - shift * 6) * Actor.scale, barY - 22 * Actor.scale, 0, g);
                            }
                        }

                    }
                }
            }
        }
    }
}
