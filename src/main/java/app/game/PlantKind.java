package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A kind of crop: the hours it takes to ripen, the hours it keeps after (-1 for ever), and its
 * frames: the growth frames, then the ripe one, then its icon (frame 7).
 */
public final class PlantKind {
    public int growTime;
    public int extraTime;
    SpriteSheet frames;

    /**
     * frame must be below 8, the sheet's frame count set in MonsterType.
     */
    public void paintFrame(Graphics g, int frame, int x, int y, int anchor) {
        frames.drawFrame(frame, x, y, 0, anchor, g);
    }
}
