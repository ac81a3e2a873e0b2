/*
 * A wandering map monster. update advances a 12-frame animation and idles while delayTicks counts
 * down, then aims at target and hands each later tick to moveStep until the distance from the
 * anchor exceeds range, when resetMotion makes the current spot the new anchor. draw and drawAt
 * pick the frame from the monster type's table and add a health bar with a countdown and optional
 * arrow markers. target must be set, for example by pickTarget, before an idle period ends,
 * because update reads it.
 */
package app.friends;

import javax.microedition.lcdui.Graphics;

import app.friends.main.Screen;

/**
 * A monster that walks toward random destinations and draws a health bar
 * above its sprite.
 */
public class Enemy extends Monster {
    /**
     * speed is the distance multiplier that moveStep grows by one each step; angle and range come
     * from aimAtTarget.
     */
    public int speed;
    public int angle;
    public boolean selected;
    public byte kind;
    public byte yOffset;
    public byte frameIndex;
    public MoveData target;
    public int range;
    public int timer;
    public int hpPercent;
    public int pathIndex = 0;
    public int delayTicks;
    public int counter = 0;
    public boolean paused = false;
    public int pauseStart = 0;
    public boolean flashing = false;
    public boolean[] flags = new boolean[2];

    public Enemy() {
        this.state = 2;
    }

    /** Hook invoked on each update after the animation frame advances. */
    public void onTick() {
    }

    /** Hook invoked before the monster aims at its target. */
    public void onArrive() {
    }

    /** Empty hook for subclasses. */
    public void onSpawn() {
    }

    /** Places the monster at the given position, choosing a random animation frame. */
    public Enemy(int tileX, int tileY, int cellX, byte type) {
        this.rowTable = MonsterType.get(type).rowTable;
        this.state = 2;
        this.setPosition(tileX, tileY);
        this.facing = 0;
        this.animRow = 0;
        targetX = cellX;
        this.pathIndex = 0;
        this.baseSpeed = 4;
        this.velY = this.baseSpeed;
        this.dirSign = 1;
        this.kind = type;
        // The random starting frame means monsters created together do not animate in step.
        this.frame = MathUtil.random(12);
    }

    /** Draws the monster sprite and its health bar above it. */
    public void draw(Graphics g) {
        SpriteDef def;
        ImageRef img;
        // Drawing is skipped when the scaled x lies more than 30 pixels outside the camera's
        // horizontal view, or when Screen.currentScene equals Scene.current().
        if (this.posX * Actor.scale + 30 < Camera.get().scrollX || this.posX * Actor.scale - 30 > Camera.get().scrollX + Screen.width || Screen.currentScene == Scene.current()) {
            return;
        }
        if ((img = Images.getImage((def = MonsterType.get(this.kind)).frames[this.pathIndex])).index == -1) {
            return;
        }
        // The frame height is computed from the image once and then cached in spriteHeight.
        if (this.spriteHeight == 0) {
            this.spriteHeight = (short)(img.width / def.framesPerRow);
        }
        // In state 7 frameIndex keeps its old value, so the last drawn frame is held.
        if (this.state != 7) {
            this.frameIndex = def.table[this.animRow][this.frame];
        }
        // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP; top-anchored layout-4 sprites are
        // lifted by two thirds of the frame height, e.g. 20 pixels for a height of 30.
        g.drawRegion(img.image, 0, this.frameIndex * this.spriteHeight, img.height, this.spriteHeight, this.facing, this.posX * Actor.scale, this.posY * Actor.scale + this.yOffset - (def.layout == 4 ? (this.spriteHeight / 3 << 1) : 0), def.layout != 4 ? 33 : 17);
        super.draw(g);
        // Passing Config.focusedActor means drawHealth draws only when this monster is the focused
        // actor, whereas drawAt passes this.
        this.drawHealth(g, this.spriteHeight + 2, this.posX * Actor.scale, this.posY * Actor.scale, Config.focusedActor);
    }

    /** Draws this monster at an arbitrary screen position. */
    public final void drawAt(Graphics g, int x, int y, boolean unused) {
        SpriteDef def;
        ImageRef img;
        if ((img = Images.getImage((def = MonsterType.get(this.kind)).frames[this.pathIndex])).index == -1) {
            return;
        }
        if (this.spriteHeight == 0) {
            this.spriteHeight = (short)(img.width / def.framesPerRow);
        }
        if (this.state != 7) {
            this.frameIndex = def.table[this.animRow][this.frame];
        }
        g.drawRegion(img.image, 0, this.frameIndex * this.spriteHeight, img.height, this.spriteHeight, this.facing, x, y + this.yOffset, def.layout != 4 ? 33 : 17);
        this.drawHealth(g, this.spriteHeight + 2, x, y, this);
    }

