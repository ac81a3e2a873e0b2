/*
 * Runs an 8x8 gem-swapping board for two owners who take turns. A cell is addressed by a linear
 * index, where row = index/8 and column = index%8. Touch drags and keys in f() pick two cells, and
 * swapCells() exchanges them. The per-frame update e() slides swapped cells back toward their home
 * positions, drops falling cells under gravity, moves effect particles and eases the owners' bars.
 * Results come back through callbacks, which either report a move to GameController or clear and
 * refill cells through dropTiles(). The swapPending and animating flags, together with the aq
 * action, decide when input and swaps are accepted.
 */
package game5;

import game5.main.GameMidlet;
import game5.main.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Board screen built on RosterState, whose inherited fields t (the owner whose turn it is), aq and
 * ar (the current actions) drive all turn logic. The local player acts only while t equals
 * GameMidlet.i.ah.
 */
public final class GemBoard extends RosterState
{
	/**
	 * Created lazily by getInstance() and dropped by clears(), so the next getInstance() call
	 * builds a fresh board.
	 */
	public static GemBoard instance;
	
	private int boardX;
	private int boardY;

    /**
     * Indexed as [row][column]; every cell must be non-null before hasMove, findMatches or
     * dropTiles run, because those methods do not check for null.
     */
    private Seed[][] board;
    
    /**
     * Linear index 0..63 of the cell under the cursor, which is the second cell of a swap.
     */
    private int cursor;
    /**
     * Linear index of the first chosen cell, or -1 when none is chosen; swapCells and isMatchAt do
     * nothing while it is -1.
     */
    private int swapTarget;
    
    /**
     * Pixel size of one cell on screen; cellSizeSmall is the size of one gem image in the sprite
     * sheet, and each image's row offset in the sheet is the cell type times this size.
     */
    private int cellSize;
    private byte cellSizeSmall;

    private Shop cellSprites;
    private Vector effects;
    
    /**
     * Set when the local owner is given the board, so that hasMove() is checked once the first
     * drop of cells has landed.
     */
    private boolean startPending;
    
    /**
     * True from swapCells() until the first swapped cell settles in e(), where the swap is kept or
     * undone.
     */
    private boolean swapPending;
    /**
     * True while cells are falling; blocks swaps, input and match checks until every cell has
     * landed.
     */
    private boolean animating;
    
    /**
     * When set, the attack countdown starts at 30 instead of 20 and drawPlayers uses marker frame
     * 882; it is cleared when the countdown finishes.
     */
    public boolean enraged;
    private boolean dragging;
    
    public int activeOwner;
    /**
     * -1 means idle; otherwise it counts up by 2 per frame, clears a growing square of cells at
     * each multiple of 10 and calls dropTiles() at 50.
     */
    private int shakeTimer;
    /**
     * Attack sequence state: -1 idle, 20 or 30 down to 0 while holding at the target, -2 while
     * returning home.
     */
    private byte turnPhase;
    
    /**
     * Set by the dialog call a(Vector) so that later move and turn callbacks are ignored; cleared
     * on init and exit.
     */
    private boolean stopped;
    
    private int homeX;
    private int awayX;
    private int barWidth;
    
    /**
     * One Seed per gem type recently cleared, where j is the type, i the count, g the frames left
     * and f the owner it belongs to.
     */
    private Vector popups;
    
    /**
     * Set when the local move result is checked; if findMatches finds nothing it ends the turn
     * through resetState().
     */
    private boolean hintPending;
    /**
     * After local cascades land, tells e() to run findMatches again so that chain matches are
     * found.
     */
    private boolean checkPending;
    
    /**
     * The callback ids 20 and 21 route these actions back into a(int, int).
     */
    private Action playState;
    private Action waitState;
    
    //column offsets of the two other cells of a line that one swap could complete
    private int[][]knightDeltasA = 
    {
    		{1,-2}, {1,-1}, {1,-1}, {1,3},{1,2},{1,2}, {0,0}, {0,-1},{0,1},{0,0},{0,-1},{0,1},
    		{-1,1},{-1,1},{-1,-1},{1,1},
    };
    
    //row offsets matching knightDeltasA
    private int[][]knightDeltasB =
    {
    		{0,0},{0,-1},{0,1},{0,0},{0,-1},{0,1},{1,3},{1,2},{1,2},{1,-2}, {1,-1},{1,-1},
    		{-1,-1},{1,1},{-1,1},{-1,1},
    };
    
    //column offsets of the two neighbours that form a line of three with a cell
    private int[][]pairDeltasA = 
        {
        		{-1,-2},{0,0}, {1,2},{0,0},{-1,1},{0,0},
        };
    
    //row offsets matching pairDeltasA
    private int[][]pairDeltasB =
        {
        		{0,0},{-1,-2}, {0,0},{1,2},{0,0},{-1,1},
        };

    /**
     * Runs once at class load; cinitclone() is empty.
     */
    static
    {
        Static.regClass(62);
        cinitclone();
    }

	public static GemBoard getInstance()
	{
		if(instance == null)
		{
			instance = new GemBoard();
			return instance;
		}
		return instance;
	}

    /**
     * Sets sentinel values: -1 means no owner, no shake and no attack phase. It then loads the
     * "st" effect sprite sheet, with frames 11*Metrics.al square, between the Loader.b and
     * Loader.a calls.
     */
    public GemBoard()
    {
    	this.board = new Seed[8][8];
    	this.shakeTimer = -1;
    	this.turnPhase = -1;
    	this.cursor = 0;
    	this.activeOwner = -1;
    	this.stopped = false;
    	this.enraged = false;
    	
    	this.dragging = false;
    	
    	this.effects = new Vector();
    	this.popups = new Vector();
    	
    	this.swapPending = false;
    	this.animating = false;
    	
    	this.startPending = false;
    	
    	this.hintPending = false;
    	this.checkPending = false;
    	
    	playState = new Action(Strings.O, 20);
    	waitState = new Action(Strings.B, 21);

        Loader.b(Strings.ax);
        cellSprites = Shop.a("st", 11*Metrics.al, 11*Metrics.al);
        Loader.a();
    }
    
    /**
     * Id 20 toggles the first-cell selection. It selects the cursor only when nothing is selected,
     * it is the local owner's turn, playState is active and nothing is falling; any other case
     * deselects. Nothing changes while a swap is animating. Id 21 ends the turn.
     */
    public final void a(int id, int parm) //callback
    {
    	switch(id)
    	{
    	case 20:
    		if(!this.swapPending)
    		{
	    		if(this.swapTarget == -1 && this.aq == playState &&
	    		   this.t == GameMidlet.i.ah && !this.animating)
	    			this.swapTarget = this.cursor;
	    		else this.swapTarget = -1;
    		}
    		break;
    	case 21:
    		resetState();
    		break;
    	}
    	super.a(id, parm);
    }
    
    /**
     * Ends the local turn. Setting aq to RosterState.w locks input, because f() returns early in
     * that state, and t = -1 means no owner.
     */
    private void resetState()
    {
    	GameController.a().h();
    	this.t = -1;
		this.aq = RosterState.w;
		this.ar = null;
    }
    
