/*
 * Moves and draws a map creature whose sprite sheet and frame timings come from its type in Crops.
 * Each update advances a 12-step animation cycle. While idle, the creature counts down delay, then
 * faces the target from chooseTarget and switches action to 1. After that, move walks it from its
 * start point at a fixed angle until it passes the measured distance or reaches a limit, and then
 * resetPath returns it to idle. Drawing skips off-screen instances and can add a health bar, a
 * countdown and side icons.
 */
package game5;

import game5.main.GameState;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor
{
    /**
     * Counts steps along the current path; move multiplies it by the angle's cosine and sine, so
     * it works as the length travelled.
     */
    public int charge;
    public int angle;
    
    public int frame=0;

    public int delay;
    public boolean hidden = false;
    /**
     * Compared with the type's durationMinutes*60; the countdown shown is that total minus timer.
     */
    public int timer;
    public int healthPercent;
    public boolean dead;
    public boolean[] sideFlags = new boolean[2];
    public byte typeId;
    public byte yOffset;
    public int pending = 0;
    public boolean stunned = false;
    /**
     * Value of GameState.now() when the stun began; update does nothing until more than 10 units
     * have passed.
     */
    public int stunStart = 0;
    public byte frameIndex;
    public Point target;

    /**
     * Straight-line length to the target when aiming; move ends the path once the distance
     * travelled exceeds it.
     */
    public int distance;
    
    public Enemy()
    {
    state = 2;
    }
    
    public void reset(){}

    public Enemy(int x, int y, int health, byte kind)
    {
        this. spriteIndex=Crops.typeOf(kind).spriteIndex;
        this. state = 2;
        setPosition(x, y);
        transform = 0; action = 0;
        level = health;
        frame = 0;
        this.baseSpeed = (byte)(4);
        velocityY = this.baseSpeed;
        direction = 1;
        typeId=kind;
        // A random starting point in the 12-step cycle keeps new instances from animating in step
        // with each other.
        animFrame = MathUtil.random(12);
    }
    
    public void drawEntity(Graphics g)
    {
        // Skips drawing when the sprite is more than 30 pixels beyond either side of the scrolled
        // view, or while MainScreen.current() is the active scene.
        if(posX * Entity.scale + 30 < Camera.get().scrollX ||
            posX * Entity.scale - 30 > Camera.get().scrollX + GameState.width
            ||(GameState.scene==MainScreen.current()))
        return;
        Frame img;
        MonsterType type;
        if((img=Frames.frameAt((type=Crops.typeOf(typeId)).imageIds[frame])).id == -1 )
            return;
        // The row height is computed once, as sheet width divided by the type's columns, and then
        // cached.
        if(frameSize==0)
        {
            frameSize = (short)(img.sheetWidth /type.columns);
        }

        // In state 7 frameIndex is left unchanged, which freezes the current sprite row.
        if(state!=7)
            frameIndex = type.frameTable[action][animFrame];
        // Category 4 sprites hang from their top edge and are raised by two thirds of a frame; all
        // other categories stand on their bottom edge.
        g.drawRegion(img.bitmap,
            0,
                     frameIndex * frameSize,
            img.width , frameSize,
                     transform,
                     posX* Entity.scale,
                     posY*Entity.scale+yOffset-((type.category==4)?(frameSize/3)<<1:0),
                     (type.category!=4)?Graphics.BOTTOM|Graphics.HCENTER:Graphics.TOP|Graphics.HCENTER);
        super.drawEntity(g);

        // Because Level.player is passed, the overlay appears here only when this instance is the
        // player.
        drawOverlay(g, frameSize+2, posX* Entity.scale,posY* Entity.scale,Level.player);
    }
    
    public final void drawAt(Graphics g, int x, int y,boolean isPlayer)
    {
        Frame img;
        MonsterType type;
        if((img=Frames.frameAt((type=Crops.typeOf(typeId)).imageIds[frame])).id == -1 )
            return;
        if(frameSize==0)
        {
            frameSize = (short)(img.sheetWidth /type.columns);
        }
        if(state!=7)
            frameIndex = type.frameTable[action][animFrame];
        g.drawRegion(img.bitmap,                 
            0,
                        frameIndex * frameSize,
            img.width , frameSize,
                    transform,
                    x,
                   y+yOffset ,
        		 (type.category!=4)?Graphics.BOTTOM|Graphics.HCENTER:Graphics.TOP|Graphics.HCENTER);
        drawOverlay(g, frameSize+2, x,y,this);


    }
    
    private void drawOverlay(Graphics g,int delta,int x,int y,Entity unit)
    {  
           if( unit == this)
           {
            int time = Crops.typeOf(typeId).durationMinutes*60 - timer;
            // The bar widens with frame: frame 2 gives a 30-unit bar, and 50 percent health fills
            // 15 units, each multiplied by Entity.scale.
            int range = frame*5;
            if(timer>Crops.typeOf(typeId).durationMinutes*60) {
            Draw.fillRect(x-(((range+20)+2)*Entity.scale)/2,  y-(18+yOffset)*Entity.scale-delta, ((range+20)+2)*Entity.scale, (4*Entity.scale), 0x01, g);
            Draw.fillRect(x-((range+20)*Entity.scale)/2,  y-(17+yOffset)*Entity.scale-delta, (healthPercent*(range+20)/100)*Entity.scale, (2*Entity.scale), 0x00FF00, g);
            }
            else
            {
            Draw.fillRect(x-(((range+20)+2)*Entity.scale)/2,  y-(18+yOffset)*Entity.scale-delta, ((range+20)+2)*Entity.scale, (4*Entity.scale), 0x01, g);
            Draw.fillRect(x-((range+20)*Entity.scale)/2,  y-(17+yOffset)*Entity.scale-delta, (healthPercent*(range+20)/100)*Entity.scale, (2*Entity.scale), 0x00FF00, g);
            // Minutes and seconds are shown without zero padding, so 125 seconds remaining reads
            // 2:5.
            GameState.timerRenderer.drawString(g, time/60+":"+(time-(time/60)*60), x, y-(13+yOffset)*Entity.scale-delta, 2);
            }
            // Only the side icons use this changed offset; the bars were already placed with the
            // original delta.
            if(state==7)
                delta=10;
            if(sideFlags[0])
                ContactOps.icons.drawFrame(0, x-(10*Entity.scale), y-(22+yOffset)*Entity.scale-delta,0,Graphics.HCENTER|Graphics.VCENTER, g);
            if(sideFlags[1])
                ContactOps.icons.drawFrame(1, x+(10*Entity.scale), y-(22+yOffset)*Entity.scale-delta,0,Graphics.HCENTER|Graphics.VCENTER, g);
           }
    }
    
    public void update()
    {
        if (stunned) { // Skip update until stun duration elapses
            if (GameState.now() - stunStart > 10) {
                stunned = false;
            }
            return;
        }
        animFrame += 1;
		if (animFrame >= 12)
			animFrame = 0;
        prepare();

		if (action != 1)
		{
			if (animFrame == 0)
			{                                
                                // Only a roll of 2 is kept, and it also picks a random facing; any
                                // other roll falls back to action 0.
                                action =(byte) MathUtil.random(5+(typeId-50)*5);
                                if(action!=2)
                                    action=0;
                                else
                                    transform = (byte)MathUtil.randomRange(0,Actor.mirror);                     

			}

			// Delay is checked after the action roll, so the idle animation continues while the
			// creature waits.
			if (delay > 0)
			{
				delay--;
				return;
			}

			chooseTarget();

			// The creature faces the side its target is on, and then aimAtTarget sets distance and
			// angle before action 1 starts movement.
			if (target.x > posX)
				transform = 0;
			else
				transform = mirror;
			aimAtTarget();
			action = 1;
		}
		else
		{
			move();
		}

                super.update();
    }
    
    public void chooseTarget()
    {
    }
    
    public void prepare()
    {
    }
    
    public void move()
    {
			// The product is shifted right by 10, which divides it by 1024. dy is negated so that
			// a positive sine lowers y, matching the negated y difference in aimAtTarget.
			int dx = direction * (charge * MathUtil.cos(MathUtil.toRadians(angle)) >> 10);
			int dy = -(direction * (charge * MathUtil.sin(MathUtil.toRadians(angle))) >> 10);

			// At a limit, the creature takes one plain velocity step if canStep allows it, then
			// goes idle from its new spot.
			if (reachedLimit(dx, dy))
			{
				if (canStep(dx, dy))
				{
					posX += velocityX;
					posY += velocityY;
				}
				resetPath();
				return;
			}

			// Position is rebuilt from the start point on every call instead of being added up, so
			// rounding errors do not pile up.
			posX = startX + dx;
			posY = startY + dy;
			int dist = MathUtil.distance(startX, startY, posX, posY);

			charge++;

		if(dist>distance){
			resetPath();
                }
    }
    
    public void aimAtTarget()
    {
    	distance = MathUtil.distance(posX, posY, target.x, target.y);
    	angle = MathUtil.angle(target.x - posX, -(target.y - posY));
    }
    
    public void pickTarget()
    {
        // Picks random cells on a grid of cols*6 by rows*6 and multiplies each coordinate by 4, so
        // every target coordinate is a multiple of 4.
        target = new Point(MathUtil.random(Level.cols*6)<<2, MathUtil.random(Level.rows*6)<<2);
    }
    
    public void resetPath()
    {
        action = 0;
        // The current spot must become the new start, because move measures its displacement from
        // startX and startY.
        startX = posX;
        startY = posY;
        velocityX=0;
        velocityY=0;
        charge = 0;
    }
}
