/*
 * An enemy that wanders the map. Update advances the animation, randomly idles or turns, and once
 * its cooldown is spent faces its target, aims at it and switches to action 1, after which move
 * advances it each tick until it is blocked or passes the aimed range. Subclasses hook in through
 * onFrame and onAttackStart. Drawing culls off-screen monsters, picks the sprite frame from
 * MonsterType data and adds a health bar with countdown and buff icons.
 */
package app.core;

import app.core.main.Game;
import javax.microedition.lcdui.Graphics;

public class Monster extends Enemy {

	public byte type;
	public int level = 0;
	public int angle;
	public int lastHitTime;
	public int speed;
	public int attackRange;
	public int cooldown;
	public boolean[] buffs = new boolean[2];
	public MoveData target;
	public boolean hidden = false;
	public byte frame;
	public byte yOffset;
	public int health;
	public boolean alive;
	public int waitTicks = 0;
	public boolean stunned = false;
	public int stunStart = 0;

	public void update() {
		if (this.stunned) {
			// A stun lasts until more than 10 ticks have passed since stunStart; no animation or
			// movement happens meanwhile.
			if (Game.getTickCount() - this.stunStart > 10) {
				this.stunned = false;
			}

		} else {
			super.frameIndex += 1;
			if (super.frameIndex >= 12) {
				super.frameIndex = 0;
			}

			this.onFrame();
			if (super.action == 1) {
				this.move();
			} else {
				if (super.frameIndex == 0) {
					// Higher types widen the roll, so type 52 draws from 15 values, yet only a
					// roll of 2 is kept and gives a random facing; any other roll becomes 0.
					super.action = (byte) MathUtil.random(5 + (this.type - 50) * 5);
					if (super.action == 2) {
						super.transform = (byte) MathUtil.randomBetween(0, Enemy.flipTransform);
					} else {
						super.action = 0;
					}
				}

				if (this.cooldown > 0) {
					--this.cooldown;
					// Returning here skips super.update while cooling down.
					return;
				} else {
					this.onAttackStart();
					if (this.target.x > super.posX) {
						super.transform = 0;
					} else {
						super.transform = Enemy.flipTransform;
					}

					this.aim();
					super.action = 1;
				}
			}

			super.update();
		}
	}

	public void onAttackStart() {
	}

	public void onFrame() {
	}

	public void reset() {
	}

	// Steps along the current heading; when blocked, tries to slide and then stops.
	public void move() {
		// Trig values are fixed point scaled by 1024, hence the shift by 10. The step is an offset
		// from startX/startY, and since speed grows each tick the monster accelerates along its
		// heading.
		int stepX = super.direction * (this.speed * MathUtil.cos(MathUtil.normalizeAngle(this.angle)) >> 10);
		int stepY = -super.direction * (this.speed * MathUtil.sin(MathUtil.normalizeAngle(this.angle))) >> 10;
		if (super.isBlocked(stepX, stepY)) {
			if (super.canSlide(stepX, stepY)) {
				super.posX += super.deltaX;
				super.posY += super.deltaY;
			}

			// A blocked move always ends the path and zeroes speed, even after a slide.
			this.resetPath();
		} else {
			super.posX = super.startX + stepX;
			super.posY = super.startY + stepY;
			int travelled = MathUtil.distance(super.startX, super.startY, super.posX, super.posY);
			++this.speed;
			// attackRange, set in aim, caps how far from the path start the monster may travel.
			if (travelled > this.attackRange) {
				this.resetPath();
			}
		}

	}

	public void aim() {
		this.attackRange = MathUtil.distance(super.posX, super.posY, this.target.x, this.target.y);
		this.angle = MathUtil.angle(this.target.x - super.posX, -(this.target.y - super.posY));
	}

	public void pickTarget() {
		// A map width of 10 gives x from random(60) shifted left by 2, so at most 236.
		this.target = new MoveData(MathUtil.random(Config.mapWidth * 6) << 2, MathUtil.random(Config.mapHeight * 6) << 2);
	}

	public void resetPath() {
		super.action = 0;
		super.startX = super.posX;
		super.startY = super.posY;
		super.deltaX = 0;
		super.deltaY = 0;
		this.speed = 0;
	}

	public Monster() {
		this.mode = 2;
	}

	public Monster(int x, int y, int category, byte type) {
		this.attribute = MonsterType.get(type).attribute;
		this.mode = 2;
		this.setPosition(x, y);
		super.transform = 0;
		super.action = 0;
		super.category = category;
		this.level = 0;
		super.baseStepY = 4;
		super.deltaY = super.baseStepY;
		super.direction = 1;
		// A random start frame keeps monsters from animating in step.
		super.frameIndex = MathUtil.random(12);
		this.type = type;
	}