    /**
     * Picks the cell size from screen height GameState.q: above 250 it is 24*Metrics.al, otherwise
     * 16. The board is centred horizontally, for example width 240 with 24 px cells gives boardX =
     * (240 - 192)/2 = 24.
     */
    public final void d() //calibrate
    {
        super.d();
        if(GameState.q > 250)
        {
        	this.cellSize = 24*Metrics.al;
        	this.cellSizeSmall = (byte) (24*Metrics.al);
        }
        else
        {
        	this.cellSize = 16;
        	this.cellSizeSmall = 16;
        }
        
        this.barWidth = 40*Metrics.al;
        
        // boardX is recomputed only while no attack sequence runs or the board is inactive, so an
        // attack does not shift the board mid-animation.
        if(this.turnPhase == -1 || !RosterState.b)
        this.boardX = (GameState.m - (this.cellSize << 3))/2;
        this.boardY = (this.cellSize/2) + 2;
        // Narrow screens lose the top margin so that eight rows fit.
        if(GameState.m < 160) this.boardY = 0;
    }

    /**
     * Starts a game for the given owner with a turn limit in seconds. d() must run before
     * fillBoard(), because fillBoard uses cellSize for cell positions, and q() then places the
     * owners relative to boardX.
     */
    public final void a(int owner, int turn, byte[][] b) //init
    {
    	BaseScreen.z();
        super.o();
        
        this.stopped = false;
        
        this.t = owner;
        RosterState.n = turn;
        aq = null;
        ar = null;
        
        this.activeOwner = -1;
        // Deadline in milliseconds; e() ends the local turn once the current time passes it.
        RosterState.l = System.currentTimeMillis() + (long)(RosterState.n*1000);
        
        if(GameMidlet.i.ah == this.t) this.startPending = true;
        d();
        q();
        
        RosterState.b = true;
        this.swapTarget = -1; //did not select first gem
        
        // Starts every cell falling in from above, so the start-of-turn checks in e() run only
        // after they land.
        fillBoard(b);
        
        GameState.h();
        
    }
    
 //=====================================CALIBRATION CALLBACKS=======================================
    
    public final void q() //init
    {
        // Places both owners beside the board. The local owner's bar starts at homeX, right of bX,
        // and the other owner's bar ends at awayX near the board's right edge. Screens with height
        // below 250 use a 25 px margin and a width of GameState.m - 50.
        Camera.a().b(0, 0);
        
        int bX = this.boardX;
        int bWidth = this.cellSize << 3;
        if(GameState.q < 250)
        {
        	bWidth = GameState.m - 50;
        	bX = 25;
        }
        for(int i = 0; i < z; i++)
        {
            CardImage t = (CardImage)RosterState.e.elementAt(i); //retrieve owner data so can be manipulated
            if(t.ah == -1) continue;
            
            if(t.ah != GameMidlet.i.ah) OpponentSetup.b(t);

            t.w = (t.ao = GameState.q - GameState.T - Metrics.av_2 / 2);
            // bX is reassigned inside the condition only when the first test holds, because of
            // short-circuit evaluation, and is clamped to 0 if that puts it off screen.
            if(t.w < (cellSize << 3) && (bX=this.boardX - this.barWidth - 15*Metrics.al) < 0) bX = 0;
            if(GameState.m < 160) t.w = (t.ao = GameState.q - 10);
            if(GameState.Y == 0 && GameState.m > 200) t.w = (t.ao = t.w - 10);
            if(t.ah == GameMidlet.i.ah)
            {
                t.v = (t.an = this.homeX = bX + 15*Metrics.al + this.barWidth);
                t.t = 0; t.av = 0;
            }
            else
            {
                t.v = (t.an = this.awayX = bX + bWidth - 15*Metrics.al - this.barWidth);
                t.av = (t.t = Actor.au);
            }
            t.h = 0;
            t.b((byte) 0);
            t.f(t.as);
        }
    }
    
    /**
     * Creates each cell with its grid position and type b[r][c], records the landing y in f, and
     * moves it above the board with an upward speed in e. Within a row that speed runs from -20 at
     * column 7 to -13 at column 0, so the cells land staggered.
     */
    private void fillBoard(byte[][] b)
    {
    	int offset = 0;
    	this.animating = true;
    	for(int r = 7; r >= 0; r--)
    	{
    		int tier = 20;
	        for(int c = 7; c >= 0; c--)
	        {
	        	this.board[r][c] = new Seed(c*this.cellSize, r*this.cellSize, b[r][c]);
	        	this.board[r][c].f = this.board[r][c].w;
	        	this.board[r][c].e = -tier;
	        	tier--;
	        	this.board[r][c].k = true;
	        	this.board[r][c].w = -(c*this.cellSize + 24);
	        }
    	}
    }
    
