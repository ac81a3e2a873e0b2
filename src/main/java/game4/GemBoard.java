/*
 * Runs an 8x8 match-three battle board for two fighters. Each tick it animates swaps, falling
 * refills and particle effects, tracks whose turn it is, and draws the board, counters, timer and
 * health and energy bars. Input (pointer drags, direction keys, commands 20 and 21) picks two
 * neighbouring cells and calls swapTiles; update slides the gems, then either reports the swap
 * through GameLogic or swaps them back. Results arrive through onSwap, applyMatchResult, beginTurn
 * and resetBoard, which rewrite the grid and set flags that update reads on the next tick. The
 * flags swapping, settling, initialMove, turnEnded and forceCheck decide which step runs once the
 * gems stop moving.
 */
package game4;

import game4.main.GameCanvas;
import game4.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A single shared board is reached through getInstance; clears() discards it, so the next call
 * builds a new one and loads the sprite sheet again.
 */
public final class GemBoard extends GameScreen {

	public static GemBoard instance;
	
    /**
     * Cells are addressed either as grid[row][col] or by a flat index row*8+col, so index 19 is
     * row 2, column 3. Every cell holds a Gem once fillBoard has run, and several loops read cells
     * without a null check.
     */
    private Gem[][] grid = new Gem[8][8];
    private SpriteAtlas sprites;

    private int boardX;
    private int boardY;

    /**
     * Board cell size in pixels is 24*Layout.scale on views taller than 250 and 16 otherwise; the
     * board spans cellSize<<3, which is eight cells.
     */
    private int cellSize;
    /**
     * The same size is kept as a byte and used as the row height when cutting gem images from
     * their sheet.
     */
    private byte cellPixels;

    /**
     * Flat index of the highlighted cell, which becomes the second cell of a swap.
     */
    private int cursorIndex;
    /**
     * Flat index of the first selected cell, or -1 when nothing is selected; swapTiles acts only
     * while it is set.
     */
    private int pendingIndex;
        
    /**
     * Fighter id compared in update when an attack run ends: the fighter with this id gets action
     * 10 and effect 10, and the others get effect 9 unless the value is -1.
     */
    public int lastTarget = -1;

    /**
     * Set by a pointer press on the board; a following drag of more than half a cell turns it into
     * a swap, and releasing the pointer clears it.
     */
    private boolean selectPending;
    /**
     * True from swapTiles until update sees the moved gems arrive; it blocks new selections and
     * swaps in the meantime.
     */
    private boolean swapping;
    /**
     * True while refill gems are falling; update clears it after every falling gem has landed and
     * the post-settle checks have run.
     */
    private boolean settling;
    /**
     * Set by showResult; onSwap and beginTurn return at once while it is set.
     */
    private boolean paused = false;       
    /**
     * Selects the longer 30-tick attack hold and the alternate glow image; update clears it when
     * an attack run ends.
     */
    public boolean specialReady = false;
    
    /**
     * Width in pixels of each health bar and energy bar, 40*Layout.scale.
     */
    private int barLength;

    /**
     * Column offsets (A) and row offsets (B) of the 16 patterns that hasMatchAvailable tests;
     * entry k names two cells relative to the current one, so k=0 checks the same row at columns
     * +1 and -2.
     */
    private int[][] offsetsA;
    private int[][] offsetsB;
    /**
     * Same layout for wouldMatch: six pairs covering two cells to the left, above, to the right or
     * below, and one cell on each side horizontally or vertically.
     */
    private int[][] matchOffsetsA;
    private int[][] matchOffsetsB;
    
    /**
     * Gem objects reused as per-type collected counters: type holds the gem type, speed the count,
     * frame the owning fighter id and life the remaining ticks.
     */
    private Vector floatingTexts;

   /**
    * Holds -1 when idle; otherwise it counts up by 2 per tick, clears a growing centre square at
    * every multiple of 10 and refills the board at 50.
    */
   private int clearTimer;
    /**
     * Gem objects reused as effects: flashes (life > 0), falling sparks (falling set) and homing
     * particles steered toward a fighter or one of its bars.
     */
    private Vector particles;

    /**
     * Screen x of the local player's fighter and of the opponent, set by positionFighters and used
     * to place the bars and the particle targets.
     */
    private int ownSlotX;
    private int otherSlotX;
    /**
     * Attack sequence state read in update: -1 is idle, 0 to 30 counts down the hold at the
     * opponent, and -2 means the fighter is returning to its slot.
     */
    private byte phase;
    /**
     * Set when the local player gets the first move after a fill; once the gems settle, update
     * checks whether any move exists instead of running checkMatches.
     */
    private boolean initialMove;
    /**
     * Set by onSwap for the local player's own swap; if checkMatches then finds nothing, the turn
     * is skipped.
     */
    private boolean forceCheck;
    /**
     * Set after the local player's swap is confirmed; when later refills settle, update runs
     * checkMatches again so cascades are reported.
     */
    private boolean turnEnded;
    /**
     * Soft-key panels for command 20 and command 21; the test leftAction == idleState is used
     * throughout to mean the local player may move.
     */
    private Panel idleState;
    private Panel busyState;

    static {
        // Registers the class with Static, then runs the empty cinitclone hook.
        Static.regClass(62);
        cinitclone();
    }

    /**
     * Creates the board on first use; construction loads the sprite sheet, so the first call also
     * does resource loading.
     */
    public static GemBoard getInstance() {
       if (instance == null) {
           instance = new GemBoard();
       }
       return instance;
    }

    /**
     * Sets the resting defaults (no clear animation, phase -1, no swap or settle in progress) and
     * loads the particle sprite sheet with 11*Layout.scale frames between Loader.begin and
     * Loader.end.
     */
    public GemBoard() {
        clearTimer = -1;
        phase = -1;
        particles = new Vector();
        settling = false;
        swapping = false;
        cursorIndex = 0;
        offsetsA = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        offsetsB = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
        matchOffsetsA = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        matchOffsetsB = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
        selectPending = false;
        floatingTexts = new Vector();
        forceCheck = false;
        turnEnded = false;
        idleState = new Panel(Constants.selectLabel, 20);
        busyState = new Panel(Constants.skipLabel, 21);
        Loader.begin(Constants.effectsResource);
        sprites = SpriteAtlas.load("st", 11 * Layout.scale, 11 * Layout.scale);
        Loader.end();        
    }

    // Handles the board's commands: 20 selects the gem under the cursor, 21 skips the turn
    public final void onCommand(int id, int param) {
        // Command 20 toggles the selection: it stores the cursor as the first cell only when
        // nothing is pending, the local player owns the turn, idleState is shown and nothing is
        // settling, and at any other time it clears the selection. It is ignored while a swap is
        // animating.
        if (id == 20) {
            if (!this.swapping) {
                if(pendingIndex == -1 && leftAction == idleState && turnId == GameMidlet.player.id && !settling){ 
                	 pendingIndex = cursorIndex;
                }else{
                	pendingIndex = -1;
                }
            }
        }else if (id == 21) {
            // Command 21 skips the turn; both commands are then passed on to GameScreen.
            resetState();
        }
        super.onCommand(id, param);
    }

    /**
     * Asks GameLogic to skip the turn, then clears turnId and disables the soft keys, so no
     * further moves are taken until beginTurn hands over a new turn.
     */
    private void resetState() {
    	
        GameLogic.getInstance().skipTurn();
        this.turnId = -1;
        this.leftAction = GameScreen.disabledAction;
        this.rightAction = null;
    }

