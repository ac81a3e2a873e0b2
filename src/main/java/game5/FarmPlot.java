/*
 * One cell of the farm grid, drawn at its pixel position (posX, posY) and scaled by Entity.scale.
 * paint culls cells that are off camera, draws the lock, the level label under the cursor, and the
 * crop sprite. For the cursor cell, or the cell whose harvestTime equals ContactOps.highlightId,
 * it also draws an info panel with a water bar, a countdown, a growth bar and status icons. Grid
 * coordinates (x, y) are compared with ContactOps.cursor to find the selected cell.
 */
package game5;

import f.main.GameState;

import javax.microedition.lcdui.Graphics;

public final class FarmPlot extends Plot
{

    /**
     * A value of 100 hides the water and fertilizer overlays and the info panel.
     */
    public byte stage;

    /**
     * -1 marks an empty plot, and paint stops after the lock and level label.
     */
    public int cropId;

    public int seedIndex;

    public int x;
    public int y;

    public short growth;

    /**
     * -1 means no highlight match; otherwise compared against ContactOps.highlightId.
     */
    public short harvestTime = -1;

    public long plantedAt;

    public byte waterLevel;

    public byte pests;

    public byte level;

    public boolean watered;

    public boolean fertilized;

    public boolean locked = false;

    public boolean ripe;

    public final void paint(Graphics g)
    {
        // Returns early when the cell lies outside the camera's horizontal view, with a 10-pixel
        // margin on each side.
        if (posX * Entity.scale < Camera.getInstance().x - 10)
        {
            return;
        }
        if (x * Entity.scale > Camera.getInstance().x + GameState.screenWidth + 10)
        {
            return;
        }
        if (locked) /// Ve o khoa
        {
            g.drawImage(ContactOps.lockImage, (posX - 13) * Entity.scale, (posY - 18) * Entity.scale, 0);
        }
        int selectedX = ContactOps.cursor.x;
        int selectedY = ContactOps.cursor.y;
        if (x == selectedX && y == selectedY)
        {
            GameState.fontSmall.drawString(g, new StringBuffer("lv").append(level).toString(), posX * Entity.scale, (posY - 44) * Entity.scale, 2);
        }
        if (cropId == -1) ///Neu o chua duoc trong
        {
            return;
        }
        Crop crop = MonsterType.getCrop(cropId);
        crop.draw(g, seedIndex, posX * Entity.scale, posY * Entity.scale, Graphics.BOTTOM | Graphics.HCENTER);
        // Seconds until full maturity, e.g. growTime 5 and extraTime 2 give (5 + 2) * 60 = 420.
        int totalMaturityTime = crop.growTime * 60 + crop.extraTime * 60;
        // Overlays are skipped past maturity (unless extraTime is -1), at stage 100, or for
        // negative growth.
        if ((growth > totalMaturityTime && crop.extraTime != -1) || stage == 100 || growth < 0)
        {
            return;
        }
        if (fertilized)
        {
            g.drawImage(ContactOps.plotIcons[1], (posX + 5) * Entity.scale, (posY - 12) * Entity.scale, Graphics.HCENTER | Graphics.VCENTER);// Ve phan bon
        }
        if (watered)
        {
            g.drawImage(ContactOps.plotIcons[0], (posX - 7) * Entity.scale, posY * Entity.scale, Graphics.HCENTER | Graphics.VCENTER);
        }
        if ((x == selectedX && y == selectedY) || (harvestTime != -1 && harvestTime == ContactOps.highlightId))
        {
            // The panel is normally anchored to the cursor cell at 24 pixels per grid step, but a
            // highlighted plot anchors it to its own cell.
            int X = selectedX * 24 * Entity.scale;
            int Y = selectedY * 24 * Entity.scale;
            if (harvestTime != -1 && harvestTime == ContactOps.highlightId)
            {
                X = x * 24 * Entity.scale;
                Y = y * 24 * Entity.scale;
            }
            crop.draw(g, 7, X - 3, Y - 40 * Entity.scale, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(1);
            g.fillRect(X - 4 * Entity.scale, Y - 38 * Entity.scale, 31 * Entity.scale, 5 * Entity.scale);
            g.setColor(0x00FF00);
            // Water bar width scales waterLevel from 0 to 100 onto 30 pixels, e.g. level 50 gives
            // 30 * 50 / 100 = 15.
            g.fillRect(X - 3 * Entity.scale, Y - 37 * Entity.scale, 30 * waterLevel / 100 * Entity.scale, 3 * Entity.scale);
            g.setColor(0x26582A);
            g.drawRect(X - 4 * Entity.scale, Y - 38 * Entity.scale, 31 * Entity.scale, 4 * Entity.scale);
            // Hours of growTime converted to seconds minus plantedAt, e.g. growTime 2 and
            // plantedAt 3000 give 7200 - 3000 = 4200, printed as 1:10:0 without zero padding.
            long timeLeftToFullyHarvest = crop.growTime * 60 * 60 - plantedAt;
            long timeLeftToWater = crop.growTime * 60 - growth;
            String time = "";
            if (timeLeftToFullyHarvest < 0)
            {
                timeLeftToFullyHarvest = 0;
            }
            long h = timeLeftToFullyHarvest / 60 / 60;
            long m = timeLeftToFullyHarvest / 60 % 60;
            long s = timeLeftToFullyHarvest % 60;
            time = new StringBuffer(String.valueOf(time)).append(h).append(":").append(m).append(":").append(s).toString();
            // The ready text replaces the countdown once either the growth or the planted-time
            // budget is used up.
            if (timeLeftToWater <= 0 || timeLeftToFullyHarvest <= 0)
            {
                time = Constants.readyText;
            }
            GameState.fontSmall.drawString(g, time, X + 5 * Entity.scale, Y - 49 * Entity.scale, 0); /// ve thoi gian thu hoach
            // Growth as a percent of growTime * 60, mapped onto the 30-pixel bar, e.g. 60 of 120
            // gives 50% and 15 pixels. It is clamped to 1..29 while growing and set to a full 30
            // once growth passes the limit.
            int growthRate = growth * 100 / (crop.growTime * 60);
            int water = growthRate * 30 / 100;
            if (water == 0)
            {
                water = 1;
            }
            if (water >= 30)
            {
                water = 29;
            }
            if (crop.growTime * 60 - growth < 0)
            {
                water = 30;
            }
            g.setColor(1);
            g.fillRect(X - 4 * Entity.scale, Y - 32 * Entity.scale, 31 * Entity.scale, 5 * Entity.scale);/// ve thanh phat trien cua cay
            g.setColor(0xFFFF00);
            g.fillRect(X - 3 * Entity.scale, Y - 31 * Entity.scale, water * Entity.scale, 3 * Entity.scale);
            g.setColor(0x26582A);
            g.drawRect(X - 4 * Entity.scale, Y - 32 * Entity.scale, 31 * Entity.scale, 4 * Entity.scale);
            // When both icons show, fertilizer moves 6 pixels right and water 6 pixels left so
            // they do not overlap.
            int offset = 0;
            if (fertilized)
            {
                offset = 1;
                ContactOps.statusIcons.drawFrame(1, X + (5 + (watered ? 6 : 0)) * Entity.scale, Y - 22 * Entity.scale, 0, g);
            }
            if (watered)
            {
                ContactOps.statusIcons.drawFrame(0, X + (4 - (offset * 6)) * Entity.scale, Y - 22 * Entity.scale, 0, g);
            }
        }
    }
}