    /**
     * Per-frame update, in this order: turn timeout, swap slides, decision on the swap, gravity
     * falls, shake, effects, owner attack sequence and bars, then popup lifetimes.
     */
    public final void e() //update
    {
        super.e();
        
        // While the board is inactive only the base update m() runs.
        if(!RosterState.b && !RosterState.c)
        {
            m();
            return;
        }
        
        // RosterState.m caches the current time here and is also used by the timer text in
        // d(Graphics). When the deadline passes, the local owner's turn is ended only if they are
        // still in playState.
        if(RosterState.l != 0 && 
          (RosterState.m = System.currentTimeMillis()) > RosterState.l)
        {
            RosterState.l = 0;
            if(this.t == GameMidlet.i.ah &&
               this.aq == this.playState)
            {
                resetState();
            }
        }
        
        boolean isMoving = false;
        boolean isSwapped = false;
        
        // Cells with y == 1 slide halfway to (n, m) each frame. For example v = 0 toward n = 24
        // goes 12, 18, 21, then the remaining half (3/2 = 1) is at most 1, so it snaps to 24. On
        // the next frame it matches and y drops to 0.
        for(int r = 63; r >= 0; r--)
        {
            if(this.board[r/8][r%8] == null || this.board[r/8][r%8].y != 1)
                continue;
            
            Seed g = this.board[r/8][r%8];
            
            byte keepGoing = 0;
            // keepGoing stays 0 on the snapping frame, so that frame still counts as moving; only
            // -1 marks a cell as settled.
            if(g.v == g.n && g.w == g.m) keepGoing = -1;
            else if(Math.abs((int)((g.n - g.v)/2)) <= 1 &&
                    Math.abs((int)((g.m - g.w)/2)) <= 1)
            {
                g.v = g.n;
                g.w = g.m;
            }
            else
            {
        	    if(g.v != g.n)
        	    g.v += (g.n - g.v)/2;
                if(g.w != g.m)
        	    g.w += (g.m - g.w)/2;
        	    
        	    keepGoing = (MathUtil.a(g.v, g.w, g.n, g.m)  <= g.o/5) ? (byte)2 : (byte)1;
            }
            
            if(keepGoing == -1)
            {
            	this.board[r/8][r%8].y = 0;
            	isSwapped = true;
            }
            else isMoving = true;
        }
        
        // Runs once the first swapped cell has settled.
        if(isSwapped && this.swapPending)
        {
        	// Neither cell completes a line of three, so the move is undone: the indices are
        	// exchanged and swapCells() slides them back. aq is restored after swapCells, which
        	// had locked it. The flags cleared below mean the return slide is never checked again.
        	if (!isMatchAt(this.cursor) && !isMatchAt(this.swapTarget))
            {
                int dir = this.cursor;
                this.cursor = this.swapTarget;
                this.swapTarget = dir;
                swapCells();
        	    this.aq = this.playState;
        	    this.ar = this.waitState;
            }
        	else if(this.t == GameMidlet.i.ah)
        	GameController.a().a(this.swapTarget, this.cursor);
        	
        	// Clearing here also covers the undo branch, so the reverse swap is not treated as a
        	// new move.
        	this.swapPending = false;
        	this.swapTarget = -1;
        }
        
        // Falls run only when no cell is sliding from a swap. Each frame horizontal speed b
        // shrinks by one step, y grows by e, and e grows by 2 as gravity, so e = -20 rises for 10
        // frames before falling.
        if(!isMoving)
        {
	        boolean isFalling = false;
	        for(int r = 63; r >= 0; r--)
	        {
	            if(this.board[r/8][r%8] == null || !this.board[r/8][r%8].k)
	        	    continue;
	            	
	            this.board[r/8][r%8].v += this.board[r/8][r%8].b;
	            if(this.board[r/8][r%8].b > 1 || this.board[r/8][r%8].b < -1)
	                this.board[r/8][r%8].b -= this.board[r/8][r%8].b/MathUtil.f(this.board[r/8][r%8].b);
	        	
	            this.board[r/8][r%8].w += this.board[r/8][r%8].e;
	            this.board[r/8][r%8].e += 2;
	            // Landing snaps the cell to its target f, which ends its fall.
	            if(this.board[r/8][r%8].w >= this.board[r/8][r%8].f)
	            {
	            	this.board[r/8][r%8].w = this.board[r/8][r%8].f;
	            	this.board[r/8][r%8].k = false;
	            }
	        	else
	        	    isFalling = true;
	        }
	        
	        // Runs on the frame the last cell lands. On the local turn, the first landing after
	        // being given the board checks for any possible move and either enables play or calls
	        // GameController.a().i(); later landings rerun findMatches() for cascades when
	        // checkPending is set.
	        if(!isFalling && this.animating)
	        {
	            if(this.t == GameMidlet.i.ah)
	            {
	                if(!this.startPending)
	                {
	                    if(this.checkPending)
	                    {
	                        this.findMatches();
	                    }
	                }
	                else
	                {
	                    if(hasMove())
	                    {
	                    	this.aq = this.playState;
	                        this.ar = this.waitState;
	                    }
	                    else GameController.a().i();
	                    this.startPending = false;
	                }
	            }
	            this.animating = false;
	        }
        }
        
        // From a start of 0, multiples of 10 clear a square centred on the board with half-size
        // shakeTimer/10. For example 10 clears rows and columns 3..4, 20 clears 2..5, and 40
        // clears the whole board, then at 50 the columns drop.
        if(this.shakeTimer != -1)
        {
        	if(this.shakeTimer%10 == 0)
        	{
				for(int r = 4 - this.shakeTimer/10; r < 4 + this.shakeTimer/10; r++)
					for(int c = 4 - this.shakeTimer/10; c < 4 + this.shakeTimer/10; c++)
					{
						spawnEffect(this.board[r][c].v+12,this.board[r][c].w+12,this.board[r][c].j);
						this.board[r][c].j = -1;
					}
        	}
        	this.shakeTimer += 2;
        	
        	if(this.shakeTimer >= 50)
        	{
        		dropTiles();
        		this.shakeTimer = -1;
        	}
        }
        
        // Three kinds of effect: flashes (g > 0), gravity particles (k) and homing sparks.
        // Removing an element inside this index loop skips the next element for that frame.
        for(int p = 0; p < this.effects.size(); p++)
        {
            Seed s = (Seed) this.effects.elementAt(p);
            // A flash starts at g = 1 and is removed when g reaches 3, so it lives for two
            // updates.
            if(s.g > 0)
            {
            	s.g++;
            	if(s.g == 3)
            	{
            		this.effects.removeElement(s);
                    continue;
                }
            }
            
            // A gravity particle moves like a falling cell with gravity 1. Its frame f counts up
            // to 19 when y == 1, and it is removed once it drops below screen height GameState.n.
            if(s.k)
            {
        	    s.v += s.b;
        	    if(s.b > 1 || s.b < -1)
        	        s.b -= s.b/MathUtil.f(s.b);
        	    s.w += s.e;
        	    s.e++;
        	    if(s.y == 1 && s.f < 19) s.f++;
        	    
        	    if(s.w + this.boardY > GameState.n)
        	    {
        	    	this.effects.removeElement(s);
        	    }
        	}
        	else
        	{
        	    // A homing spark turns its heading e by z*y per frame until it is within 10 of the
        	    // direction to (n, m), then locks on and speeds up by 2 per frame.
        	    int dir = MathUtil.a(s.n - s.v, -(s.m - s.w));
        	    if(MathUtil.f(dir - s.e) > 10)
        	    {
        	    	s.e -= s.z*s.y;
        	    	s.e = MathUtil.c(s.e);
        	    }
        	    else
        	    {
        	    	s.e = dir;
        	    	s.i += 2;
        	    }
        	    
        	    if(s.f >= 4) s.f = 0; s.f++;
        	    
        	    // MathUtil.b and MathUtil.a return values scaled so that >>10 turns them into
        	    // pixel steps of length i.
        	    int speedX = (s.i*MathUtil.b(s.e))>>10;
    	        int speedY = -(s.i*MathUtil.a(s.e))>>10;
    	        // Once the target is closer than one step, the spark is removed.
    	        if(MathUtil.a(s.v, s.w, s.n, s.m) >= s.i)
    	        {
    	            s.v += speedX;
	                s.w += speedY;
	            }
	            else
	            {
	            	this.effects.removeElement(s);
	            }
	        }
        }

        // Attack sequence for an owner with B == -1 that has come within 10 px of its target x an.
        for(int i = 0; i < 2; i++)
        {
            CardImage ow = (CardImage)RosterState.e.elementAt(i);
            
            // Phase -2 means the owner is back home: the phase resets, the active owner plays
            // animation 10, the other resets as, and enraged is cleared.
            if(ow.B == -1 && MathUtil.f(ow.an - ow.v) < 10)
            {
            	if(this.turnPhase == -2)
            	{
	            	this.turnPhase = -1;
	            	ow.B = 0;
	            	if(ow.ah == this.activeOwner)
	            	{
	            		ow.a((byte)10);
		            	ow.e(10);
	            	}
	            	else
	            	{
	            		ow.as = 0;
	            		if(this.activeOwner != -1) ow.e(9);
	            	}
	            	this.enraged = false;
	            	if(ow.ah == GameMidlet.i.ah) ow.av = 0;
            	}
                else if(ow.B == -1)
                {
                	// Every sixth frame an owner with O set leaves particles.
                	if(ow.O && GameState.l%6 == 3)
                		spawnParticles(ow.v, ow.w-ow.z, 0);
            		// On arrival, the other owner gets animation 20 and as = 4, both get aw set,
            		// and the hold countdown starts.
            		if(this.turnPhase == -1)
            		{
            			for(int j = 0; j < 2; j++)
            			{
            				CardImage u2 = (CardImage)RosterState.e.elementAt(j);
            				if(u2.ah == ow.ah) continue;
            				u2.e(20);
		            		u2.as = 4;
		            		u2.aw = (ow.aw = true);
            			}
            			this.turnPhase = 20;
            			if(this.enraged) this.turnPhase = 30;
            		}
            		else if(this.turnPhase >= 0)
            		{
            			// When the countdown reaches -1 it becomes -2 and the owner's target is
            			// set back to homeX or awayX.
            			this.turnPhase--;
            			if(this.turnPhase == -1)
            			{
            				this.turnPhase = -2;
            				if(ow.ah == GameMidlet.i.ah) ow.an = this.homeX;
            				else ow.an = this.awayX;
            			}
            		}
                }
            }
            
            // Pending change U flows into S at W/100 + 1 per frame, never overshooting. For
            // example W = 250 gives speed 3, so U = 7 moves as 3, 3, 1.
            if(ow.U > 0)
            {
            	int spd = (ow.W/100)+1;
            	if(ow.U - spd < 0) spd = ow.U;
            	ow.U -= spd;
            	ow.S += spd;
            }
            else if(ow.U < 0)
            {
            	int spd = (ow.W/100)+1;
            	if(ow.U + spd > 0) spd = -ow.U;
            	ow.S -= spd;
            	ow.U += spd;
            }
            
            // V flows into T the same way, also paced by W.
            if(ow.V > 0)
            {
            	int spd = (ow.W/100)+1;
            	if(ow.V - spd < 0) spd = ow.V;
            	ow.V -= spd;
            	ow.T += spd;
            }
            else if(ow.V < 0)
            {
            	int spd = (ow.W/100)+1;
            	if(ow.V + spd > 0) spd = -ow.V;
            	ow.T -= spd;
            	ow.V += spd;
            }
        }
        
        // Each popup loses one frame of life per update and is removed at 0.
        for(int p = 0; p < this.popups.size(); p++)
        {
        	Seed popup = (Seed) this.popups.elementAt(p);
        	if(--popup.g <= 0)
        	{
        		this.popups.removeElement(popup);
        	}
        }
    }