    @Override
    public final void updateLayout() {
        super.updateLayout();
        // Tall views use 24*Layout.scale cells, and smaller views a fixed 16.
        if (GameCanvas.viewHeight > 250) {
            this.cellSize = 24 * Layout.scale;
            this.cellPixels = (byte) (24 * Layout.scale);
        } else {
            this.cellSize = 16;
            this.cellPixels = 16;
        }
        this.barLength = 40 * Layout.scale;
        // boardX is recentred only when no attack sequence runs or the battle is stopped;
        // otherwise it keeps its value. Example: width 240 with 24 px cells gives a 192 px board
        // and boardX = (240-192)/2 = 24.
        if (this.phase == -1 || !GameScreen.running) {
            boardX = (GameCanvas.width - (this.cellSize << 3)) / 2;
        }
        this.boardY = this.cellSize / 2 + 2;
        // Views narrower than 160 put the board at the top edge.
        if (GameCanvas.width < 160) {        	
        	boardY = 0;
        }
    }

    /**
     * Starts a battle: it resets shared battle state, sets the turn owner and its deadline, lays
     * out the board and fighters, then drops the given gem types in with fillBoard. updateLayout
     * must run before positionFighters and fillBoard, because both use boardX and cellSize.
     */
    public final void startBattle(int fighterId, int battleTime, byte[][] gemData) {
        Battle.reset();
        super.prepare();
        this.paused = false;
        this.turnId = fighterId;
        GameScreen.turnSeconds = battleTime;
        this.leftAction = null;
        this.rightAction = null;
        this.lastTarget = -1;
        // turnDeadline is absolute milliseconds; update compares it with the clock, and
        // paintContent shows the seconds left.
        GameScreen.turnDeadline = System.currentTimeMillis() + GameScreen.turnSeconds * 1000;
        // Only the local player's first turn needs the move check that update runs once the gems
        // settle.
        if (GameMidlet.player.id == this.turnId) {
            this.initialMove = true;
        }
        this.updateLayout();
        this.positionFighters();
        GameScreen.running = true;
        this.pendingIndex = -1;        
        this.fillBoard(gemData);
        GameCanvas.requestRepaint();
    }

    /**
     * Places each active fighter at the bottom of the view with its bars beside it: the local
     * player near the left end of the span from beginX to beginX+mx, and the opponent near the
     * right end, each inset by barLength plus 15*Layout.scale.
     */
    public final void positionFighters() {
        Camera.getInstance().setPosition(0, 0);
        int beginX = boardX;
        int mx = cellSize << 3;
        // Short views use almost the full screen width instead of the board width.
        if(GameCanvas.viewHeight < 250){
        	mx = GameCanvas.width - 50;
        	beginX = 25;
        }

        for (int i = 0; i < GameScreen.fighterCount; ++i) {
            Fighter fighter;
            if ((fighter = (Fighter) GameScreen.fighters.elementAt(i)).id != -1) {
                if (fighter.id != GameMidlet.player.id) {
                    Config.prepareOpponent(fighter);
                }
                fighter.baseY = fighter.y = GameCanvas.viewHeight - GameCanvas.softkeyHeight - Layout.lineHeight / 2;
                // When the fighter's y is less than the board height, the span moves left of the
                // board by barLength plus 15*scale, clamped to 0. beginX is not restored, so the
                // shift also applies to every later fighter in the loop.
                if (fighter.y < cellSize << 3) {
                    if ((beginX = boardX - barLength - 15 * Layout.scale) < 0) {
                        beginX = 0;
                    }
                }
                
                if(GameCanvas.width < 160){                	
                	fighter.baseY = fighter.y = GameCanvas.viewHeight - 10;                	
                }
                
               if ( GameCanvas.layoutMode == 0 && GameCanvas.width > 200){
            	   fighter.baseY = fighter.y = fighter.y - 10; 
               }
                
                // Example: beginX 24, barLength 40 and scale 1 give ownSlotX = 24+15+40 = 79, and
                // with mx 192, otherSlotX = 24+192-15-40 = 161.
                if (fighter.id == GameMidlet.player.id) {
                    this.ownSlotX = beginX + 15 * Layout.scale + barLength;
                    fighter.targetX = fighter.x = this.ownSlotX;
                    fighter.facing = 0;
                    fighter.baseFacing = 0;
                } else {
                    this.otherSlotX = beginX + mx - 15 * Layout.scale - barLength;
                    fighter.targetX = fighter.x = this.otherSlotX;
                    fighter.baseFacing = fighter.facing = Enemy.defaultFacing;
                }
                fighter.animFrame = 0;
                fighter.setPose((byte) 0);
                fighter.applyMode(fighter.mode);
            }
        }
    }

    /**
     * Creates fresh gems for all 64 cells from the given types and starts them falling from above
     * the board; settling stays true until update sees them all land. frame keeps each gem's
     * resting y (row*cellSize) while y is moved above the board.
     */
    private void fillBoard(byte[][] array) {
        this.settling = true;
        for (int i = 7; i >= 0; --i) {
            int row = 20;
            for (int j = 7; j >= 0; --j) {
                // The upward kick is -(13+column), so -13 at column 0 and -20 at column 7, and the
                // start height also grows with the column, so columns land at different times;
                // column 0 starts at y = -24 with velocityY -13.
                this.grid[i][j] = new Gem(j * this.cellSize, i * this.cellSize, array[i][j]);
                this.grid[i][j].frame = this.grid[i][j].y;                
                this.grid[i][j].velocityY = -row;
                --row;
                this.grid[i][j].falling = true;
                this.grid[i][j].y = -(j * this.cellSize + 24);
            }
        }
    }

