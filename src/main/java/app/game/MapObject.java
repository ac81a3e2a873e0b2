package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the farm map, at a position in map units; Metrics.scale turns them into pixels.
 */
public class MapObject extends Metrics {
    public int posX;
    public int posY;

    /** Draws the object at its place on the map. */
    public void paint(Graphics g) {
    }
}
