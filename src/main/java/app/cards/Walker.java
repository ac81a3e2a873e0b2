/*
 * A wandering animated sprite. update runs a 12-frame animation cycle, sometimes picks an idle
 * action, counts down waitTicks, then faces target and switches to action 1. While in action 1,
 * each update calls moveStep until stop returns the walker to action 0. type selects a MonsterType
 * that supplies images per level, frame tables and a time limit. target must be set, for example
 * by pickTarget, before the first idle step.
 */
package app.cards;

import app.cards.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class Walker extends ItemBase {
    public byte type;
    public byte yOffset;
    public int level;
    public int heading;
    public int speed;
    /**
     * Straight-line distance from the anchor to target, taken when aiming; moveStep stops once the
     * walker goes farther than this.
     */
    public int distToTarget;
    public MoveData target;
    public boolean visible;
    public int clock;
    public int hpPercent;
    public boolean[] pendingSides;
    public int waitTicks;
    public boolean paused;
    public byte frame;
    public int delay;
    public boolean stunned;
    public int stunStart;

    public Walker() {
        level = 0;
        paused = false;
        pendingSides = new boolean[2];
        delay = 0;
        stunned = false;
        stunStart = 0;
        mode = 2;
    }

    public void reset() {
    }

    public Walker(int x, int y, int team, byte type) {
        level = 0;
        paused = false;
        pendingSides = new boolean[2];
        delay = 0;
        stunned = false;
        stunStart = 0;
        name = MonsterType.of(type).name;
        mode = 2;
        setPosition(x, y);
        transform = 0;
        action = 0;
        this.team = team;
        level = 0;
        baseSpeed = 4;
        velY = baseSpeed;
        facing = 1;
        this.type = type;
        animFrame = MathUtil.random(12);
    }

    public void paint(Graphics graphics) {
        // Only draw when horizontally inside the camera view
        if (posX * Actor.unit + 30 >= Camera.get().cameraX) {
            if (posX * Actor.unit - 30 <= Camera.get().cameraX + GameCanvas.width) {
                // Nothing is drawn while the current scene is Scene.getInstance().
                if (GameCanvas.scene != Scene.getInstance()) {
                    SpriteDef s = MonsterType.of(type);
                    ImageRef set = Assets.resolve(s.images[level]);
                    if (set.slot == -1) return;
                    if (frameSize == 0) frameSize = (short) (set.height / s.frameCount);
                    if (mode != 7) frame = s.frames[action][animFrame];
                    // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP. Kind-4 sprites hang from
                    // the top and are raised by two thirds of a frame, for example 20 pixels for a
                    // 30-pixel frame.
                    graphics.drawRegion(set.image, 0, frame * frameSize, set.width, frameSize,
                            transform, posX * Actor.unit,
                            posY * Actor.unit + yOffset - (s.kind == 4 ? (frameSize / 3 << 1) : 0),
                            s.kind != 4 ? 33 : 17);
                    super.paint(graphics);
                    // Passing Config.player as owner means the bar and timer appear here only on
                    // the player's own walker, while paintAt always passes this.
                    paintHealth(graphics, frameSize + 2, posX * Actor.unit, posY * Actor.unit, Config.player);
                }
            }
        }
    }

    public final void paintAt(Graphics graphics, int x, int y, boolean selected) {
        SpriteDef s = MonsterType.of(type);
        ImageRef set = Assets.resolve(s.images[level]);
        if (set.slot == -1) return;
        if (frameSize == 0) frameSize = (short) (set.height / s.frameCount);
        if (mode != 7) frame = s.frames[action][animFrame];
        graphics.drawRegion(set.image, 0, frame * frameSize, set.width, frameSize,
                transform, x, y + yOffset, s.kind != 4 ? 33 : 17);
        paintHealth(graphics, frameSize + 2, x, y, this);
    }

    private void paintHealth(Graphics graphics, int offset, int x, int y, Actor owner) {
        if (owner == this) {
            // Remaining seconds, shown as minutes:seconds without padding: minutes 2 and clock 75
            // give 45, shown as "0:45". Once clock passes the limit, only the bars are drawn.
            int s = MonsterType.of(type).minutes * 60 - this.clock;
            int f1 = 5 * level;
            if (this.clock > MonsterType.of(type).minutes * 60) {
                FontMetrics.drawBar(x - (22 + f1) * Actor.unit / 2, y - (18 + yOffset) * Actor.unit - offset, (22 + f1) * Actor.unit, 4 * Actor.unit, 1, graphics);
                // Fill width scales with hpPercent inside a bar widened by 5 per level: level 1 at
                // 50% gives 50 * 25 / 100 = 12 units.
                FontMetrics.drawBar(x - (20 + f1) * Actor.unit / 2, y - (17 + yOffset) * Actor.unit - offset, hpPercent * (20 + f1) / 100 * Actor.unit, 2 * Actor.unit, 65280, graphics);
            } else {
                FontMetrics.drawBar(x - (22 + f1) * Actor.unit / 2, y - (18 + yOffset) * Actor.unit - offset, (22 + f1) * Actor.unit, 4 * Actor.unit, 1, graphics);
                FontMetrics.drawBar(x - (20 + f1) * Actor.unit / 2, y - (17 + yOffset) * Actor.unit - offset, hpPercent * (20 + f1) / 100 * Actor.unit, 2 * Actor.unit, 65280, graphics);
                GameCanvas.timerFont.drawText(graphics, new StringBuffer(String.valueOf(s / 60)).append(":").append(s - s / 60 * 60).toString(), x, y - (13 + yOffset) * Actor.unit - offset, 2);
            }
            if (mode == 7) offset = 10;
            if (pendingSides[0]) Remover.sound.drawFrame(0, x - 10 * Actor.unit, y - (22 + yOffset) * Actor.unit - offset, 0, 3, graphics);
            if (pendingSides[1]) Remover.sound.drawFrame(1, x + 10 * Actor.unit, y - (22 + yOffset) * Actor.unit - offset, 0, 3, graphics);
        }
    }

    public void update() {
        if (stunned) {
            // The walker stays frozen until more than 10 time units after stunStart; the tick that
            // clears the stun does nothing else.
            if (GameCanvas.now() - stunStart <= 10) return;
            stunned = false;
        } else {
            animFrame++;
            if (animFrame >= 12) animFrame = 0;
            onTick();
            if (action != 1) {
                if (animFrame == 0) {
                    // Only a roll of 2 is kept, and it picks a random flip; any other roll means
                    // action 0.
                    action = (byte) MathUtil.random(5 + (type - 50) * 5);
                    if (action != 2) action = 0;
                    else transform = (byte) MathUtil.randomRange(0, ItemBase.flipMask);
                }
                if (waitTicks > 0) {
                    waitTicks--;
                    return;
                }
                onIdle();
                if (target.x > posX) transform = 0;
                else transform = ItemBase.flipMask;
                aimAtTarget();
                action = 1;
            } else {
                moveStep();
            }
            super.update();
        }
    }

    public void onIdle() {
    }

    public void onTick() {
    }

    public void moveStep() {
        // Trigonometric values are 1024-scaled fixed point, which the >> 10 undoes. y is negated
        // because screen y grows downward, matching the negated dy in aimAtTarget.
        int dx = (speed * MathUtil.cos(MathUtil.toRadians(heading)) >> 10) * facing;
        int dy = -facing * (speed * MathUtil.sin(MathUtil.toRadians(heading))) >> 10;
        if (canMove(dx, dy)) {
            if (tryMove(dx, dy)) {
                posX += velX;
                posY += velY;
            }
            stop();
        } else {
            // Position is recomputed from the anchor rather than added, and speed rises by one
            // each step, so the distance from the anchor grows 0, 1, 2, and so on until it passes
            // distToTarget.
            posX = anchorX + dx;
            posY = anchorY + dy;
            int dist = MathUtil.distance(anchorX, anchorY, posX, posY);
            speed++;
            if (dist > distToTarget) stop();
        }
    }

    public void aimAtTarget() {
        distToTarget = MathUtil.distance(posX, posY, target.x, target.y);
        heading = MathUtil.angle(target.x - posX, -(target.y - posY));
    }

    public void pickTarget() {
        // Random values are shifted left by 2, so both coordinates are multiples of 4, scaled up
        // from a width * 6 and height * 6 range.
        target = new MoveData(MathUtil.random(Config.width * 6) << 2, MathUtil.random(Config.height * 6) << 2);
    }

    public void stop() {
        // Resetting the anchor to the current position makes the next walk measure its offset and
        // distance from here.
        action = 0;
        anchorX = posX;
        anchorY = posY;
        velX = 0;
        velY = 0;
        speed = 0;
    }
}