    /**
     * Runs one game tick: it handles the turn timeout, slides swapped gems, drops falling gems
     * once nothing slides, runs the clear animation, moves particles, steps the attack sequence
     * and the bar animations, and ages the counters. It returns early when the battle is neither
     * running nor finishing.
     */
    public final void update() {
        super.update();
        if (!GameScreen.running && !GameScreen.finishing) {
            this.exitScreen();
            return;
        }
        // now is refreshed only here and only while a deadline is set, and the timer text in
        // paintContent reads it. On timeout the turn is skipped only if the local player owns it
        // and idleState is still shown.
        if (GameScreen.turnDeadline != 0L && (GameScreen.now = System.currentTimeMillis()) > GameScreen.turnDeadline) {
            GameScreen.turnDeadline = 0L;
            if (this.turnId == GameMidlet.player.id && this.leftAction == this.idleState) {
                this.resetState();
            }
        }
        boolean moving = false;
        boolean arrived = false;
        int stillFalling = 0;
        int i = 63;
        // Each sliding gem (state 1) halves its remaining distance per tick and snaps to the
        // target once both halves are at most 1. Example: x moving from 0 to 24 goes 12, 18, 21,
        // then snaps to 24; on the next tick, already on target, it drops to state 0 and counts as
        // arrived.
        while (i >= 0) {
            if (this.grid[i / 8][i % 8] != null && this.grid[i / 8][i % 8].state == 1) {
                final Gem gem = this.grid[i / 8][i % 8];
                int step;
                if (gem.x == gem.targetX && gem.y == gem.targetY) {
                    step = -1;
                } else if (Math.abs((gem.targetX - gem.x) / 2) <= 1 && Math.abs((gem.targetY - gem.y) / 2) <= 1) {
                    gem.x = gem.targetX;
                    gem.y = gem.targetY;
                    step = 0;
                } else {
                    if (gem.x != gem.targetX) {
                        gem.x += (gem.targetX - gem.x) / 2;
                    }
                    if (gem.y != gem.targetY) {
                        gem.y += (gem.targetY - gem.y) / 2;
                    }
                    step = MathUtil.distance(gem.x, gem.y, gem.targetX, gem.targetY) <= gem.kind / 5 ? 2 : 1;
                }
                if (step == -1) {
                    this.grid[i / 8][i % 8].state = 0;
                    arrived = true;
                } else {
                    moving = true;
                }
            }
            --i;
        }
        // After a swap lands, the pair is kept if either cell now completes a line, and only the
        // owner of the turn reports it; otherwise the cells swap back. This check must come before
        // pendingIndex is cleared, because wouldMatch returns false while it is -1.
        if (arrived && this.swapping) {
        	if(this.wouldMatch(this.cursorIndex) || this.wouldMatch(this.pendingIndex)){
        		if(this.turnId == GameMidlet.player.id)
        			GameLogic.getInstance().sendSwap(this.pendingIndex, this.cursorIndex);        			
        	}else{
        		// Swap Back
        		int cur = cursorIndex;        		
        		// Exchanging the indexes and calling swapTiles again slides the gems back;
        		// swapTiles disables the soft keys, so they are re-enabled after the call.
        		cursorIndex = pendingIndex;
        		pendingIndex = cur;            
        		swapTiles();
        		leftAction = idleState;
                rightAction = busyState;
        	}
        	
            // Clearing swapping here also covers the swap-back, whose gems then slide home without
            // another check when they arrive.
            this.swapping = false;
            this.pendingIndex = -1;
        }
        // Gravity runs only once no gem is sliding. Each falling gem moves by its velocity,
        // velocityY grows by 2 per tick, and horizontal speed decays by 1 toward ±1; the gem lands
        // when y reaches frame, its resting y.
        if (!moving) {
            stillFalling = 0;
            for (int j = 63; j >= 0; --j) {
                if (this.grid[j / 8][j % 8] != null && this.grid[j / 8][j % 8].falling) {
                	
                    final Gem gem = this.grid[j / 8][j % 8];
                    gem.x += gem.velocityX;
                    if (gem.velocityX > 1 || gem.velocityX < -1) {
                        gem.velocityX -= gem.velocityX / MathUtil.abs(gem.velocityX);
                    }
                    gem.y += gem.velocityY;
                    gem.velocityY += 2;
                    if (gem.y >= gem.frame) {
                        gem.y = gem.frame;
                        gem.falling = false;
                    } else {
                        stillFalling = 1;
                    }
                }
            }
            // When the last gem lands on the local player's first move, the soft keys are enabled
            // if a move exists, and otherwise GameLogic is told there are no moves. On later
            // settles after a confirmed swap, checkMatches looks for cascades. During the
            // opponent's turn a settle only clears settling.
            if (stillFalling == 0 && this.settling) {
                if (this.turnId == GameMidlet.player.id) {
                	if (!this.initialMove) {
                    	if(this.turnEnded)
                    		this.checkMatches();
                    }else{
                    	if(this.hasMatchAvailable()){
                    		this.leftAction = this.idleState;
                            this.rightAction = this.busyState;
                    	}else{
                    		GameLogic.getInstance().reportNoMoves();
                    	}
                    	this.initialMove = false;
                    }
                }
                this.settling = false;
            }
        }
        // clearTimer reaches a multiple of 10 every fifth tick, and the cleared square spans rows
        // and columns 4-t/10 to 4+t/10-1: t=10 clears the centre 2x2, t=20 a 4x4 and t=40 the
        // whole board. Cells already at -1 make spawnBurst return, so each gem bursts only once.
        if (this.clearTimer != -1) {
            if (this.clearTimer % 10 == 0) {
                for (int row = 4 - this.clearTimer / 10; row < 4 + this.clearTimer / 10; ++row) {
                    for (int col = 4 - this.clearTimer / 10; col < 4 + this.clearTimer / 10; ++col) {
                        this.spawnBurst(this.grid[row][col].x + 12, this.grid[row][col].y + 12, this.grid[row][col].type);
                        this.grid[row][col].type = -1;
                    }
                }
            }
            this.clearTimer += 2;
            // At 50 dropTiles refills the emptied cells and the animation stops.
            if (this.clearTimer >= 50) {
                this.dropTiles();
                this.clearTimer = -1;
            }
        }
        // A flash particle lives two ticks after creation. A spark falls with gravity 1, steps
        // frame up to 19 while state is 1, and is removed once it drops below the screen.
        for (int n4 = 0; n4 < this.particles.size(); ++n4) {
        	Gem gem = (Gem) this.particles.elementAt(n4);
            if (gem.life > 0) {
                ++gem.life;
                if (gem.life == 3) {
                    this.particles.removeElement(gem);
                    continue;
                }
            }
            if (gem.falling) {
                gem.x += gem.velocityX;
                if (gem.velocityX > 1 || gem.velocityX < -1) {
                    gem.velocityX -= gem.velocityX / MathUtil.abs(gem.velocityX);
                }
                gem.y += gem.velocityY;
                ++gem.velocityY;
                if (gem.state == 1 && gem.frame < 19) {
                    ++gem.frame;
                }
                if (gem.y + this.boardY > GameCanvas.height) {
                    this.particles.removeElement(gem);
                }
            } else {
            	
            	// Homing particles use velocityY as their heading in degrees. They turn by
            	// turnRate*state per tick until they are within 10 degrees of the target bearing,
            	// then lock on and speed up by 2 each tick. sin and cos are scaled by 1024, hence
            	// the >>10. A particle is removed once it is closer than one step.
            	int degs = MathUtil.angle(gem.targetX - gem.x, -(gem.targetY - gem.y));
                if (MathUtil.abs(degs - gem.velocityY) > 10) {
                	gem.velocityY -= gem.turnRate * gem.state;
                	gem.velocityY = MathUtil.normalizeAngle(gem.velocityY);
                }
                else {
                	gem.velocityY = degs;
                    gem.speed += 2;
                }
                if (gem.frame >= 4) {
                	gem.frame = 0;
                }
                ++gem.frame;
                final int stepX = gem.speed * MathUtil.cos(gem.velocityY) >> 10;
                final int stepY = -(gem.speed * MathUtil.sin(gem.velocityY)) >> 10;
                if (MathUtil.distance(gem.x, gem.y, gem.targetX, gem.targetY) >= gem.speed) {
                	gem.x += stepX;
                    gem.y += stepY;
                }
                else {
                    this.particles.removeElement(gem);
                }
            }
        }
        // Runs for each of the two fighters; an attack sequence advances only for a fighter with
        // attackPhase -1 that is within 10 px of targetX. From phase -1 it starts a hold of 20
        // ticks (30 when specialReady) and puts the other fighter in mode 4. When the hold runs
        // out, phase becomes -2 and the fighter is sent back to its slot, and arriving there with
        // phase -2 ends the sequence.
        for (int n8 = 0; n8 < 2;) {
            final Fighter fighter = (Fighter) GameScreen.fighters.elementAt(n8);
            if (fighter.attackPhase == -1 && MathUtil.abs(fighter.targetX - fighter.x) < 10) {
                if (this.phase == -2) {
                    this.phase = -1;
                    fighter.attackPhase = 0;
                    if (fighter.id == this.lastTarget) {
                        fighter.setAction((byte) 10);
                        fighter.playEffect(10);
                    }
                    else {
                        fighter.mode = 0;
                        if (this.lastTarget != -1) {
                            fighter.playEffect(9);
                        }
                    }
                    this.specialReady = false;
                    if (fighter.id == GameMidlet.player.id) {
                        fighter.baseFacing = 0;
                    }
                }
                else if (fighter.attackPhase == -1) {
                	
                    // Energised fighters give off sparks above the head once every six ticks.
                    if (fighter.energized && GameCanvas.tick % 6 == 3) {
                        this.spawnSparks(fighter.x, fighter.y - fighter.height, 0);
                    }
                    if (this.phase == -1) {
                        for (int n9 = 0; n9 < 2; ++n9) {
                            final Fighter other = (Fighter) GameScreen.fighters.elementAt(n9);
                            if (other.id != fighter.id) {
                                other.playEffect(20);
                                other.mode = 4;
                                other.inCombat = true;
                                fighter.inCombat = true;
                            }
                        }
                        this.phase = 20;
                        if (this.specialReady) {
                            this.phase = 30;
                        }
                    }
                    else if (this.phase >= 0) {
                        --this.phase;
                        if (this.phase == -1) {
                            this.phase = -2;
                            if (fighter.id == GameMidlet.player.id) {
                                fighter.targetX = this.ownSlotX;
                            }
                            else {
                                fighter.targetX = this.otherSlotX;
                            }
                        }
                    }
                }
            }
            // Pending hp changes move into hp by maxHp/100+1 per tick, clamped to what is left.
            // Example: maxHp 250 gives a step of 3, so an hpDelta of 7 is applied as 3, 3, 1.
            int num = fighter.maxHp / 100 + 1;
            if (fighter.hpDelta > 0) {
                if (fighter.hpDelta - num < 0) {
                    num = fighter.hpDelta;
                }
                fighter.hpDelta -= num;
                fighter.hp += num;
            }
            else if (fighter.hpDelta < 0) {
                if (fighter.hpDelta + num > 0) {
                    num = -fighter.hpDelta;
                }
                fighter.hp -= num;
                fighter.hpDelta += num;
            }
            // Energy changes use the same maxHp-based step.
            num = fighter.maxHp / 100 + 1;
            if (fighter.energyDelta > 0) {
                if (fighter.energyDelta - num < 0) {
                    num = fighter.energyDelta;
                }
                fighter.energyDelta -= num;
                fighter.energy += num;
            }
            else if (fighter.energyDelta < 0) {
                if (fighter.energyDelta + num > 0) {
                    num = -fighter.energyDelta;
                }
                fighter.energy -= num;
                fighter.energyDelta += num;
            }
            ++n8;
        }
        // Each counter loses one tick of life per update and is dropped at zero.
        for (int n10 = 0; n10 < this.floatingTexts.size();) {
            final Gem text = (Gem) this.floatingTexts.elementAt(n10);
            --text.life;
            if (text.life <= 0) {
                this.floatingTexts.removeElement(text);
            }
            ++n10;
        }
    }