	public void draw(Graphics graphics) {
		// Drawn only within 30 pixels of the camera's horizontal view, and never while the current
		// scene is Scene's instance.
		if (super.posX * Actor.scale + 30 >= Camera.getInstance().offsetX && super.posX * Actor.scale - 30 <= Camera.getInstance().offsetX + Game.screenWidth && Game.currentScene != Scene.getInstance()) {
			SpriteDef sprite;
			ImageRef image;
			// A handle of -1 means the image is not available, so nothing is drawn.
			if ((image = Assets.getImage((sprite = MonsterType.get(this.type)).imageIds[this.level])).handle == -1) {
				return;
			}

			if (super.frameHeight == 0) {
				super.frameHeight = (short) (image.height / sprite.frameCount);
			}

			// Mode 7 keeps the last frame, freezing the animation.
			if (super.mode != 7) {
				this.frame = sprite.frames[super.action][super.frameIndex];
			}

			// Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP; with anchor mode 4 the sprite is
			// also raised by two thirds of a frame.
			graphics.drawRegion(image.image, 0, this.frame * super.frameHeight, image.width, super.frameHeight, super.transform, super.posX * Actor.scale, super.posY * Actor.scale + this.yOffset - (sprite.anchorMode == 4 ? super.frameHeight / 3 << 1 : 0), sprite.anchorMode != 4 ? 33 : 17);
			super.draw(graphics);
			// Passing Config.selectedActor shows the bar only for the selected monster, whereas
			// drawAt passes this so its bar always shows.
			this.drawHealthBar(graphics, super.frameHeight + 2, super.posX * Actor.scale, super.posY * Actor.scale, Config.selectedActor);
			return;
		}

	}

	public final void drawAt(Graphics graphics, int x, int y, boolean flag) {
		SpriteDef sprite;
		ImageRef image;
		if ((image = Assets.getImage((sprite = MonsterType.get(this.type)).imageIds[this.level])).handle == -1) {
			return;
		}

		if (super.frameHeight == 0) {
			super.frameHeight = (short) (image.height / sprite.frameCount);
		}

		if (super.mode != 7) {
			this.frame = sprite.frames[super.action][super.frameIndex];
		}

		graphics.drawRegion(image.image, 0, this.frame * super.frameHeight, image.width, super.frameHeight, super.transform, x, y + this.yOffset, sprite.anchorMode != 4 ? 33 : 17);
		this.drawHealthBar(graphics, super.frameHeight + 2, x, y, this);
	}

	// Drawn only for the given actor; shows a countdown while the time limit has not run out.
	private void drawHealthBar(Graphics graphics, int lift, int x, int y, Actor owner) {
		if (owner == this) {
			// The countdown is shown as quotient and remainder by 60, so 150 displays as 2:30.
			int remaining = MonsterType.get(this.type).timeLimit * 60 - this.lastHitTime;
			int extraWidth = this.level * 5;
			if (this.lastHitTime > MonsterType.get(this.type).timeLimit * 60) {
				FontMetrics.fillRect(x - (extraWidth + 22) * Actor.scale / 2, y - (18 + this.yOffset) * Actor.scale - lift, (extraWidth + 22) * Actor.scale, 4 * Actor.scale, 1, graphics);
				// The filled width is health out of 100 of the track: level 1 gives a 25-wide
				// track, and health 40 fills 10, before Actor.scale.
				FontMetrics.fillRect(x - (extraWidth + 20) * Actor.scale / 2, y - (17 + this.yOffset) * Actor.scale - lift, this.health * (extraWidth + 20) / 100 * Actor.scale, 2 * Actor.scale, '\uff00', graphics);
			} else {
				FontMetrics.fillRect(x - (extraWidth + 22) * Actor.scale / 2, y - (18 + this.yOffset) * Actor.scale - lift, (extraWidth + 22) * Actor.scale, 4 * Actor.scale, 1, graphics);
				FontMetrics.fillRect(x - (extraWidth + 20) * Actor.scale / 2, y - (17 + this.yOffset) * Actor.scale - lift, this.health * (extraWidth + 20) / 100 * Actor.scale, 2 * Actor.scale, '\uff00', graphics);
				Game.smallFont.drawString(graphics, new StringBuffer(String.valueOf(remaining / 60)).append(":").append(remaining - remaining / 60 * 60).toString(), x, y - (13 + this.yOffset) * Actor.scale - lift, 2);
			}

			if (super.mode == 7) {
				// In mode 7 the buff icons use a fixed lift of 10 instead of the frame height.
				lift = 10;
			}

			if (this.buffs[0]) {
				Sfx.statusIcons.draw(0, x - 10 * Actor.scale, y - (22 + this.yOffset) * Actor.scale - lift, 0, 3, graphics);
			}

			if (this.buffs[1]) {
				Sfx.statusIcons.draw(1, x + 10 * Actor.scale, y - (22 + this.yOffset) * Actor.scale - lift, 0, 3, graphics);
			}

		}
	}
}
