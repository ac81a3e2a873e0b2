package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's font, drawn with a MIDP font. Align 0 is left, 1 right and 2 centred on x.
 */
public final class BitmapFont {
    private final Font font;

    public BitmapFont(Font font) {
        this.font = font;
    }

    public int getHeight() {
        return font.getHeight();
    }

    public int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public void drawString(Graphics g, String s, int x, int y, int align) {
        // Any align other than 1 or 2 draws left-aligned.
        int anchor = align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT;
        g.setFont(font);
        // y is always the top of the text, never its baseline.
        g.drawString(s, x, y, Graphics.TOP | anchor);
    }
}