    // Check if board has possible moves
    private boolean hasMatchAvailable() {
        // Returns true if some cell has the same type as both cells named by one of the 16 offset
        // patterns, skipping patterns that would leave the board; rows are offset by offsetsB and
        // columns by offsetsA. Example: the cell at row 3, column 2 with k=0 compares (3,3) and
        // (3,0). The grid must be fully filled.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < offsetsA.length; k++) {
                    if (i + offsetsB[k][0] < 0 || i + offsetsB[k][0] >= 8 || i + offsetsB[k][1] < 0 || i + offsetsB[k][1] >= 8) {
                        continue;
                    }
                    else if (j + offsetsA[k][0] < 0 || j + offsetsA[k][0] >= 8 || j + offsetsA[k][1] < 0 || j + offsetsA[k][1] >= 8) {
                        continue;
                    }
                    else if (this.grid[i][j].type == this.grid[i + offsetsB[k][0]][j + offsetsA[k][0]].type && this.grid[i][j].type == this.grid[i + offsetsB[k][1]][j + offsetsA[k][1]].type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * Spawns the particles of a cleared gem, by gem type:
     *
     * 0 = spawnSparks(dstX, dstY, 0);
     * 1 = flies to the fighter of the current turn
     * 2 = flies to its health bar
     * 3 = flies to its energy bar
     * 4 = spawnSparks(dstX, dstY, 4);
     * 5 = none
     *
     * @param fromX
     * @param fromY
     * @param burstType
     */
    private void spawnBurst(int fromX, int fromY, int burstType) {
    	// A type of -1 marks an already cleared cell and produces nothing, and a missing turn
    	// fighter also produces nothing. fromX and fromY are board-relative and become screen
    	// coordinates by adding boardX and boardY.
    	if(burstType == -1)
    		return;
    	
        final Fighter target = GameScreen.findFighter(this.turnId);
        int toX = 0, toY = 0;
        if (target == null) {
            return;
        }
        switch (burstType) {
            case 0: {
                this.spawnSparks(fromX + this.boardX, fromY + this.boardY, 0);
                return;
            }
            case 1: {
                // A fighter holding charges draws type 1 particles to a point 27 px outward from
                // its slot instead of to its body.
                toX = target.x;
                toY = target.y - target.height / 2;
                if (target.charges > 0) {
                    if (target.id == GameMidlet.player.id) {
                        toX = this.ownSlotX - 20 - 7;
                    }
                    else {
                        toX = this.otherSlotX + 7 + 20;
                    }
                    toY = target.y - 22;
                }
                break;
            }
            case 2: {
                // Type 2 aims at the end of the health fill. Example for the local player:
                // barLength 40 and hp 50 of 100 give ownSlotX - 60 + 20 = ownSlotX - 40.
                if (target.id == GameMidlet.player.id) {
                    toX = this.ownSlotX - 20 - this.barLength + target.hp * this.barLength / target.maxHp;
                }
                else {
                    toX = this.otherSlotX + (this.barLength - target.hp * this.barLength / target.maxHp) + 20 - target.hp * this.barLength / target.maxHp;
                }
                toY = target.y - 2 - 10 * Layout.scale;
                break;
            }
            case 3: {
                if (target.id == GameMidlet.player.id) {
                    toX = this.ownSlotX - 20 - this.barLength + target.energy * this.barLength / target.maxEnergy;
                }
                else {
                    toX = this.otherSlotX + (this.barLength - target.energy * this.barLength / target.maxEnergy) + 20 - target.hp * this.barLength / target.maxHp;
                }
                toY = target.y - 5 * Layout.scale;
                break;
            }
            case 4: {
                this.spawnSparks(fromX + this.boardX, fromY + this.boardY, 4);
                return;
            }
            case 5: {
                return;
            }
        }
        // A flash is left at the origin. Then one particle (type 1) or three start on the target
        // bearing turned by state*90, with state drawn by randomBetween(-1, 1), offset 10 px along
        // that heading. State 0 starts on course and locks on at once, while ±1 start sideways and
        // curve in by turnRate degrees per tick.
        final Gem gem = new Gem(fromX + this.boardX, fromY + this.boardY);
        gem.life = 1;
        this.particles.addElement(gem);
        final int count = (burstType == 1) ? 1 : 3;
        for (int i = 0; i < count; ++i) {
            final Gem gem2;
            (gem2 = new Gem(fromX + this.boardX, fromY + this.boardY)).kind = (short) burstType;
            gem2.frame = MathUtil.random(3);
            gem2.velocityX = MathUtil.angle(toX - (fromX + this.boardX), -(toY - (fromY + this.boardY)));
            gem2.state = (byte) MathUtil.randomBetween(-1, 1);
            gem2.velocityY = MathUtil.normalizeAngle(gem2.velocityX + gem2.state * 90);
            int rays = gem2.velocityY;
            final int offsetX = 10 * MathUtil.cos(rays) >> 10;
            final int offsetY = -(10 * MathUtil.sin(rays)) >> 10;
            gem2.targetX = (short) toX;
            gem2.targetY = (short) toY;
            gem2.x += offsetX;
            gem2.y += offsetY;
            gem2.frame = 0;
            // kind keeps the burst type, speed starts at 4 plus random(4), and turnRate at 10 plus
            // random(5).
            gem2.speed = (byte) (MathUtil.random(4) + 4);
            gem2.turnRate = (short) (10 + MathUtil.random(5));
            this.particles.addElement(gem2);
        }
    }

    /**
     * Adds a flash and three sparks that fly out with random velocities and fall under gravity in
     * update; here speed stores the type, and type -1 produces nothing.
     */
    private void spawnSparks(int x, int y, int type) {
    	if(type == -1)
    		return;
    	
        final Gem gem = new Gem(x, y);
        gem.life = 1;
        this.particles.addElement(gem);
        int i = 0;
        while (i < 3) {
            final int sign = MathUtil.randomBetween(-1, 1);
            final Gem gem2 = new Gem(x, y);
            gem2.falling = true;
            gem2.frame = MathUtil.random(3);
            gem2.velocityX = sign * (MathUtil.random(100) / 10);
            gem2.velocityY = -MathUtil.random(100) / 10;
            gem2.speed = (byte) type;
            gem2.state = 1;
            gem2.life = 0;
            this.particles.addElement(gem2);
            ++i;
        }
    }
    
    /**
     * Returns true when the gem at index completes a line of three as an end or middle cell,
     * checked against the six matchOffsets pairs; it returns false while no selection is pending
     * or gems are settling. Example: index 19 (row 2, column 3) with pair 4 compares (2,2) and
     * (2,4).
     */
    private boolean wouldMatch(int index){
    	if(pendingIndex == -1 || settling)
    		return false;
        for (int i = 0; i < matchOffsetsA.length; i++) {
            if (index / 8 + matchOffsetsB[i][0] < 0 || index / 8 + matchOffsetsB[i][0] >= 8 || index / 8 + matchOffsetsB[i][1] < 0 || index / 8 + matchOffsetsB[i][1] >= 8) {
                continue;
            }
            else if (index % 8 + matchOffsetsA[i][0] < 0 || index % 8 + matchOffsetsA[i][0] >= 8 || index % 8 + matchOffsetsA[i][1] < 0 || index % 8 + matchOffsetsA[i][1] >= 8) {
                continue;
            }
            else if (grid[index / 8][index % 8].type == grid[index / 8 + matchOffsetsB[i][0]][index % 8 + matchOffsetsA[i][0]].type && grid[index / 8][index % 8].type == grid[index / 8 + matchOffsetsB[i][1]][index % 8 + matchOffsetsA[i][1]].type) {
                return true;
            }
        }
        return false;
    }

    public final void handleInput() {
        super.handleInput();

        // A press inside the board, with nothing selected, picks the cell under the pointer and
        // consumes the press. Example: boardX 24, cellSize 24 and pointerX 80 give column
        // (80-24)/24 = 2.
        if (GameCanvas.pointerPressed) {
            if (GameCanvas.pointerIn(boardX, boardY, (cellSize << 3), (cellSize << 3))) {
                if (pendingIndex == -1) {
                	GameCanvas.pointerPressed = false;
                    selectPending = true;
                    int col = (GameCanvas.pointerX - boardX) / cellSize;
                    int row = (GameCanvas.pointerY - boardY) / cellSize;

                    cursorIndex = (row << 3) + col;
                }
            }
        }

        // A drag swaps the picked cell with a neighbour once it passes half a cell, but only while
        // the local player may move and the board is still. A negative x delta pairs with the
        // right neighbour and a positive one with the left, a negative y delta with the cell below
        // and a positive one with the cell above. Edge checks stop moves off the board, and
        // clearing selectPending allows one swap per press.
        if (!this.swapping && !this.settling && this.leftAction == this.idleState && this.leftAction != GameScreen.disabledAction && this.selectPending) {

            if (GameCanvas.pointerDragged) {
                int tempX = GameCanvas.dragDeltaX();
                int tempY = GameCanvas.dragDeltaY();

                if (tempX < -cellSize / 2) {
                    if (this.cursorIndex % 8 < 7) {
                        this.pendingIndex = this.cursorIndex;
                        this.cursorIndex += 1;
                        this.selectPending = false;
                        this.swapTiles();
                    }
                }
                else if (tempX > cellSize / 2) {
                    if (this.cursorIndex % 8 > 0) {
                        this.pendingIndex = this.cursorIndex;
                        this.cursorIndex -= 1;
                        this.selectPending = false;
                        this.swapTiles();
                    }
                }
                else if (tempY < -cellSize / 2) {
                    if (this.cursorIndex / 8 < 7) {
                        this.pendingIndex = this.cursorIndex;
                        this.cursorIndex += 8;
                        this.selectPending = false;
                        this.swapTiles();
                    }
                }
                else if (tempY > cellSize / 2) {
                    if (this.cursorIndex >= 8) {
                        this.pendingIndex = this.cursorIndex;
                        this.cursorIndex -= 8;
                        this.selectPending = false;
                        this.swapTiles();
                    }
                }
            }
            
            if (GameCanvas.pointerReleased) {
            	GameCanvas.pointerReleased = false;
                this.selectPending = false;
            }
        }

        // Keys 2, 4, 6 and 8 move the cursor one cell up, left, right or down, clamped at the
        // edges, and then try swapTiles, which swaps only if command 20 left a pending selection.
        if (!GameScreen.running || this.leftAction == GameScreen.disabledAction) {
            return;
        }
        if (GameCanvas.isKeyPressed(2)) {
            if (!this.swapping && !this.settling) {
                if (this.cursorIndex >= 8) {
                    this.cursorIndex -= 8;
                }
                this.swapTiles();
            }
        }
        else if (GameCanvas.isKeyPressed(4)) {
            if (!this.swapping && !this.settling) {
                if (this.cursorIndex % 8 > 0) {
                    --this.cursorIndex;
                }
                this.swapTiles();
            }
        }
        else if (GameCanvas.isKeyPressed(6)) {
            if (!this.swapping && !this.settling) {
                if (this.cursorIndex % 8 < 7) {
                    ++this.cursorIndex;
                }
                this.swapTiles();
            }
        }
        else if (GameCanvas.isKeyPressed(8)) {
            if (!this.swapping && !this.settling) {
                if (this.cursorIndex / 8 < 7) {
                    this.cursorIndex += 8;
                }
                this.swapTiles();
            }
        }
    }

    /**
     * Exchanges position and type between the gems at cursorIndex and pendingIndex and marks both
     * as sliding, so each slides from the other's place back toward its targetX and targetY and
     * the gems appear to trade places. The soft keys stay disabled until update restores them. The
     * method does nothing without a selection or while gems are settling.
     */
    private void swapTiles() {
        if (this.pendingIndex != -1 && !this.settling) {
            this.leftAction = GameScreen.disabledAction;
            this.rightAction = null;
            this.swapping = true;
            this.selectPending = false;
            Gem gem = this.grid[this.cursorIndex / 8][this.cursorIndex % 8];
            Gem gem2 = this.grid[this.pendingIndex / 8][this.pendingIndex % 8];
            int x = gem.x;
            int y = gem.y;
            short type = gem.type;
            gem.x = gem2.x;
            gem.y = gem2.y;
            gem.type = gem2.type;
            gem2.x = x;
            gem2.y = y;
            gem2.type = type;
            gem2.state = 1;
            gem.state = 1;
        }
    }

    /**
     * Marks every run of three or more equal types in rows and columns, skipping cells of type -2
     * that are waiting for a new gem. Example: types A A A B at the start of a row give a run
     * count of 2 at cell 0, so cells 0 to 2 are marked. Any mark sends the whole grid to
     * GameLogic; when nothing is marked after the player's own swap, the turn is skipped.
     */
    private void checkMatches() {
        boolean matched = false;
        for (int i = 0; i < 64; ++i) {
            if (this.grid[i / 8][i % 8].type == -2) {
                continue;
            }
            int horizontalCount = 0;
            for (int j = i + 1; j % 8 < 8 && j < 64 && j / 8 == i / 8 && this.grid[i / 8][i % 8].type == this.grid[j / 8][j % 8].type; ++j) {
                ++horizontalCount;
            }
            if (horizontalCount > 1) {            	
                for (int k = i; k < i + horizontalCount + 1; ++k) {
                    this.grid[k / 8][k % 8].marked = true;
                    matched = true;
                }
            }
            int verticalCount = 0;
            for (int l = i + 8; l < 64 && l % 8 == i % 8 && this.grid[i / 8][i % 8].type == this.grid[l / 8][l % 8].type; l += 8) {
                ++verticalCount;
            }
            if (verticalCount > 1) {
                // The bound (count+1)<<3 steps through count+1 cells of the column, so a count of
                // 2 marks i, i+8 and i+16.
                for (int m = i; m < i + (verticalCount + 1 << 3); m += 8) {
                    this.grid[m / 8][m % 8].marked = true;
                    matched = true;
                }
            }
        }
        if (matched) {
        	GameLogic.getInstance().sendMatches(this.grid);
        }else if(forceCheck){
        	forceCheck = false;
        	this.resetState();
        }
    }

    /**
     * Closes gaps column by column from the bottom. Each cell of type -1 pulls every type above it
     * one row down, and the top cell gets -2, a placeholder that applyMatchResult fills with a new
     * type. Moved gems take the y of the cell above and a resting y at their own row, and those
     * not yet falling get an upward kick that starts at 4 and grows by 1 per cell.
     */
    private void dropTiles() {
        for (int n = 0; n < 8; ++n) { 
            for (int i = 7; i >= 0; --i) {
                final int n2 = (i << 3) + n;
                 
                if (this.grid[n2 / 8][n2 % 8].type == -1) {

                    int speed = 4;
                    this.settling = true;
                    for (int j = n2; j / 8 > 0; j -= 8) {

                        this.grid[j / 8][j % 8].type = this.grid[(j - 8) / 8][(j - 8) % 8].type;
                        this.grid[j / 8][j % 8].frame = j / 8 * this.cellSize;                        
                        if (!this.grid[j / 8][j % 8].falling) {
                            this.grid[j / 8][j % 8].velocityY = -speed;                            
                            ++speed;
                            this.grid[j / 8][j % 8].falling = true;
                        }                        
                        this.grid[j / 8][j % 8].y = this.grid[(j - 8) / 8][(j - 8) % 8].y;

                    }

                    // The top cell starts 24 px above row 0, or 24 px above where it already was
                    // if it is still falling.
                    this.grid[0][n2 % 8].type = -2;

                    this.grid[0][n2 % 8].frame = 0;

                    if (!this.grid[0][n2 % 8].falling) {
                        this.grid[0][n2 % 8].velocityY = -speed;
                        ++speed;
                        this.grid[0][n2 % 8].falling = true;
                        this.grid[0][n2 % 8].y = 0;
                    }
                    this.grid[0][n2 % 8].y -= 24;
                    // Staying on the same row handles stacked gaps: if rows 6 and 7 are both
                    // cleared, row 7 first receives row 6's -1 and is then shifted again. Each
                    // pass turns one -1 in the column into a -2 at the top, so the loop ends.
                    i += 1;
                }
            }
        }
    }

    /**
     * Draws the content first, then GameScreen's own paint on top.
     */
    public final void paint(Graphics g) {
        this.paintContent(g);
        super.paint(g);
    }

    /**
     * Draws, in order, the collected counters under the board, the cursor, the gems, the fighter
     * bars, the turn timer and the particles; outside a battle only the scene is drawn.
     */
    public final void paintContent(Graphics g) {
        super.paintContent(g);
        if (GameScreen.running) {
            GameCanvas.resetClip(g);
            g.translate(this.boardX, this.boardY);
            
            // Collected gem counters
            ImageRef imageRef;
            if(Assets.getImage((short) 876).state != -1){
            	for (int i = 0; i < this.floatingTexts.size(); i++) {       
	                Gem gem = (Gem) this.floatingTexts.elementAt(i);
	                
	                // The local player's counters run rightward from the board's left edge 17 px
	                // apart, and the opponent's run leftward from the right edge; each icon is the
	                // 16x16 row of the sheet picked by type, with its count drawn above it.
	                int textX = i * 17 - this.cellSize / 2 + 8;               
	                
	                if(gem.frame != GameMidlet.player.id){
	                	textX = (this.cellSize << 3) - i * 17 + this.cellSize / 2 - 8;               
	                }
	                
	                g.drawRegion(Assets.getImage((short) 876).image, 0, gem.type << 4, 16, 16, 0, 
	                		textX, (this.cellSize << 3) + this.cellSize, Graphics.HCENTER | Graphics.VCENTER);
	    
	                GameCanvas.smallFont.drawString(g, new StringBuffer().append(gem.speed).toString(), textX, (this.cellSize << 3) + this.cellSize - Layout.lineHeight / 2, 2);	    	                
	            }
            }
            
            g.setClip(-this.cellSize / 2, -this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
            // On the local player's turn the cursor blinks by hiding on one tick in ten; while a
            // cell is pending, the frame alternates every three ticks with the one below it in the
            // sheet.
            if (this.cursorIndex >= 0 && this.grid[this.cursorIndex / 8][this.cursorIndex % 8] != null && (this.turnId != GameMidlet.player.id || GameCanvas.tick % 10 != 5)) {
            	imageRef = Assets.getImage((short) ((GameCanvas.viewHeight > 250) ? 878 : 879));
                if(imageRef.state != -1){
                	g.drawRegion(imageRef.image, 0, (pendingIndex != -1 && GameCanvas.tick%6 < 3)?cellSize:0, this.cellSize, this.cellSize, 0, this.grid[this.cursorIndex / 8][this.cursorIndex % 8].x, this.grid[this.cursorIndex / 8][this.cursorIndex % 8].y, 0);	
                }
            }

            // Gems are cut from one sheet with one cellPixels-high row per type, and negative
            // types (cleared or waiting for a gem) are not drawn.
            imageRef = Assets.getImage((short) ((GameCanvas.viewHeight > 250) ? 875 : 876));
            if(imageRef.state != -1){
            	for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        if(this.grid[i][j] != null && grid[i][j].type>=0){
                        	g.drawRegion(imageRef.image, 0, grid[i][j].type * this.cellPixels, this.cellPixels, this.cellPixels, 0, grid[i][j].x, grid[i][j].y, 0);
                        }
                    }
                }	
            }

            GameCanvas.resetClip(g);
            if(GameCanvas.width > 160)
            	paintScene(g);
            drawFighterBars(g);
            GameCanvas.resetClip(g);
            String val = "";
            // Shows the whole seconds left. Example: 4.5 s before the deadline,
            // (now-deadline)/1000 truncates to -4, which is shown as 4. The text is empty when no
            // deadline is set.
            if (GameScreen.turnDeadline != 0L) {
                final long elapsed = (GameScreen.now - GameScreen.turnDeadline) / 1000L;
                val = new StringBuffer().append(val).append(-elapsed).toString();
            }
            
            GameCanvas.largeFont.drawString(g, new StringBuffer().append(val).toString(), this.boardX + (this.cellSize << 3) / 2, this.boardY + (this.cellSize << 3) + GameCanvas.largeFont.getHeight() + 2, 2);
            drawParticles(g);
        }        
        else {        	
            paintScene(g);
        }
    }

    /**
     * Paints a 10x10 checkerboard starting one cell up and to the left of the board, clipped to
     * the board plus half a cell, then a 2 px frame around that area.
     */
    public final void paintBackground(Graphics g) {
        g.setClip(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize + 1, (this.cellSize << 3) + this.cellSize + 1);
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 10; ++j) {
                if (j % 2 == i % 2) {
                    g.setColor(5197647);
                }
                else {
                    g.setColor(2697513);
                }
                g.fillRect(this.boardX - this.cellSize + i * this.cellSize, this.boardY + j * this.cellSize - this.cellSize, this.cellSize, this.cellSize);
            }
        }
        g.setColor(0);
        g.drawRect(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
        g.drawRect(this.boardX - this.cellSize / 2 + 1, this.boardY - this.cellSize / 2 + 1, (this.cellSize << 3) + this.cellSize - 2, (this.cellSize << 3) + this.cellSize - 2);
    }

