/*
 * Paints one farm plot each frame: an optional highlight, an "lv" label when Sfx.cursor is on its
 * cell, then, unless level is -1, the crop sprite from MonsterType.get(level) with watered and
 * fertilized icons. When the cursor is on the plot, or linkedId matches Sfx.selectedPlotId, a
 * popup adds a progress bar, a countdown and a growth bar. Every position is multiplied by
 * Actor.scale.
 */
package game4;

import game4.main.MainCanvas;

import javax.microedition.lcdui.Graphics;

public final class CropPlot extends MapObject {
   /**
    * Grid column and row, matched against Sfx.cursor and multiplied by 24 to place the popup.
    */
   public int x;
   public int y;
   /**
    * -1 marks an empty plot; any other value is the key passed to MonsterType.get.
    */
   public int level;
   public short growthTime;
   /**
    * -1 means not linked; otherwise the popup also shows when this equals Sfx.selectedPlotId.
    */
   public short linkedId = -1;
   public long startTime;
   public boolean ready;
   public boolean watered;
   public boolean fertilized;
   public boolean visible = false;
   public byte quality;
   public byte progressPercent;
   public byte stage;
   public byte plotLevel;
   public int spriteIndex;


   public final void paintPlot(Graphics g) {
      // Horizontal culling against the camera with a 10-unit margin on each side; a plot that
      // fails draws nothing, not even its highlight.
      if(this.posX * Actor.scale >= Camera.getInstance().x - 10 && this.x * Actor.scale <= Camera.getInstance().x + MainCanvas.width + 10) {
         if(this.visible) {
            g.drawImage(Sfx.highlight, (this.posX - 13) * Actor.scale, (this.posY - 18) * Actor.scale, 0);
         }

         int markX = Sfx.cursor.col;
         int markY = Sfx.cursor.row;
         if(this.x == markX && this.y == markY) {
            MainCanvas.smallFont.drawString(g, new StringBuffer("lv").append(this.plotLevel).toString(), this.posX * Actor.scale, (this.posY - 44) * Actor.scale, 2);
         }

         // An empty plot still gets its highlight and label, but no crop, icons or popup.
         if(this.level == -1) {
            return;
         }

         Cropinfo info;
         (info = MonsterType.get(this.level)).paint(g, this.spriteIndex, this.posX * Actor.scale, this.posY * Actor.scale, 33);
         // Example: growTime 2 and witherTime 3 give 300; witherTime -1 lets the status draw
         // however large growthTime gets.
         int lifeTime = info.growTime * 60 + info.witherTime * 60;
         if((this.growthTime <= lifeTime || info.witherTime == -1) && this.quality != 100 && this.growthTime >= 0) {
            if(this.fertilized) {
               g.drawImage(Sfx.statusImages[1], (this.posX + 5) * Actor.scale, (this.posY - 12) * Actor.scale, 3);
            }

            if(this.watered) {
               g.drawImage(Sfx.statusImages[0], (this.posX - 7) * Actor.scale, this.posY * Actor.scale, 3);
            }

            if(this.x == markX && this.y == markY || this.linkedId != -1 && this.linkedId == Sfx.selectedPlotId) {
               // Cell to pixels is 24 units per cell times scale; a linked plot anchors the popup
               // on its own cell instead of the cursor's.
               markX = markX * 24 * Actor.scale;
               markY = markY * 24 * Actor.scale;
               if(this.linkedId != -1 && this.linkedId == Sfx.selectedPlotId) {
                  markX = this.x * 24 * Actor.scale;
                  markY = this.y * 24 * Actor.scale;
               }

               info.paint(g, 7, markX - 3, markY - 40 * Actor.scale, 33);
               g.setColor(1);
               g.fillRect(markX - 4 * Actor.scale, markY - 38 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
               g.setColor(65280);
               // Integer math runs left to right: progressPercent 50 gives 50 * 30 / 100 = 15,
               // then times scale.
               g.fillRect(markX - 3 * Actor.scale, markY - 37 * Actor.scale, this.progressPercent * 30 / 100 * Actor.scale, 3 * Actor.scale);
               g.setColor(2512938);
               g.drawRect(markX - 4 * Actor.scale, markY - 38 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
               // Seconds left are growTime * 3600 minus startTime, floored at 0; growTime 2 with
               // startTime 3000 gives 4200, shown unpadded as 1:10:0.
               long remaining = info.growTime * 60 * 60 - this.startTime;
               long growLeft = (long)(info.growTime * 60) - (long)this.growthTime;
               String text = "";
               if(remaining < 0L) {
                  remaining = 0L;
               }

               long hours = remaining / 60L / 60L;
               long minutes = remaining / 60L % 60L;
               long seconds = remaining % 60L;
               text = text + hours + ":" + minutes + ":" + seconds;
               if(growLeft <= 0L || remaining <= 0L) {
                  text = Constants.textReady;
               }

               MainCanvas.smallFont.drawString(g, text, markX + 5 * Actor.scale, markY - 49 * Actor.scale, 0);
               int percent;
               // info.growTime must be nonzero here. growTime 2 with growthTime 60 gives percent
               // 50 and width 15; the width is kept between 1 and 29, then set to 30 once
               // growthTime passes growTime * 60, e.g. growthTime 130 gives 32, clamped to 29,
               // then 30.
               int barWidth = (percent = this.growthTime * 100 / (info.growTime * 60)) * 30 / 100;
               if(percent * 30 / 100 == 0) {
                  barWidth = 1;
               }

               if(percent * 30 / 100 >= 30) {
                  barWidth = 29;
               }

               if(info.growTime * 60 - this.growthTime < 0) {
                  barWidth = 30;
               }

               g.setColor(1);
               g.fillRect(markX - 4 * Actor.scale, markY - 32 * Actor.scale, 31 * Actor.scale, 5 * Actor.scale);
               g.setColor(255, 255, 0);
               g.fillRect(markX - 3 * Actor.scale, markY - 31 * Actor.scale, barWidth * Actor.scale, 3 * Actor.scale);
               g.setColor(2512938);
               g.drawRect(markX - 4 * Actor.scale, markY - 32 * Actor.scale, 31 * Actor.scale, 4 * Actor.scale);
               // With both flags set, the fertilized icon moves to +11 and the watered one to -2
               // so they sit side by side; alone they draw at +5 or +4.
               int shift = 0;
               if(this.fertilized) {
                  shift = 1;
                  Sfx.statusIcons.drawIcon(1, markX + (5 + (this.watered?6:0)) * Actor.scale, markY - 22 * Actor.scale, 0, g);
               }

               if(this.watered) {
                  Sfx.statusIcons.drawIcon(0, markX + (4 - shift * 6) * Actor.scale, markY - 22 * Actor.scale, 0, g);
               }
            }

         }
      }
   }
}