    /**
     * Checks whether any single swap could make a line of three. For each cell it tests 16
     * patterns of two other cells with the same type. For example pattern 0 finds (r, c) and (r,
     * c+1) matching with (r, c-2), which can slide right to complete the line.
     */
    private boolean hasMove()
    {
    	for(int r = 0; r < 8; r++)
    		for(int c = 0; c < 8; c++)
    			for(int i = 0; i < this.knightDeltasA.length; i++)
    			{
    				// Patterns that reach outside the 8x8 board are skipped.
    				if(r + this.knightDeltasB[i][0] < 0 || r + this.knightDeltasB[i][0] >= 8 ||
    				   r + this.knightDeltasB[i][1] < 0 || r + this.knightDeltasB[i][1] >= 8 ||
    				   c + this.knightDeltasA[i][0] < 0 || c + this.knightDeltasA[i][0] >= 8 ||
    				   c + this.knightDeltasA[i][1] < 0 || c + this.knightDeltasA[i][1] >= 8)
    					continue;
    				
    				if(this.board[r][c].j == this.board[r+this.knightDeltasB[i][0]][c+this.knightDeltasA[i][0]].j &&
    				   this.board[r][c].j == this.board[r+this.knightDeltasB[i][1]][c+this.knightDeltasA[i][1]].j)
	                    return true;
    			}
    	
    	return false;
    }
    
    /**
     * Called with a cleared cell's type. -1 and 5 draw nothing, 0 and 4 burst into particles, and
     * 1, 2 and 3 send homing sparks toward the current owner's portrait, S bar or T bar. Any other
     * type keeps the target at (0, 0).
     */
    private void spawnEffect(int x, int y, int owner)
    {
    	if(owner == -1) return;
    	CardImage ow = RosterState.f(this.t);
		if(ow == null) return;
		
		int tx=0, ty=0;
		switch(owner)
		{
		case 0:
			spawnParticles(x+this.boardX, y+this.boardY, 0);
			return;
		case 1:
			tx = ow.v;
			ty = ow.w - ow.z/2;
			// With Y > 0 the type-1 target moves to the badge beside the bar that drawPlayers
			// draws.
			if(ow.Y > 0)
			{
			    if(ow.ah == GameMidlet.i.ah)
			        tx = this.homeX - 20 - 7;
			    else
			        tx = this.awayX + 7 + 20;
			    ty = ow.w-22;
			}
			break;
		// Aims at the end of the filled part of the S bar; ow.W must be nonzero here, and ow.X as
		// well for type 3.
		case 2:
			if(ow.ah == GameMidlet.i.ah)
			    tx = this.homeX - 20 - this.barWidth + ow.S*this.barWidth/ow.W;
	        else
			    tx = this.awayX + (this.barWidth - ow.S*this.barWidth/ow.W) + 20 - ow.S*this.barWidth/ow.W;
			
			ty = ow.w-2 - 10*Metrics.al;
			break;
		case 3:
			if(ow.ah == GameMidlet.i.ah)
			    tx = this.homeX - 20 - this.barWidth + ow.T*this.barWidth/ow.X;
	        else
			    tx = this.awayX + (this.barWidth - ow.T*this.barWidth/ow.X) + 20 - ow.S*this.barWidth/ow.W;
	        ty = ow.w - 5*Metrics.al;
			break;
		case 4:
			spawnParticles(x+this.boardX, y+this.boardY, 4);
			return;
		case 5:
			return;
		}
		
		// Every spawn starts with a flash at the cell's screen position.
		Seed spawn = new Seed(x + this.boardX, y + this.boardY);
		spawn.g = 1;
		this.effects.addElement(spawn);
		
		// Type 1 sends one spark, types 2 and 3 send three.
		for(int i = 0; i < (owner == 1 ? 1 : 3); i++)
		{
		    spawn = new Seed(x + this.boardX, y + this.boardY);
		    spawn.o = (short) owner;
		    spawn.f = MathUtil.e(3);
		    // b holds the direction to the target. The start heading e is turned 90 degrees to the
		    // side picked by y, so the spark curves in while the steering in e() brings it onto
		    // the target.
		    spawn.b = (MathUtil.a(tx - (x + this.boardX), -(ty - (y + this.boardY))));
		    spawn.y = (byte) MathUtil.b(-1, 1);
		    spawn.e = MathUtil.c(spawn.b + spawn.y*90);
		    int speedX = (10*MathUtil.b(spawn.e))>>10;
	        int speedY = -(10*MathUtil.a(spawn.e))>>10;
	        spawn.n = ((short) tx);
	        spawn.m = ((short) ty);
	        spawn.v += speedX;
	        spawn.w += speedY;
		    spawn.f = 0;
		    spawn.i = (byte) (MathUtil.e(4)+4);
		    spawn.z = (short) (10+MathUtil.e(5));

		    this.effects.addElement(spawn);
	    }
    }
    
    /**
     * A flash plus three particles thrown upward with random horizontal speed; e() then pulls them
     * down with gravity.
     */
    private void spawnParticles(int x, int y, int type)
    {
    	if(type == -1) return;
    	
    	Seed spawn = new Seed(x, y);
		spawn.g = 1;
		this.effects.addElement(spawn);
		
    	for(int i = 0; i < 3; i++)
    	{
    		int dir = MathUtil.b(-1, 1);
    		spawn = new Seed(x, y);
    		spawn.k = true;
    		spawn.f = MathUtil.e(3);
    		spawn.b = dir*(MathUtil.e(100)/10);
    		spawn.e = -(MathUtil.e(100)/10);
    		spawn.i = (byte) type;
    		spawn.y = 1;
    		spawn.g = 0;
    		this.effects.addElement(spawn);
    	}
    }
    
