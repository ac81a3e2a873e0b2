package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * An animated image: square frames stacked from the top, shown in turn, four game frames each.
 */
public final class Animation {
    private final ImageRegion region;

    Animation(ImageRegion region) {
        this.region = region;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        // A region shorter than it is wide still counts as one frame, so the modulo below never
        // divides by zero.
        int frames = Math.max(1, region.height / region.width);
        // For example, with 3 frames, game frames 0-3 show frame 0, 4-7 frame 1, 8-11 frame 2, and
        // 12 starts over.
        int frame = GameCanvas.frame / 4 % frames;
        g.drawRegion(region.image, 0, frame * region.width, region.width, region.width, 0, x, y, anchor);
    }
}
