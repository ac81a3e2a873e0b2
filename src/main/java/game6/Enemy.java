/*
 * Enemy walks in short legs toward a target. Each update advances a 12-frame animation and may
 * pick an idle pose when the animation wraps. Once the delay runs out, it calls the prepare hook,
 * faces and aims at target, and sets mode 1. Later updates call move until the enemy is blocked or
 * has gone past the target distance, and reset then returns it to mode 0. target must be set, by
 * pickTarget or a subclass's prepare, before update reaches the aiming step, because that step
 * reads target.x. draw and drawAt share the same sprite logic, and drawHealthBar adds the bar, the
 * countdown and the icons.
 */
package game6;

import game6.main.Game;
import javax.microedition.lcdui.Graphics;

// Monster that idles, picks a point and walks toward it; drawn with a health bar and a countdown.
public class Enemy extends Actor {
    /**
     * Angle from aimAtTarget, measured with y pointing up; move turns it into x and y steps with
     * cos and sin.
     */
    public int heading;
    /**
     * Index 0 shows an icon left of the health bar and index 1 shows one to its right.
     */
    public boolean[] flags;
    /**
     * Picks the spritesheet from the type's frames array and widens the health bar by 5 per level.
     */
    public int level;
    public Point target;
    public int spare;
    public int healthPercent;
    /**
     * Distance from the walk's origin to the target; move ends the walk once the distance
     * travelled exceeds it.
     */
    public int distanceToTarget;
    public byte type;
    /**
     * Compared with limitMinutes * 60, so it counts seconds; the countdown shows the remainder.
     */
    public int elapsed;
    public boolean dead;
    /**
     * While set, update only waits until more than 10 ticks have passed since pauseStart.
     */
    public boolean paused;
    public boolean selected;
    public int pauseStart;
    /**
     * Ticks to wait before the next walk starts; update counts it down and skips super.update
     * meanwhile.
     */
    public int delay;
    /**
     * Number of steps taken from the origin, which move multiplies by the heading's cos and sin.
     */
    public int stepCount;
    public byte yOffset;
    public byte frame;

    public Enemy() {
        this.level = 0;
        this.dead = false;
        this.spare = 0;
        this.flags = new boolean[2];
        this.paused = false;
        this.pauseStart = 0;
        this.state = 2;
    }

    public void init() {
    }

    /**
     * roleId selects the MonsterType for the palette and sprites, cols becomes speed, and the two
     * ints go to setPosition.
     */
    public Enemy(int initSpeed, int initFacing, int cols, byte roleId) {
        this.level = 0;
        this.dead = false;
        this.spare = 0;
        this.flags = new boolean[2];
        this.paused = false;
        this.pauseStart = 0;
        this.palette = MonsterType.get(roleId).palette;
        this.state = 2;
        this.setPosition(initSpeed, initFacing);
        this.mode = 0;
        this.flip = 0;
        this.speed = cols;
        this.level = 0;
        this.cooldown = 4;
        this.dy = this.cooldown;
        this.direction = 1;
        this.type = roleId;
        // A random starting frame, so enemies created together do not animate in step.
        this.frameIndex = MathUtil.random(12);
    }

    // Skipped while off screen.
    public void draw(Graphics g) {
        // Culls with a 30-pixel margin around the scrolled view, and also skips drawing when the
        // active scene is the current one.
        if (this.posX * Entity.scale + 30 >= Camera.get().scrollX &&
            this.posX * Entity.scale - 30 <= Camera.get().scrollX + Game.width &&
            Game.activeScene != Scene.current()) {
            SpriteDef entitySprite = MonsterType.get(this.type);
            ImageRef spritesheet = Assets.image(entitySprite.frames[this.level]);
            // Draws nothing while the image reference reports state -1.
            if (spritesheet.state == -1) {
                return;
            }
            // Computed once: frames are stacked vertically, so a 192-pixel sheet with columns 4
            // gives 48-pixel frames.
            if (this.frameHeight == 0) {
                this.frameHeight = (short) (spritesheet.height / entitySprite.columns);
            }
            // In state 7 the frame is left unchanged, which freezes the picture.
            if (this.state != 7) {
                this.frame = entitySprite.sequences[this.mode][this.frameIndex];
            }

            // Anchor 33 is HCENTER|BOTTOM at the enemy's feet. Kind 4 uses HCENTER|TOP, lifted by
            // two thirds of the frame: 48 / 3 << 1 = 32 pixels.
            g.drawRegion(spritesheet.image, 0, this.frame * this.frameHeight, spritesheet.width, this.frameHeight, this.flip, this.posX * Entity.scale, this.posY * Entity.scale + this.yOffset - (entitySprite.kind == 4 ? this.frameHeight / 3 << 1 : 0), entitySprite.kind != 4 ? 33 : 17);
            super.draw(g);
            this.drawHealthBar(g, this.frameHeight + 2, this.posX * Entity.scale, this.posY * Entity.scale, Config.healthBarScale);
        }
    }

