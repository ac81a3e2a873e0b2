/*
 * Runs a wandering enemy from update: it idles on a 12-frame animation, counts down delay, calls
 * think, faces the target, then steps toward it along a fixed angle until blocked or past the
 * measured distance, when resetMovement returns it to idle. The target field must be set, by think
 * or chooseRandomTarget, before the first move, because update reads it without a check. draw and
 * drawAt draw the sprite row for the current action and frame, and drawHealthBar adds a bar, a
 * countdown and status icons.
 */
package app.social;

import app.social.main.GameCanvas;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Creature
{
  
  public int speed;
  public int angle;
  /**
   * Distance to the target measured when the move began; the move ends once the enemy is farther
   * than this from its start point.
   */
  public int targetDistance;
  public int frameIndex = 0;
  /**
   * Frames left to idle before think is called; update returns early while this is above zero.
   */
  public int delay;
  public boolean hidden = false;
  /**
   * Elapsed seconds, compared against the type's limit in minutes times 60 for the countdown text.
   */
  public int timer;
  public int healthPercent;
  public boolean facingLeft;
  /**
   * Index 0 and index 1 each switch on one status icon, drawn left and right of the bar.
   */
  public boolean[] statusFlags = new boolean[2];
  public byte type;
  public byte yOffset;
  
  public byte rowIndex;
  public TileUpdate target;
  public int waitCounter = 0;
  
  public boolean stunned = false;
  /**
   * GameCanvas.now value when the stun began; the stun clears once more than 10 units have passed.
   */
  public int stunStart = 0;
  
  public Enemy() {
    state = 0x02;
  }
  
  public void reset() {}
  
  public Enemy(int x, int y, int depth, byte type) {
    this.spriteIds = MonsterType.forType(type).imageIds;
    state = 0x02;
    setPosition(x, y);
    this.transform = 0;
    this.action = 0;
    this.spawnSlot = depth;
    this.frameIndex = 0;
    this.stepSize = 4;
    this.pendingY = stepSize;
    this.dirSign = 1;
    this.type = type;
    
    // A random starting frame keeps enemies created together out of step.
    this.animFrame = MathUtil.random(12);
  }
  
  public void draw(Graphics g) {
    // Skipping drawing if out-of-screen bounding box.
    if (this.posX*Actor.scale + 30 < Camera.instance().scrollX ||
        this.posX*Actor.scale - 30 > Camera.instance().scrollX + GameCanvas.width ||
        (GameCanvas.scene == Scene.current())) {
      return;
    }
    final SpriteDef s = MonsterType.forType(type);
    ImageRef img = ImageBank.getRef(s.frameImages[frameIndex]);
    if (img.id == -1) {
      return;
    }
    // Cell height is derived once from the image: height divided by the sprite's row count, e.g.
    // 120 / 4 = 30.
    if (this.cellSize == 0) {
      this.cellSize = (short) (img.height / s.rows);
    }
    // In state 7 the row picked earlier is kept, so the sprite stays on that frame.
    if (state != 0x7) {
      rowIndex = s.frameTable[action][animFrame];
    }
    // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP; kind-4 sprites are top-anchored and
    // raised by two thirds of a cell, 20 pixels for a 30-pixel cell.
    g.drawRegion(img.image, 0, rowIndex*this.cellSize, img.width, this.cellSize,
      transform, posX*Actor.scale, posY*Actor.scale + yOffset - ((s.kind == 4) ? ((this.cellSize / 3) << 1) : 0),
      (s.kind != 0x04) ? 33 : 17);
    
    super.draw(g);
    // Passing UnitHelper.player means the bar appears only when this enemy is that object, since
    // drawHealthBar ignores any other actor.
    drawHealthBar(g, cellSize + 2, posX*Actor.scale, posY*Actor.scale, UnitHelper.player);
  }
  
  public final void drawAt(Graphics g, int sx, int sy, boolean opaque) {
    final SpriteDef s = MonsterType.forType(type);
    ImageRef img = ImageBank.getRef(s.frameImages[frameIndex]);
    if (img.id == -1) {
      return;
    }
    if (this.cellSize == 0) {
      this.cellSize = (short) (img.height / s.rows);
    }
    if (state != 0x7) {
      rowIndex = s.frameTable[action][animFrame];
    }
    g.drawRegion(img.image, 0, rowIndex*this.cellSize, img.width, this.cellSize,
      transform, sx, sy + yOffset,
      (s.kind != 0x04) ? 33 : 17);
    // drawAt passes itself, so the bar is always drawn at the given point.
    drawHealthBar(g, cellSize + 2, sx, sy, this);
  }
  
  private void drawHealthBar(Graphics g, int gap, int xPos, int yPos, Actor actor) {
    if (actor != this) {
      return;
    }
    // Bar width grows 5 per frameIndex: frameIndex 1 at 50 percent gives a 27-wide frame and a
    // 12-wide fill at scale 1.
    int timeRemaining = (MonsterType.forType(type).limitMinutes*60) - timer;
    int levelOffset = frameIndex * 5;
    if (timer > (MonsterType.forType(type).limitMinutes*60)) {
      Metrics.drawBar(xPos - (((22 + levelOffset)* Actor.scale) / 2), yPos - ((18 + yOffset)*Actor.scale) - gap,
        (22 + levelOffset)* Actor.scale, 4* Actor.scale, 0x000001, g);
      Metrics.drawBar(xPos - (((20 + levelOffset)* Actor.scale) / 2), yPos - ((17 + yOffset)*Actor.scale) - gap,
        (healthPercent * (20 + levelOffset)) / 100*Actor.scale,
        2*Actor.scale,
        0x00FF00,
        g
      );
    } else
    {
      Metrics.drawBar(xPos - (((22 + levelOffset)* Actor.scale) / 2), yPos - ((18 + yOffset)*Actor.scale) - gap,
        (22 + levelOffset)* Actor.scale, 4* Actor.scale, 0x000001, g);
      Metrics.drawBar(xPos - (((20 + levelOffset)* Actor.scale) / 2), yPos - ((17 + yOffset)*Actor.scale) - gap,
        (healthPercent * (20 + levelOffset)) / 100*Actor.scale,
        2*Actor.scale,
        0x00FF00,
        g
      );
      // Minutes and seconds without zero padding, so 125 seconds reads 2:5; shown only while the
      // limit has not been passed.
      GameCanvas.hudFont.drawString(g,
        (timeRemaining / 60) + ":" +
        ((timeRemaining) - ((timeRemaining / 60) * 60)), xPos, yPos - ((13 + yOffset)*Actor.scale) - gap, 2);
    }
    // In state 7 the icon offset is fixed at 10 rather than following the cell height.
    if (state == 0x07) {
      gap = 10;
    }
    if (statusFlags[0]) {
      Sfx.statusIcons.drawIcon(0, xPos - 10* Actor.scale, yPos - ((22 + yOffset)*Actor.scale) - gap,
        0, 3, g);
    }
    if (statusFlags[1]) {
      Sfx.statusIcons.drawIcon(1, xPos + 10* Actor.scale, yPos - ((22 + yOffset)*Actor.scale) - gap,
        0, 3, g);
    }
  }
  
  public void update() {
    // While stunned nothing else runs, neither the animation nor super.update.
    if (stunned) {
      if ((GameCanvas.now() - stunStart) > 10) {
        stunned = false;
      }
      return;
    }
    this.animFrame++;
    if (this.animFrame >= 12) {
      this.animFrame = 0;
    }
    onMove();
    if (action != 1) {
      // A new idle action is drawn once per animation cycle; only a draw of 2 is kept, with a
      // random mirror transform, and any other value falls back to action 0.
      if (this.animFrame == 0) {
        this.action = (byte) ( MathUtil.random(5 + (type-50)*5));
        if (action != 0x02) {
          this.action = 0;
        }
        else {
          transform = (byte) MathUtil.randomRange(0, Creature.mirrorFlag);
        }
      }
      if (delay > 0) {
        delay--;
        return;
      }
      // think is the hook that sets target; the default does nothing, so target must already be
      // set by now.
      think();
      if (target.x > this.posX) {
        transform = 0;
      } else {
          transform = Creature.mirrorFlag;
      }
      updateTargetInfo();
      // Action 1 routes the following updates to moveTowardTarget.
      action = 1;
    } else
    {
      moveTowardTarget();
    }
    super.update();
  }
  
  public void think() {}
  
  public void onMove() {}
  
  /**
   * Steps the enemy along its current angle, stopping when blocked or when
   * it has gone past the target distance.
   */
  public void moveTowardTarget() {
    // Offset from the start point lastX/lastY grows with speed, which rises by one each step; the
    // shift by 10 divides the trig product by 1024, and y is negated because the angle treats y as
    // pointing up.
    int xIntercept = dirSign * (speed * (MathUtil.cos(MathUtil.toRadians(angle))) >> 10);
    int yIntercept = -dirSign * (speed * MathUtil.sin(MathUtil.toRadians(angle))) >> 10;
    // When blocked, the pending step is applied only if canMove allows it, then the move ends.
    if (isBlocked(xIntercept, yIntercept)) {
      if (canMove(xIntercept, yIntercept)) {
        posX += pendingX;
        posY += pendingY;
      }
      resetMovement();
    } else
    {
      this.posX = lastX + xIntercept;
      this.posY = lastY + yIntercept;
      int totalDistance = MathUtil.distance(lastX, lastY, posX, posY);
      this.speed++;
      // Compares distance from the start point with the distance measured when the move began.
      if (totalDistance > targetDistance) {
        resetMovement();
      }
    }
  }
  
  public void updateTargetInfo() {
    targetDistance = MathUtil.distance(posX, posY, target.x, target.y);
    // The y difference is negated so the angle treats y as up, matching the negated sin in
    // moveTowardTarget.
    angle = MathUtil.angle(target.x - posX, -(target.y - posY));
  }
  
  public void chooseRandomTarget() {
    // The shift by 2 makes each coordinate a multiple of 4.
    TileUpdate randomTileUpdate = new TileUpdate(
      MathUtil.random(UnitHelper.rangeX*6) << 2,
      MathUtil.random(UnitHelper.rangeY*6) << 2);
    Enemy enemy = this;
    enemy.target = randomTileUpdate;
  }
  
  /**
   * Records the current position as the next move's start, clears pending steps and speed, and
   * sets action 0 so update goes back to idling and thinking.
   */
  public void resetMovement() {
    this.action = 0;
    lastX = posX;
    lastY = posY;
    pendingX = 0;
    pendingY = 0;
    speed = 0;
  }
  
}
