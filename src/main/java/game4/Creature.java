/*
 * Drives a wandering creature sprite. It idles on a twelve-frame animation cycle, counts down
 * waitTicks, then aims at its target point and moves toward it in accelerating steps until it
 * covers the aimed distance or is blocked. update runs the stun check, the animation, the onMove
 * and onFire hooks, and then either the aiming branch or the moving branch. aimAtTarget, moveStep
 * and resetPath share the start point, speed, heading and distance fields. paint and paintAt draw
 * the current frame from the type's sprite sheet, with a health bar, a lifetime timer and two flag
 * icons.
 */
package game4;

import game4.main.Game;
import javax.microedition.lcdui.Graphics;

public class Creature extends Enemy
{
	  public byte typeId;
	  public byte frameIndex;
	  public byte yOffset;
	  public int heading;
	  public int distance;
	  public int speed;
	  public boolean moving;
	  public boolean selected = false;
	  public int elapsed;
	  public int waitTicks;
	  public boolean[] flags = new boolean[2];
	  public int level = 0;
	  public MoveData target;
	  public int cooldown = 0;
	  public int hp;
	  public boolean stunned = false;
	  public int stunStart = 0;
	  
	  public Creature()
	  {
	    state = 2;
	  }
	  
	  public void onSpawn() {}
	  
	  public Creature(int x, int y, int dir, byte id)
	  {
	    name = MonsterType.get(id).name;
	    state = 2;
	    setPosition(x, y);
	    transform = 0;
	    action = 0;
	    this.direction = dir;
	    level = 0;
	    baseSpeed = 4;
	    velocityY = baseSpeed;
	    moveFactor = 1;
	    typeId = id;
	    // A random starting frame staggers the animation of creatures created together.
	    animFrame = MathUtil.random(12);
	  }
	  
	  public void paint(Graphics g)
	  {
	    // Skips drawing when the scaled x lies more than 30 pixels outside the camera's horizontal
	    // view, or while the current scene is the Scene singleton.
	    if ((posX * Actor.scale + 30 < Camera.getInstance().offsetX) || (posX * Actor.scale - 30 > Camera.getInstance().offsetX + Game.screenWidth) || (Game.currentScene == Scene.getInstance())) {
	      return;
	    }
	    SpriteDef def = MonsterType.get(typeId);
        ImageRef image = Assets.getImage(def.imageIds[level]);
        if (image.status == -1) {
          return;
        }
        
        // Frame height is computed once, because the sheet stacks frameCount frames vertically; a
        // 120-pixel sheet with 4 frames gives 30.
        if (frameHeight == 0)
        {
          frameHeight = ((short)(image.height / def.frameCount));
        }
        // In state 7 frameIndex keeps its last value, so the sprite stays frozen on that frame.
        if (state != 7) {
          frameIndex = def.frames[action][animFrame];
        }
        
	    // Anchor 17 is TOP|HCENTER and 33 is BOTTOM|HCENTER. For anchorType 4 the sprite is
	    // top-anchored and raised by two thirds of a frame, which is 20 pixels for a 30-pixel
	    // frame.
	    g.drawRegion(image.image, 0, frameIndex * frameHeight, image.width, frameHeight, transform, posX * Actor.scale, this.posY * Actor.scale + yOffset - (def.anchorType == 4 ? frameHeight / 3 << 1 : 0), def.anchorType == 4 ? 17 : 33);
	    
        super.paint(g);
        
        // The HUD appears only when this creature is Config.focusedActor.
        drawHud(g, frameHeight + 2, posX * Actor.scale, this.posY * Actor.scale, Config.focusedActor);
	  }
	  
	  public final void paintAt(Graphics g, int x, int y, boolean mirror)
	  {
	    SpriteDef def = MonsterType.get(typeId);
	    ImageRef image = Assets.getImage(def.imageIds[level]);
	    if (image.status == -1) {
	      return;
	    }
	    if (frameHeight == 0)
	    {
	      frameHeight = ((short)(image.height / def.frameCount));
	    }
	    if (state != 7) {
	      frameIndex = def.frames[action][animFrame];
	    }
	    
	    g.drawRegion(image.image, 0, frameIndex * frameHeight, image.width, frameHeight, transform, x, y + yOffset,def.anchorType == 4 ? 17 : 33);
	    
	    // Passing this as the focused actor means the HUD is always drawn here.
	    drawHud(g, frameHeight + 2, x, y, this);
	  }
	  