    /**
     * Draws like draw but at the given screen point, with no culling and no kind-4 lift. It passes
     * this enemy so that the bar is drawn.
     */
    public final void drawAt(Graphics g, int initSpeed, int initFacing, boolean drawTwice) {
        SpriteDef entitySprite = MonsterType.get(this.type);
        ImageRef spritesheet = Assets.image(entitySprite.frames[this.level]);
        if (spritesheet.state == -1) {
            return;
        }
        if (this.frameHeight == 0) {
            this.frameHeight = (short) (spritesheet.height / entitySprite.columns);
        }
        if (this.state != 7) {
            this.frame = entitySprite.sequences[this.mode][this.frameIndex];
        }

        g.drawRegion(spritesheet.image, 0, this.frame * this.frameHeight, spritesheet.width, this.frameHeight, this.flip, initSpeed, initFacing + this.yOffset, entitySprite.kind != 4 ? 33 : 17);
        this.drawHealthBar(g, this.frameHeight + 2, initSpeed, initFacing, this);
    }

    // Drawn only for this enemy; the countdown appears while the time limit has not run out.
    private void drawHealthBar(Graphics g, int initSpeed, int initFacing, int initPace, Entity initCols) {
        // The bar appears only when the last argument is this enemy.
        if (initCols == this) {
            // Seconds left; for example, a 2-minute limit with 45 elapsed gives 75, shown as
            // "1:15".
            int entityIndex = MonsterType.get(this.type).limitMinutes * 60 - this.elapsed;
            int monsterLevel = this.level * 5;
            if (this.elapsed > MonsterType.get(this.type).limitMinutes * 60) {
                // Outer frame (level * 5 + 22) * scale wide. At level 2 and scale 1 that is 32,
                // and 50% health fills 30 * 50 / 100 = 15 of the inner bar.
                FontMetrics.fillRect(initFacing - (monsterLevel + 22) * Entity.scale / 2, initPace - (18 + this.yOffset) * Entity.scale - initSpeed, (monsterLevel + 22) * Entity.scale, 4 * Entity.scale, 1, g);
                FontMetrics.fillRect(initFacing - (monsterLevel + 20) * Entity.scale / 2, initPace - (17 + this.yOffset) * Entity.scale - initSpeed, this.healthPercent * (monsterLevel + 20) / 100 * Entity.scale, 2 * Entity.scale, 65280, g);
            } else {
                FontMetrics.fillRect(initFacing - (monsterLevel + 22) * Entity.scale / 2, initPace - (18 + this.yOffset) * Entity.scale - initSpeed, (monsterLevel + 22) * Entity.scale, 4 * Entity.scale, 1, g);
                FontMetrics.fillRect(initFacing - (monsterLevel + 20) * Entity.scale / 2, initPace - (17 + this.yOffset) * Entity.scale - initSpeed, this.healthPercent * (monsterLevel + 20) / 100 * Entity.scale, 2 * Entity.scale, 65280, g);
                Game.hud.draw(g, new StringBuffer(String.valueOf(entityIndex / 60)).append(":").append(entityIndex - entityIndex / 60 * 60).toString(), initFacing, initPace - (13 + this.yOffset) * Entity.scale - initSpeed, 2);
            }
            // In state 7 the icons sit at a fixed offset of 10 instead of the frame height plus 2.
            if (this.state == 7) {
                initSpeed = 10;
            }

            if (this.flags[0]) {
                Sfx.icons.draw(0, initFacing - 10 * Entity.scale, initPace - (22 + this.yOffset) * Entity.scale - initSpeed, 0, 3, g);
            }
            if (this.flags[1]) {
                Sfx.icons.draw(1, initFacing + 10 * Entity.scale, initPace - (22 + this.yOffset) * Entity.scale - initSpeed, 0, 3, g);
            }

        }
    }

