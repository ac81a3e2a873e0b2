/*
 * Changes the stored facing in GameData.current() from the held keys. Only the first held key
 * among 8, 2, 6 and 4, checked in that order, takes effect, and the result is written back when
 * the data is marked dirty.
 */
package game5;

import game5.main.GameState;

public final class RotationHandler implements Listener
{	RotationHandler( LoadScreen screen)
	{
	}
	
	public final void rotate()
	{
		int direction=GameData.current().direction;

		if(GameState.isHeld(8)) //rotate up
		{
		// A direction missing from a table keeps its value while dirty is still set, so holding 8
		// at direction 5 leaves it at 5.
		if(direction==0)
			direction=5;
		else if(direction==1)
			direction=4;
		else if(direction==3)
			direction=6;
		else if(direction==2)
			direction=7;
		else if(direction==4)
			direction=7;
		
		GameData.current().dirty=true;
		}
		else if(GameState.isHeld(2)) //rotate down
		{
		if(direction==4)
			direction=1;
		else if(direction==5)
			direction=0;
		else if(direction==6)
			direction=3;
		else if(direction==7)
			direction=4;
		else if(direction==3)
			direction=0;
		GameData.current().dirty=true;
		}
		else if(GameState.isHeld(6)) //rotate right
		{
		if(direction==0)
			direction=3;
		else if(direction==1)
			direction=2;
		else if(direction==3)
			direction=4;
		else if(direction==4)
			direction=2;
		else if(direction==6)
			direction=7;
		else if(direction==5)
			direction=3;
		GameData.current().dirty=true;
		}
		else if(GameState.isHeld(4)) //rotate left
		{
		if(direction==1)
			direction=3;
		else if(direction==2)
			direction=1;
		else if(direction==3)
			direction=0;
		else if(direction==6)
			direction=5;
		else if(direction==7)
			direction=6;
		else if(direction==4)
			direction=3;
		GameData.current().dirty=true;
		}
		
		// dirty may already be true from elsewhere, in which case the same direction is simply
		// written back.
		if(GameData.current().dirty) //update direction
		{
		GameData.current().direction=direction;
		}
		
	}
	
}