	  // Health bar, remaining lifetime and status icons; only drawn for this creature itself
	  private void drawHud(Graphics g, int health, int x, int y, Actor aActor)
	  {
	    if (aActor == this)
	    {
	      // The bars widen by 5 per level, and hp is taken as a percentage of the inner width. At
	      // level 2 the outer bar is 22+10=32 wide, and hp 50 fills (50*30)/100=15 of the inner
	      // bar.
	      int elapseRemaining = MonsterType.get(typeId).lifetime * 60 - elapsed;
	      int width = 5 * level;
	      
	      int mul = Actor.scale;
	      // Once elapsed passes lifetime*60, only the bars are drawn and the timer text is
	      // dropped.
	      if (elapsed > MonsterType.get(typeId).lifetime * 60)
	      {
	        FontMetrics.fillRect(x - mul * (22 + width) / 2, y - mul * (18 + yOffset) - health, mul * (22 + width), mul * 4, 1, g);
	        FontMetrics.fillRect(x - mul * (20 + width) / 2, y - mul * (17 + yOffset) - health, mul * (hp * (20 + width) / 100), mul * 2, 65280, g);
	      }
	      else
	      {
	        FontMetrics.fillRect(x - mul * (22 + width) / 2, y - mul * (18 + yOffset) - health, mul * (22 + width), mul * 4, 1, g);
	        FontMetrics.fillRect(x - mul * (20 + width) / 2, y - mul * (17 + yOffset) - health, mul * (hp * (20 + width) / 100), mul * 2, 65280, g);
	        // Prints the quotient and remainder by 60 with no padding, so a remaining value of 125
	        // shows as 2:5.
	        Game.smallFont.drawString(g,elapseRemaining / 60 + ":" + (elapseRemaining - elapseRemaining / 60 * 60), x, y - mul * (13 + yOffset) - health, 2);
	      }
	      // In state 7 the icons sit at a fixed offset of 10 instead of above the frame.
	      health = state == 7 ? 10 : health;
	      if (flags[0])
	      {
	        Sfx.icons.draw(0, x - mul * 10, y - mul * (22 + yOffset) - health, 0, 3, g);
	      }
	      if (flags[1])
	      {
	        Sfx.icons.draw(1, x + mul * 10, y - mul * (22 + yOffset) - health, 0, 3, g);
	      }
	    }
	  }
	  
	  public void update()
	  {
	    // A stunned creature does nothing else until more than 10 ticks have passed since
	    // stunStart. The update that clears the stun still returns early.
	    if (stunned)
	    {
	      if (Game.getTicks() - stunStart > 10)
	      {
	        stunned = false;
	      }
	      return;
	    }
	    animFrame++;
	    if (animFrame >= 12) {
	      animFrame = 0;
	    }
	    
	    onMove();
	    if (action != 1)
	    {
	      // At the start of each animation cycle an idle creature rolls a new action. Only a roll
	      // of 2 is kept, together with a random transform; any other roll falls back to 0. The
	      // roll's bound grows with typeId.
	      if (animFrame == 0)
	      {
	        action = ((byte)MathUtil.random(5 + 5 * (this.typeId - 50)));
	        if (action != 2)
	        {
	          action = 0;
	        }
	        else
	        {
	          transform = ((byte)MathUtil.randomRange(0, flipTransform));
	        }
	      }
	      // Once waitTicks reaches zero, every update in which the creature is not moving fires,
	      // faces the target and starts a new leg. target must therefore already be set, for
	      // example by pickTarget.
	      if (waitTicks > 0)
	      {
	        waitTicks -= 1;
	        return;
	      }
	      onFire();
	      transform = (target.x > posX ? 0 : flipTransform);
	      aimAtTarget();
	      action = 1;
	    }
	    else
	    {
	      moveStep();
	    }
	    super.update();
	  }
	  public void onFire() {}
	  
	  public void onMove() {}
	  
	  public void moveStep()
	  {
	    // The position is recomputed from the leg's start point rather than accumulated, and speed
	    // grows by 1 after each step. The >>10 treats the trig values as fixed point with 10
	    // fraction bits. If cos returns 1024 at heading 0, a step at speed 5 puts the creature 5
	    // units from the start.
	    int offsetX = moveFactor * (speed * MathUtil.cos(MathUtil.normalizeAngle(heading)) >> 10);
	    int offsetY = -moveFactor * (speed * MathUtil.sin(MathUtil.normalizeAngle(heading))) >> 10;
	    int j;
	    // When the next position is blocked, the creature moves by whatever velocity canSlide
	    // leaves, if canSlide returns true. The leg ends either way.
	    if (isBlocked(offsetX, offsetY))
	    {
	      if (canSlide(offsetX, offsetY))
	      {
	        posX += velocityX;
	        this.posY += velocityY;
	      }
	      resetPath();
	      return;
	    }
	    posX = (startX + offsetX);
	    this.posY = (startY + offsetY);
	    j = MathUtil.distance(startX, startY, posX, this.posY);
	    speed += 1;
	    // The leg also ends once the straight-line distance from the start exceeds the distance
	    // measured by aimAtTarget.
	    if (j > distance) {
	      resetPath();
	    }
	  }
	  
	  public void aimAtTarget()
	  {
	    distance = MathUtil.distance(posX, this.posY, target.x, target.y);
	    // The y difference is negated so the heading matches moveStep, which subtracts the sine
	    // term.
	    heading = MathUtil.angle(target.x - posX, -(target.y - this.posY));
	  }
	  
	  public void pickTarget()
	  {
	    // Picks a random point whose coordinates are random values below columns*6 and rows*6,
	    // each multiplied by 4.
	    MoveData moveData = new MoveData(MathUtil.random(Config.columns * 6) << 2, MathUtil.random(Config.rows * 6) << 2);
	    Creature.this.target = moveData;
	  }
	  
	  public void resetPath()
	  {
	    // Makes the current position the next leg's start and zeroes speed and velocity, so the
	    // next leg accelerates from rest. Setting action to 0 returns control to the idle branch
	    // of update.
	    action = 0;
	    startX = posX;
	    startY = this.posY;
	    velocityX = 0;
	    velocityY = 0;
	    speed = 0;
	  }
}