    public void update() {
        if (!this.paused) {
            this.frameIndex++;
            // frameIndex runs 0 to 11.
            if (this.frameIndex >= 12) {
                this.frameIndex = 0;
            }

            this.onFrame();
            if (this.mode != 1) {
                if (this.frameIndex == 0) {
                    // The range passed grows by 5 for each type above 50. Any result other than 2
                    // becomes 0, and 2 also gets a random flip.
                    this.mode = (byte) MathUtil.random(5 + (this.type - 50) * 5);
                    if (this.mode != 2) {
                        this.mode = 0;
                    } else {
                        this.flip = (byte) MathUtil.between(0, Actor.mirror);
                    }
                }

                if (this.delay > 0) {
                    --this.delay;
                    return;
                }
                // The hook runs on every tick that reaches this point, so a subclass can set a new
                // target here.
                this.prepare();
                // Faces right when the target is to the right and mirrored otherwise.
                if (this.target.x > this.posX) {
                    this.flip = 0;
                } else {
                    this.flip = Actor.mirror;
                }

                this.aimAtTarget();
                this.mode = 1;
            } else {
                this.move();
            }

            super.update();
        } else {
            // Resumes only after more than 10 ticks; until then neither the animation nor
            // super.update runs.
            if (Game.ticks() - this.pauseStart > 10) {
                this.paused = false;
            }

        }
    }

    public void prepare() {
    }

    public void onFrame() {
    }

    public void move() {
        // The position is recomputed from the origin, so each step adds one more unit along the
        // heading. The y value is shifted after its sign is applied, the x value before.
        int entityDeltaX = this.direction * (this.stepCount * MathUtil.cos(MathUtil.toRadians(this.heading)) >> 10);
        int entityDeltaY = -this.direction * (this.stepCount * MathUtil.sin(MathUtil.toRadians(this.heading))) >> 10;
        // Blocked: slide may apply its own dx and dy, and the walk ends either way.
        if (this.blocked(entityDeltaX, entityDeltaY)) {
            if (this.slide(entityDeltaX, entityDeltaY)) {
                this.posX += this.dx;
                this.posY += this.dy;
            }

            this.reset();
        } else {
            this.posX = this.originX + entityDeltaX;
            this.posY = this.originY + entityDeltaY;
            int travelled = MathUtil.distance(this.originX, this.originY, this.posX, this.posY);
            ++this.stepCount;
            // May overshoot the target by up to one step before stopping.
            if (travelled > this.distanceToTarget) {
                this.reset();
            }

        }
    }

    public void aimAtTarget() {
        this.distanceToTarget = MathUtil.distance(this.posX, this.posY, this.target.x, this.target.y);
        // y is negated because screen y grows downward while the angle treats y as up; move
        // negates sin to match.
        this.heading = MathUtil.angle(this.target.x - this.posX, -(this.target.y - this.posY));
    }

    public void pickTarget() {
        // Both coordinates are random values shifted left by 2, so they are multiples of 4 within
        // a cols*6 by rows*6 grid scaled by 4.
        Point point = new Point(MathUtil.random(Config.cols * 6) << 2, MathUtil.random(Config.rows * 6) << 2);
        Enemy entityToTarget = this;
        this.target = point;
    }

    public void reset() {
        // Ends the walk and makes the current spot the origin of the next one, clearing any slide
        // offset and the step count.
        this.mode = 0;
        this.originX = this.posX;
        this.originY = this.posY;
        this.dx = 0;
        this.dy = 0;
        this.stepCount = 0;
    }
}