    /**
     * True when the cell at index forms a line of three with two neighbours: two to the left, two
     * above, two to the right, two below, one each side horizontally, or one each side vertically.
     * It is always false with no swap selected or while cells fall.
     */
    private boolean isMatchAt(int index)
    {
        if(this.swapTarget == -1 || this.animating) return false;
        for(int i = 0; i < this.pairDeltasA.length; i++)
    	{
    		// For example index 0 (row 0, column 0) skips every pattern except the ones to the
    		// right and below.
    		if(index/8 + this.pairDeltasB[i][0] < 0 || index/8 + this.pairDeltasB[i][0] >= 8 ||
			   index/8 + this.pairDeltasB[i][1] < 0 || index/8 + this.pairDeltasB[i][1] >= 8 ||
			   index%8 + this.pairDeltasA[i][0] < 0 || index%8 + this.pairDeltasA[i][0] >= 8 ||
			   index%8 + this.pairDeltasA[i][1] < 0 || index%8 + this.pairDeltasA[i][1] >= 8)
				continue;
    		
    		if(this.board[index/8][index%8].j == this.board[index/8 + this.pairDeltasB[i][0]][index%8 + this.pairDeltasA[i][0]].j &&
			   this.board[index/8][index%8].j == this.board[index/8 + this.pairDeltasB[i][1]][index%8 + this.pairDeltasA[i][1]].j)
                return true;
    	}
    	
    	return false;
    }
    
    /**
     * Touch press selects a cell and starts a drag. A drag past half a cell swaps with that
     * neighbour. Keys 2, 4, 6 and 8 move the cursor up, left, right or down, which becomes a swap
     * when a first cell is chosen, because swapCells() does nothing otherwise.
     */
    public final void f() //input
    {
        super.f();
        
        if(GameState.g)
        {
        	if(GameState.a(this.boardX, this.boardY, this.cellSize<<3, this.cellSize<<3) && this.swapTarget == -1)
        	{
        		GameState.g = false;
        		this.dragging = true;
        		
        		// Maps the touch to a cell, for example touch x 80 with boardX 24 and 24 px cells
        		// gives column (80 - 24)/24 = 2.
        		int x = (GameState.h - this.boardX)/this.cellSize;
        		int y = (GameState.i - this.boardY)/this.cellSize;
        		this.cursor = (y << 3) + x;
        	}
        }
        
        // A drag swaps only on the local owner's unlocked turn with nothing moving.
        if(!this.swapPending && !this.animating && this.aq == this.playState &&
           this.aq != RosterState.w &&
           this.dragging)
        {
        	if(GameState.e) 
        	{
        		int dx = GameState.k();
        		int dy = GameState.l();
        		// The column and row tests keep the neighbour inside the board, so a drag off an
        		// edge does nothing.
        		if(dx < -this.cellSize/2)
        		{
        			if(this.cursor%8 < 7)
        			{
        				this.swapTarget = this.cursor;
        				this.cursor = this.cursor + 1;
        				this.dragging = false;
        				swapCells();
        			}
        		}
        		else if(dx > this.cellSize/2)
        		{
        			if(this.cursor%8 > 0)
        			{
        				this.swapTarget = this.cursor;
        				this.cursor = this.cursor - 1;
        				this.dragging = false;
        				swapCells();
        			}
        		}
        		else if(dy < -this.cellSize/2)
        		{
        			if(this.cursor/8 < 7)
        			{
        				this.swapTarget = this.cursor;
        				this.cursor = this.cursor + 8;
        				this.dragging = false;
        				swapCells();
        			}
        		}
        		else if(dy > this.cellSize/2)
        		{
        			if(this.cursor >= 8)
        			{
        				this.swapTarget = this.cursor;
        				this.cursor = this.cursor - 8;
        				this.dragging = false;
        				swapCells();
        			}
        		}
        	}
        	// Release ends the drag.
        	if(GameState.f_7)
        	{
        		GameState.f_7 = false;
        		this.dragging = false;
        	}
        }
        
        // Key movement is ignored while the board is inactive or input is locked.
        if(!RosterState.b || this.aq == RosterState.w) return;
        if(GameState.a(2))
        {
        	if(!this.swapPending && !this.animating)
            {
	        	if(this.cursor >= 8) this.cursor = this.cursor - 8;
	        	swapCells();
	        }
        }
        else if(GameState.a(4))
        {
        	if(!this.swapPending && !this.animating)
            {
	        	if(this.cursor%8 > 0) this.cursor = this.cursor - 1;
	        	swapCells();
	        }
        }
        else if(GameState.a(6))
        {
        	if(!this.swapPending && !this.animating)
            {
	        	if(this.cursor%8 < 7) this.cursor = this.cursor + 1;
	        	swapCells();
	        }
        }
        else if(GameState.a(8))
        {
        	if(!this.swapPending && !this.animating)
            {
	        	if(this.cursor/8 < 7) this.cursor = this.cursor + 8;
	        	swapCells();
	        }
        }
    }
    
    /**
     * The two Seed objects stay in their array slots but exchange their current pixel position and
     * type. Setting y = 1 makes e() slide each one back to its own target (n, m), so the gems
     * appear to trade places. Input is locked until the swap is resolved.
     */
    private void swapCells()
    {
        if(this.swapTarget == -1 || this.animating) return;
        this.aq = RosterState.w;
        this.ar = null;
        this.swapPending = true; this.dragging = false;
        Seed c1 = this.board[this.cursor/8][this.cursor%8];
        Seed c2 = this.board[this.swapTarget/8][this.swapTarget%8];
        
        int x = c1.v; int y = c1.w; short type = c1.j;
        c1.v = c2.v; c1.w = c2.w; c1.j = c2.j;
        c2.v = x; c2.w = y; c2.j = type;
        c2.y = (byte)1;
        c1.y = (byte)1;
    }
    
    /**
     * Flags every cell in a horizontal or vertical run of three or more of the same type by
     * setting l; cells of type -2 never start a run. Found matches go to GameController. When none
     * are found after a local move, the turn ends.
     */
    private void findMatches()
    {
        boolean matches = false;
    	for(int i = 0; i < 64; i++)
    	{
    		if(this.board[i/8][i%8].j == -2) continue;
    		int offset = 0;
    		// The scan stops at the first different type or at a change of row. For example, cells
    		// 8, 9 and 10 matching give offset 2 from i = 8, flagging 8..10.
    		for(int n = i+1; (n%8) < 8 && n < 64; n++)
    		{
    			if(n/8 != i/8) break;
    			if(this.board[i/8][i%8].j == this.board[n/8][n%8].j)
    				offset++;
    			else break;
    		}
    		if(offset > 1)
    		for(int n = i; n < i + offset + 1; n++)
    		{
    			this.board[n/8][n%8].l = true;
    			matches = true;
    		}
    		offset = 0;
    		// The column scan steps by 8, and the flag loop covers offset + 1 cells down, for
    		// example i = 3 with offset 2 flags 3, 11 and 19.
    		for(int n = i+8; n < 64; n+=8)
    		{
    			if(n%8 != i%8) break;
    			if(this.board[i/8][i%8].j == this.board[n/8][n%8].j)
    				offset++;
    			else break;
    		}
    		if(offset > 1)
    		for(int n = i; n < i + ((offset + 1) << 3); n+=8)
    		{
    			this.board[n/8][n%8].l = true;
    			matches = true;
    		}
    	}
    	
    	if(matches)
    	GameController.a().a(this.board);
    	else if(this.hintPending)
    	{
    	    this.hintPending = false;
    	    resetState();
        }
    }
    