    /** Draws the HP bar (and a countdown) above the sprite. */
    private void drawHealth(Graphics g, int spriteH, int x, int y, Actor unit) {
        if (unit == this) {
            // This is the count remaining until period * 60. The countdown text appears only while
            // timer has not passed that value and reads minutes:seconds, e.g. 130 prints 2:10.
            int secs = MonsterType.get(this.kind).period * 60 - this.timer;
            // The bars widen by 5 units per pathIndex step: with pathIndex 2 and hpPercent 50 the
            // fill is 30 * 50 / 100 = 15 units inside a 32-unit frame, each times Actor.scale.
            int bright = this.pathIndex * 5;
            if (this.timer > MonsterType.get(this.kind).period * 60) {
                Metrics.drawBar(x - (bright + 22) * Actor.scale / 2, y - (18 + this.yOffset) * Actor.scale - spriteH, (bright + 22) * Actor.scale, 4 * Actor.scale, 1, g);
                Metrics.drawBar(x - (bright + 20) * Actor.scale / 2, y - (17 + this.yOffset) * Actor.scale - spriteH, this.hpPercent * (bright + 20) / 100 * Actor.scale, 2 * Actor.scale, 65280, g);
            } else {
                Metrics.drawBar(x - (bright + 22) * Actor.scale / 2, y - (18 + this.yOffset) * Actor.scale - spriteH, (bright + 22) * Actor.scale, 4 * Actor.scale, 1, g);
                Metrics.drawBar(x - (bright + 20) * Actor.scale / 2, y - (17 + this.yOffset) * Actor.scale - spriteH, this.hpPercent * (bright + 20) / 100 * Actor.scale, 2 * Actor.scale, 65280, g);
                Screen.clock.drawString(g, new StringBuffer(String.valueOf(secs / 60)).append(":").append(secs - secs / 60 * 60).toString(), x, y - (13 + this.yOffset) * Actor.scale - spriteH, 2);
            }
            // In state 7 the arrows sit at a fixed height of 10 instead of the sprite height.
            if (this.state == 7) {
                spriteH = 10;
            }
            if (this.flags[0]) {
                Sfx.arrows.draw(0, x - 10 * Actor.scale, y - (22 + this.yOffset) * Actor.scale - spriteH, 0, 3, g);
            }
            if (this.flags[1]) {
                Sfx.arrows.draw(1, x + 10 * Actor.scale, y - (22 + this.yOffset) * Actor.scale - spriteH, 0, 3, g);
            }
        }
    }

    /** Advances the animation and either waits, starts a move toward the target, or continues the current move. */
    public void update() {
        // While paused nothing advances, not even the frame, until more than 10 time units have
        // passed since pauseStart.
        if (this.paused) {
            if (Screen.getTime() - this.pauseStart > 10) {
                this.paused = false;
            }
            return;
        }
        ++this.frame;
        if (this.frame >= 12) {
            this.frame = 0;
        }
        this.onTick();
        // An animRow of 1 means a move is under way.
        if (this.animRow != 1) {
            if (this.frame == 0) {
                // At the start of each animation loop a random roll keeps row 2, with a random
                // facing, only when it lands on 2; larger kind values widen the roll, so a hit
                // becomes rarer.
                this.animRow = (byte)MathUtil.random(5 + (this.kind - 50) * 5);
                if (this.animRow != 2) {
                    this.animRow = 0;
                } else {
                    this.facing = (byte)MathUtil.random(0, Monster.FLIP);
                }
            }
            if (this.delayTicks > 0) {
                --this.delayTicks;
                return;
            }
            this.onArrive();
            // Faces unflipped when the target lies at a larger x, otherwise uses Monster.FLIP.
            if (this.target.x > this.posX) {
                this.facing = 0;
            } else {
                this.facing = Monster.FLIP;
            }
            this.aimAtTarget();
            this.animRow = 1;
        } else {
            this.moveStep();
        }
        super.update();
    }

    /** One animation step of travelling to the current target. */
    public void moveStep() {
        // The position is recomputed from the anchor each step rather than accumulated. The offset
        // is speed times the heading's cosine or sine, shifted down by 10 bits, and speed grows by
        // one per step, so the monster ends up further from the anchor each tick.
        int dx = this.dirSign * (this.speed * MathUtil.cos(MathUtil.toRadians(this.angle)) >> 10);
        int dy = -this.dirSign * (this.speed * MathUtil.sin(MathUtil.toRadians(this.angle))) >> 10;
        if (!this.isBlocked(dx, dy)) {
            this.posX = this.anchorX + dx;
            this.posY = this.anchorY + dy;
            int traveled = MathUtil.distance(this.anchorX, this.anchorY, this.posX, this.posY);
            ++this.speed;
            // The move ends once the straight-line distance from the anchor exceeds the range set
            // by aimAtTarget.
            if (traveled > this.range) {
                this.resetMotion();
            }
            return;
        }
        // When the step is blocked, moveTo decides whether velX/velY is applied once; either way
        // the move ends.
        if (this.moveTo(dx, dy)) {
            this.posX += this.velX;
            this.posY += this.velY;
        }
        this.resetMotion();
    }

    /** Recomputes heading and distance toward the current target. */
    public void aimAtTarget() {
        this.range = MathUtil.distance(this.posX, this.posY, this.target.x, this.target.y);
        // The y difference is negated, matching the negated sine in moveStep.
        this.angle = MathUtil.atan2(this.target.x - this.posX, -(this.target.y - this.posY));
    }

    /** Picks a random destination on the map grid. */
    public void pickTarget() {
        // Each coordinate is a multiple of 4 drawn from MathUtil.random over mapCols * 6 or
        // mapRows * 6.
        MoveData destination = new MoveData(MathUtil.random(Config.mapCols * 6) << 2, MathUtil.random(Config.mapRows * 6) << 2);
        this.target = destination;
    }

    /** Ends the current move and makes the current position the new anchor. */
    public void resetMotion() {
        // Setting animRow to 0 lets update start idling again, and zero speed makes the next
        // moveStep start from the new anchor.
        this.animRow = 0;
        this.anchorX = this.posX;
        this.anchorY = this.posY;
        this.velX = 0;
        this.velY = 0;
        this.speed = 0;
    }
}
