/*
 * A wandering enemy that draws itself from a per-type sprite sheet and alternates between idling
 * and straight-line moves toward a target point. Each update does nothing while the creature is
 * stunned. Otherwise it advances a 12-step frame counter, calls think, and at each counter wrap
 * may choose a random mirrored pose. Once cooldown reaches zero it calls aim, faces the target,
 * computes range and heading in aimAtTarget, and switches to action 1. After that, move carries it
 * along the heading until the range is covered or the path is blocked, and halt returns it to
 * idle. Both draw paths share frameHeight, which is computed on first draw.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.game.main.GameCanvas;

public class Creature extends Enemy {
	public int level;
	public int elapsed;
	public int speed;
	public int heading;
	public int range;
	public int idleTicks;
	public MoveData target;
	public boolean stunned;
	public int stunStart;
	public int cooldown;
	public byte typeId;
	public byte yOffset;
	public int healthPercent;
	public boolean active;
	public boolean[] sideMarkers;
	public boolean triggered;
	public byte frame;

	public Creature() {
		level = 0;
		idleTicks = 0;
		stunned = false;
		stunStart = 0;
		triggered = false;
		sideMarkers = new boolean[2];
		state = 2;
	}

	public void init() {
	}

	/**
	 * Hit points come from the MonsterType entry for creatureId, and frameIndex starts at a random
	 * value so that creatures of one type do not animate in step.
	 */
	public Creature(final int x, final int y, final int dir, final byte creatureId) {
		level = 0;
		idleTicks = 0;
		stunned = false;
		stunStart = 0;
		triggered = false;
		sideMarkers = new boolean[2];
		hitPoints = MonsterType.get(creatureId).hitPoints;
		this.state = 2;
		setPosition(x, y);
		transform = 0;
		action = 0;
		direction = dir;
		level = 0;
		stepSize = 4;
		deltaY = (stepSize);
		speedFactor = 1;
		typeId = creatureId;
		frameIndex = MathUtil.random(12);
	}

	@Override
	public void drawSelf(final Graphics graphics) {
		// skipped when off screen
		if (posX * Actor.scale + 30 < Camera.getInstance().x || posX * Actor.scale - 30 > Camera.getInstance().x + GameCanvas.width || GameCanvas.currentScreen == Scene.getInstance()) {
			return;
		}
		SpriteDef creatureDef;
		ImageRegion creatureImg;
		// The creature's level selects which of the type's imageIds is drawn.
		final ImageRegion loop = (creatureImg = Resources.loadRegion((creatureDef = MonsterType.get(this.typeId)).imageIds[this.level]));
		// An image with id -1 is not drawn at all.
		if (loop.id == -1) {
			return;
		}
		// Computed once and then reused, e.g. a 120-pixel-tall image with frameCount 4 gives
		// frames 30 pixels high.
		if (frameHeight == 0) {
			frameHeight = (short) (creatureImg.height / creatureDef.frameCount);
		}
		// state 7 keeps the current frame
		if (this.state != 7) {
			frame = creatureDef.frameTable[action][frameIndex];
		}
		// With the standard anchors, 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP. Kind 4 is
		// top-anchored and lifted by two thirds of a frame, e.g. 20 pixels for a 30-pixel frame.
		graphics.drawRegion(creatureImg.image, 0, frame * (frameHeight), creatureImg.width, frameHeight, transform, posX * Actor.scale, posY * Actor.scale + yOffset - ((creatureDef.kind == 4) ? (frameHeight / 3 << 1) : 0), (creatureDef.kind != 4) ? 33 : 17);
		super.drawSelf(graphics);
		// Passing Config.player means the bar and markers appear only when that actor is this
		// creature.
		drawHealthBar(graphics, frameHeight + 2, posX * Actor.scale, posY * Actor.scale, Config.player);
	}

	public final void drawAt(final Graphics graphics, int x, int y, final boolean isFlipped) {
		ImageRegion creatureImg;
		SpriteDef creatureDef;
		final ImageRegion lastIndex = (creatureImg = Resources.loadRegion((creatureDef = MonsterType.get(this.typeId)).imageIds[this.level]));
		if (lastIndex.id == -1) {
			return;
		}
		if (this.frameHeight == 0) {
			this.frameHeight = (short) (creatureImg.height / creatureDef.frameCount);
		}
		if (this.state != 7)
			frame = creatureDef.frameTable[action][frameIndex];
		graphics.drawRegion(creatureImg.image, 0, frame * (this.frameHeight), creatureImg.width, this.frameHeight, transform, x, y + yOffset, (creatureDef.kind != 4) ? 33 : 17);
		// Passing this makes drawHealthBar always draw the bar at the given point.
		drawHealthBar(graphics, this.frameHeight + 2, x, y, this);
	}

	// Only drawn when targetActor is this creature; the countdown shows while time remains
	private void drawHealthBar(final Graphics graphics, int yOff, final int x, final int y, final Actor targetActor) {
		if (targetActor == this) {
			// The lifetime is counted in units of 60. For example, lifetime 2 gives 120, and
			// elapsed 45 leaves 75, which is shown as "1:15".
			final int life = MonsterType.get(this.typeId).lifetime * 60;
			final int timeRemaining = life - this.elapsed;
			final int seconds = timeRemaining - (timeRemaining / 60) * 60;
			// Each level widens the bar by 5. At level 2 the frame is 32 wide, and a 50% fill is
			// 50*30/100 = 15, both multiplied by Actor.scale.
			final int bossIndicatorSize = this.level * 5;
			// Once elapsed passes the lifetime, only the bar is drawn and the countdown text is
			// dropped.
			if (this.elapsed > MonsterType.get(this.typeId).lifetime * 60) {
				FontMetrics.fillRect(x - (22 + bossIndicatorSize) * Actor.scale / 2, y - (18 + yOffset) * Actor.scale - yOff, (22 + bossIndicatorSize) * Actor.scale, 4 * Actor.scale, 0x1, graphics);
				FontMetrics.fillRect(x - (20 + bossIndicatorSize) * Actor.scale / 2, y - (17 + yOffset) * Actor.scale - yOff, this.healthPercent * (20 + bossIndicatorSize) / 100 * Actor.scale, 2 * Actor.scale, 0xff00, graphics);
			}
			else {
				FontMetrics.fillRect(x - (22 + bossIndicatorSize) * Actor.scale / 2, y - (18 + yOffset) * Actor.scale - yOff, (22 + bossIndicatorSize) * Actor.scale, 4 * Actor.scale, 0x1, graphics);
				FontMetrics.fillRect(x - (20 + bossIndicatorSize) * Actor.scale / 2, y - (17 + yOffset) * Actor.scale - yOff, this.healthPercent * (20 + bossIndicatorSize) / 100 * Actor.scale, 2 * Actor.scale, 0xff00, graphics);
				GameCanvas.smallFont.drawString(graphics, timeRemaining / 60 + ":" + seconds, x, y - (13 + yOffset) * Actor.scale - yOff, 2);
			}
			// In state 7 the markers use a fixed offset of 10 instead of the frame-based one.
			if (this.state == 7) {
				yOff = 10;
			}
			if (this.sideMarkers[0])
				Sfx.markerIcons.drawFrame(0, x - 10 * Actor.scale, y - (22 + yOffset) * Actor.scale - yOff, 0, 3, graphics);
			if (this.sideMarkers[1])
				Sfx.markerIcons.drawFrame(1, x + 10 * Actor.scale, y - (22 + yOffset) * Actor.scale - yOff, 0, 3, graphics);
		}
	}

	@Override
	public void update() {
		// While stunned, nothing advances, super.update included. The stun clears once more than
		// 10 GameCanvas frames have passed since stunStart.
		if (this.stunned) {
			if (GameCanvas.frame - this.stunStart > 10) {
				this.stunned = false;
			}
			return;
		}
		frameIndex++;
		if (frameIndex >= 12) {
			frameIndex = 0;
		}
		this.think();
		if (action != 1) {
			if (frameIndex == 0) {
				// Only a roll of 2 keeps action 2, which gets a random transform; every other roll
				// sets idle. A higher typeId widens the range, so those creatures pose less often.
				action = (byte) MathUtil.random(5 + (this.typeId - 50) * 5);
				if (action != 2) {
					action = 0;
				}
				else {
					transform = (byte) MathUtil.randomRange(0, mirrorTransform);
				}
			}
			// While cooldown is positive no new move starts, and super.update is skipped for that
			// tick.
			if (cooldown > 0) {
				cooldown--;
				return;
			}
			// target is read right after aim, so it has to be set by then; pickTarget is one way
			// to fill it.
			this.aim();
			if (this.target.x > posX) {
				transform = 0;
			}
			else {
				transform = mirrorTransform;
			}
			this.aimAtTarget();
			action = 1;
		}
		else {
			this.move();
		}
		super.update();
	}

	public void aim() {
	}

	public void think() {
	}

	public void move() {
		// The shift by 10 divides the product by 1024. The y part is negated so that a positive
		// heading moves up the screen.
		final int dx = speedFactor * (this.speed * MathUtil.cos(MathUtil.normalizeAngle(this.heading)) >> 10);
		final int dy = -speedFactor * (this.speed * MathUtil.sin(MathUtil.normalizeAngle(this.heading))) >> 10;
		// When blocked, the deltas are applied only if resolveCollision returns true, and the
		// creature halts either way.
		if (isBlocked(dx, dy)) {
			if (resolveCollision(dx, dy)) {
				posX += deltaX;
				posY += deltaY;
			}
			this.halt();
			return;
		}
		// Position is recomputed from the start point instead of being incremented, and speed
		// grows each tick, so the step gets longer as the move goes on.
		posX = startX + dx;
		posY = startY + dy;
		final int distance = MathUtil.distance(startX, startY, posX, posY);
		this.speed++;
		// The move ends once the distance from the start exceeds the range set in aimAtTarget.
		if (distance > this.range) {
			this.halt();
		}
	}

	public void aimAtTarget() {
		this.range = MathUtil.distance(posX, posY, target.x, target.y);
		// The y difference is negated to match the negated dy in move.
		heading = MathUtil.angle(this.target.x - posX, -(this.target.y - posY));
	}

	public void pickTarget() {
		// A random point on a grid of columns*6 by rows*6 cells, each 4 units wide.
		target = new MoveData(MathUtil.random(Config.columns * 6) << 2, MathUtil.random(Config.rows * 6) << 2);
	}

	/**
	 * The current position becomes the new start point, and speed is reset to 0 so the next move
	 * starts from rest.
	 */
	public void halt() {
		action = 0;
		startX = posX;
		startY = posY;
		deltaX = 0;
		deltaY = 0;
		this.speed = 0;
	}
}