    /**
     * Collapses each column from the bottom up. Every cell of type -1 pulls all types above it
     * down one row, and the top cell becomes -2 to await a refill.
     */
    private void dropTiles()
    {
        for(int c = 0; c < 8; c++)
        {
        	for(int r = 7; r >= 0; r--)
        	{
        		// For example clearing row 5 makes rows 5..1 take the types of rows 4..0. Each
        		// shifted cell starts at the y of the cell above it and falls to row*cellSize.
        		if(this.board[(r*8+c)/8][(r*8+c)%8].j == -1)
        		{
        		    int offset = -2;
        		    int tier = 4;
        		    int index = (r*8+c);
        		    this.animating = true;
        		    
        		    // Only cells not already falling get a new upward kick, which grows by 1 per
        		    // cell up the column.
        		    for(int n = index; n/8 > 0; n -= 8)
        		    {
        		    	this.board[n/8][n%8].j = this.board[(n-8)/8][(n-8)%8].j;
        		    	
        		    	this.board[n/8][n%8].f = (n/8)*this.cellSize;
        		    	if(!this.board[n/8][n%8].k)
        		    	{
        		    		this.board[n/8][n%8].e = -tier;
        			    	tier++;
        			    	this.board[n/8][n%8].k = true;
        		    	}
        		    	this.board[n/8][n%8].w = this.board[(n-8)/8][(n-8)%8].w;
        		    }
        		    // The top cell is left above the board, 24 px higher, so it falls in after
        		    // fill types are written.
        		    this.board[0][index%8].j = -2;
        		    
        		    this.board[0][index%8].f = 0;
        		    if(!this.board[0][index%8].k)
        		    {
        		    	this.board[0][index%8].e = -tier;
        			    tier++;
        			    this.board[0][index%8].k = true;
        			    this.board[0][index%8].w = 0;
        		    }
        			this.board[0][index%8].w -= 24;
        			//check the same row again, since the column has shifted down
        			r++;
        		}
        	}
        }
    }
    
//===================================DRAW FUNCTIONS=========================================
    
    public final void a(Graphics g) //paint
    {
        // Draws the board layer first, then the base screen on top of it.
        d(g);
        super.a(g);
    }

