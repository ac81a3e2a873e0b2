/*
 * Draws one farm plot: an optional background image, a level label when the plot is the current
 * selection, its crop picture and, while the crop is inside its timing window, flag markers, two
 * bars, a countdown and flag icons. The crop's timing comes from the CropDef found by ownerId, and
 * the plot's remaining, progress and startTime fields feed the bars and the timer. Positions are
 * tile coordinates scaled by Actor.tileSize.
 */
package app.friends;

import app.friends.main.Screen;

import javax.microedition.lcdui.Graphics;

public final class LandPlot extends MapObject{	
	public int cropType;
	public int ownerId;
	public short workerId;

	public boolean isSelected, hasNorthFlag, hasSouthFlag;

	public int plotX, plotY;
	public short remaining;
	public boolean hidden;

	public byte level;
	public byte progress;
	public byte unusedA;
	public byte levelLabel;

	public long startTime;

	public LandPlot(){
		hidden = false;
		workerId = -1;
	}

	public final void paint( Graphics g ) {
		// Culls the plot when it lies more than 10 pixels beyond the left or right edge of the
		// camera view.
		if( tileX * Actor.tileSize < Camera.getInstance().viewX - 10 || plotX * Actor.tileSize > Camera.getInstance().viewX + Screen.width + 10 )
			return;
		
		if( hidden )
			g.drawImage( Sfx.plotImage, (tileX-13)*Actor.tileSize, (tileY-18)*Actor.tileSize, 0 );

		int ox = Sfx.selection.x, oy = Sfx.selection.y;

		if( plotX == ox && plotY == oy )
			Screen.compactFont.drawText( g, "lv" + levelLabel, tileX*Actor.tileSize, (tileY - 44)*Actor.tileSize, 2 );
		
		// ownerId -1 marks an empty plot, so only the background and the level label are drawn.
		if( ownerId == -1 )
			return;

		final CropDef prop = MonsterType.forId( ownerId );

		prop.draw( g, cropType, tileX*Actor.tileSize, tileY*Actor.tileSize, Graphics.BOTTOM|Graphics.HCENTER );
		
		// For example, growHours 5 and extraHours 2 give 420. extraHours -1 shows the bars
		// at any remaining value.
		final int monsterRange = 60*prop.growHours + 60*prop.extraHours;

		// The overlay also needs a level other than 100 and a remaining value that is not
		// negative.
		if( (remaining <= monsterRange || prop.extraHours == -1 ) && level != 100 && remaining >= 0 ) {
			if( hasSouthFlag )
				g.drawImage( Sfx.flagImages[1],  (tileX+5)*Actor.tileSize, (tileY -12)*Actor.tileSize, Graphics.VCENTER|Graphics.HCENTER );

			if( hasNorthFlag )
				g.drawImage( Sfx.flagImages[0],  (tileX-7)*Actor.tileSize, (tileY)*Actor.tileSize, Graphics.VCENTER|Graphics.HCENTER );

			// A plot that is not the selection shows its overlay only when its worker is the
			// selected worker, and then anchors the overlay at itself.
			if( plotX != ox || plotY != oy ) {
				if( workerId == -1 || workerId != Sfx.selectedWorkerId )
					return;
				
				ox = plotX;
				oy = plotY;
			}

			// ox and oy hold plot grid coordinates and each cell spans 24 tiles, so plot (2, 3)
			// with tileSize 1 anchors at (48, 72).
			ox *= 24*Actor.tileSize;
			oy *= 24*Actor.tileSize;

			if( workerId != -1 )
				if( workerId == Sfx.selectedWorkerId )
				{
					ox = plotX * 24*Actor.tileSize;
					oy = plotY * 24*Actor.tileSize;
				}
			
			prop.draw( g, 7, ox - 3, oy - 40*Actor.tileSize, Graphics.HCENTER | Graphics.BOTTOM );
			g.setColor( 0x01 );
			g.fillRect( ox - 4*Actor.tileSize, oy - 38*Actor.tileSize, 31*Actor.tileSize, 5*Actor.tileSize );
			
			g.setColor( 0x00FF00 );

			// progress is a percentage mapped onto the 30-unit bar, so progress 50 gives a width
			// of 15.
			int w = progress * 30/100;
			g.fillRect( ox - 3*Actor.tileSize, oy - 37*Actor.tileSize, w*Actor.tileSize, 3*Actor.tileSize );

			g.setColor( 0x26582A );
			g.drawRect( ox - 4*Actor.tileSize, oy - 38*Actor.tileSize, 31*Actor.tileSize, 4*Actor.tileSize );

			// br is the seconds left in the grow time after startTime, and left is the minutes
			// left after remaining; growHours 2 and startTime 3000 give br 4200, shown as 1:10:0
			// because fields are not zero-padded.
			final long br = prop.growHours*3600 - startTime;
			final long left = prop.growHours*60 - remaining;

			String s = "";

			long sRemain = br;
			if( sRemain < 0 )
				sRemain = 0;

			long hrs = sRemain / 3600;
			long mins = (sRemain / 60) % 60;
			long secs = sRemain % 60;

			s += "" + hrs + ":" + mins + ":" + secs;

			// Once either count reaches zero, the idle text replaces the timer.
			if( left <= 0 || sRemain <= 0 )
				s = Constants.idleText;

			Screen.compactFont.drawText( g, s, ox + 5*Actor.tileSize, oy - 49*Actor.tileSize, 0 );

			// With growHours 10 and remaining 300, w = 300*100/600*30/100 = 15. It is clamped to
			// 1 to 29, and set to 30 once remaining exceeds the grow time.
			w = remaining * 100/(prop.growHours*60) * 30/100;
			if( w == 0 )
				w = 1;
			if( w >= 30 )
				w = 29;
			if( prop.growHours * 60 - remaining < 0 )
				w = 30;

			g.setColor( 0x01 );
			g.fillRect( ox - 4*Actor.tileSize, oy - 32*Actor.tileSize, 31*Actor.tileSize, 5*Actor.tileSize );
			g.setColor( 255, 255, 0 );
			g.fillRect( ox - 3*Actor.tileSize, oy - 31*Actor.tileSize, w*Actor.tileSize, 3*Actor.tileSize );
			g.setColor( 0x26582A );
			g.drawRect( ox - 4*Actor.tileSize, oy - 32*Actor.tileSize, 31*Actor.tileSize, 4*Actor.tileSize );

			// With both flags set, the south icon moves 6 units right and the north icon 6 units
			// left so they sit side by side; off records that the south icon is present.
			int off = 0;

			if( hasSouthFlag ) {
				off = 1;
				Sfx.iconSet.drawIcon( 1, ox + (5 + ( hasNorthFlag ? 6 : 0))*Actor.tileSize, oy - 22*Actor.tileSize, 0, g );
			}

			if( hasNorthFlag )
				Sfx.iconSet.drawIcon( 0,  ox + (4 - off*6)*Actor.tileSize, oy - 22*Actor.tileSize, 0, g );
		}
	}
}