    /**
     * Draws, for each fighter, the glow during an attack sequence, its name, hp and energy values,
     * the charge icon and the two bars. The local player's bars fill from barX rightward, while
     * the opponent's are pushed right by barLength minus the fill so they fill from the right.
     * Example: barLength 40 and hp 30 of 120 give a 10 px fill at offset 30.
     */
    private void drawFighterBars(Graphics graphics) {
        int hpOffset = 0;
        int energyOffset = 0;
        
        for (int i = 0; i < 2; ++i) {

        	final Fighter fighter = (Fighter) GameScreen.fighters.elementAt(i);
        	
            ImageRef imageRef;            
            if (phase != -1 && fighter.attackPhase == -1 && fighter.mode == 0 && (imageRef = Assets.getImage((short) (specialReady ? 882 : 881))).state != -1) {
                 graphics.drawRegion(imageRef.image, 0, 48 * Layout.scale * ((GameCanvas.tick % 6 < 3) ? 0 : 1), 48 * Layout.scale, 48 * Layout.scale, 0, fighter.x, fighter.y - fighter.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            
            int barX;
            int energyGainOffset;
            int hpGainOffset;
            int valueOffset;
            int iconOffset;
            int chargeOffset;
            int align;

            if (fighter.id == GameMidlet.player.id) {
            	
                barX = this.ownSlotX - (10 + 10 * Layout.scale + this.barLength);
                hpOffset = 0;
                energyGainOffset = 0;
                hpGainOffset = 0;
                energyOffset = 0;
                valueOffset = -2;
                align = 1;
                iconOffset = this.barLength - 7;
                chargeOffset = this.barLength - 16 * Layout.scale;
                
                if(GameCanvas.width > 160)
                	GameCanvas.smallFont.drawString(graphics, fighter.getName() + " " + Constants.nameSuffix(), barX + this.barLength, fighter.y, 1);

            }else {

                barX = this.otherSlotX + (10 + 10 * Layout.scale);
                hpOffset += this.barLength - fighter.hp * this.barLength / fighter.maxHp;
                energyOffset += this.barLength - fighter.energy * this.barLength / fighter.maxEnergy;
                hpGainOffset = this.barLength - (fighter.hp + fighter.hpDelta) * this.barLength / fighter.maxHp;
                energyGainOffset = this.barLength - (fighter.energy + fighter.energyDelta) * this.barLength / fighter.maxEnergy;
                valueOffset = this.barLength + 2;
                iconOffset = 8;
                align = 0;
                chargeOffset = 16 * Layout.scale;
                
                if(GameCanvas.width > 160)
                	GameCanvas.smallFont.drawString(graphics, fighter.getName() + " " + Constants.nameSuffix(), barX, fighter.y, 0);
            }
            
            GameCanvas.smallFont.drawString(graphics, new StringBuffer().append(fighter.hp).toString(), barX + valueOffset, fighter.y - (Layout.lineHeight << 1) + 3 * Layout.scale - Layout.lineHeight / 2, align);
            GameCanvas.smallFont.drawString(graphics, new StringBuffer().append(fighter.energy).toString(), barX + valueOffset, fighter.y - Layout.lineHeight + 3 * Layout.scale - Layout.lineHeight / 2, align);
            // The charge icon blinks while chargeFlash is positive, and chargeFlash counts down
            // here, once per paint rather than once per tick.
            if ((fighter.charges > 0 && fighter.chargeFlash <= 0) || (fighter.chargeFlash > 0 && GameCanvas.tick % 6 < 3)) {
                Assets.drawImage(graphics, 880, barX + iconOffset, fighter.y - Layout.lineHeight * 3, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.smallFont.drawString(graphics, new StringBuffer().append(fighter.charges).toString(), barX + chargeOffset, fighter.y - Layout.lineHeight * 3 - Layout.lineHeight / 2, align);
                if (fighter.chargeFlash > 0) {
                    --fighter.chargeFlash;
                }
            }
            // The bar background flashes while hp is still changing, and a gain preview of length
            // hp+hpDelta is drawn before the current fill so the coming growth shows beyond it.
            if (fighter.hpDelta != 0 && GameCanvas.tick % 6 >= 3) {
                graphics.setColor(1908254);
            }
            else {
                graphics.setColor(0);
            }
            graphics.fillRect(barX, fighter.y - (Layout.lineHeight << 1), this.barLength, 6 * Layout.scale);
            graphics.fillRect(barX, fighter.y - Layout.lineHeight, this.barLength, 6 * Layout.scale);
            if (fighter.hpDelta > 0) {
                graphics.setColor(16583178);
                graphics.fillRect(barX + hpGainOffset, fighter.y - 4 - 10 * Layout.scale, (fighter.hp + fighter.hpDelta) * this.barLength / fighter.maxHp, 6 * Layout.scale);
            }
            if (fighter.hpDelta != 0 && GameCanvas.tick % 6 >= 3) {
                graphics.setColor(16734553);
            }
            else {
                graphics.setColor(16711680);
            }
            graphics.fillRect(barX + hpOffset, fighter.y - (Layout.lineHeight << 1), fighter.hp * this.barLength / fighter.maxHp, 6 * Layout.scale);
            graphics.setColor(14137273);
            graphics.drawRect(barX, fighter.y - (Layout.lineHeight << 1), this.barLength, 6 * Layout.scale);
            graphics.drawRect(barX, fighter.y - Layout.lineHeight, this.barLength, 6 * Layout.scale);
            if (fighter.energyDelta > 0) {
                graphics.setColor(3771903);
                graphics.fillRect(barX + energyGainOffset, fighter.y - Layout.lineHeight + 1, (fighter.energy + fighter.energyDelta) * this.barLength / fighter.maxEnergy, 6 * Layout.scale - 1);
            }
            if (fighter.energyDelta != 0 || fighter.energized) {
                if (GameCanvas.tick % 6 >= 3) {
                    graphics.setColor(6799871);
                }
                else {
                    graphics.setColor(299247);
                }
            }
            else {
                graphics.setColor(299247);
            }
            graphics.fillRect(barX + energyOffset, fighter.y - Layout.lineHeight + 1, fighter.energy * this.barLength / fighter.maxEnergy, 6 * Layout.scale - 1);
        }
    }

    /**
     * Flashes use a fixed image, sparks show sprite frame frame/5 (0 to 3 for frames up to 19),
     * and homing particles show frame/2+1.
     */
    private void drawParticles(Graphics g) {
        for (int i = 0; i < this.particles.size(); ++i) {
            final Gem gem = (Gem) this.particles.elementAt(i);
            if (gem.life > 0) {
                Assets.drawImage(g, 877, gem.x, gem.y, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if (gem.falling) {
                sprites.drawFrame(gem.frame / 5, gem.x, gem.y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            }
            else if (gem.speed >= 0) {
            	sprites.drawFrame(gem.frame / 2+1, gem.x, gem.y, 0, Graphics.HCENTER | Graphics.VCENTER, g);
            }
        }
    }

    /**
     * Applies a match result: removes the given gems, drops the board,
     * places the new gems and shows the combo and the messages.
     *
     * @param removeIndexes
     * @param newGems
     * @param combo
     * @param messages
     */
    public final void applyMatchResult(byte[] removeIndexes, Swap[] newGems, byte combo, Vector messages)
    {	    
		// Remove gems
        for(int i=0; i<  removeIndexes.length; i++){
        	// The clearing pass below removes every marked cell, including any left marked by
        	// checkMatches. On views taller than 300, each removed gem also adds to its type's
        	// counter: an existing counter gains one and 20 ticks, and otherwise a new counter
        	// starts at one with 40 ticks and the current turn owner.
        	grid[removeIndexes[i]/8][removeIndexes[i]%8].marked = true;
        	if(GameCanvas.height>300){
	        	boolean found = false;
	        	for (int j = 0; j < this.floatingTexts.size(); j++) {                
	                Gem gem = (Gem) this.floatingTexts.elementAt(j);
	                if(gem.type == this.grid[removeIndexes[i]/8][removeIndexes[i]%8].type){
	                	gem.life+=20;
	                	found=true;
	                	gem.speed++;
	                	break;
	                }
	            }
	        	if(!found){
	        		Gem gem= new Gem();
	        		gem.type = this.grid[removeIndexes[i]/8][removeIndexes[i]%8].type;
	        		gem.life=40;
	        		gem.speed = 1;
	        		gem.frame = this.turnId;
	        		this.floatingTexts.addElement(gem);
	        	}
        	}
        }
        
        // Every marked cell bursts into particles and becomes -1 before dropTiles closes the gaps;
        // the new types are assigned afterwards, so they go to the given indexes after the shift.
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                if (this.grid[i][j].marked) {
                    this.grid[i][j].marked = false;
                    spawnBurst(grid[i][j].x+12, this.grid[i][j].y+12,this.grid[i][j].type);
                    this.grid[i][j].type = -1;                	                    
                }
            }
        }
        
        this.dropTiles();
        
        // New gems
        for (int i = 0; i < newGems.length; i++)
        {
            grid[newGems[i].index/8][newGems[i].index%8].type = newGems[i].type;
        }

        // Animation
        if (combo > 1) {
            GameCanvas.showFloatingText((new StringBuffer()).append("Combo x").append(combo).toString(), GameCanvas.centerX, GameCanvas.centerY, -1, 1, 20);
        }

        if (messages.size() > 0) {
            for (int k1 = 0; k1 < messages.size(); k1++) {
                // Each message is shown below the centre, and the last argument grows by 30 for
                // each message.
                GameCanvas.showFloatingText((String) messages.elementAt(k1), GameCanvas.centerX, GameCanvas.centerY + 40, -1, 1, k1 * 30);
            }
        }

        // If the fighter not on turn took hits, the turn owner is sent toward it and its
        // attackPhase set to -1, which starts the attack sequence in update once it arrives; a
        // target holding charges also flashes its charge icon for 20 paints.
        for (int n = 0; n < 2; ++n) {
            final Fighter fighter = (Fighter) GameScreen.fighters.elementAt(n);
            fighter.playEffect(4);
            if (fighter.id != this.turnId && fighter.hitCount > 0) {
                Fighter target = GameScreen.findFighter(this.turnId);
                if (target.attackPhase != -1) {
                    target.moveTo(fighter.x, fighter.y);
                }
                target.attackPhase = -1;
                if (fighter.charges > 0) {
                    fighter.chargeFlash = 20;
                }
            }
        }

        GameCanvas.requestRepaint();
    }

    /**
     * Ignored once a result is shown; an opponent in mode 4 returns to mode 0.
     */
    public final void onSwap(int fighterId, int fromIndex, int toIndex) {
    	if (this.paused) {
            return;
        }
        final Enemy fighter = GameScreen.findFighter(fighterId);
        if (fighter != null && fighter.mode == 4) {
            fighter.mode = 0;
        }
        // For the local player's own swap the gems are already in place, so the method only checks
        // for matches, skipping the turn if there are none, and sets turnEnded so later settles
        // look for cascades.
        if (fighterId == GameMidlet.player.id) {
        	 forceCheck = true;
        	 checkMatches();
        	 turnEnded = true;
        	 return;
        }
        // Other swaps are replayed with the same slide animation; with fighterId -1 the swap is
        // applied without the arrival check, so it is neither reported nor undone.
        this.leftAction = GameScreen.disabledAction;
        this.rightAction = null;
        this.pendingIndex = fromIndex;
        this.cursorIndex = toIndex;
        this.swapTiles();
        if (fighterId == -1) {
            this.swapping = false;
            this.pendingIndex = -1;
        }
    }

    // Begin next turn
    public final void beginTurn(int fightID) {
        // Resets the selection and the deadline. The local player gets the soft keys only if some
        // move exists, and otherwise GameLogic is told; an opponent's turn clears forceCheck and
        // the soft keys.
        if (this.paused) {
            return;
        }

        this.pendingIndex = -1;        

        GameScreen.turnDeadline = System.currentTimeMillis() + GameScreen.turnSeconds * 1000;       
        this.turnId = fightID;
        turnEnded = false;
        
        if (this.turnId == GameMidlet.player.id) {
        	if (hasMatchAvailable()) {
                this.rightAction = this.busyState;
                this.leftAction = this.idleState;
            } else { 
             GameLogic.getInstance().reportNoMoves();
            }
        } else {
            forceCheck = false;
            this.leftAction = null;  
            this.rightAction = null;  
        }
    }

    /**
     * Refills the whole board with falling gems; when the local player moves next, initialMove
     * makes update check for moves once they land.
     */
    public final void resetBoard(int fighterId, byte[][] gemData) {
        this.turnId = fighterId;
        if (this.turnId == GameMidlet.player.id) {
            this.initialMove = true;
        }
        this.fillBoard(gemData);
    }

    /**
     * Stops the battle, clears the pause flag, hides the result dialog and resets each fighter.
     */
    public final void onExit() {
        super.onExit();
        GameScreen.running = false;
        this.paused = false;
        Dialog.getInstance().hide();
        this.lastTarget = -1;

        for (int i = 0; i < GameScreen.fighters.size(); ++i) {
            final Fighter fighter = (Fighter) GameScreen.fighters.elementAt(i);
            fighter.reset();
            fighter.playEffect(4);
        }
    }

    /**
     * Builds the result dialog: its width is the widest line plus 20, at least 176, and at least
     * 240*Layout.scale on screens 240 or wider, and it sits centred above the soft keys.
     */
    public final void showResult(Vector lines) {

        Dialog dialog = Dialog.getInstance();
        String title = "";
        dialog.title = title;
        dialog.titleWidth = GameCanvas.textFont.stringWidth(dialog.title) + 20 * Layout.scale;
        if (dialog.titleWidth < 50 + 20 * Layout.scale) {
            dialog.titleWidth = 50 + 20 * Layout.scale;
        }
        dialog.lines = lines;
        // The height fits one row per line plus the margins.
        dialog.height = dialog.lines.size() * Layout.rowHeight + 2 * (Layout.margin) + 10 + FontMetrics.spacing;
        dialog.width = 0;
        for (int i = 0; i < dialog.lines.size(); i++) {
            String line = (String) dialog.lines.elementAt(i);
            if (GameCanvas.textFont.stringWidth(line) + 20 > dialog.width) {
                dialog.width = GameCanvas.textFont.stringWidth(line) + 20;
            }
        }
        if (dialog.width < 176) {
            dialog.width = 176;
        }
        if (GameCanvas.width >= 240 && dialog.width < 240 * Layout.scale) {
            dialog.width = 240 * Layout.scale;
        }
        dialog.x = (GameCanvas.width - dialog.width) / 2;
        dialog.y = GameCanvas.height - GameCanvas.softkeyHeight - dialog.height - 10;

        Dialog.getInstance().leftAction = new Panel(Constants.closeLabel, -1, this);
        this.leftAction = GameScreen.closeAction;
        this.rightAction = null;  
        this.turnId = -1;
        GameScreen.stopTimer();
        this.centerAction = null;

        // From here onSwap and beginTurn do nothing until onExit or startBattle clears the flag.
        this.paused = true;
    }

    // Replaces the gem types of the whole board
    public final void setGems(byte[][] arr) {
        // Replaces types only; positions and falling state stay as they are, so nothing animates,
        // and the grid must already hold gems.
        for (int i = 7; i >= 0; --i) {
            for (int j = 7; j >= 0;) {
                this.grid[i][j].type = arr[i][j];
                --j;
            }
        }
    }

    public static void cinitclone() {}

    /**
     * Drops the singleton, so the next getInstance builds a new board and loads its resources
     * again.
     */
    public static void clears() {
        instance = null;
    }
}