    /**
     * With the board active, draws popups, cursor, gems, bars, players, timer and effects in that
     * order. All board drawing is translated to boardX, boardY.
     */
    public final void d(Graphics g) //paint - overriden
    {
        super.d(g);
        if(RosterState.b)
        {
        	GameState.a(g);
        	g.translate(this.boardX, this.boardY);
        	
        	Frame sets = Frames.c((short) 876);
        	if(sets.d != -1)
        	{
        		// The local owner's popups stack down from the top, 17 px apart, and the other
        		// owner's stack up from the bottom.
        		for(int i = 0; i < this.popups.size(); i++)
        		{
        			Seed popup = (Seed) this.popups.elementAt(i);
        			int y = i*17 - this.cellSize/2 + 8;
        			if(popup.f != GameMidlet.i.ah)
        				y = (this.cellSize << 3) - i*17 + this.cellSize/2 - 8;
        			
        			g.drawRegion(Frames.c((short) 876).a, 0, popup.j << 4, 16, 16,
        					  0, y, (this.cellSize<<3) + this.cellSize, Graphics.HCENTER | Graphics.VCENTER);
            		GameState.Q.a(g, new StringBuffer(String.valueOf(popup.i)).toString(), y, (this.cellSize << 3) + this.cellSize - Metrics.av_2/2, 2);
        		}
        	}
        	
        	// The clip allows half a cell of margin around the board.
        	g.setClip(-this.cellSize/2, -this.cellSize/2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
        	
        	// For the local owner the cursor is hidden one frame in ten. While a first cell is
        	// selected it alternates between sprite rows 0 and 1 every three frames.
        	if(this.cursor >= 0 && this.board[this.cursor/8][this.cursor%8] != null &&
        	   (this.t != GameMidlet.i.ah || GameState.l%10 != 5))
        	{
        		sets = Frames.c((short) ((GameState.q > 250) ? 878 : 879));
        		if(sets.d != -1)
        		g.drawRegion(sets.a, 0, (this.swapTarget != -1 && GameState.l%6 < 3 ? 1 : 0) * this.cellSize, this.cellSize, this.cellSize,
        					  0, this.board[this.cursor/8][this.cursor%8].v, this.board[this.cursor/8][this.cursor%8].w, 0);
        	}
        	
        	sets = Frames.c((short) ((GameState.q > 250) ? 875 : 876));
        	if(sets.d != -1)
            {
        		for(int r = 0; r < 8; r++)
                {
        			for(int c = 0; c < 8; c++)
        			{
        				// Types -1 (cleared) and -2 (awaiting fill) are not drawn.
        				if(this.board[r][c] != null && this.board[r][c].j >= 0)
        				g.drawRegion(sets.a,
        							 0, this.board[r][c].j * this.cellSizeSmall,
        							 this.cellSizeSmall, this.cellSizeSmall,
        							 0, this.board[r][c].v, this.board[r][c].w, 0);
        		    }
        		}
        	}
        	
            GameState.a(g);
            
            if(GameState.m > 160)
            b(g);
            drawPlayers(g);
            
            GameState.a(g);
            String time = "";   
            // Shows seconds left: m - l is negative before the deadline, for example 30000 ms left
            // gives sec = -30, drawn as 30. The timer is blank once l is cleared.
            if(RosterState.l != 0)
            {
            	long sec = ((RosterState.m - RosterState.l)/1000);
            	time = new StringBuffer(String.valueOf(time)).append(-sec).toString();
            }
            GameState.O.a(g, new StringBuffer(String.valueOf(time)).toString(), this.boardX + (this.cellSize << 3)/2, this.boardY + (this.cellSize << 3) + GameState.O.a() + 2, 2);
            
            drawEffects(g);
            
        }
        else b(g);
    }
    
    /**
     * Paints a 10x10 checkerboard shifted one cell up and left, clipped to a half-cell border
     * around the board, then a two-pixel black frame.
     */
    public final void e(Graphics g) //paint
    {
        g.setClip(this.boardX - this.cellSize/2, this.boardY - this.cellSize/2,
                  (this.cellSize << 3) + this.cellSize + 1, (this.cellSize << 3) + this.cellSize + 1);
        for(int r = 0; r < 10; r++)
            for(int c = 0; c < 10; c++)
            {
            	if(c % 2 == r % 2)
                g.setColor(0x4F4F4F);
            	else g.setColor(0x292929);
                g.fillRect(this.boardX - this.cellSize + r*this.cellSize, this.boardY + c*this.cellSize - this.cellSize, this.cellSize, this.cellSize);
            }
        g.setColor(0x000000);
        g.drawRect(this.boardX - this.cellSize/2, this.boardY - this.cellSize/2,
                  (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
        
        g.drawRect(this.boardX - this.cellSize/2 + 1, this.boardY - this.cellSize/2 + 1,
                  (this.cellSize << 3) + this.cellSize - 2, (this.cellSize << 3) + this.cellSize - 2);
    }
    
    /**
     * Draws each owner's attack marker, name and numbers, the red S bar and the blue T bar. The
     * local owner's bars fill from the left; the other owner's fill from the right.
     */
    private void drawPlayers(Graphics g)
    {
    	int bWidth = 0; int bWidthT = 0;
    	int bX = 0;
        int bXS = -2, bXTS = 1;
        int bXY = this.barWidth-7;
        int bXTY = this.barWidth-16*Metrics.al;
        int bonusX = 0, bonusXT = 0;
    	for(int i = 0; i < 2; i++)
        {
            CardImage t = (CardImage)RosterState.e.elementAt(i);
            
            // The marker blinks between two 48*Metrics.al frames every three frames while an
            // attack runs.
            if(this.turnPhase != -1 && t.B == -1 && t.as == 0)
            {
            	Frame markers = Frames.c((short) (this.enraged ? 882 : 881));
            	if(markers.d != -1)
            	{
            	    g.drawRegion(markers.a, 0, 48*Metrics.al*(GameState.l % 6 < 3 ? 0 : 1), 48*Metrics.al, 48*Metrics.al,
            	    		  0, t.v, t.w - t.z/2, Graphics.VCENTER | Graphics.HCENTER);
            	}
            }
            
            if(t.ah == GameMidlet.i.ah)
            {
        		bX = (this.homeX - (10 + 10*Metrics.al + this.barWidth));
        		
        		bWidth = 0;
        		bonusXT = 0;
        		bonusX = 0;
        		bWidthT = 0;
        		
        		bXS = -2;
        		bXTS = 1;
        		bXY = this.barWidth-7;
        		bXTY = this.barWidth-16*Metrics.al;
        		if(GameState.m > 160) GameState.Q.a(g, new StringBuffer(String.valueOf(t.c())).append(" ").append(Strings.k()).toString(), bX + this.barWidth, t.w, 1);
        	}
        	else
        	{
        		bX = (this.awayX + (10 + 10*Metrics.al));
        		// Right-anchored fill, for example barWidth 40 with S = 30 and W = 60 gives a 20
        		// px fill starting 20 px in.
        		bWidth += this.barWidth - t.S*this.barWidth/t.W;
        		bWidthT += this.barWidth - t.T*this.barWidth/t.X;
        		bonusX = this.barWidth - (t.S+t.U)*this.barWidth/t.W;
        		bonusXT = this.barWidth - (t.T+t.V)*this.barWidth/t.X;
        		
        		bXS = this.barWidth+2;
        		bXY = 8;
        		bXTS = 0;
        		bXTY = 16*Metrics.al;
        		if(GameState.m > 160) GameState.Q.a(g, new StringBuffer(String.valueOf(t.c())).append(" ").append(Strings.k()).toString(), bX, t.w, 0);
        	}
        	GameState.Q.a(g, new StringBuffer(String.valueOf(t.S)).toString(), bX + bXS, (t.w - (Metrics.av_2 << 1)) + 3*Metrics.al - Metrics.av_2/2, bXTS);
            GameState.Q.a(g, new StringBuffer(String.valueOf(t.T)).toString(), bX + bXS, (t.w - Metrics.av_2) + 3*Metrics.al - Metrics.av_2/2, bXTS);
            
            // The Y badge shows steadily when R is 0, or blinks while R counts down once per
            // paint.
            if((t.Y > 0 && t.R <= 0) || (t.R > 0 && GameState.l%6 < 3))
            {
            	Frames.a(g, 880, bX + bXY, t.w - Metrics.av_2*3, Graphics.HCENTER | Graphics.VCENTER);
                GameState.Q.a(g, new StringBuffer(String.valueOf(t.Y)).toString(), bX + bXTY, t.w - Metrics.av_2*3 - Metrics.av_2/2, bXTS);
                if(t.R > 0)
                t.R--;
            }
            
            if(t.U != 0 && GameState.l%6 >= 3)
            g.setColor(0x1D1E1E);
            else g.setColor(0x000000);
            g.fillRect(bX, (t.w - (Metrics.av_2 << 1)), this.barWidth, 6*Metrics.al);
            g.fillRect(bX, (t.w - Metrics.av_2), this.barWidth, 6*Metrics.al);
            
            // A pending gain U shows as a longer red bar beneath the current S fill.
            if(t.U > 0)
            {
            	g.setColor(0xFD0A0A);
                g.fillRect(bX + bonusX, (t.w - 4 - 10*Metrics.al), (t.S+t.U)*this.barWidth/t.W, 6*Metrics.al);
            }
            if(t.U != 0 && GameState.l%6 >= 3)
            {
            	g.setColor(0xFF5959);
                g.fillRect(bX + bWidth, (t.w - (Metrics.av_2 << 1)), t.S*this.barWidth/t.W, 6*Metrics.al);
            }
            else
            {
            	g.setColor(0xFF0000);
                g.fillRect(bX + bWidth, (t.w - (Metrics.av_2 << 1)), t.S*this.barWidth/t.W, 6*Metrics.al);
            }
            
            g.setColor(0xD7B7B9);
            g.drawRect(bX, (t.w - (Metrics.av_2 << 1)), this.barWidth, 6*Metrics.al);
            g.drawRect(bX, (t.w - Metrics.av_2), this.barWidth, 6*Metrics.al);
            
            if(t.V > 0)
            { 
            	g.setColor(0x398DFF);
            	g.fillRect(bX + bonusXT, (t.w -  Metrics.av_2 + 1), (t.T+t.V)*this.barWidth/t.X, 6*Metrics.al - 1);
            }
            if((t.V == 0 && !t.O) || GameState.l%6 < 3)
            g.setColor(0x0490EF);
            else g.setColor(0x67C1FF);
            
            g.fillRect(bX + bWidthT, (t.w - Metrics.av_2 + 1), t.T*this.barWidth/t.X, 6*Metrics.al - 1);
        }
    }
    
    private void drawEffects(Graphics g)
    {
    	// Flashes use frame 877. Gravity particles use sprite f/5 (0..3 for f up to 19), and
    	// homing sparks use f/2 + 1.
    	for(int p = 0; p < this.effects.size(); p++)
        {
            Seed s = (Seed) this.effects.elementAt(p);
        	if(s.g > 0)
            	Frames.a(g, 877, s.v, s.w, Graphics.HCENTER | Graphics.VCENTER);
            else if(s.k)
            this.cellSprites.a(s.f/5, s.v, s.w, 0, 3, g);
            else if(s.i >= 0)
            this.cellSprites.a(s.f/2+1, s.v, s.w, 0, 3, g);
        }
    }
    
    
    
    
//=========================EVENT CALLBACKS=====================================
    
    public final void a(byte[] clear, Point[] fill, byte combo, Vector scores) //callback
    {
    	// Result of a match: clears the listed cells plus any already flagged by findMatches,
    	// drops the columns, writes the new types, shows combo and score texts, then starts the
    	// current owner's attack.
    	for(int i = 0; i < clear.length; i++)
    	{
    		this.board[clear[i]/8][clear[i]%8].l = true;
    		// On screens taller than 300, each cleared type bumps its popup by 20 frames and one
    		// count, or adds a new popup lasting 40 frames.
    		if(GameState.n > 300)
    		{
    			boolean added = false;
    			for(int j = 0; j < this.popups.size(); j++)
    			{
	    			Seed popup = (Seed) this.popups.elementAt(j);
	    			if(popup.j == this.board[clear[i]/8][clear[i]%8].j)
	    			{
	    				popup.g += 20;
	    				added = true;
	    				popup.i++;
	    				break;
	    			}
    			}
    			if(!added)
    			{
    				Seed newp = new Seed();
    				newp.j = this.board[clear[i]/8][clear[i]%8].j;
    				newp.g = 40;
    				newp.i = 1;
    				newp.f = this.t;
    				this.popups.addElement(newp);
    			}
    		}
    	}

    	for(int r = 0; r < 8; r++)
    		for(int c = 0; c < 8; c++)
    		{
    			if(this.board[r][c].l)
    			{
    				this.board[r][c].l = false;
    				// Effects start 12 px into the cell, and the type is cleared to -1 afterwards
    				// so that dropTiles() collapses it.
    				spawnEffect(this.board[r][c].v+12, this.board[r][c].w+12, this.board[r][c].j);
    				this.board[r][c].j = -1;
    			}
    		}
    	dropTiles();
    	// Fill indices refer to positions after the drop, so they are written after dropTiles()
    	// has run.
    	for(int i = 0; i < fill.length; i++)
    	{
    		int index = fill[i].c;
    		this.board[index/8][index%8].j = fill[i].d;
    	}
    	
    	if(combo > 1)
    	GameState.a("Combo x"+combo, GameState.o, GameState.p, -1, 1, 20);
    	if(scores.size() > 0)
    	{
    		// Each score text is delayed 30 steps more than the previous one.
    		for(int i = 0; i < scores.size(); i++)
    			GameState.a((String) scores.elementAt(i), GameState.o, GameState.p + 40, -1, 1, 30*i);
    	}
    	
        // If the other owner has Q > 0, the current owner gets B = -1 and is aimed at that owner
        // through a_, which is called only if B was not already -1. That starts the sequence in
        // e().
        for(int i = 0; i < 2; i++)
        {
            CardImage t = (CardImage)RosterState.e.elementAt(i);
            t.e(4);
            if(t.ah != this.t && t.Q > 0)
            {
            	CardImage ow = RosterState.f(this.t);
            	if(ow.B != -1) ow.a_(t.v, t.w);
            	ow.B = -1;
            	if(t.Y > 0)
            	t.R = 20;
            }
        }
        
        GameState.h();
    }

    /**
     * A move report. For the local owner it checks for matches now and, through checkPending,
     * after each later landing. Another owner's swap is replayed on the board.
     */
    public final void a(int os, int cursor, int swap) //callback
    {
    	if(this.stopped) return;
    	
    	Actor ow = RosterState.f(os);
        if(ow != null && ow.as == 4)
        ow.as = 0;
        
    	if(os == GameMidlet.i.ah)
    	{
    		this.hintPending = true;
    		findMatches();
    		this.checkPending = true;
    		return;
    	}
    	
    	this.aq = RosterState.w;
        this.ar = null;
        this.swapTarget = cursor;
        this.cursor = swap;
        swapCells();
        // With os == -1 the swap slides but is never checked or reported.
        if(os == -1)
        {
        	this.swapPending = false;
        	this.swapTarget = -1;
        }
    }

    /**
     * Turn change: restarts the deadline. The local owner gets playState when a move exists,
     * otherwise GameController.a().i() is called; any other owner leaves input off.
     */
    public final void h(int owner) //callback
    {
    	if(this.stopped) return;
    	this.swapTarget = -1;
        RosterState.l = System.currentTimeMillis() + (long)(RosterState.n*1000);
    	
        this.t = owner;
        this.checkPending = false;
        if(this.t == GameMidlet.i.ah)
        {
            if(hasMove())
            {
            	this.ar = this.waitState;
	            this.aq = this.playState;
	        }
	        else GameController.a().i();
        }
        else
        {
        	this.hintPending = false;
        	this.aq = null;
            this.ar = null;
        }
    }
    
    /**
     * Refills the board with falling cells; the local owner re-checks for moves once they land.
     */
    public final void a(int owner, byte[][] b) //callback
    {
    	this.t = owner;
    	if(this.t == GameMidlet.i.ah) this.startPending = true;
    	fillBoard(b);
    }
    
    /**
     * Leaves the board: deactivates it, closes the dialog and resets both owners.
     */
    public final void l() //exit
    {
        super.l();
        
        RosterState.b = false;
        this.stopped = false;
        
        Dialog.a().b();
        
        this.activeOwner = -1;
        CardImage ow;
        for(int i = 0; i < RosterState.e.size(); i++)
        {
            ow = (CardImage)RosterState.e.elementAt(i);
            ow.k();
            ow.e(4);
        }
        
    }
    
    /**
     * Shows the messages in v in a dialog. It is as wide as the widest message plus 20, at least
     * 176 px, or 240*Metrics.al on screens 240 or wider. Its height follows the line count, and it
     * is centred and placed above the bottom bar. The board then stops reacting to callbacks.
     */
    public final void a(Vector v) //call
    {
    	Dialog dialog = Dialog.a();
    	
    
        dialog.g = "";
        dialog.f_7 = GameState.K.a(dialog.g) + 20*Metrics.al;
        if(dialog.f_7 < 50 + 20*Metrics.al) dialog.f_7 = 50 + 20*Metrics.al;
        dialog.a_2 = v;
        dialog.c = (dialog.a_2.size()*Metrics.as + (Metrics.am << 1)) + 10 + Draw.o;
        dialog.e = 0;
        for(int i = 0; i < dialog.a_2.size(); i++)
        {
            String msg = (String)dialog.a_2.elementAt(i);
            if(GameState.K.a(msg) + 20 > dialog.e)
                dialog.e = GameState.K.a(msg) + 20;
        }
        if(dialog.e < 176) dialog.e = 176;
        if(GameState.m >= 240 && dialog.e < 240*Metrics.al) dialog.e = 240*Metrics.al;
        dialog.d = (GameState.m-dialog.e)/2;
        dialog.b = (GameState.n-GameState.T-dialog.c-10);
        
    	Dialog.a().aq = new Action(Strings.z, -1, this);
    	this.aq = RosterState.u;
        this.ar = null;
        this.t = -1;
        
        RosterState.n();
        this.ap = null;
        
        this.stopped = true;
    }
    
    /**
     * Sets every cell's type directly, with no fall animation.
     */
    public final void a(byte[][] b) //call
    {
    	for(int r = 7; r >= 0; r--)
    	{
    	    for(int c = 7; c >= 0; c--)
    	    this.board[r][c].j = b[r][c];
    	}
    }
    
    public static void cinitclone()
    {
    }
    
    /**
     * The next getInstance() builds a new board.
     */
    public static void clears()
    {
    	instance = null;
    }
    
}
