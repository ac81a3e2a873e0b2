package app.game;

import javax.microedition.lcdui.game.Sprite;

/**
 * Base of what moves and animates: the fighters of the match-three battle (CardArt).
 */
public class Actor {
    /** The mirroring of the other player's fighter, which faces the local one. */
    public static final int LUNGE_OFFSET = Sprite.TRANS_MIRROR;
    /** The animation mode: 0 normal, 4 struck. */
    public int anim;
}
