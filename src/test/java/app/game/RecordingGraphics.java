/*
 * Records drawing calls as text so tests can search what a screen painted. Fills, outlines,
 * strings, images and image regions each append one line with the call's name and numbers, while
 * clip, translate, colour and font calls are dropped, so logged positions are exactly the
 * coordinates passed in.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Graphics that writes each drawing call as a line of text.
 */
public final class RecordingGraphics extends Graphics {
    public final StringBuffer log = new StringBuffer();

    public void setClip(int x, int y, int w, int h) {
    }

    public void translate(int x, int y) {
    }

    public void setColor(int rgb) {
    }

    public void setFont(Font font) {
    }

    public void fillRect(int x, int y, int w, int h) {
        log.append("fillRect " + x + "," + y + "," + w + "," + h + "\n");
    }

    public void drawRect(int x, int y, int w, int h) {
        log.append("drawRect " + x + "," + y + "," + w + "," + h + "\n");
    }

    public void drawString(String s, int x, int y, int anchor) {
        log.append("drawString " + s + " " + x + "," + y + "," + anchor + "\n");
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        // Only position and anchor are logged; which image was drawn is not recorded.
        log.append("drawImage " + x + "," + y + "," + anchor + "\n");
    }

    public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        log.append("drawRegion " + sx + "," + sy + "," + w + "," + h + " at " + x + "," + y + "," + anchor + "\n");
    }
}
