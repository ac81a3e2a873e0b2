/*
 * A map worker that either walks home or fetches jobs from the Sfx.jobs list at jobIndex. onTick
 * sets flashing once the worker is selected and its list has jobs, and clears it when the list is
 * empty. While flashing, onArrive sends it toward a random job, and resetMotion takes any job
 * within two tiles, removes it from the job and gem lists and calls Sfx.deliver. A unit whose
 * homeId equals its own id picks a new target instead of going home.
 */
package app.friends;

public class WorkerUnit extends Enemy
{
	public int homeId = 0;

	public WorkerUnit( int x, int y, int name, byte weapon )
	{
		super( x, y, name, weapon );
	}

	public void moveTo( MoveData p )
	{}

	public Gem randomJob()
	{
		return (Gem)Sfx.jobs[ jobIndex ].elementAt( MathUtil.random( Sfx.jobs[ jobIndex ].size() ) );
	}

	public final void onArrive()
	{
		if( !flashing && homeId == id ) {
			pickTarget();
			return;
		}

		MoveData p = new MoveData();
		
		if( flashing && Sfx.jobs[ jobIndex ].size() > 0 ) {
			Actor crop = randomJob();
			
			if( crop != null ) {
				p.x = crop.tileX;
				p.y = crop.tileY;
				state = 2;
				moveTarget = p;
			} else
				pickTarget();
			return;			
		}

		// Finds the home worker in Config.monsters; if none matches, p stays a fresh MoveData.
		int count = Config.monsters.size();
		for( int i = 0; i < count; i++ ) { 
			Monster t = (Monster)Config.monsters.elementAt( i );
			if( t instanceof WorkerUnit )
				if( t.id == homeId ) {
					p = new MoveData( t.tileX, t.tileY );
					break;
				}
		}
		
		// Unless jobIndex is 1, a unit standing on an unwalkable tile picks a new target instead.
		if( jobIndex != 1 && !Config.isWalkable( tileX, tileY ) ) {
			pickTarget();
			return;
		}
		
		moveTo( p );
	}

	public final void onTick()
	{
		if( Sfx.jobs[ jobIndex ].size() == 0 ) { 
			flashing = false;
			return;
		}

		if( selected && !flashing ) {
			flashing = true;
			return;
		}
	}

	public final void resetMotion() {
		int jobs = Sfx.jobs[ jobIndex ].size();

		if( selected && flashing && jobs > 0 )
		{
			for( int i = 0; i < jobs; i++ )
			{
				Gem crop = (Gem)Sfx.jobs[ jobIndex ].elementAt( i );
				if( MathUtil.abs( crop.tileX - tileX ) <= 2 )
					if( MathUtil.abs( crop.tileY - tileY ) <= 2 )
					{
						Sfx.jobs[ jobIndex ].removeElement( crop );
						Config.gemList.removeElement( crop );
						selected = false;
						flashing = false;
						state = 1;
						Sfx.reset();
						Sfx.deliver( crop.type, id );
						break;
					}
			}
		}
		
		super.resetMotion();
		// Home units always wait 100 ticks; other units wait 100 minus jobIndex times a random
		// value from MathUtil.random(70).
		delayTicks = 100 - ( homeId != id ? jobIndex * MathUtil.random( 70 ) : 0 );
	}

	public void update() {
		super.update();
	}

	public void onSpawn()
	{}

	public final void aimAtTarget() {
		super.aimAtTarget();
		// An idle home unit keeps its range at 150 or less.
		if( !flashing && id == homeId && range > 150 ) {
			range = 150;
		}	
	}

	/** Index into Sfx.jobs */
	public byte jobIndex;
}
