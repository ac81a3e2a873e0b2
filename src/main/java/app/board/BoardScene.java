/*
 * Runs an 8x8 match-three board on which two units take turns. enter or restore fills the grid and
 * drops the gems in, and handleInput or handleMessage pick two cells. trySwap exchanges the two
 * cells and update eases them into place, then either swaps them back or reports the move through
 * NavigationHub. applyResult later marks matched cells, fires particle effects at the units' bars,
 * drops the columns and writes the new gem types. Layer, activeSide, swapIndex, cursor and the
 * swapping and cascading flags gate input, so a move is only accepted on the local player's layer
 * while nothing is animating.
 */
package app.board;

import app.board.main.GameMidlet;
import app.board.main.Stage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BoardScene extends BaseScene
{
	/**
	 * Singleton created by getInstance and dropped by clears().
	 */
	public static BoardScene instance;

	/**
	 * Effect code that spawnProjectile passes to spawnSparks when the cleared gem's type is 0.
	 */
	private static final byte PROJ_ATTACK = 0;

	/**
	 * Effect code that spawnProjectile passes to spawnSparks when the cleared gem's type is 4.
	 */
	private static final byte PROJ_MP_GAIN = 4;

	/**
	 * Amount added to cascadeTimer on each update while it is not -1.
	 */
	private static final byte CASCADE_STEP_RATE = 2;

	/**
	 * Once cascadeTimer reaches this value, update calls dropTiles and sets the timer back to -1.
	 */
	private static final int CASCADE_LIMIT = 50;

	/**
	 * The cleared square grows each time cascadeTimer is a multiple of this. At timer 20 the
	 * half-width is 2, so rows and columns 2..5 (16 cells) are cleared.
	 */
	private static final int CASCADE_SPREAD_DIV = 10;

	// cell size in pixels on large screens, multiplied by the display scale
	private static final byte GEM_CELL = 24;

	/**
	 * Indexed as board[row][column]. A flat cell index i maps to row i/8 and column i%8
	 * throughout, so index 26 is row 3, column 2.
	 */
	private final Gem[][] board;
	/**
	 * Top-left corner of the grid on screen. paintGame translates by boardX and boardY, so gem x
	 * and y are relative to the board.
	 */
	private int boardX;
	private int boardY;
	/**
	 * Pixel size of one cell: 24*scale when Stage.height is over 250, otherwise 16.
	 */
	private int cellSize;
	/**
	 * Flat index of the first chosen cell, or -1 when nothing is selected. trySwap does nothing
	 * while it is -1.
	 */
	private int swapIndex;

	/**
	 * -1 means the expanding clear in update is inactive.
	 */
	private int cascadeTimer = -1;

	/**
	 * Home x of the local unit and of the other unit, set by placeUnits. After an attack, update
	 * sends each unit back to these positions.
	 */
	private int playerBarX;
	private int enemyBarX;

	// turn animation phase
	private byte turnPhase = -1;

	/**
	 * Particles stored as Gem objects. An entry with life > 0 is a short burst marker, falling
	 * entries are ballistic sparks, and the rest are homing projectiles aimed at targetX and
	 * targetY.
	 */
	private Vector effects;

	/**
	 * Set by trySwap and cleared in update once a moved gem settles and the swap is either
	 * reverted or sent.
	 */
	private boolean swapping;

	/**
	 * True while gems fall after fillBoard or dropTiles. It blocks selection, swaps and cursor
	 * keys until update sees that every gem has landed.
	 */
	private boolean cascading;

	/**
	 * Input is accepted only while layer == playerTurn. enemyTurn is queued as nextLayer whenever
	 * the player layer is opened.
	 */
	private final ScreenLayer playerTurn;
	private final ScreenLayer enemyTurn;
	/**
	 * Animation frames for sparks and projectiles; each frame is 11*scale pixels square.
	 */
	private SpriteStrip spriteStrip;
	/**
	 * Height of one gem row in the gem sheet. The byte cast holds 24*scale only while that product
	 * is at most 127.
	 */
	private byte tileSize;
	/**
	 * Flat index (0..63) of the highlighted cell; it is the second cell of a swap.
	 */
	private int cursor = 0;
	/**
	 * Compared against unit ids when a turn animation ends, to pick which unit plays state 10. It
	 * is reset to -1 by enter and leave.
	 */
	public int activeId = -1;
	/**
	 * Set by showDialog so that onUnitAction and setActiveUnit ignore calls; enter and leave clear
	 * it.
	 */
	private boolean suspended = false;
	/**
	 * When true, the turn animation counts down from 30 instead of 20 and the turn icon uses the
	 * other image. It is cleared when the animation ends.
	 */
	public boolean specialAttack = false;

	/**
	 * update consumes the flag the first time the board stops falling: it opens the player layer
	 * if hasPossibleMove finds a move, and otherwise ends the turn.
	 */
	private boolean needsTurnStart = false; // local player starts the turn once the board has settled

	// column offsets of the two partner cells for each possible-move pattern
	private static final int[][] moveDeltaCols =
	{
		{
			1, -2
		},
		{
			1, -1
		},
		{
			1, -1
		},
		{
			1, 3
		},
		{
			1, 2
		},
		{
			1, 2
		},
		{
			0, 0
		},
		{
			0, -1
		},
		{
			0, 1
		},
		{
			0, 0
		},
		{
			0, -1
		},
		{
			0, 1
		},
		{
			-1, 1
		},
		{
			-1, 1
		},
		{
			-1, -1
		},
		{
			1, 1
		}
	};

	// row offsets of the two partner cells for each possible-move pattern
	private static final int[][] moveDeltaRows =
	{
		{
			0, 0
		},
		{
			0, -1
		},
		{
			0, 1
		},
		{
			0, 0
		},
		{
			0, -1
		},
		{
			0, 1
		},
		{
			1, 3
		},
		{
			1, 2
		},
		{
			1, 2
		},
		{
			1, -2
		},
		{
			1, -1
		},
		{
			1, -1
		},
		{
			-1, -1
		},
		{
			1, 1
		},
		{
			-1, 1
		},
		{
			-1, 1
		}
	};
	/**
	 * Column offsets of the two partner cells in each of six straight lines of three a cell can
	 * belong to: two to the left, two above, two to the right, two below, one on each side
	 * horizontally, and one on each side vertically. They are paired index by index with
	 * swapDeltaRows.
	 */
	private static final int[][] swapDeltaCols =
	{
		{
			-1, -2
		},
		{
			0, 0
		},
		{
			1, 2
		},
		{
			0, 0
		},
		{
			-1, 1
		},
		{
			0, 0
		}
	};
	/**
	 * Row offsets matching swapDeltaCols entry by entry. For example, entry 1 uses rows -1 and -2
	 * in the same column, which is the two cells above.
	 */
	private static final int[][] swapDeltaRows =
	{
		{
			0, 0
		},
		{
			-1, -2
		},
		{
			0, 0
		},
		{
			1, 2
		},
		{
			0, 0
		},
		{
			-1, 1
		}
	};

	/**
	 * Set when a pointer press lands inside the board with no selection. It is cleared when a drag
	 * triggers a swap or the pointer is released.
	 */
	private boolean dragging = false;
	private int barWidth;
	/**
	 * Per-type tallies of matched gems shown under the board. Each Gem uses type for the gem type,
	 * value for the count, life for the countdown and frame for the side that scored.
	 */
	private Vector floatingLabels = new Vector();

	/**
	 * Set when the local unit's action arrives. If checkMatches then finds no line, it clears the
	 * flag and cancels input.
	 */
	private boolean pendingReset = false;
	/**
	 * Makes update call checkMatches again after the next cascade settles, so chained lines on the
	 * local side are reported. setActiveUnit clears it.
	 */
	private boolean pendingEnemyTurn = false;

	static
	{
		Static.regClass(62);
		cinitclone();
	}

	/**
	 * Builds the scene on the first call and returns that same object until clears() drops it.
	 */
	public static BoardScene getInstance()
	{
		if (instance == null) return instance = new BoardScene();
		return instance;
	}

	/**
	 * board holds nulls until fillBoard runs from enter or restore. update and paint check for
	 * null, but hasPossibleMove, setTiles and checkMatches assume a filled board.
	 */
	public BoardScene()
	{
		this.playerTurn = new ScreenLayer(TextIds.PLAYER_LAYER, 20);
		this.enemyTurn = new ScreenLayer(TextIds.ENEMY_LAYER, 21);
		this.effects = new Vector();
		this.swapping = false;
		this.cascading = false;
		this.board = new Gem[8][8];

		// Loader.load and Loader.finish bracket the sprite strip load.
		Loader.load(TextIds.BOARD_ASSETS);
		this.spriteStrip = SpriteStrip.load("st", 11 * Dimens.scale, 11 * Dimens.scale);
		Loader.finish();
	}

	// 20: pick the cell under the cursor for swapping, 21: cancel the selection
	public final void handleMessage(int ID, int param)
	{
		// Message 20 works as a toggle. When selection is allowed it stores the cursor as
		// swapIndex, and any other 20 clears it. The swap itself happens later, when the cursor
		// moves onto another cell.
		switch (ID)
		{
			case 20:
				// While a swap is animating the selection is left alone; break only leaves the
				// switch, so the message still reaches super.
				if (this.swapping)
					break;
				// A cell can be picked only with no current selection, on the player layer, on the
				// local side's turn and with no gems falling.
				if ((this.swapIndex == -1) && (this.layer == this.playerTurn) && (this.activeSide == GameMidlet.localPlayer.id) && (!this.cascading))
				{
					this.swapIndex = this.cursor;
				}
				else
				{
					this.swapIndex = -1;
				}
				break;
			case 21:
				resetSelection();
				break;
		}
		super.handleMessage(ID, param);
	}

	/**
	 * Cancels the current selection and disables input.
	 */
	private void resetSelection()
	{
		NavigationHub.get().reset();
		// With activeSide -1, no unit id matches, so every check for the local side's turn fails
		// until setActiveUnit or enter sets it again.
		this.activeSide = -1;
		// BUSY makes handleInput skip drag swaps and cursor keys.
		this.layer = BaseScene.BUSY;
		this.nextLayer = null;
	}

	public final void relayout()
	{
		super.relayout();

		if (Stage.height > 250)
		{
			this.cellSize = GEM_CELL * Dimens.scale;
			this.tileSize = (byte) (GEM_CELL * Dimens.scale);
		}
		else
		{
			this.cellSize = 16;
			this.tileSize = 16;
		}

		this.barWidth = 40 * Dimens.scale;

		// The horizontal position is recomputed only when no turn animation is running, so the
		// board does not jump mid-attack. Example: width 240 and cellSize 24 give (240 - 192) / 2
		// = 24.
		if ((this.turnPhase == -1) || !BaseScene.running)
		{
			this.boardX = (Stage.width - (this.cellSize << 3)) / 2;
		}
		// Leaves half a cell plus 2 pixels above the grid for the frame, which paintBoard draws
		// cellSize/2 outside the cells.
		this.boardY = this.cellSize / 2 + 2;

		if (Stage.width < 160)
		{
			this.boardY = 0;
		}
	}

	/**
	 * Starts a match: clears base state, sets the active side and turn length, lays out the screen
	 * and units, then drops the initial board in.
	 */
	public final void enter(int sideID, int turnSeconds, byte[][] initialBoard)
	{
		BaseScreen.stopAll();

		super.clearState();
		this.suspended = false;

		this.activeSide = sideID;
		BaseScene.turnSeconds = turnSeconds;

		this.layer = null;
		this.nextLayer = null;

		this.activeId = -1;
		// The deadline is in milliseconds; for example, turnSeconds 30 puts it 30000 ms from now.
		// update cancels local input once it passes.
		BaseScene.deadline = System.currentTimeMillis() + (BaseScene.turnSeconds * 1000);

		if (GameMidlet.localPlayer.id == this.activeSide)
		{
			this.needsTurnStart = true;
		}

		// relayout must run before placeUnits, which reads boardX and cellSize.
		relayout();
		placeUnits();
		BaseScene.running = true;
		this.swapIndex = -1;

		// fillBoard sets cascading, so input stays blocked until every gem has landed. update then
		// handles needsTurnStart.
		fillBoard(initialBoard);
		Stage.clearPointer();
	}

	/**
	 * Places each unit with id other than -1 on a baseline near the bottom of the screen. The
	 * local unit goes just right of the left bar area and the other unit just left of the right
	 * one.
	 */
	private void placeUnits()
	{
		Camera.get().setOrigin(0, 0);

		int startX = this.boardX;
		int width = this.cellSize << 3;
		// On short screens the bars span the screen width minus 50 from x 25. For example, width
		// 176 gives a 126-pixel span.
		if (Stage.height < 250)
		{
			width = Stage.width - 50;
			startX = 25;
		}
		int i = 0;
		while (i < BaseScene.friendCount)
		{
			Friend u = (Friend) BaseScene.friends.elementAt(i);
			if (u.id != -1)
			{
				if (u.id != GameMidlet.localPlayer.id)
				{
					Config.apply(u);
				}
				u.homeY = (u.y = Stage.height - Stage.bottomBar - Dimens.fontHeight / 2);
				// The assignment inside the condition runs only when the unit's y is above the
				// grid's bottom edge, because of short-circuit evaluation. It moves startX to the
				// board's left edge minus a bar and margin, and a negative result is clamped to 0.
				if ((u.y < (this.cellSize << 3)) && ((startX = this.boardX - this.barWidth - 15 * Dimens.scale) < 0))
				{
					startX = 0;
				}
				if (Stage.width < 160)
				{
					u.homeY = (u.y = Stage.height - 10);
				}
				if ((Stage.layoutMode == 0) && (Stage.width > 200))
				{
					u.homeY = (u.y -= 10);
				}
				if (u.id == GameMidlet.localPlayer.id)
				{
					// Example: startX 24, scale 1 and barWidth 40 give 24 + 15 + 40 = 79.
					this.playerBarX = (startX + 15 * Dimens.scale + this.barWidth);
					u.homeX = (u.x = this.playerBarX);
					u.recoilY = 0;
					u.recoilX = 0;
				}
				else
				{
					// Example: startX 24 and width 192 give 24 + 192 - 15 - 40 = 161.
					this.enemyBarX = (startX + width - 15 * Dimens.scale - this.barWidth);
					u.homeX = (u.x = this.enemyBarX);
					u.recoilX = u.recoilY = FriendRef.LUNGE_OFFSET;
				}
				// Clears movement and facing and restarts the current animation so each unit
				// begins idle at its home.
				u.moved = 0;
				u.setDirection((byte) 0);
				u.playAnim(u.animState);
			}
			i++;
		}
	}

	/**
	 * Creates a Gem for every cell with the given type, so cells must be at least 8x8. Each gem
	 * keeps its resting y in frame and starts above the board with an upward kick in heading. Per
	 * row the kick runs from -20 at column 7 to -13 at column 0, and the start height rises by one
	 * cell per column, so the columns land staggered.
	 */
	private void fillBoard(byte[][] cells)
	{
		this.cascading = true;
		int y = 7;
		while (y >= 0)
		{
			int offset = 20;
			int x = 7;
			while (x >= 0)
			{
				this.board[y][x] = new Gem(x * this.cellSize, y * this.cellSize, cells[y][x]);
				this.board[y][x].frame = this.board[y][x].y;
				this.board[y][x].heading = (-offset);
				offset--;
				this.board[y][x].falling = true;
				this.board[y][x].y = (-(x * this.cellSize + 24));
				x--;
			}
			y--;
		}
	}

	/**
	 * Runs one tick in this order: turn timer, swap easing and resolution, falling gems, the
	 * expanding clear, particles, unit turn animation with bar deltas, and label countdown.
	 */
	public final void update()
	{
		super.update();
		// Outside a match only the idle update runs.
		if (!BaseScene.running && !BaseScene.paused)
		{
			updateIdle();
			return;
		}
		// A deadline of 0 means no turn timer. When it expires the deadline is zeroed, and local
		// input is cancelled if it is the local turn.
		if (BaseScene.deadline != 0L)
		{
			BaseScene.now = System.currentTimeMillis();
			if (BaseScene.now > BaseScene.deadline)
			{
				BaseScene.deadline = 0L;
				if ((this.activeSide == GameMidlet.localPlayer.id) && (this.layer == this.playerTurn))
				{
					resetSelection();
				}
			}
		}

		// This local swapping shadows the field: it means some swapped gem reached its target this
		// tick.
		boolean animating = false;
		boolean swapping = false;
		for (int i = 63; i >= 0; i--)
		{
			if ((this.board[i / 8][i % 8] != null) && (this.board[i / 8][i % 8].dir == 1))
			{
				Gem mat = this.board[i / 8][i % 8];
				int k = 0;
				// Each tick a moving gem closes half the remaining distance on each axis and snaps
				// once the remainder is within 3 pixels. Example 24 px: 12, 6, 3, then snap, and
				// the next tick marks it arrived.
				if ((mat.x == mat.targetX) && (mat.y == mat.targetY))
				{
					k = -1;
				}
				else if ((Math.abs((mat.targetX - mat.x) / 2) <= 1) && (Math.abs((mat.targetY - mat.y) / 2) <= 1))
				{
					mat.x = mat.targetX;
					mat.y = mat.targetY;
				}
				else
				{
					if (mat.x != mat.targetX)
					{
						mat.x += (mat.targetX - mat.x) / 2;
					}
					if (mat.y != mat.targetY)
					{
						mat.y += (mat.targetY - mat.y) / 2;
					}
					if (MathUtil.distance(mat.x, mat.y, mat.targetX, mat.targetY) <= mat.kind / 5)
					{
						k = 2;
					}
					else
					{
						k = 1;
					}
				}
				if (k == -1)
				{
					// dir 1 marks a gem being swapped; clearing it ends that gem's move.
					this.board[i / 8][i % 8].dir = 0;
					swapping = true;
				}
				else
				{
					animating = true;
				}
			}
		}
		// A swap is resolved only on the tick a swapped gem arrives while a swap is pending.
		if ((!swapping) || (!this.swapping))
		{
		}
		else
		{
			// Types are already exchanged, so isSwapValid tests whether either cell now forms a
			// line of three. If neither does, exchanging the indices and calling trySwap plays the
			// swap back, and the player layer is restored because trySwap set BUSY.
			if ((!isSwapValid(this.cursor)) && (!isSwapValid(this.swapIndex)))
			{
				int tmp = this.cursor;
				this.cursor = this.swapIndex;
				this.swapIndex = tmp;
				trySwap();
				this.layer = this.playerTurn;
				this.nextLayer = this.enemyTurn;
			}
			else if (this.activeSide == GameMidlet.localPlayer.id)
			{
				// A valid swap on the local turn is reported as the two indices; the board stays
				// in its swapped state.
				NavigationHub.get().sendSwap(this.swapIndex, this.cursor);
			}
			// Clearing the flag after a revert keeps the return animation from being resolved
			// again.
			this.swapping = false;
			this.swapIndex = -1;
		}
		// Falling advances only once no gem is still sliding from a swap.
		if (!animating)
		{
			boolean fall = false;
			for (int j = 63; j >= 0; j--)
			{
				if ((this.board[j / 8][j % 8] != null) && (this.board[j / 8][j % 8].falling))
				{
					Gem gemPtr = this.board[j / 8][j % 8];
					// Sideways drift loses 1 per tick until it is within -1..1. For example, 4
					// becomes 3, 2, 1 and then stays 1.
					gemPtr.x += gemPtr.velocity;
					if ((this.board[j / 8][j % 8].velocity > 1) || (this.board[j / 8][j % 8].velocity < -1))
					{
						this.board[j / 8][j % 8].velocity -= (this.board[j / 8][j % 8].velocity / MathUtil.abs(this.board[j / 8][j % 8].velocity));
					}
					// heading is the vertical speed and grows by 2 per tick as gravity. The gem
					// lands when y reaches its resting y in frame.
					this.board[j / 8][j % 8].y += this.board[j / 8][j % 8].heading;
					this.board[j / 8][j % 8].heading += 2;
					if (this.board[j / 8][j % 8].y >= this.board[j / 8][j % 8].frame)
					{
						this.board[j / 8][j % 8].y = this.board[j / 8][j % 8].frame;
						this.board[j / 8][j % 8].falling = false;
					}
					else
					{
						fall = true;
					}
				}
			}
			// The tick on which the last gem lands ends the cascade. Only the local side acts on
			// it: it either starts the turn or rechecks for chained lines.
			if ((!fall) && (this.cascading))
			{
				if (this.activeSide == GameMidlet.localPlayer.id)
				{
					if (this.needsTurnStart)
					{
						if (hasPossibleMove())
						{
							this.layer = this.playerTurn;
							this.nextLayer = this.enemyTurn;
						}
						else
						{
							NavigationHub.get().endTurn();
						}
						this.needsTurnStart = false;
					}
					else if (this.pendingEnemyTurn)
					{
						// Looks for new lines on the settled board after the local side's own
						// action.
						checkMatches();
					}
				}
				this.cascading = false;
			}
		}
		if (this.cascadeTimer != -1)
		{
			if (this.cascadeTimer % CASCADE_SPREAD_DIV == 0)
			{
				// Clears a square centred on cell (4,4) with half-width cascadeTimer/10. Each cell
				// fires its projectile and is emptied to -1.
				for (int y = 4 - this.cascadeTimer / CASCADE_SPREAD_DIV; y < 4 + this.cascadeTimer / CASCADE_SPREAD_DIV; y++)
				{
					for (int x = 4 - this.cascadeTimer / CASCADE_SPREAD_DIV; x < 4 + this.cascadeTimer / CASCADE_SPREAD_DIV; x++)
					{
						spawnProjectile(this.board[y][x].x + 12, this.board[y][x].y + 12, this.board[y][x].type);
						this.board[y][x].type = -1;
					}
				}
			}
			this.cascadeTimer += CASCADE_STEP_RATE;
			if (this.cascadeTimer >= CASCADE_LIMIT)
			{
				// Fills the emptied cells once the clear finishes.
				dropTiles();

				this.cascadeTimer = -1;
			}
		}
		for (int j = 0; j < this.effects.size(); j++)
		{
			Gem e = (Gem) this.effects.elementAt(j);
			// Burst markers start at life 1, count up each tick and are removed at 3, so each
			// shows for two ticks.
			if (e.life > 0)
			{
				e.life++;
				if (e.life == 3)
				{
					this.effects.removeElement(e);
					continue;
				}
			}
			// A falling particle drifts sideways like a landing gem, but falls with gravity 1 per
			// tick. It advances its frame up to 19 and is dropped once it passes the screen
			// bottom.
			if (e.falling)
			{
				e.x += e.velocity;
				if ((e.velocity > 1) || (e.velocity < -1))
				{
					e.velocity -= (e.velocity / MathUtil.abs(e.velocity));
				}
				e.y += e.heading;
				e.heading++;
				if ((e.dir == 1) && (e.frame < 19))
				{
					e.frame++;
				}
				if (e.y + this.boardY > Stage.bottom)
				{
					this.effects.removeElement(e);
					continue;
				}
			}
			else
			{
				// Angles use y negated because screen y grows downward. A projectile turns by
				// turnRate in its dir until within 10 degrees of the target bearing, then locks on
				// and gains 2 speed per tick.
				int headingTarget = MathUtil.angle(e.targetX - e.x, -(e.targetY - e.y));
				if (MathUtil.abs(headingTarget - e.heading) > 10)
				{
					e.heading -= e.turnRate * e.dir;
					e.heading = MathUtil.normalizeAngle(e.heading);
				}
				else
				{
					e.heading = headingTarget;
					e.value += 2;
				}
				// Keeps the frame cycling 1..4.
				if (e.frame >= 4)
				{
					e.frame = 0;
				}
				e.frame++;
				// The >>10 treats the cos and sin results as fixed-point values scaled by 1024.
				// Example: speed 8 at angle 0 gives dx = 8*1024 >> 10 = 8, assuming cos(0) returns
				// 1024.
				int dx = e.value * MathUtil.cos(e.heading) >> 10;
				int dy = (-(e.value * MathUtil.sin(e.heading))) >> 10;
				// A projectile is removed once it is closer to its target than one step, so it
				// never overshoots.
				if (MathUtil.distance(e.x, e.y, e.targetX, e.targetY) >= e.value)
				{
					e.x += dx;
					e.y += dy;
				}
				else
				{
					this.effects.removeElement(e);
					continue;
				}
			}
		}
		// Only the first two entries of friends are animated here.
		for (int j = 0; j < 2; )
		{
			Friend u = (Friend) BaseScene.friends.elementAt(j);
			// Turn animation steps run only for a unit that is in action state -1 and within 10 px
			// of its home x.
			if ((u.actionState == -1) && (MathUtil.abs(u.homeX - u.x) < 10))
			{
				// -2 marks the end of the attack. The unit whose id equals activeId plays state
				// 10, the other goes idle, and it takes state 9 if activeId is set.
				if (this.turnPhase == -2)
				{
					this.turnPhase = -1;
					u.actionState = 0;
					if (u.id == this.activeId)
					{
						u.startAnim((byte) 10);
						u.setState(10);
					}
					else
					{
						u.animState = 0;
						if (this.activeId != -1)
						{
							u.setState(9);
						}
					}
					this.specialAttack = false;
					if (u.id == GameMidlet.localPlayer.id)
					{
						u.recoilX = 0;
					}
				}
				else if (u.actionState == -1)
				{
					// A charged unit gives off sparks above its head once every 6 frames.
					if ((u.charged) && (Stage.frame % 6 == 3))
					{
						spawnSparks(u.x, u.y - u.height, 0);
					}
					// Starts an attack: every other unit enters hit state 20 with animation 4. A
					// countdown of 20 (30 for a special attack) then begins.
					if (this.turnPhase == -1)
					{
						for (int k = 0; k < 2; k++)
						{
							Friend v = (Friend) BaseScene.friends.elementAt(k);
							if (v.id != u.id)
							{
								v.setState(20);
								v.animState = 4;
								v.attacked = true;
								u.attacked = true;
							}
						}
						this.turnPhase = 20;
						if (this.specialAttack)
						{
							this.turnPhase = 30;
						}
					}
					else if (this.turnPhase < 0)
					{
					}
					else
					{
						// The countdown drops once per qualifying unit per update. When it passes
						// 0 it becomes -2 and each unit's home is reset to its bar position, so it
						// walks back.
						this.turnPhase -= 1;
						if (this.turnPhase == -1)
						{
							this.turnPhase = -2;
							if (u.id == GameMidlet.localPlayer.id)
							{
								u.homeX = this.playerBarX;
							}
							else
							{
								u.homeX = this.enemyBarX;
							}
						}
					}
				}
			}
			// Pending HP change is applied in steps of maxHp/100 + 1 per tick, and the last step
			// is trimmed to what remains. Example: maxHp 250 and hpDelta 7 give steps 3, 3, 1.
			if (u.hpDelta > 0)
			{
				int amount = u.maxHp / 100 + 1;
				if (u.hpDelta - amount < 0)
				{
					amount = u.hpDelta;
				}
				u.hpDelta -= amount;
				u.hp += amount;
			}
			else if (u.hpDelta < 0)
			{
				int amount = u.maxHp / 100 + 1;
				if (u.hpDelta + amount > 0)
				{
					amount = -u.hpDelta;
				}
				u.hp -= amount;
				u.hpDelta += amount;
			}
			// MP change is applied the same way, with the step size also taken from maxHp.
			if (u.mpDelta > 0)
			{
				int amount = u.maxHp / 100 + 1;
				if (u.mpDelta - amount < 0)
				{
					amount = u.mpDelta;
				}
				u.mpDelta -= amount;
				u.mp += amount;
			}
			else if (u.mpDelta < 0)
			{
				int amount = u.maxHp / 100 + 1;
				if (u.mpDelta + amount > 0)
				{
					amount = -u.mpDelta;
				}
				u.mp -= amount;
				u.mpDelta += amount;
			}
			j++;
		}
		// Each label loses one life per tick and is dropped at 0.
		for (int p = 0; p < this.floatingLabels.size(); )
		{
			Gem label = (Gem) this.floatingLabels.elementAt(p);
			label.life -= 1;
			if (label.life <= 0)
			{
				this.floatingLabels.removeElement(label);
			}
			p++;
		}
	}

	/**
	 * For every cell, tries the 16 partner patterns. It returns true at the first pattern where
	 * both partner cells lie on the board and share the cell's type. Example: pattern 0 pairs
	 * columns x+1 and x-2 in one row, so sliding the x-2 gem right completes three.
	 */
	private boolean hasPossibleMove()
	{
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				for (int k = 0; k < moveDeltaCols.length; k++)
				{
					if ((y + moveDeltaRows[k][0] >= 0) && (y + moveDeltaRows[k][0] < 8) && (y + moveDeltaRows[k][1] >= 0) && (y + moveDeltaRows[k][1] < 8) && (x + moveDeltaCols[k][0] >= 0) && (x + moveDeltaCols[k][0] < 8) && (x + moveDeltaCols[k][1] >= 0) && (x + moveDeltaCols[k][1] < 8) && (this.board[y][x].type == this.board[y + moveDeltaRows[k][0]][x + moveDeltaCols[k][0]].type) && (this.board[y][x].type == this.board[y + moveDeltaRows[k][1]][x + moveDeltaCols[k][1]].type))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * stat is the cleared gem's type. Types 0 and 4 give sparks, and 5 gives nothing. Type 1 sends
	 * one projectile to the active unit, or next to its bar when it has a bonus. Types 2 and 3
	 * send three to the active unit's HP or MP bar. -1 (an already empty cell) and a missing
	 * active unit give nothing.
	 */
	private void spawnProjectile(int srcX, int srcY, int stat)
	{
		if (stat == -1)
		{
			return;
		}
		Friend actor = BaseScene.friendById(this.activeSide);
		if (actor == null)
		{
			return;
		}
		int projectileCount = 3;
		int dstX = 0;
		int dstY = 0;
		switch (stat)
		{
			case PROJ_ATTACK:
				spawnSparks(srcX + this.boardX, srcY + this.boardY, PROJ_ATTACK);
				return;
			case 1:
				projectileCount = 1;
				dstX = actor.x;
				dstY = actor.y - actor.height / 2;
				if (actor.bonus > 0)
				{
					if (actor.id == GameMidlet.localPlayer.id)
					{
						dstX = this.playerBarX - 20 - 7;
					}
					else
					{
						dstX = this.enemyBarX + 7 + 20;
					}
					dstY = actor.y - 22;
				}
				break;
			case 2:
				// Aims at the end of the filled part of the HP bar. Example on the local side:
				// playerBarX 79, barWidth 40 and half HP give 79 - 20 - 40 + 20 = 39.
				dstX = (actor.id == GameMidlet.localPlayer.id ? this.playerBarX - 20 - this.barWidth + actor.hp * this.barWidth / actor.maxHp : this.enemyBarX + (this.barWidth - actor.hp * this.barWidth / actor.maxHp) + 20 - actor.hp * this.barWidth / actor.maxHp);

				dstY = (actor.y - 2 - 10 * Dimens.scale);
				break;
			case 3:
				dstX = (actor.id == GameMidlet.localPlayer.id ? this.playerBarX - 20 - this.barWidth + actor.mp * this.barWidth / actor.maxMp : this.enemyBarX + (this.barWidth - actor.mp * this.barWidth / actor.maxMp) + 20 - actor.hp * this.barWidth / actor.maxHp);

				dstY = (actor.y - 5 * Dimens.scale);
				break;
			case 4:
				spawnSparks(srcX + this.boardX, srcY + this.boardY, PROJ_MP_GAIN);
				return;
			case 5:
				return;
		}
		// The burst marker is placed at the gem's screen position, the board offset plus cell
		// pixel plus 12.
		Gem burst = new Gem(srcX + this.boardX, srcY + this.boardY);
		burst.life = 1;
		this.effects.addElement(burst);
		for (int i = 0; i < projectileCount; )
		{
			Gem p = new Gem(srcX + this.boardX, srcY + this.boardY);
			p.kind = (short) stat;
			p.frame = MathUtil.random(3);
			// velocity briefly holds the direct bearing to the target. The start heading is turned
			// 90 degrees either way by dir, or not at all, so projectiles fan out and curve in.
			p.velocity = MathUtil.angle(dstX - (srcX + this.boardX), -(dstY - (srcY + this.boardY)));

			p.dir = (byte) MathUtil.randomRange(-1, 1);
			p.heading = MathUtil.normalizeAngle(p.velocity + p.dir * 90);
			// Each projectile is pushed 10 px along its start heading so they do not overlap.
			int jx = 10 * MathUtil.cos(p.heading) >> 10;
			int jy = (-(10 * MathUtil.sin(p.heading))) >> 10;
			p.targetX = ((short) dstX);
			p.targetY = ((short) dstY);
			p.x += jx;
			p.y += jy;
			p.frame = 0;
			p.value = ((byte) (MathUtil.random(4) + 4));
			p.turnRate = ((short) (10 + MathUtil.random(5)));
			this.effects.addElement(p);

			i++;
		}
	}

	/**
	 * Adds one burst marker and three falling sparks with random sideways speed and an upward
	 * start. stat is kept in value, and -1 gives nothing.
	 */
	private void spawnSparks(int x, int y, int stat)
	{
		if (stat == -1)
		{
			return;
		}
		Gem burst = new Gem(x, y);
		burst.life = 1;
		this.effects.addElement(burst);
		for (int i = 0; i < 3; i++)
		{
			int direction = MathUtil.randomRange(-1, 1);
			Gem spark = new Gem(x, y);
			spark.falling = true;
			spark.frame = MathUtil.random(3);
			// Integer division keeps speeds whole; for example, a roll of 57 gives 5, negated when
			// direction is -1.
			spark.velocity = (direction * (MathUtil.random(100) / 10));
			spark.heading = (-MathUtil.random(100) / 10);
			spark.value = ((byte) stat);
			spark.dir = 1;
			spark.life = 0;
			this.effects.addElement(spark);
		}
	}
	/**
	 * Reports whether the cell's current type lies in a straight line of three through one of the
	 * six swapDelta patterns. It is always false with no selection or while cascading. Example:
	 * cell 10 (row 1, column 2) under pattern 0 checks columns 1 and 0 of row 1.
	 */
	private boolean isSwapValid(int cell)
	{
		if ((this.swapIndex == -1) || this.cascading)
		{
		}
		else
		{
			for (int k = 0; k < swapDeltaCols.length; k++)
			{
				if ((cell / 8 + swapDeltaRows[k][0] >= 0) && (cell / 8 + swapDeltaRows[k][0] < 8) && (cell / 8 + swapDeltaRows[k][1] >= 0) && (cell / 8 + swapDeltaRows[k][1] < 8) && (cell % 8 + swapDeltaCols[k][0] >= 0) && (cell % 8 + swapDeltaCols[k][0] < 8) && (cell % 8 + swapDeltaCols[k][1] >= 0) && (cell % 8 + swapDeltaCols[k][1] < 8) && (this.board[cell / 8][cell % 8].type == this.board[(cell / 8 + swapDeltaRows[k][0])][cell % 8 + swapDeltaCols[k][0]].type) && (this.board[cell / 8][cell % 8].type == this.board[cell / 8 + swapDeltaRows[k][1]][cell % 8 + swapDeltaCols[k][1]].type))
				{
					return true;
				}
			}
		}
		return false;
	}

	public final void handleInput()
	{
		super.handleInput();

		// A press inside the grid with no selection sets the cursor from the pointer. Example:
		// boardX 24, boardY 14, cell 24 and pointer (80,100) give column 2 and row 3, so cell 26.
		if ((Stage.pointerPressed) && (Stage.contains(this.boardX, this.boardY, this.cellSize << 3, this.cellSize << 3)) && (this.swapIndex == -1))
		{
			Stage.pointerPressed = false;
			this.dragging = true;
			int x = (Stage.pointerX - this.boardX) / this.cellSize;
			this.cursor = (x + ((Stage.pointerY - this.boardY) / this.cellSize << 3));
		}
		// Drag swaps are allowed only on the player layer while nothing is swapping or falling.
		if ((!this.swapping) && (!this.cascading) && (this.layer == this.playerTurn) && (this.layer != BaseScene.BUSY) && (this.dragging))
		{
			if (Stage.pointerDown)
			{
				int dx = Stage.dragX();
				int dy = Stage.dragY();
				// dragX below minus half a cell pairs the cell with its right neighbour and above
				// half a cell with its left; dragY works the same way for the cells below and
				// above. Edge checks keep the pair on the board.
				if (dx < -this.cellSize / 2)
				{
					if (this.cursor % 8 < 7)
					{
						this.swapIndex = this.cursor;
						this.cursor += 1;
						this.dragging = false;
						trySwap();
					}
				}
				else if (dx > this.cellSize / 2)
				{
					if (this.cursor % 8 > 0)
					{
						this.swapIndex = this.cursor;
						this.cursor -= 1;
						this.dragging = false;
						trySwap();
					}
				}
				else if (dy < -this.cellSize / 2)
				{
					if (this.cursor / 8 < 7)
					{
						this.swapIndex = this.cursor;
						this.cursor += 8;
						this.dragging = false;
						trySwap();
					}
				}
				else if ((dy > this.cellSize / 2) && (this.cursor >= 8))
				{
					this.swapIndex = this.cursor;
					this.cursor -= 8;
					this.dragging = false;
					trySwap();
				}
			}
			// Releasing the pointer ends a drag that never passed the half-cell threshold.
			if (Stage.pointerReleased)
			{
				Stage.pointerReleased = false;
				this.dragging = false;
			}
		}
		// keypad 2/4/6/8 move the cursor
		if ((!BaseScene.running) || (this.layer == BaseScene.BUSY))
		{
		}

		else if (Stage.isKeyDown(2))
		{
			// Key 2 moves the cursor up, 4 left, 6 right and 8 down, stopping at the edges.
			// trySwap then swaps with the selected cell if there is one.
			if ((!this.swapping) && (!this.cascading))
			{
				if (this.cursor >= 8)
				{
					this.cursor -= 8;
				}
				trySwap();
				return;
			}

		}
		else if (Stage.isKeyDown(4))
		{
			if ((!this.swapping) && (!this.cascading))
			{
				if (this.cursor % 8 > 0)
				{
					this.cursor -= 1;
				}
				trySwap();
				return;
			}

		}
		else if (Stage.isKeyDown(6))
		{
			if ((!this.swapping) && (!this.cascading))
			{
				if (this.cursor % 8 < 7)
				{
					this.cursor += 1;
				}
				trySwap();
				return;
			}

		}
		else if (Stage.isKeyDown(8))
		{
			if ((!this.swapping) && (!this.cascading))
			{
				if (this.cursor / 8 < 7)
				{
					this.cursor += 8;
				}
				trySwap();
			}

		}
	}

	/**
	 * Each board slot keeps its Gem object. The two exchange type and current pixel position, so
	 * each appears at the other's cell and update eases it toward its target. Input stays BUSY
	 * until the swap is resolved.
	 */
	private void trySwap()
	{
		if ((this.swapIndex == -1) || this.cascading)
		{
		}
		else
		{
			this.layer = BaseScene.BUSY;
			this.nextLayer = null;
			this.swapping = true;
			this.dragging = false;
			Gem mi = this.board[this.cursor / 8][this.cursor % 8];
			Gem mk = this.board[this.swapIndex / 8][this.swapIndex % 8];
			int tmp = mi.x;
			int tmpy = mi.y;
			short tmpv = mi.type;
			mi.x = mk.x;
			mi.y = mk.y;
			mi.type = mk.type;
			mk.x = tmp;
			mk.y = tmpy;
			mk.type = tmpv;
			mk.dir = 1;
			mi.dir = 1;
		}
	}

	/**
	 * Marks every run of three or more equal types: for each cell not holding -2 it counts
	 * matching cells to its right in the same row and below in the same column. Example: columns
	 * 2..4 equal in a row gives a count of 2 from column 2, which marks all three. The full board
	 * is sent only when something was marked.
	 */
	private void checkMatches()
	{
		boolean matched = false;
		for (int i = 0; i < 64; i++)
		{
			if (this.board[i / 8][i % 8].type == -2)
			{
			}
			else
			{
				int matchCount = 0;
				int j = i + 1;
				while ((j % 8 < 8) && (j < 64) && (j / 8 == i / 8) && (this.board[i / 8][i % 8].type == this.board[j / 8][j % 8].type))
				{
					j++;
					matchCount++;
				}
				if (matchCount > 1)
				{
					for (j = i; j < i + matchCount + 1; j++)
					{
						this.board[j / 8][j % 8].matched = true;
						matched = true;
					}
				}
				matchCount = 0;
				j = i + 8;
				while ((j < 64) && (j % 8 == i % 8) && (this.board[i / 8][i % 8].type == this.board[j / 8][j % 8].type))
				{
					j += 8;
					matchCount++;
				}
				if (matchCount > 1)
				{
					// (matchCount + 1) << 3 is the run length in flat-index steps. A count of 2
					// marks i, i+8 and i+16.
					for (j = i; j < i + (matchCount + 1 << 3); j += 8)
					{
						this.board[j / 8][j % 8].matched = true;
						matched = true;
					}
				}
			}
		}
		if (matched)
		{
			NavigationHub.get().sendBoard(this.board);
		}
		else if (this.pendingReset)
		{
			this.pendingReset = false;
			resetSelection();
		}
	}

	/**
	 * Scans each column from the bottom. For every -1 cell, every cell above shifts down one: type
	 * and current y come from the cell above, resting y is set to its row, and it starts falling
	 * with a kick growing from -4 upward. The top cell becomes placeholder -2, raised another 24
	 * px for each hole filled.
	 */
	private void dropTiles()
	{
		for (int x = 0; x < 8; x++)
		{
			int y = 7;
			while (y >= 0)
			{
				if (this.board[((y << 3) + x) / 8][((y << 3) + x) % 8].type == -1)
				{
					int i = -2;
					int offset = 4;
					int m = (y << 3) + x;
					this.cascading = true;
					i = m;
					while (i / 8 > 0)
					{
						this.board[(i / 8)][i % 8].type = this.board[((i - 8) / 8)][(i - 8) % 8].type;
						this.board[(i / 8)][i % 8].frame = i / 8 * this.cellSize;
						if (!this.board[(i / 8)][i % 8].falling)
						{
							this.board[(i / 8)][i % 8].heading = (-offset);

							offset++;
							this.board[(i / 8)][i % 8].falling = true;
						}
						// Taking the upper cell's current y makes the gem fall from where it was
						// drawn, not from its new cell.
						this.board[(i / 8)][i % 8].y = (this.board[((i - 8) / 8)][(i - 8) % 8].y);

						i -= 8;
					}
					this.board[0][m % 8].type = -2;
					this.board[0][m % 8].frame = 0;
					if (!this.board[0][m % 8].falling)
					{
						this.board[0][m % 8].heading = (-offset);

						offset++;
						this.board[0][m % 8].falling = true;
						this.board[0][m % 8].y = 0;
					}
					this.board[0][m % 8].y -= 24;
					// check the same cell again, a gem from above may be empty too
					y++;
				}
				y--;
			}
		}
	}

	/**
	 * The board is painted first so the base scene's overlay draws on top.
	 */
	public final void paint(Graphics g)
	{
		paintGame(g);
		super.paint(g);
	}

	public final void paintGame(Graphics g)
	{
		super.paintGame(g);
		if (BaseScene.running)
		{
			Stage.drawBackground(g);
			// Everything until paintEffects is drawn relative to the board's corner.
			g.translate(this.boardX, this.boardY);

			if (IconRenderer.get((short) 876).index != -1)
			{
				for (int i = 0; i < this.floatingLabels.size(); i++)
				{
					Gem label = (Gem) this.floatingLabels.elementAt(i);
					// The local side's tallies run left to right in 17 px steps, and the other
					// side's mirror from the right edge. Example with cell 24 at i = 2: 30 and
					// 162.
					int xPos = i * 17 - this.cellSize / 2 + 8;
					if (label.frame != GameMidlet.localPlayer.id)
					{
						xPos = (this.cellSize << 3) - i * 17 + this.cellSize / 2 - 8;
					}
					g.drawRegion(IconRenderer.get((short) 876).image, 0, label.type << 4, 16, 16, 0, xPos, (this.cellSize << 3) + this.cellSize, 3);
					Stage.smallFont.draw(g, new StringBuffer(String.valueOf(label.value)).toString(), xPos, (this.cellSize << 3) + this.cellSize - Dimens.fontHeight / 2, 2);
				}
			}
			// Clips to the grid plus the half-cell frame margin.
			g.setClip(-this.cellSize / 2, -this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);

			ImageRef resCursor;
			// On the local turn the cursor blinks off when Stage.frame % 10 is 5. While a cell is
			// selected, it alternates every 3 frames with the second cursor image row.
			if ((this.cursor >= 0) && (this.board[this.cursor / 8][this.cursor % 8] != null) && ((this.activeSide != GameMidlet.localPlayer.id) || (Stage.frame % 10 != 5)) && ((resCursor = IconRenderer.get((short) (Stage.height > 250 ? 878 : 879))).index != -1))
			{
				g.drawRegion(resCursor.image, 0, (this.swapIndex == -1) || (Stage.frame % 6 >= 3) ? 0 : this.cellSize, this.cellSize, this.cellSize, 0, this.board[this.cursor / 8][this.cursor % 8].x, this.board[this.cursor / 8][this.cursor % 8].y, 0);
			}

			ImageRef resGem;
			// The gem sheet has one tileSize-high row per type. Negative types (emptied -1,
			// placeholder -2) are not drawn.
			if ((resGem = IconRenderer.get((short) (Stage.height > 250 ? 875 : 876))).index != -1)
			{
				for (int y = 0; y < 8; y++)
				{
					for (int x = 0; x < 8; x++)
					{
						if ((this.board[y][x] != null) && (this.board[y][x].type >= 0))
						{
							g.drawRegion(resGem.image, 0, this.board[y][x].type * this.tileSize, this.tileSize, this.tileSize, 0, this.board[y][x].x, this.board[y][x].y, 0);
						}
					}
				}
			}

			Stage.drawBackground(g);
			if (Stage.width > 160)
			{
				paintOverlay(g);
			}
			paintHealthBars(g);
			Stage.drawBackground(g);
			// Remaining seconds are -(now - deadline)/1000, truncated toward zero; 12500 ms left
			// shows 12. The label is empty when there is no deadline.
			String sec = "";
			if (BaseScene.deadline != 0L)
			{
				long overdue = (BaseScene.now - BaseScene.deadline) / 1000L;

				sec = new StringBuffer(String.valueOf(sec)).append(-overdue).toString();
			}
			Stage.timerFont.draw(g, new StringBuffer(String.valueOf(sec)).toString(), this.boardX + (this.cellSize << 3) / 2, this.boardY + (this.cellSize << 3) + Stage.timerFont.height() + 2, 2);
			paintEffects(g);
		}
		else
		{
			paintOverlay(g);
		}
	}

	/**
	 * Fills a 10x10 checker of cells starting one cell up and left of the grid, so it covers the
	 * half-cell margin, then draws a two-pixel border.
	 */
	public final void paintBoard(Graphics g)
	{
		g.setClip(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize + 1, (this.cellSize << 3) + this.cellSize + 1);

		for (int y = 0; y < 10; y++)
		{
			for (int x = 0; x < 10; x++)
			{
				if (x % 2 == y % 2)
				{
					g.setColor(5197647);
				}
				else
				{
					g.setColor(2697513);
				}
				g.fillRect(this.boardX - this.cellSize + y * this.cellSize, this.boardY + x * this.cellSize - this.cellSize, this.cellSize, this.cellSize);
			}
		}
		g.setColor(0);
		g.drawRect(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
		g.drawRect(this.boardX - this.cellSize / 2 + 1, this.boardY - this.cellSize / 2 + 1, (this.cellSize << 3) + this.cellSize - 2, (this.cellSize << 3) + this.cellSize - 2);
	}

	/**
	 * Draws both units' HP and MP bars, values, bonus icon and turn marker. The local unit's bars
	 * sit left of playerBarX and fill from the left. The other unit's bars sit right of enemyBarX
	 * and fill from the right through pixel offsets.
	 */
	private void paintHealthBars(Graphics g)
	{
		ImageRef hp;
		int hpFillPixels = 0;

		int mpFillPixels = 0;

		int projAtkFillPixels = 0;
		int projMFillPixels = 0;

		for (int i = 0; i < 2; i++)
		{
			Friend u = (Friend) BaseScene.friends.elementAt(i);
			// The marker shows while a turn animation runs, on each unit that is idle in action
			// state -1, flipping between two rows every 3 frames.
			if ((this.turnPhase != -1) && (u.actionState == -1) && (u.animState == 0) && ((hp = IconRenderer.get((short) (this.specialAttack ? 882 : 881))).index != -1))
			{
				g.drawRegion(hp.image, 0, 48 * Dimens.scale * ((Stage.frame % 6) < 3 ? 0 : 1), 48 * Dimens.scale, 48 * Dimens.scale, 0, u.x, u.y - u.height / 2, 3);
			}

			int px;
			int tx;
			int anc;
			int mc;
			int mi;
			if (u.id == GameMidlet.localPlayer.id)
			{
				int tmp = playerBarX;
				// Example: playerBarX 79, scale 1 and barWidth 40 put the bar at 79 - 60 = 19.
				px = tmp - (10 + 10 * Dimens.scale + barWidth);
				hpFillPixels = 0;
				mpFillPixels = 0;
				projMFillPixels = 0;
				projAtkFillPixels = 0;
				tx = -2;
				anc = 1;
				mc = barWidth - 7;
				mi = barWidth - 16 * Dimens.scale;
				if (Stage.width > 160)
				{
					Stage.smallFont.draw(g, new StringBuffer(String.valueOf(u.name())).append(" ").append(TextIds.levelLabel()).toString(), px + barWidth, u.y, 1);
				}
			}
			else
			{
				int tmp = enemyBarX;
				px = tmp + (10 + 10 * Dimens.scale);
				// Offsetting by the empty width right-aligns the fill; for example, 30 of 120 HP
				// on a 40 px bar leaves a 10 px fill starting 30 px in.
				hpFillPixels += barWidth - u.hp * barWidth / u.maxHp;
				mpFillPixels += barWidth - u.mp * barWidth / u.maxMp;
				projMFillPixels = (barWidth - (u.hp + u.hpDelta) * barWidth / u.maxHp);

				projAtkFillPixels = (barWidth - (u.mp + u.mpDelta) * barWidth / u.maxMp);

				tx = barWidth + 2;
				anc = 0;
				mc = 8;
				mi = 16 * Dimens.scale;
				if (Stage.width > 160)
				{
					Stage.smallFont.draw(g, new StringBuffer(String.valueOf(u.name())).append(" ").append(TextIds.levelLabel()).toString(), px, u.y, 0);
				}
			}
			Stage.smallFont.draw(g, new StringBuffer(String.valueOf(u.hp)).toString(), px + tx, u.y - (Dimens.fontHeight << 1) + 3 * Dimens.scale - Dimens.fontHeight / 2, anc);

			Stage.smallFont.draw(g, new StringBuffer(String.valueOf(u.mp)).toString(), px + tx, u.y - Dimens.fontHeight + 3 * Dimens.scale - Dimens.fontHeight / 2, anc);

			// A bonus shows steadily, or blinks while bonusTimer runs. The timer counts down here,
			// once per paint.
			if (((u.bonus > 0) && (u.bonusTimer <= 0)) || ((u.bonusTimer > 0) && ((Stage.frame % 6) < 3)))
			{
				IconRenderer.draw(g, 880, px + mc, u.y - Dimens.fontHeight * 3, 3);

				Stage.smallFont.draw(g, new StringBuffer(String.valueOf(u.bonus)).toString(), px + mi, u.y - Dimens.fontHeight * 3 - Dimens.fontHeight / 2, anc);

				if (u.bonusTimer > 0)
				{
					u.bonusTimer -= 1;
				}
			}

			if ((u.hpDelta != 0) && ((Stage.frame % 6) >= 3))
			{
				g.setColor(1908254);
			}
			else
			{
				g.setColor(0);
			}
			g.fillRect(px, u.y - (Dimens.fontHeight << 1), barWidth, 6 * Dimens.scale);
			g.fillRect(px, u.y - Dimens.fontHeight, barWidth, 6 * Dimens.scale);
			// A pending HP gain draws the projected level first, so the current fill drawn over it
			// shows the gap.
			if (u.hpDelta > 0)
			{
				g.setColor(16583178);
				g.fillRect(px + projMFillPixels, u.y - 4 - 10 * Dimens.scale, (u.hp + u.hpDelta) * barWidth / u.maxHp, 6 * Dimens.scale);
			}
			if ((u.hpDelta != 0) && ((Stage.frame % 6) >= 3))
			{
				g.setColor(16734553);
			}
			else
			{
				g.setColor(16711680);
			}
			g.fillRect(px + hpFillPixels, u.y - (Dimens.fontHeight << 1), u.hp * barWidth / u.maxHp, 6 * Dimens.scale);
			g.setColor(14137273);
			g.drawRect(px, u.y - (Dimens.fontHeight << 1), barWidth, 6 * Dimens.scale);
			g.drawRect(px, u.y - Dimens.fontHeight, barWidth, 6 * Dimens.scale);
			if (u.mpDelta > 0)
			{
				g.setColor(3771903);
				g.fillRect(px + projAtkFillPixels, u.y - Dimens.fontHeight + 1, (u.mp + u.mpDelta) * barWidth / u.maxMp, 6 * Dimens.scale - 1);
			}
			if ((u.mpDelta != 0) || (u.charged))
			{
				if ((Stage.frame % 6) < 3)
				{
					g.setColor(299247);
				}
				else
				{
					g.setColor(6799871);
				}
			}
			else
			{
				g.setColor(299247);
			}
			g.fillRect(px + mpFillPixels, u.y - Dimens.fontHeight + 1, u.mp * barWidth / u.maxMp, 6 * Dimens.scale - 1);
		}
	}

	/**
	 * Burst markers use a fixed icon. Falling sparks map frames 0..19 to strip frames 0..3, and
	 * homing projectiles use frame/2 + 1.
	 */
	private void paintEffects(Graphics g)
	{
		for (int i = 0; i < this.effects.size(); i++)
		{
			Gem e = (Gem) this.effects.elementAt(i);
			if (e.life > 0)
			{
				IconRenderer.draw(g, 877, e.x, e.y, 3);
			}
			else
			{
				if (e.falling)
				{
					this.spriteStrip.draw(e.frame / 5, e.x, e.y, 0, 3, g);
				}
				else if (e.value >= 0)
				{
					this.spriteStrip.draw(e.frame / 2 + 1, e.x, e.y, 0, 3, g);
				}
			}
		}
	}

	/**
	 * Applies a resolved move: tallies and clears the listed cells, drops the columns, writes the
	 * new types from moves, then shows combo and message text and starts the attack on any unit
	 * with pending hits.
	 */
	public final void applyResult(byte[] matches, MoveData[] moves, byte multiplier, Vector messages)
	{
		for (int i = 0; i < matches.length; i++)
		{
			this.board[matches[i] / 8][matches[i] % 8].matched = true;
			if (Stage.bottom > 300)
			{
				// Tallies come before the clearing loop, which overwrites the types with -1. An
				// existing label for the type gains 20 life and 1 count; otherwise a new one
				// starts at life 40, tagged with the scoring side.
				boolean found = false;
				for (int j = 0; j < this.floatingLabels.size(); j++)
				{
					Gem label = (Gem) this.floatingLabels.elementAt(j);
					if (label.type == this.board[matches[i] / 8][matches[i] % 8].type)
					{
						label.life += 20;
						found = true;
						label.value += 1;
						break;
					}
				}
				if (!found)
				{
					Gem e = new Gem();
					e.type = this.board[matches[i] / 8][matches[i] % 8].type;
					e.life = 40;
					e.value = 1;
					e.frame = this.activeSide;
					this.floatingLabels.addElement(e);
				}
			}
		}
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				if (this.board[y][x].matched)
				{
					this.board[y][x].matched = false;
					spawnProjectile(this.board[y][x].x + 12, this.board[y][x].y + 12, this.board[y][x].type);
					this.board[y][x].type = -1;
				}
			}
		}
		// dropTiles leaves placeholders at the top of each column; moves then sets the real types
		// by flat index.
		dropTiles();
		for (int i = 0; i < moves.length; i++)
		{
			int pos = moves[i].cell;
			this.board[pos / 8][pos % 8].type = moves[i].gemType;
		}
		if (multiplier > 1)
		{
			Stage.showText(new StringBuffer("Combo x").append(multiplier).toString(), Stage.textX, Stage.textY, -1, 1, 20);
		}
		if (messages.size() > 0)
		{
			for (int i = 0; i < messages.size(); i++)
			{
				// Each message is delayed 30 more than the previous one, so they appear in
				// sequence.
				Stage.showText((String) messages.elementAt(i), Stage.textX, Stage.textY + 40, -1, 1, i * 30);
			}
		}
		for (int i = 0; i < 2; i++)
		{
			Friend u = (Friend) BaseScene.friends.elementAt(i);
			u.setState(4);
			// For each other unit with pending hits, the active unit is sent toward it. Action
			// state -1 lets update run the attack countdown, and bonusTimer makes its bonus icon
			// blink for 20 paints.
			if ((u.id == this.activeSide) || (u.pendingHits <= 0))
			{
			}
			else
			{
				Friend actor = BaseScene.friendById(this.activeSide);
				if (actor.actionState != -1)
				{
					actor.moveTo(u.x, u.y);
				}
				actor.actionState = -1;
				if (u.bonus > 0)
				{
					u.bonusTimer = 20;
				}
			}
		}
		Stage.clearPointer();
	}

	/**
	 * The local side's action triggers a match check and arms the chained-match check. Any other
	 * side's move is replayed as a swap of cells move and move2. With com -1 the swap animates but
	 * swapping is cleared, so update neither reverts nor reports it.
	 */
	public final void onUnitAction(int com, int move, int move2)
	{
		if (this.suspended)
		{
			return;
		}
		FriendRef u;
		if ((u = BaseScene.friendById(com)) != null)
		{
			if (u.animState == 4)
				u.animState = 0;
		}
		if (com == GameMidlet.localPlayer.id)
		{
			this.pendingReset = true;
			checkMatches();
			this.pendingEnemyTurn = true;
			return;
		}
		this.layer = BaseScene.BUSY;
		this.nextLayer = null;
		this.swapIndex = move;
		this.cursor = move2;
		trySwap();

		if (com == -1)
		{
			this.swapping = false;
			this.swapIndex = -1;
		}
	}

	/**
	 * Starts a new turn with a fresh deadline. The local side gets the player layer when a move
	 * exists; otherwise the turn ends at once. Any other side's turn leaves input closed.
	 */
	public final void setActiveUnit(int sideID)
	{
		if (this.suspended)
		{
			return;
		}
		this.swapIndex = -1;
		BaseScene.deadline = System.currentTimeMillis() + (BaseScene.turnSeconds * 1000);
		this.activeSide = sideID;
		this.pendingEnemyTurn = false;
		if (sideID == GameMidlet.localPlayer.id)
		{
			if (hasPossibleMove())
			{
				this.nextLayer = this.enemyTurn;
				this.layer = this.playerTurn;
			}
			else
			{
				NavigationHub.get().endTurn();
			}
		}
		else
		{
			this.pendingReset = false;
			this.layer = null;
			this.nextLayer = null;
		}
	}

	/**
	 * Rebuilds the board from cells and drops it in like enter, but without touching units or the
	 * timer.
	 */
	public final void restore(int sideID, byte[][] cells)
	{
		this.activeSide = sideID;
		if (sideID == GameMidlet.localPlayer.id)
		{
			this.needsTurnStart = true;
		}
		fillBoard(cells);
	}

	/**
	 * Ends the match and resets every unit to state 4.
	 */
	public final void leave()
	{
		super.leave();
		BaseScene.running = false;
		this.suspended = false;
		Dialog.get().close();

		this.activeId = -1;
		for (int i = 0; i < BaseScene.friends.size(); i++)
		{
			Friend u = (Friend) BaseScene.friends.elementAt(i);
			u.reset();
			u.setState(4);
		}
	}

	/**
	 * Sizes the dialog to its widest line plus 20, at least 176, and at least 240*scale on screens
	 * 240 or wider. Height is lines*lineHeight + 2*padding + 10 + margin; for example 3 lines at
	 * 20 with padding 4 and margin 2 gives 80. It is centred just above the bottom bar, and the
	 * scene is suspended with timers stopped.
	 */
	public final void showDialog(Vector content)
	{
		Dialog d = Dialog.get();
		d.title = "";
		d.minWidth = (Stage.metrics.stringWidth(d.title) + 20 * Dimens.scale);
		if (d.minWidth < 50 + 20 * Dimens.scale)
		{
			d.minWidth = 50 + 20 * Dimens.scale;
		}
		d.lines = content;
		d.height = (d.lines.size() * Dimens.lineHeight + (Dimens.padding << 1) + 10 + UiMetrics.margin);

		d.width = 0;
		for (int i = 0; i < d.lines.size(); i++)
		{
			String s = (String) d.lines.elementAt(i);
			if (Stage.metrics.stringWidth(s) + 20 > d.width)
			{
				d.width = (Stage.metrics.stringWidth(s) + 20);
			}
		}

		if (d.width < 176)
		{
			d.width = 176;
		}
		if ((Stage.width >= 240) && (d.width < 240 * Dimens.scale))
		{
			d.width = 240 * Dimens.scale;
		}
		d.x = ((Stage.width - d.width) / 2);
		d.y = (Stage.bottom - Stage.bottomBar - d.height - 10);

		Dialog.get().layer = new ScreenLayer(TextIds.DIALOG_LAYER, -1, this);
		this.layer = BaseScene.DIALOG;
		this.nextLayer = null;

		this.activeSide = -1;
		BaseScene.stopTimers();
		this.overlay = null;
		this.suspended = true;
	}

	/**
	 * Replaces only the types of existing gems; positions and falling state are left unchanged.
	 */
	public final void setTiles(byte[][] tiles)
	{
		for (int y = 7; y >= 0; y--)
		{
			for (int x = 7; x >= 0; x--)
			{
				this.board[y][x].type = tiles[y][x];
			}
		}
	}

	public static void cinitclone()
	{
	}

	/**
	 * The next getInstance call builds a fresh scene.
	 */
	public static void clears()
	{
		instance = null;
	}
}
