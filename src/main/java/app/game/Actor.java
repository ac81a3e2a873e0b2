package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Something that moves and animates: on the farm map, update runs each frame and paint draws it
 * with drawSelf; the fighters of the match-three battle (CardArt) are Actors too.
 */
public class Actor extends MapObject {
    /** The mirroring of the other player's fighter, which faces the local one. */
    public static final int LUNGE_OFFSET = Sprite.TRANS_MIRROR;
    /** The animation mode: 0 normal, 4 struck. */
    public int anim;

    /**
     * Drawing is all in drawSelf, so a subclass that draws itself overrides drawSelf and inherits
     * paint.
     */
    public void paint(Graphics g) {
        drawSelf(g);
    }

    public void drawSelf(Graphics g) {
    }

    /**
     * Runs each frame on the farm map; an actor that moves overrides it.
     */
    public void update() {
    }
}
