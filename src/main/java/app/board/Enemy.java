/*
 * Drives a roaming enemy. update() runs a 12-tick animation loop and, unless paused or holding,
 * starts a straight move toward the target point, which moveStep() follows until it passes the
 * aimed distance or is blocked. Drawing takes the frame from the monster type's frame table and
 * adds a health bar, a lifetime countdown and two hit markers. Subclasses hook in through onSpawn,
 * onTick and onAttack. target must be set, for example by pickTarget, before update runs, because
 * it is dereferenced there.
 */
package app.board;

import app.board.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Creature {
    public byte kind;
    public int idleTicks = 0;
    public int aimAngle;
    public int distToTarget;
    public int speed;
    public MoveData target;
    public int variant = 0;
    public byte yOffset;
    public int pauseTicks;
    public boolean[] hitFlags = new boolean[2];
    public int hp;
    public boolean stunned = false;
    public byte frameIndex;
    public boolean paused = false;
    public int pauseStart = 0;
    public int elapsed;
    public boolean visible;

    public void onSpawn() {
    }

    public Enemy() {
        this.status = 2;
    }

    public Enemy(int x, int y, int col, byte kind) {
        this.stat = MonsterType.get(kind).baseStat;
        this.status = 2;
        setPosition(x, y);
        this.transform = 0;
        this.action = 0;
        this.tag = col;
        this.variant = 0;
        this.baseStep = 4;
        this.stepY = this.baseStep;
        this.direction = 1;
        this.kind = kind;
        // Each enemy starts at a random phase of the 12-tick animation loop rather than at zero.
        this.animTick = MathUtil.random(12);
    }

    public void draw(Graphics g) {
        // Skips sprites more than 30 pixels past either horizontal screen edge. It also skips all
        // drawing while the Scene singleton is the current screen.
        if (this.posX * Actor.scale + 30 >= Camera.getInstance().offsetX && this.posX * Actor.scale - 30 <= Camera.getInstance().offsetX + GameCanvas.screenWidth && GameCanvas.currentScreen != Scene.getInstance()) {
            SpriteDef spdef = MonsterType.get(this.kind);
            ImageRef imgdef = Assets.getImage(spdef.imageIds[this.variant]);
            if (imgdef.id != -1) {
                // Frame height is worked out once, as sheet height divided by frame count, and
                // then kept in frameHeight.
                if (this.frameHeight == 0) {
                    this.frameHeight = (short) (imgdef.height / spdef.frameCount);
                }
                // Status 7 freezes frameIndex instead of reading it from the frame table.
                if (this.status != 7) {
                    this.frameIndex = spdef.frameTable[this.action][this.animTick];
                }
                // Anchor 17 is HCENTER|TOP, used for alignment 4 with the sprite raised by two
                // thirds of a frame height. Anchor 33 is HCENTER|BOTTOM.
                g.drawRegion(imgdef.image, 0, this.frameIndex * this.frameHeight, imgdef.width, this.frameHeight, this.transform, this.posX * Actor.scale, (this.posY * Actor.scale) + this.yOffset - (spdef.alignment == 4 ? (this.frameHeight / 3) << 1 : 0), spdef.alignment != 4 ? 33 : 17);
                super.draw(g);
                // The status overlay appears only when this enemy is Config.focus. drawAt passes
                // itself, so there the overlay always appears.
                drawStatus(g, this.frameHeight + 2, this.posX * Actor.scale, this.posY * Actor.scale, Config.focus);
            }
        }
    }

    public final void drawAt(Graphics g, int xl, int yl, boolean infight) {
        SpriteDef spdef = MonsterType.get(this.kind);
        ImageRef imgdef = Assets.getImage(spdef.imageIds[this.variant]);
        if (imgdef.id != -1) {
            if (this.frameHeight == 0) {
                this.frameHeight = (short) (imgdef.height / spdef.frameCount);
            }
            if (this.status != 7) {
                this.frameIndex = spdef.frameTable[this.action][this.animTick];
            }
            g.drawRegion(imgdef.image, 0, this.frameIndex * this.frameHeight, imgdef.width, this.frameHeight, this.transform, xl, yl + this.yOffset, spdef.alignment != 4 ? 33 : 17);
            drawStatus(g, this.frameHeight + 2, xl, yl, this);
        }
    }

    // Health bar, remaining time and hit markers above the sprite; only for the given actor.
    private void drawStatus(Graphics g, int infoOff, int xl, int yl, Actor actor) {
        // Bar width grows by 5 per variant. The green fill is hp percent of (w + 20), so hp 50 at
        // variant 0 fills 10 units times scale.
        if (actor == this) {
            int total = MonsterType.get(this.kind).lifetime * 60;
            int left = total - this.elapsed;
            int w = this.variant * 5;
            // Once elapsed passes lifetime times 60, only the bar is drawn and the countdown is
            // dropped.
            if (this.elapsed > MonsterType.get(this.kind).lifetime * 60) {
                UiMetrics.fillRect(xl - (w + 22) * Actor.scale / 2, yl - (this.yOffset + 18) * Actor.scale - infoOff, (w + 22) * Actor.scale, 4 * Actor.scale, 1, g);
                UiMetrics.fillRect(xl - (w + 20) * Actor.scale / 2, yl - (this.yOffset + 17) * Actor.scale - infoOff, (this.hp * (w + 20)) / 100 * Actor.scale, 2 * Actor.scale, 65280, g);
            } else {
                UiMetrics.fillRect(xl - (w + 22) * Actor.scale / 2, yl - (this.yOffset + 18) * Actor.scale - infoOff, (w + 22) * Actor.scale, 4 * Actor.scale, 1, g);
                UiMetrics.fillRect(xl - (w + 20) * Actor.scale / 2, yl - (this.yOffset + 17) * Actor.scale - infoOff, (this.hp * (w + 20)) / 100 * Actor.scale, 2 * Actor.scale, 65280, g);
                // Remaining ticks print as whole sixties and then the remainder, so left 130 shows
                // "2:10". The remainder has no zero padding.
                GameCanvas.smallFont.drawString(g, new StringBuffer(String.valueOf(left / 60)).append(":").append(left - ((left / 60) * 60)).toString(), xl, yl - ((this.yOffset + 13) * Actor.scale) - infoOff, 2);
            }
            if (this.status == 7) {
                // Under status 7 the markers use a fixed offset of 10 instead of the frame-based
                // one.
                infoOff = 10;
            }
            if (this.hitFlags[0]) {
                SoundFx.icons.drawFrame(0, xl - (Actor.scale * 10), (yl - ((this.yOffset + 22) * Actor.scale)) - infoOff, 0, 3, g);
            }
            if (this.hitFlags[1]) {
                SoundFx.icons.drawFrame(1, xl + (Actor.scale * 10), (yl - ((this.yOffset + 22) * Actor.scale)) - infoOff, 0, 3, g);
            }
        }
    }

    public void update() {
        // While paused nothing else runs, including super.update. The pause ends once more than 10
        // canvas ticks have passed since pauseStart, and that tick is skipped as well.
        if (this.paused) {
            if (GameCanvas.getTicks() - this.pauseStart > 10) {
                this.paused = false;
                return;
            }
            return;
        }
        this.animTick++;
        if (this.animTick >= 12) {
            this.animTick = 0;
        }
        onTick();
        if (this.action != 1) {
            if (this.animTick == 0) {
                // The roll bound is 5 for kind 50 and 10 for kind 51. Only a roll of 2 keeps
                // action 2, with a random facing, and any other roll resets to 0.
                this.action = (byte) MathUtil.random(5 + ((this.kind - 50) * 5));
                if (this.action != 2) {
                    this.action = 0;
                } else {
                    this.transform = (byte) MathUtil.randomRange(0, Creature.mirrorTransform);
                }
            }
            // pauseTicks holds the enemy in place, and returning here also skips super.update.
            if (this.pauseTicks > 0) {
                this.pauseTicks--;
                return;
            }
            onAttack();
            // Faces right, unmirrored, when the target lies to the right, and mirrored otherwise.
            if (this.target.x > this.posX) {
                this.transform = 0;
            } else {
                this.transform = Creature.mirrorTransform;
            }
            aimAtTarget();
            this.action = 1;
        } else {
            moveStep();
        }
        super.update();
    }

    public void onAttack() {
    }

    public void onTick() {
    }

    public void moveStep() {
        // The offset from the path start is recomputed from speed and shifted right 10 bits. The y
        // term is negated to match the flipped y used in aimAtTarget.
        int xx = this.direction * ((this.speed * MathUtil.cos(MathUtil.normalizeAngle(this.aimAngle))) >> 10);
        int yy = ((-this.direction) * (this.speed * MathUtil.sin(MathUtil.normalizeAngle(this.aimAngle)))) >> 10;
        // When blocked, the enemy may slide by stepX/stepY if canSlide allows. The path then
        // resets, so the next update aims again.
        if (isBlocked(xx, yy)) {
            if (canSlide(xx, yy)) {
                this.posX += this.stepX;
                this.posY += this.stepY;
            }
            resetPath();
            return;
        }
        // Position is set absolutely from startX/startY, so speed works as the distance along the
        // ray and grows by one each tick.
        this.posX = this.startX + xx;
        this.posY = this.startY + yy;
        int dist = MathUtil.distance(this.startX, this.startY, this.posX, this.posY);
        this.speed++;
        // The move ends on the first tick where the travelled distance exceeds distToTarget, for
        // example 41 against 40.
        if (dist > this.distToTarget) {
            resetPath();
        }
    }

    public void aimAtTarget() {
        this.distToTarget = MathUtil.distance(this.posX, this.posY, this.target.x, this.target.y);
        // The y difference is negated to give the angle convention that moveStep undoes.
        this.aimAngle = MathUtil.angle(this.target.x - this.posX, -(this.target.y - this.posY));
    }

    public void pickTarget() {
        // Target coordinates are random multiples of 4 across a range of mapWidth*6 by
        // mapHeight*6.
        MoveData o = new MoveData(MathUtil.random(Config.mapWidth * 6) << 2, MathUtil.random(Config.mapHeight * 6) << 2);
        this.target = o;
    }

    public void resetPath() {
        this.action = 0;
        // The current position becomes the new start and speed returns to 0, so the next move
        // begins from rest here.
        this.startX = this.posX;
        this.startY = this.posY;
        this.stepX = 0;
        this.stepY = 0;
        this.speed = 0;
    }
}
