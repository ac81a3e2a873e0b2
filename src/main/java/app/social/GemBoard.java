/*
 * Runs an 8x8 match-three board that drives a turn-based fight between two fighters. startLevel
 * and resetBoard deal a board through fillBoard, and update then animates each frame: tile swaps
 * and falls, effect particles, the fighters' turn phases and the HP and mana counters. Pointer
 * drags or direction keys pick two adjacent cells, and swapTiles exchanges them. When the slide
 * ends, a swap that makes no line is undone; otherwise the local player's swap goes to GameEngine.
 * The engine answers through selectTile, applyResult, onTurnChange, setTiles and showResults. A
 * cell is addressed by a flat index 0..63, with row = index / 8 and column = index % 8, and the
 * swapping and refilling flags hold off input and matching while tiles move.
 */
package app.social;

import app.social.main.GameCanvas;
import app.social.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A single shared board screen: getInstance creates it on first use and clears() drops it, so the
 * next call builds a fresh one.
 */
public final class GemBoard extends BattleScreen {
    public static GemBoard instance;
	/**
	 * Grid indexed [row][column]. Each cell keeps its Tile object and only the fields change. Type
	 * -1 marks a cleared cell and -2 marks an empty top cell left by dropTiles; only types >= 0
	 * are drawn.
	 */
	private Tile[][] tiles;
	private int boardX;
	private int boardY;
	/**
	 * Pixel edge of one cell: 24 * Layout.scale on screens taller than 250, otherwise 16. The
	 * board spans tileSize << 3 pixels.
	 */
	private int tileSize;
	/**
	 * Flat index of the first cell of a pending swap, or -1 when none; cursor holds the second
	 * cell.
	 */
	private int swapIndex;
	/**
	 * -1 when idle. Otherwise it rises by 2 each frame, clears a growing centred square whenever
	 * it is a multiple of 10, and drops the tiles at 50.
	 */
	private int clearStep;
	private int playerBarX;
	private int enemyBarX;
	/**
	 * Turn animation phase. -1 means idle, 0 and above is a countdown, and -2 means the countdown
	 * has ended and the fighters are settling back.
	 */
	private byte turnPhase;
	/**
	 * Particle list. Entries with life > 0 are short flashes, falling entries are sparks, and the
	 * rest fly toward a target point.
	 */
	private Vector effects;
	/**
	 * True from swapTiles until the slide settles in update; while set, it blocks new selections
	 * and key swaps.
	 */
	private boolean swapping;
	/**
	 * True while dealt or shifted tiles are still falling; swapTiles and isMatchAt do nothing
	 * while it is set.
	 */
	private boolean refilling;

    static {
        Static.regClass(62);
        cinitclone();
    }

    public static GemBoard getInstance() {
        if (instance == null) {
            instance = new GemBoard();
        }
        return instance;
    }

    public GemBoard() {
        tiles = new Tile[8][8];
        clearStep = -1;
        turnPhase = -1;
        effects = new Vector();
        swapping = false;
        refilling = false;
        cursor = 0;
        activeSide = -1;
        // row/column offsets of the two partner cells that would complete a line after one swap
        colOffsets = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        // Entry k here goes with entry k of colOffsets, one row offset and one column offset per
        // partner. For example, k = 0 compares cell (r, c) with (r, c + 1) and (r, c - 2).
        rowOffsets = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
        // row/column offsets of the two neighbours that form a line through a cell
        neighborCols = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        // Entry i goes with entry i of neighborCols. For example, i = 0 checks the two cells to
        // the left, and i = 4 checks left and right, which places the cell in the middle of a
        // line.
        neighborRows = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
        dragStarted = false;
        popups = new Vector();
        pendingReset = false;
        reshuffleNeeded = false;
        // The codes 20 and 21 match the two cases that handleEvent switches on.
        idleState = new Phase(Strings.selectLabel, 20);
        moveState = new Phase(Strings.skipLabel, 21);
        SoundPlayer.play(Strings.battleSound);
        tileSprites = SpriteFactory.load("st", 11 * Layout.scale, 11 * Layout.scale);
        SoundPlayer.stop();
    }

	/**
	 * Code 20 picks the cursor cell as the first swap cell, but only with no swap pending, in idle
	 * state, on the local player's turn and not refilling. In any of those other cases it clears
	 * the selection instead, so a second press deselects. The event is always passed on to the
	 * superclass.
	 */
	public final void handleEvent(final int method, final int event) {
		switch (method) {
            case 20: {
                if (this.swapping) {
                    break;
                }
                if (this.swapIndex != -1 || this.state != this.idleState || this.side != GameMidlet.player.side || this.refilling) {
                    this.swapIndex = -1;
                    break;
                }
                this.swapIndex = this.cursor;
                break;
            }
			case 21: {
				this.resetState();
				break;
			}
			default:
				break;
		}
		super.handleEvent(method, event);
	}
	
	/**
	 * Ends the local turn: tells the engine, hides the action labels and sets side to -1 until
	 * onTurnChange names the next side.
	 */
	private void resetState() {
		GameEngine.getInstance().reset();
		this.side = -1;
		this.state = BattleScreen.hidden;
		this.nextState = null;
	}
	
	/**
	 * On a 240-wide screen with 24-pixel cells, boardX = (240 - 192) / 2 = 24 and boardY = 24 / 2
	 * + 2 = 14.
	 */
	public final void updateLayout() {
		super.updateLayout();
		if (GameCanvas.screenHeight > 250) {
			this.tileSize = 24 * Layout.scale;
			this.tileDrawSize = (byte)(24 * Layout.scale);
		}
		else {
			this.tileSize = 16;
			this.tileDrawSize = 16;
		}
		this.barWidth = 40 * Layout.scale;
		// boardX is only recentred while no turn phase is counting or the battle is stopped, so it
		// keeps its value during a turn animation.
		if (this.turnPhase == -1 || !BattleScreen.running) {
			this.boardX = (GameCanvas.width - (this.tileSize << 3)) / 2;
		}
		this.boardY = this.tileSize / 2 + 2;
		if (GameCanvas.width < 160) {
			this.boardY = 0;
		}
	}
	
	/**
	 * Order matters here. updateLayout sets boardX, tileSize and barWidth, which placeUnits reads.
	 * The deadline is turnTime seconds from now, in milliseconds. fillBoard comes last, and
	 * pendingStart makes update check for a legal move once the dealt tiles land.
	 */
	public final void startLevel(final int side, final int turnTime, final byte[][] tiles) {
		Battle.init();
		super.resetScreen();
		this.closing = false;
		this.side = side;
		BattleScreen.turnTime = turnTime;
		this.state = null;
		this.nextState = null;
		this.activeSide = -1;
		BattleScreen.deadline = System.currentTimeMillis() + BattleScreen.turnTime * 1000;
		if (GameMidlet.player.side == this.side) {
			this.pendingStart = true;
		}
		this.updateLayout();
		this.placeUnits();
		BattleScreen.running = true;
		this.swapIndex = -1;
		this.fillBoard(tiles);
		GameCanvas.resetInput();
	}
	
	/**
	 * Positions both fighters on a ground line near the screen bottom and fixes playerBarX and
	 * enemyBarX. Example with scale 1, boardX 24, tileSize 24 and barWidth 40, when the ground is
	 * below the board: the player sits at 24 + 15 + 40 = 79 and the enemy at 24 + 192 - 15 - 40 =
	 * 161.
	 */
	public final void placeUnits() {
		Camera.getInstance().setPosition(0, 0);
		int boardWidth = this.boardX;
		int length = this.tileSize << 3;
		// Screens shorter than 250 use a fixed left edge of 25 and a span of the screen width
		// minus 50, in place of the board edges.
		if (GameCanvas.screenHeight < 250) {
			length = GameCanvas.width - 50;
			boardWidth = 25;
		}
		for (int i = 0; i < BattleScreen.unitCount; ++i) {
			final Fighter fighter = (Fighter)BattleScreen.units.elementAt(i);
			// Units with side -1 are not placed.
			if (fighter.side != -1) {
				if (fighter.side != GameMidlet.player.side) {
					Facing.flip(fighter);
				}
				final int groundY = GameCanvas.screenHeight - GameCanvas.bottomMargin - Layout.lineHeight / 2;
				fighter.y = groundY;
				fighter.anchorY = groundY;
				// When the ground line lies within the board's height, the left edge moves left by
				// barWidth + 15 * scale, but never below 0.
				if (fighter.y < this.tileSize << 3) {
					boardWidth = this.boardX - this.barWidth - 15 * Layout.scale;
					if (boardWidth < 0) {
						boardWidth = 0;
					}
				}
				if (GameCanvas.width < 160) {
					final int y = GameCanvas.screenHeight - 10;
					fighter.y = y;
					fighter.anchorY = y;
				}
				if (GameCanvas.layoutMode == 0 && GameCanvas.width > 200) {
					fighter.y -= 10;
					fighter.anchorY = fighter.y;
				}
				if (fighter.side == GameMidlet.player.side) {
					this.playerBarX = boardWidth + 15 * Layout.scale + this.barWidth;
					fighter.x = this.playerBarX;
					fighter.barX = this.playerBarX;
					fighter.homeX = 0;
					fighter.velX = 0;
				}
				else {
					this.enemyBarX = boardWidth + length - 15 * Layout.scale - this.barWidth;
					fighter.x = this.enemyBarX;
					fighter.barX = this.enemyBarX;
					fighter.homeX = Creature.spawnX;
					fighter.velX = fighter.homeX;
				}
				fighter.hop = 0;
				fighter.setFacing((byte)0);
				fighter.applyState(fighter.state);
			}
		}
	}
	
	/**
	 * Builds a new Tile for every cell. Each starts above the board and is launched upward, and
	 * frame records the resting y where update lands it. In each row the launch speed runs from
	 * -20 in column 7 to -13 in column 0. For example, at row 2, column 7 with tileSize 24, frame
	 * is 48, y starts at -(168 + 24) = -192 and speedY is -20. The source array must be at least
	 * 8x8.
	 */
	private void fillBoard(final byte[][] array) {
		this.refilling = true;
		for (int i = 7; i >= 0; --i) {
			int n = 20;
			for (int j = 7; j >= 0; --j) {
				(this.tiles[i][j] = new Tile(j * this.tileSize, i * this.tileSize, array[i][j])).frame = this.tiles[i][j].y;
				this.tiles[i][j].speedY = -n;
				--n;
				this.tiles[i][j].falling = true;
				this.tiles[i][j].y = -(j * this.tileSize + 24);
			}
		}
	}
	
	public final void update() {
		super.update();
		// When stopped and not paused, only pauseUpdate runs.
		if (!BattleScreen.running && !BattleScreen.paused) {
			this.pauseUpdate();
			return;
		}
		// This also refreshes BattleScreen.now, which the timer text reads. The deadline is zeroed
		// so expiry fires once, and an idle local turn then ends.
		if (BattleScreen.deadline != 0L && (BattleScreen.now = System.currentTimeMillis()) > BattleScreen.deadline) {
			BattleScreen.deadline = 0L;
			if (this.side == GameMidlet.player.side && this.state == this.idleState) {
				this.resetState();
			}
		}
		boolean anyMoving = false;
		boolean moveDone = false;
		// Slides every moving tile halfway to its target each frame. For example, a gap of 24
		// becomes 12, then 6, then 3. When half the gap is at most 1 on both axes the tile snaps
		// to its target, and the next frame it stops moving and sets moveDone. Steps 1 and 2 are
		// treated alike here.
		for (int i = 63; i >= 0; --i) {
			if (this.tiles[i / 8][i % 8] != null && this.tiles[i / 8][i % 8].moving == 1) {
				int step;
				final Tile tile;
				if ((tile = this.tiles[i / 8][i % 8]).x == tile.targetX && tile.y == tile.targetY) {
					step = -1;
				}
				else if (Math.abs((tile.targetX - tile.x) / 2) <= 1 && Math.abs((tile.targetY - tile.y) / 2) <= 1) {
					tile.x = tile.targetX;
					tile.y = tile.targetY;
					step = 0;
				}
				else {
					if (tile.x != tile.targetX) {
						tile.x += (tile.targetX - tile.x) / 2;
					}
					if (tile.y != tile.targetY) {
						tile.y += (tile.targetY - tile.y) / 2;
					}
					if (MathUtil.distance(tile.x, tile.y, tile.targetX, tile.targetY) <= tile.kind / 5) {
						step = 2;
					}
					else {
						step = 1;
					}
				}
				if (step == -1) {
					this.tiles[i / 8][i % 8].moving = 0;
					moveDone = true;
				}
				else {
					anyMoving = true;
				}
			}
		}
		if (moveDone && this.swapping) {
			// a swap that makes no line is swapped back
			if (!this.isMatchAt(this.cursor) && !this.isMatchAt(this.swapIndex)) {
				final int cursor = this.cursor;
				this.cursor = this.swapIndex;
				this.swapIndex = cursor;
				this.swapTiles();
				this.state = this.idleState;
				this.nextState = this.moveState;
			}
			else if (this.side == GameMidlet.player.side) {
				GameEngine.getInstance().sendSwap(this.swapIndex, this.cursor);
			}
			// Clearing these after the revert means the sliding-back tiles finish without passing
			// through this check again.
			this.swapping = false;
			this.swapIndex = -1;
		}
		// Gravity runs only after all slides stop. x moves by speedX, which shrinks by 1 each
		// frame toward ±1. y moves by speedY, which grows by 2 each frame. A tile lands when y
		// reaches frame, its resting y.
		if (!anyMoving) {
			boolean anyFalling = false;
			for (int j = 63; j >= 0; --j) {
				if (this.tiles[j / 8][j % 8] != null && this.tiles[j / 8][j % 8].falling) {
					this.tiles[j / 8][j % 8].x += this.tiles[j / 8][j % 8].speedX;
					if (this.tiles[j / 8][j % 8].speedX > 1 || this.tiles[j / 8][j % 8].speedX < -1) {
						this.tiles[j / 8][j % 8].speedX -= this.tiles[j / 8][j % 8].speedX / MathUtil.abs(this.tiles[j / 8][j % 8].speedX);
					}
					this.tiles[j / 8][j % 8].y += this.tiles[j / 8][j % 8].speedY;
					this.tiles[j / 8][j % 8].speedY += 2;
					if (this.tiles[j / 8][j % 8].y >= this.tiles[j / 8][j % 8].frame) {
						this.tiles[j / 8][j % 8].y = this.tiles[j / 8][j % 8].frame;
						this.tiles[j / 8][j % 8].falling = false;
					}
					else {
						anyFalling = true;
					}
				}
			}
			// Once every tile has landed after a refill on the local turn: a fresh deal
			// (pendingStart) either opens the idle state or asks for a shuffle when no move
			// exists. After the player's own confirmed swap (reshuffleNeeded), the board is
			// scanned again for lines formed by the falling tiles.
			if (!anyFalling && this.refilling) {
				if (this.side == GameMidlet.player.side) {
					if (!this.pendingStart) {
						if (this.reshuffleNeeded) {
							this.checkMatches();
						}
					}
					else if (this.hasPossibleMatch()) {
						this.state = this.idleState;
						this.nextState = this.moveState;
					}
					else {
						GameEngine.getInstance().requestShuffle();
					}
					this.pendingStart = false;
				}
				this.refilling = false;
			}
		}
		// Example: at clearStep 10, rows and columns 3..4 are cleared; at 20, 2..5; at 40, 0..7,
		// the whole board. Each cleared cell spawns its effect before being set to -1.
		if (this.clearStep != -1) {
			if (this.clearStep % 10 == 0) {
				for (int k = 4 - this.clearStep / 10; k < 4 + this.clearStep / 10; ++k) {
					for (int l = 4 - this.clearStep / 10; l < 4 + this.clearStep / 10; ++l) {
						this.spawnTileEffect(this.tiles[k][l].x + 12, this.tiles[k][l].y + 12, this.tiles[k][l].type);
						this.tiles[k][l].type = -1;
					}
				}
			}
			this.clearStep += 2;
			if (this.clearStep >= 50) {
				this.dropTiles();
				this.clearStep = -1;
			}
		}
		for (int i = 0; i < this.effects.size(); ++i) {
			final Tile effect = (Tile)this.effects.elementAt(i);
			// Flashes start at life 1 and are removed when life reaches 3.
			if (effect.life > 0) {
				++effect.life;
				if (effect.life == 3) {
					this.effects.removeElement(effect);
					continue;
				}
			}
			// Sparks slow horizontally toward ±1, gain 1 of downward speed per frame and advance
			// their frame up to 19. They are removed once they fall below the screen.
			if (effect.falling) {
				effect.x += effect.speedX;
				if (effect.speedX > 1 || effect.speedX < -1) {
					effect.speedX -= effect.speedX / MathUtil.abs(effect.speedX);
				}
				effect.y += effect.speedY;
				++effect.speedY;
				if (effect.moving == 1 && effect.frame < 19) {
					++effect.frame;
				}
				if (effect.y + this.boardY > GameCanvas.height) {
					this.effects.removeElement(effect);
				}
			}
			else {
				// For homing particles, speedY holds the heading angle, value the speed, speed the
				// turn rate and moving the turn direction (-1, 0 or 1). They turn until within 10
				// of the angle to the target, then lock on and speed up by 2 per frame. Movement
				// uses cos and sin shifted right by 10, and a particle is removed once the target
				// is closer than one step.
				final int angle = MathUtil.angle(effect.targetX - effect.x, -(effect.targetY - effect.y));
				if (MathUtil.abs(angle - effect.speedY) > 10) {
					effect.speedY -= effect.speed * effect.moving;
					effect.speedY = MathUtil.normalize(effect.speedY);
				}
				else {
					effect.speedY = angle;
					effect.value += 2;
				}
				if (effect.frame >= 4) {
					effect.frame = 0;
				}
				++effect.frame;
				final int stepX = effect.value * MathUtil.cos(effect.speedY) >> 10;
				final int stepY = -(effect.value * MathUtil.sin(effect.speedY)) >> 10;
				if (MathUtil.distance(effect.x, effect.y, effect.targetX, effect.targetY) >= effect.value) {
					effect.x += stepX;
					effect.y += stepY;
				}
				else {
					this.effects.removeElement(effect);
				}
			}
		}
		// Only the first two units are handled. When a fighter with action -1 is back within 10
		// pixels of its bar: phase -1 starts a countdown of 20 (30 on a bonus turn) and marks both
		// fighters attacking. The countdown then falls to -2, which restores the home bar
		// positions. At -2 the phase returns to -1, the fighter's action becomes 0 and bonusTurn
		// is cleared.
		for (int i = 0; i < 2; ++i) {
			Fighter fighter;
			if ((fighter = (Fighter)BattleScreen.units.elementAt(i)).action == -1 && MathUtil.abs(fighter.barX - fighter.x) < 10) {
				if (this.turnPhase == -2) {
					this.turnPhase = -1;
					fighter.action = 0;
					if (fighter.side == this.activeSide) {
						fighter.pose((byte)10);
						fighter.setAnim(10);
					}
					else {
						fighter.state = 0;
						if (this.activeSide != -1) {
							fighter.setAnim(9);
						}
					}
					this.bonusTurn = false;
					if (fighter.side == GameMidlet.player.side) {
						fighter.velX = 0;
					}
				}
				else if (fighter.action == -1) {
					if (fighter.charging && GameCanvas.frame % 6 == 3) {
						this.spawnSparks(fighter.x, fighter.y - fighter.height, 0);
					}
					if (this.turnPhase == -1) {
						for (int j = 0; j < 2; ++j) {
							final Fighter other = (Fighter)BattleScreen.units.elementAt(j);
							if (other.side != fighter.side) {
								other.setAnim(20);
								other.state = 4;
								other.attacking = true;
								fighter.attacking = true;
							}
						}
						this.turnPhase = 20;
						if (this.bonusTurn) {
							this.turnPhase = 30;
						}
					}
					else if (this.turnPhase >= 0) {
						--this.turnPhase;
						if (this.turnPhase == -1) {
							this.turnPhase = -2;
							if (fighter.side == GameMidlet.player.side) {
								fighter.barX = this.playerBarX;
							}
							else {
								fighter.barX = this.enemyBarX;
							}
						}
					}
				}
			}
			// Displayed HP moves toward its target by maxHp / 100 + 1 per frame, and the last step
			// is clamped so the delta reaches exactly 0. For example, with maxHp 250 the step is
			// 3, so a delta of 7 goes to 4, then 1, then 0. Mana below uses the same maxHp-based
			// step.
			if (fighter.hpDelta > 0) {
				int step = fighter.maxHp / 100 + 1;
				if (fighter.hpDelta - step < 0) {
					step = fighter.hpDelta;
				}
				fighter.hpDelta -= step;
				fighter.hpShown += step;
			}
			else if (fighter.hpDelta < 0) {
				int step = fighter.maxHp / 100 + 1;
				if (fighter.hpDelta + step > 0) {
					step = -fighter.hpDelta;
				}
				fighter.hpShown -= step;
				fighter.hpDelta += step;
			}
			if (fighter.manaDelta > 0) {
				int step = fighter.maxHp / 100 + 1;
				if (fighter.manaDelta - step < 0) {
					step = fighter.manaDelta;
				}
				fighter.manaDelta -= step;
				fighter.manaShown += step;
			}
			else if (fighter.manaDelta < 0) {
				int step = fighter.maxHp / 100 + 1;
				if (fighter.manaDelta + step > 0) {
					step = -fighter.manaDelta;
				}
				fighter.manaShown -= step;
				fighter.manaDelta += step;
			}
		}
		// Popup counters fade out as their life runs down to 0.
		for (int i = 0; i < this.popups.size(); ++i) {
			final Tile popup = (Tile)this.popups.elementAt(i);
			--popup.life;
			if (popup.life <= 0) {
				this.popups.removeElement(popup);
			}
		}
	}
	
	/**
	 * True when any cell matches both partner cells of any of the 16 offset patterns, skipping
	 * patterns that reach off the board. Every cell must hold a Tile.
	 */
	private boolean hasPossibleMatch() {
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				for (int k = 0; k < this.colOffsets.length; ++k) {
					if (i + this.rowOffsets[k][0] >= 0 && i + this.rowOffsets[k][0] < 8 && i + this.rowOffsets[k][1] >= 0 && i + this.rowOffsets[k][1] < 8 && j + this.colOffsets[k][0] >= 0 && j + this.colOffsets[k][0] < 8 && j + this.colOffsets[k][1] >= 0 && j + this.colOffsets[k][1] < 8 && this.tiles[i][j].type == this.tiles[i + this.rowOffsets[k][0]][j + this.colOffsets[k][0]].type && this.tiles[i][j].type == this.tiles[i + this.rowOffsets[k][1]][j + this.colOffsets[k][1]].type) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * n is the cleared tile's type, and the current side's fighter is the target. Types 0 and 4
	 * burst sparks at the cell, type 5 shows nothing, and -1 (already cleared) does nothing. Type
	 * 1 flies to the fighter's body, or to the bonus icon when bonus > 0. Types 2 and 3 fly to the
	 * end of the HP or mana bar fill. This divides by maxHp and maxMana, so both must be nonzero.
	 */
	private void spawnTileEffect(final int x, final int y, final int n) {
		if (n == -1) {
			return;
		}
		final Fighter f = BattleScreen.findUnit(this.side);
		if (f == null) {
			return;
		}
		int sx = 0;
		int sy = 0;
		switch (n) {
			case 0: {
				this.spawnSparks(x + this.boardX, y + this.boardY, 0);
				return;
			}
			case 1: {
				sx = f.x;
				sy = f.y - f.height / 2;
				if (f.bonus > 0) {
					if (f.side == GameMidlet.player.side) {
						sx = this.playerBarX - 20 - 7;
					}
					else {
						sx = this.enemyBarX + 7 + 20;
					}
					sy = f.y - 22;
					break;
				}
				break;
			}
			case 2: {
				if (f.side == GameMidlet.player.side) {
					// Example: with playerBarX 79, barWidth 40 and hpShown 50 of maxHp 100, sx =
					// 79 - 20 - 40 + 20 = 39.
					sx = this.playerBarX - 20 - this.barWidth + f.hpShown * this.barWidth / f.maxHp;
				}
				else {
					sx = this.enemyBarX + (this.barWidth - f.hpShown * this.barWidth / f.maxHp) + 20 - f.hpShown * this.barWidth / f.maxHp;
				}
				sy = f.y - 2 - 10 * Layout.scale;
				break;
			}
			case 3: {
				if (f.side == GameMidlet.player.side) {
					sx = this.playerBarX - 20 - this.barWidth + f.manaShown * this.barWidth / f.maxMana;
				}
				else {
					sx = this.enemyBarX + (this.barWidth - f.manaShown * this.barWidth / f.maxMana) + 20 - f.hpShown * this.barWidth / f.maxHp;
				}
				sy = f.y - 5 * Layout.scale;
				break;
			}
			case 4: {
				this.spawnSparks(x + this.boardX, y + this.boardY, 4);
				return;
			}
			case 5: {
				return;
			}
			default:
				break;
		}
		final Tile tile = new Tile(x + this.boardX, y + this.boardY);
		tile.life = 1;
		this.effects.addElement(tile);
		// Type 1 spawns one homing particle and the other types spawn three. Each starts with a
		// heading aimed at the target, turned by 90 degrees times moving, and is nudged 10 pixels
		// along that heading. Its speed starts at random(4) + 4 and its turn rate at 10 +
		// random(5).
		for (int i = 0; i < ((n != 1) ? 3 : 1); ++i) {
			final Tile tile2 = new Tile(x + this.boardX, y + this.boardY);
			tile2.kind = (short)n;
			tile2.frame = MathUtil.random(3);
			tile2.speedX = MathUtil.angle(sx - (x + this.boardX), -(sy - (y + this.boardY)));
			tile2.moving = (byte)MathUtil.randomRange(-1, 1);
			tile2.speedY = MathUtil.normalize(tile2.speedX + tile2.moving * 90);
			final int velX = 10 * MathUtil.cos(tile2.speedY) >> 10;
			final int velY = -(10 * MathUtil.sin(tile2.speedY)) >> 10;
			tile2.targetX = (short)sx;
			tile2.targetY = (short)sy;
			tile2.x += velX;
			tile2.y += velY;
			tile2.frame = 0;
			tile2.value = (byte)(MathUtil.random(4) + 4);
			tile2.speed = (short)(10 + MathUtil.random(5));
			this.effects.addElement(tile2);
		}
	}
	
	/**
	 * Adds a flash and three falling sparks. Each spark gets a random horizontal direction of -1,
	 * 0 or 1 and an upward start speed. A value of -1 adds nothing.
	 */
	private void spawnSparks(final int x, final int y, final int value) {
		if (value == -1) {
			return;
		}
		final Tile tile = new Tile(x, y);
		tile.life = 1;
		this.effects.addElement(tile);
		for (int i = 0; i < 3; ++i) {
			final int direction = MathUtil.randomRange(-1, 1);
			final Tile effect = new Tile(x, y);
			effect.falling = true;
			effect.frame = MathUtil.random(3);
			effect.speedX = direction * (MathUtil.random(100) / 10);
			effect.speedY = -MathUtil.random(100) / 10;
			effect.value = (byte)value;
			effect.moving = 1;
			effect.life = 0;
			this.effects.addElement(effect);
		}
	}
	
	/**
	 * Tests whether cell n lies on a line of three using the six neighbour patterns. For example,
	 * n = 19 is row 2, column 3, and pattern 4 compares it with (2, 2) and (2, 4). It returns
	 * false with no swap pending or during a refill.
	 */
	private boolean isMatchAt(final int n) {
		if (this.swapIndex == -1 || this.refilling) {
			return false;
		}
		for (int i = 0; i < this.neighborCols.length; ++i) {
			if (n / 8 + this.neighborRows[i][0] >= 0 && n / 8 + this.neighborRows[i][0] < 8 && n / 8 + this.neighborRows[i][1] >= 0 && n / 8 + this.neighborRows[i][1] < 8 && n % 8 + this.neighborCols[i][0] >= 0 && n % 8 + this.neighborCols[i][0] < 8 && n % 8 + this.neighborCols[i][1] >= 0 && n % 8 + this.neighborCols[i][1] < 8 && this.tiles[n / 8][n % 8].type == this.tiles[n / 8 + this.neighborRows[i][0]][n % 8 + this.neighborCols[i][0]].type && this.tiles[n / 8][n % 8].type == this.tiles[n / 8 + this.neighborRows[i][1]][n % 8 + this.neighborCols[i][1]].type) {
				return true;
			}
		}
		return false;
	}
	
	public final void handleInput() {
		super.handleInput();
		// A press on the board with no pending swap moves the cursor to the touched cell. For
		// example, with boardX 24, boardY 14 and tileSize 24, a press at (100, 70) gives column 76
		// / 24 = 3 and row 56 / 24 = 2, so index 19.
		if (GameCanvas.pointerPressed && GameCanvas.pointerIn(this.boardX, this.boardY, this.tileSize << 3, this.tileSize << 3) && this.swapIndex == -1) {
			GameCanvas.pointerPressed = false;
			this.dragStarted = true;
			final int x = (GameCanvas.pointerX - this.boardX) / this.tileSize;
			this.cursor = ((GameCanvas.pointerY - this.boardY) / this.tileSize << 3) + x;
		}
		// A drag longer than half a cell swaps the cursor cell with its neighbour: negative dx
		// goes to cursor + 1, positive dx to cursor - 1, negative dy to cursor + 8 and positive dy
		// to cursor - 8. Edge checks keep the neighbour on the board, and clearing dragStarted
		// limits each press to one swap.
		if (!this.swapping && !this.refilling && this.state == this.idleState && this.state != BattleScreen.hidden && this.dragStarted) {
			if (GameCanvas.pointerHeld) {
				final int dragDeltaX = GameCanvas.dragDeltaX();
				final int dragDeltaY = GameCanvas.dragDeltaY();
				if (dragDeltaX < -this.tileSize / 2) {
					if (this.cursor % 8 < 7) {
						this.swapIndex = this.cursor;
						++this.cursor;
						this.dragStarted = false;
						this.swapTiles();
					}
				}
				else if (dragDeltaX > this.tileSize / 2) {
					if (this.cursor % 8 > 0) {
						this.swapIndex = this.cursor;
						--this.cursor;
						this.dragStarted = false;
						this.swapTiles();
					}
				}
				else {
					if (dragDeltaY < -this.tileSize / 2) {
						if (this.cursor / 8 < 7) {
							this.swapIndex = this.cursor;
							this.cursor += 8;
							this.dragStarted = false;
							this.swapTiles();
						}
					}
					else if (dragDeltaY > this.tileSize / 2 && this.cursor >= 8) {
						this.swapIndex = this.cursor;
						this.cursor -= 8;
						this.dragStarted = false;
						this.swapTiles();
					}
				}
			}
			if (GameCanvas.pointerReleased) {
				GameCanvas.pointerReleased = false;
				this.dragStarted = false;
			}
		}
		if (!BattleScreen.running || this.state == BattleScreen.hidden) {
			return;
		}
		// Keys 2, 4, 6 and 8 move the cursor by -8, -1, +1 and +8 within the board, then call
		// swapTiles. With a cell already selected this performs the swap; without one, swapTiles
		// returns at once and the cursor simply moves.
		if (GameCanvas.isKey(2)) {
			if (!this.swapping && !this.refilling) {
				if (this.cursor >= 8) {
					this.cursor -= 8;
				}
				this.swapTiles();
				return;
			}
		}
		else if (GameCanvas.isKey(4)) {
			if (!this.swapping && !this.refilling) {
				if (this.cursor % 8 > 0) {
					--this.cursor;
				}
				this.swapTiles();
				return;
			}
		}
		else if (GameCanvas.isKey(6)) {
			if (!this.swapping && !this.refilling) {
				if (this.cursor % 8 < 7) {
					++this.cursor;
				}
				this.swapTiles();
				return;
			}
		}
		else if (GameCanvas.isKey(8) && !this.swapping && !this.refilling) {
			if (this.cursor / 8 < 7) {
				this.cursor += 8;
			}
			this.swapTiles();
		}
	}
	
	/**
	 * Exchanges position and type between the two Tile objects, which stay in their grid cells,
	 * and flags both as moving so that update slides them toward their targets. Action labels are
	 * hidden while the swap runs.
	 */
	private void swapTiles() {
		if (this.swapIndex == -1 || this.refilling) {
			return;
		}
		this.state = BattleScreen.hidden;
		this.nextState = null;
		this.swapping = true;
		this.dragStarted = false;
		final Tile tile = this.tiles[this.cursor / 8][this.cursor % 8];
		final Tile tile2 = this.tiles[this.swapIndex / 8][this.swapIndex % 8];
		final int x = tile.x;
		final int y = tile.y;
		final short type = tile.type;
		tile.x = tile2.x;
		tile.y = tile2.y;
		tile.type = tile2.type;
		tile2.x = x;
		tile2.y = y;
		tile2.type = type;
		tile2.moving = 1;
		tile.moving = 1;
	}
	
	/**
	 * Marks every run of three or more equal types going right within a row and going down a
	 * column. Example: if cells 10, 11 and 12 share a type and 13 differs, n = 2 and cells 10
	 * through 12 are marked; a vertical n = 2 marks i, i + 8 and i + 16. Cells of type -2 start no
	 * run. Any find sends the grid to the engine; with none, a pendingReset from selectTile ends
	 * the turn.
	 */
	private void checkMatches() {
		boolean found = false;
		for (int i = 0; i < 64; ++i) {
			if (this.tiles[i / 8][i % 8].type != -2) {
				int n = 0;
				for (int j = i + 1; j % 8 < 8 && j < 64 && j / 8 == i / 8 && this.tiles[i / 8][i % 8].type == this.tiles[j / 8][j % 8].type; ++j) {
					++n;
				}
				if (n > 1) {
					for (int k = i; k < i + n + 1; ++k) {
						this.tiles[k / 8][k % 8].matched = true;
						found = true;
					}
				}
				n = 0;
				for (int l = i + 8; l < 64 && l % 8 == i % 8 && this.tiles[i / 8][i % 8].type == this.tiles[l / 8][l % 8].type; l += 8) {
					++n;
				}
				if (n > 1) {
					for (int m = i; m < i + (n + 1 << 3); m += 8) {
						this.tiles[m / 8][m % 8].matched = true;
						found = true;
					}
                }
            }
        }
        if (found) {
            GameEngine.getInstance().sendMatches(this.tiles);
        } else if (this.pendingReset) {
            this.pendingReset = false;
            this.resetState();
        }
    }

    /**
     * Works column by column from the bottom. Each -1 cell pulls every type and y above it down
     * one row, sets frame to that row's resting y, and gives tiles not already falling an upward
     * kick of -4, -5 and so on. The top cell becomes a -2 placeholder 24 pixels higher. The j++
     * re-checks the same row, because the type pulled down may also be -1. For example, with rows
     * 5 and 6 cleared, row 6 is shifted twice and ends up holding row 4's type.
     */
    private void dropTiles() {
        for (int i = 0; i < 8; i++) {
            for (int j = 7; j >= 0; j--) {
                int offset = (j << 3) + i;
                if (this.tiles[offset / 8][offset % 8].type == -1) {
                    int delay = 4;
                    this.refilling = true;
                    // shift the column above the empty cell down by one
                    for (int k = offset; k / 8 > 0; k -= 8) {
                        this.tiles[k / 8][k % 8].type = this.tiles[(k - 8) / 8][(k - 8) % 8].type;
                        this.tiles[k / 8][k % 8].frame = k / 8 * this.tileSize;
                        if (!this.tiles[k / 8][k % 8].falling) {
                            this.tiles[k / 8][k % 8].speedY = -delay;
                            delay++;
                            this.tiles[k / 8][k % 8].falling = true;
                        }
                        this.tiles[k / 8][k % 8].y = this.tiles[(k - 8) / 8][(k - 8) % 8].y;
                    }
                    this.tiles[0][offset % 8].type = -2;
                    this.tiles[0][offset % 8].frame = 0;
                    if (!this.tiles[0][offset % 8].falling) {
                        this.tiles[0][offset % 8].speedY = -delay;
                        delay++;
                        this.tiles[0][offset % 8].falling = true;
                        this.tiles[0][offset % 8].y = 0;
                    }
                    this.tiles[0][offset % 8].y -= 24;
                    j++;
                }
            }
        }
    }
	
	/**
	 * The board is painted before the superclass, so the superclass draws on top of it.
	 */
	public final void paint(final Graphics graphics) {
		this.paintBoard(graphics);
		super.paint(graphics);
	}
	
	public final void paintBoard(final Graphics graphics) {
		super.paintBoard(graphics);
		if (BattleScreen.running) {
			GameCanvas.prepare(graphics);
			graphics.translate(this.boardX, this.boardY);
			// Per-type popup counters sit one cell below the board in 16x16 icons, 17 pixels
			// apart. The local player's counters run from the left and the opponent's from the
			// right.
			if (ImageBank.get((short)876).index != -1) {
				for (int i = 0; i < this.popups.size(); ++i) {
					final Tile tile = (Tile)this.popups.elementAt(i);
					int x = i * 17 - this.tileSize / 2 + 8;
					if (tile.frame != GameMidlet.player.side) {
						x = (this.tileSize << 3) - i * 17 + this.tileSize / 2 - 8;
					}
					graphics.drawRegion(ImageBank.get((short)876).image, 0, tile.type << 4, 16, 16, 0, x, (this.tileSize << 3) + this.tileSize, 3);
					GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(tile.value).toString(), x, (this.tileSize << 3) + this.tileSize - Layout.lineHeight / 2, 2);
				}
			}
			graphics.setClip(-this.tileSize / 2, -this.tileSize / 2, (this.tileSize << 3) + this.tileSize, (this.tileSize << 3) + this.tileSize);
			ImageRef cursorImage;
			// On the local turn the cursor drops out one frame in ten. While a swap is pending it
			// flips between image rows 0 and 1 every three frames.
			if (this.cursor >= 0 && this.tiles[this.cursor / 8][this.cursor % 8] != null && (this.side != GameMidlet.player.side || GameCanvas.frame % 10 != 5) && (cursorImage = ImageBank.get((short)((GameCanvas.screenHeight > 250) ? 878 : 879))).index != -1) {
				graphics.drawRegion(cursorImage.image, 0, ((this.swapIndex != -1 && GameCanvas.frame % 6 < 3) ? 1 : 0) * this.tileSize, this.tileSize, this.tileSize, 0, this.tiles[this.cursor / 8][this.cursor % 8].x, this.tiles[this.cursor / 8][this.cursor % 8].y, 0);
			}
			ImageRef tileImage;
			if ((tileImage = ImageBank.get((short)((GameCanvas.screenHeight > 250) ? 875 : 876))).index != -1) {
				for (int j = 0; j < 8; ++j) {
					for (int k = 0; k < 8; ++k) {
						if (this.tiles[j][k] != null && this.tiles[j][k].type >= 0) {
							graphics.drawRegion(tileImage.image, 0, this.tiles[j][k].type * this.tileDrawSize, this.tileDrawSize, this.tileDrawSize, 0, this.tiles[j][k].x, this.tiles[j][k].y, 0);
						}
					}
				}
			}
			GameCanvas.prepare(graphics);
			if (GameCanvas.width > 160) {
				this.paintScene(graphics);
			}
			this.paintUnitBars(graphics);
			GameCanvas.prepare(graphics);
			String string = "";
			// Remaining seconds come from truncating division. For example, a deadline 7500 ms
			// ahead gives -(-7500 / 1000) = 7. The text stays empty when the deadline is 0.
			if (BattleScreen.deadline != 0L) {
				string = new StringBuffer().append(string).append(-((BattleScreen.now - BattleScreen.deadline) / 1000L)).toString();
			}
			GameCanvas.titleFont.drawText(graphics, new StringBuffer().append(string).toString(), this.boardX + (this.tileSize << 3) / 2, this.boardY + (this.tileSize << 3) + GameCanvas.titleFont.height() + 2, 2);
			this.paintEffects(graphics);
		}
		else {
			this.paintScene(graphics);
		}
	}
	
	/**
	 * Paints a 10x10 checkerboard starting one cell up and left of the board, clipped to a
	 * half-cell border around it, then draws a two-pixel black frame.
	 */
	public final void paintBackground(final Graphics graphics) {
		graphics.setClip(this.boardX - this.tileSize / 2, this.boardY - this.tileSize / 2, (this.tileSize << 3) + this.tileSize + 1, (this.tileSize << 3) + this.tileSize + 1);
		for (int i = 0; i < 10; ++i) {
			for (int j = 0; j < 10; ++j) {
				if (j % 2 == i % 2) {
					graphics.setColor(5197647);
				}
				else {
					graphics.setColor(2697513);
				}
				graphics.fillRect(this.boardX - this.tileSize + i * this.tileSize, this.boardY + j * this.tileSize - this.tileSize, this.tileSize, this.tileSize);
			}
		}
		graphics.setColor(0);
		graphics.drawRect(this.boardX - this.tileSize / 2, this.boardY - this.tileSize / 2, (this.tileSize << 3) + this.tileSize, (this.tileSize << 3) + this.tileSize);
		graphics.drawRect(this.boardX - this.tileSize / 2 + 1, this.boardY - this.tileSize / 2 + 1, (this.tileSize << 3) + this.tileSize - 2, (this.tileSize << 3) + this.tileSize - 2);
	}
	
	/**
	 * Draws each fighter's turn glow, name, HP and mana text, bonus icon and bars. The player's
	 * fills grow from the left edge. The enemy's are right-aligned by an offset of barWidth minus
	 * the filled width: with barWidth 40 and hpShown 30 of maxHp 120, the fill is 10 wide at
	 * offset 30.
	 */
	private void paintUnitBars(final Graphics graphics) {
		int hpOffset = 0;
		int manaOffset = 0;
		for (int j = 0; j < 2; ++j) {
			final Fighter fighter = (Fighter)BattleScreen.units.elementAt(j);
			ImageRef glowImage;
			if (this.turnPhase != -1 && fighter.action == -1 && fighter.state == 0 && (glowImage = ImageBank.get((short)(this.bonusTurn ? 882 : 881))).index != -1) {
				graphics.drawRegion(glowImage.image, 0, 48 * Layout.scale * ((GameCanvas.frame % 6 < 3) ? 0 : 1), 48 * Layout.scale, 48 * Layout.scale, 0, fighter.x, fighter.y - fighter.height / 2, 3);
			}
			int barX;
			int hpDeltaOffset;
			int manaDeltaOffset;
			int textOffset;
			int anchor;
			int bonusIconOffset;
			int bonusTextOffset;
			if (fighter.side == GameMidlet.player.side) {
				barX = this.playerBarX - (10 + 10 * Layout.scale + this.barWidth);
				hpOffset = 0;
				manaDeltaOffset = 0;
				hpDeltaOffset = 0;
				manaOffset = 0;
				textOffset = -2;
				anchor = 1;
				bonusIconOffset = this.barWidth - 7;
				bonusTextOffset = this.barWidth - 16 * Layout.scale;
				if (GameCanvas.width > 160) {
					GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(fighter.getName()).append(" ").append(Strings.nameSuffix()).toString(), barX + this.barWidth, fighter.y, 1);
				}
			}
			else {
				barX = this.enemyBarX + (10 + 10 * Layout.scale);
				hpOffset += this.barWidth - fighter.hpShown * this.barWidth / fighter.maxHp;
				manaOffset += this.barWidth - fighter.manaShown * this.barWidth / fighter.maxMana;
				hpDeltaOffset = this.barWidth - (fighter.hpShown + fighter.hpDelta) * this.barWidth / fighter.maxHp;
				manaDeltaOffset = this.barWidth - (fighter.manaShown + fighter.manaDelta) * this.barWidth / fighter.maxMana;
				textOffset = this.barWidth + 2;
				bonusIconOffset = 8;
				anchor = 0;
				bonusTextOffset = 16 * Layout.scale;
				if (GameCanvas.width > 160) {
					GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(fighter.getName()).append(" ").append(Strings.nameSuffix()).toString(), barX, fighter.y, 0);
				}
			}
			GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(fighter.hpShown).toString(), barX + textOffset, fighter.y - (Layout.lineHeight << 1) + 3 * Layout.scale - Layout.lineHeight / 2, anchor);
			GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(fighter.manaShown).toString(), barX + textOffset, fighter.y - Layout.lineHeight + 3 * Layout.scale - Layout.lineHeight / 2, anchor);
			// The bonus icon shows steadily when bonus > 0 and no timer runs. While bonusTimer
			// counts down it blinks every three frames, and each painted frame lowers the timer by
			// 1.
			if ((fighter.bonus > 0 && fighter.bonusTimer <= 0) || (fighter.bonusTimer > 0 && GameCanvas.frame % 6 < 3)) {
				ImageBank.draw(graphics, 880, barX + bonusIconOffset, fighter.y - Layout.lineHeight * 3, 3);
				GameCanvas.smallFont.drawText(graphics, new StringBuffer().append(fighter.bonus).toString(), barX + bonusTextOffset, fighter.y - Layout.lineHeight * 3 - Layout.lineHeight / 2, anchor);
				if (fighter.bonusTimer > 0) {
					--fighter.bonusTimer;
				}
			}
			if (fighter.hpDelta != 0 && GameCanvas.frame % 6 >= 3) {
				graphics.setColor(1908254);
			}
			else {
				graphics.setColor(0);
			}
			graphics.fillRect(barX, fighter.y - (Layout.lineHeight << 1), this.barWidth, 6 * Layout.scale);
			graphics.fillRect(barX, fighter.y - Layout.lineHeight, this.barWidth, 6 * Layout.scale);
			// While HP or mana is rising, a lighter bar at the target amount is drawn behind the
			// current fill.
			if (fighter.hpDelta > 0) {
				graphics.setColor(16583178);
				graphics.fillRect(barX + hpDeltaOffset, fighter.y - 4 - 10 * Layout.scale, (fighter.hpShown + fighter.hpDelta) * this.barWidth / fighter.maxHp, 6 * Layout.scale);
			}
			if (fighter.hpDelta != 0 && GameCanvas.frame % 6 >= 3) {
				graphics.setColor(16734553);
			}
			else {
				graphics.setColor(16711680);
			}
			graphics.fillRect(barX + hpOffset, fighter.y - (Layout.lineHeight << 1), fighter.hpShown * this.barWidth / fighter.maxHp, 6 * Layout.scale);
			graphics.setColor(14137273);
			graphics.drawRect(barX, fighter.y - (Layout.lineHeight << 1), this.barWidth, 6 * Layout.scale);
			graphics.drawRect(barX, fighter.y - Layout.lineHeight, this.barWidth, 6 * Layout.scale);
			if (fighter.manaDelta > 0) {
				graphics.setColor(3771903);
				graphics.fillRect(barX + manaDeltaOffset, fighter.y - Layout.lineHeight + 1, (fighter.manaShown + fighter.manaDelta) * this.barWidth / fighter.maxMana, 6 * Layout.scale - 1);
			}
			// While mana changes or the fighter charges, the flash frames draw a lighter fill, and
			// continue skips the normal fill.
			if (fighter.manaDelta != 0 || fighter.charging) {
				if (GameCanvas.frame % 6 >= 3) {
					graphics.setColor(6799871);
					graphics.fillRect(barX + manaOffset, fighter.y - Layout.lineHeight + 1, fighter.manaShown * this.barWidth / fighter.maxMana, 6 * Layout.scale - 1);
					continue;
				}
			}
			graphics.setColor(299247);
			graphics.fillRect(barX + manaOffset, fighter.y - Layout.lineHeight + 1, fighter.manaShown * this.barWidth / fighter.maxMana, 6 * Layout.scale - 1);
		}
	}
	
	/**
	 * Flashes use a single image. Sparks use sprite frame frame / 5, which is 0..3 because frame
	 * stops at 19. Homing particles cycle through sprite frames 1..4.
	 */
	private void paintEffects(final Graphics graphics) {
		for (int i = 0; i < this.effects.size(); ++i) {
			final Tile tile = (Tile)this.effects.elementAt(i);
			if (tile.life > 0) {
				ImageBank.draw(graphics, 877, tile.x, tile.y, 3);
			}
			else if (tile.falling) {
				this.tileSprites.drawFrame(tile.frame / 5, tile.x, tile.y, 0, 3, graphics);
			}
			else if (tile.value >= 0) {
				this.tileSprites.drawFrame(tile.frame / 2 + 1, tile.x, tile.y, 0, 3, graphics);
			}
		}
	}
	
	/**
	 * Applies a match result from the engine. Cleared indexes are marked, and together with cells
	 * checkMatches marked earlier they spawn effects and become -1. dropTiles then shifts the
	 * columns. The updates come after that shift, since they overwrite the shifted cells and the
	 * -2 placeholders with new types.
	 */
	public final void applyResult(final byte[] cleared, final TileUpdate[] updates, final byte combo, final Vector messages) {
		for (int i = 0; i < cleared.length; ++i) {
			this.tiles[cleared[i] / 8][cleared[i] % 8].matched = true;
			// On screens taller than 300, each cleared tile raises its type's popup count: an
			// existing popup gains 1 and 20 life, and a new one starts at count 1 with life 40.
			if (GameCanvas.height > 300) {
				boolean counted = false;
				for (int j = 0; j < this.popups.size(); ++j) {
					final Tile tile;
					if ((tile = (Tile)this.popups.elementAt(j)).type == this.tiles[cleared[i] / 8][cleared[i] % 8].type) {
						tile.life += 20;
						counted = true;
						++tile.value;
						break;
					}
				}
				if (!counted) {
					final Tile popup;
					(popup = new Tile()).type = this.tiles[cleared[i] / 8][cleared[i] % 8].type;
					popup.life = 40;
					popup.value = 1;
					popup.frame = this.side;
					this.popups.addElement(popup);
				}
			}
		}
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (this.tiles[i][j].matched) {
                    this.tiles[i][j].matched = false;
                    this.spawnTileEffect(this.tiles[i][j].x + 12, this.tiles[i][j].y + 12, this.tiles[i][j].type);
                    this.tiles[i][j].type = -1;
                }
            }
        }
        this.dropTiles();
        for (int i = 0; i < updates.length; i++) {
            int offset = updates[i].index;
            this.tiles[offset / 8][offset % 8].type = updates[i].type;
        }
        if (combo > 1) {
            GameCanvas.addFloatingText(new StringBuffer("Combo x").append(combo).toString(), GameCanvas.comboX, GameCanvas.comboY, -1, 1, 20);
        }
        // Each message's last argument grows by 30, so the texts follow one another.
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                GameCanvas.addFloatingText((String) messages.elementAt(i), GameCanvas.comboX, GameCanvas.comboY + 40, -1, 1, i * 30);
            }
        }
        // When the opponent has pending damage, the current side's fighter moves to it unless its
        // action is already -1, then gets action -1, which starts the turn phase in update. This
        // expects findUnit(this.side) to return a fighter here. An opponent bonus starts a
        // 20-frame blink.
        for (int i = 0; i < 2; i++) {
            Fighter unit = (Fighter) BattleScreen.units.elementAt(i);
            unit.setAnim(4);
            if (unit.side != this.side && unit.pendingDamage > 0) {
                Fighter me = BattleScreen.findUnit(this.side);
                if (me.action != -1) {
                    me.moveTo(unit.x, unit.y);
                }
                me.action = -1;
                if (unit.bonus > 0) {
                    unit.bonusTimer = 20;
                }
            }
        }
        GameCanvas.resetInput();
    }

    /**
     * The engine's echo of a swap, ignored once results are showing. On the local player's side
     * the swap already happened here. It scans for lines now, and reshuffleNeeded repeats the scan
     * after the refill, while pendingReset ends the turn if nothing matches. Other sides replay
     * the swap from boardPos to pos; side -1 clears swapping so the end-of-slide check is skipped.
     */
    public final void selectTile(int side, int boardPos, int pos) {
        if (this.closing) {
            return;
        }
        Creature f1 = BattleScreen.findUnit(side);
        if (f1 != null && f1.state == 4) {
            f1.state = 0;
        }
        if (side == GameMidlet.player.side) {
            this.pendingReset = true;
            this.checkMatches();
            this.reshuffleNeeded = true;
            return;
        }
        this.state = BattleScreen.hidden;
        this.nextState = null;
        this.swapIndex = boardPos;
        this.cursor = pos;
        this.swapTiles();
        if (side == -1) {
            this.swapping = false;
            this.swapIndex = -1;
        }
    }

    /**
     * Restarts the turn timer. The local side goes idle if a move exists and otherwise asks for a
     * shuffle, and the opponent's turn hides the action labels.
     */
    public final void onTurnChange(int side) {
        if (this.closing) {
            return;
        }
        this.swapIndex = -1;
        BattleScreen.deadline = System.currentTimeMillis() + BattleScreen.turnTime * 1000;
        this.side = side;
        this.reshuffleNeeded = false;
        if (side == GameMidlet.player.side) {
            if (this.hasPossibleMatch()) {
                this.nextState = this.moveState;
                this.state = this.idleState;
                return;
            }
            GameEngine.getInstance().requestShuffle();
            return;
        }
        this.pendingReset = false;
        this.state = null;
        this.nextState = null;
    }

    /**
     * pendingStart makes update check for a legal move once the new deal lands.
     */
    public final void resetBoard(int side, byte[][] tiles) {
        this.side = side;
        if (side == GameMidlet.player.side) {
            this.pendingStart = true;
        }
        this.fillBoard(tiles);
    }

    public final void onStop() {
        super.onStop();
        BattleScreen.running = false;
        this.closing = false;
        DialogManager.getInstance().close();
        this.activeSide = -1;
        for (int i = 0; i < BattleScreen.units.size(); i++) {
            Fighter f = (Fighter) BattleScreen.units.elementAt(i);
            f.reset();
            f.setAnim(4);
        }
    }

    /**
     * Sizes and places the results dialog. Height is at least 50 + 20 * scale. Width is the widest
     * line plus 20, at least 176, and at least 240 * scale on screens 240 wide or more. For
     * example, a widest line of 150 gives 170, then 176, then 240 at scale 1, so x = 0. Setting
     * closing makes selectTile and onTurnChange ignore later calls.
     */
    public final void showResults(Vector lines) {
        DialogManager dialogs = DialogManager.getInstance();
        String title = "";
        dialogs.message = title;
        dialogs.height = GameCanvas.metrics.width(dialogs.message) + 20 * Layout.scale;
        if (dialogs.height < 50 + 20 * Layout.scale) {
            dialogs.height = 50 + 20 * Layout.scale;
        }
        dialogs.lines = lines;
        dialogs.rowsHeight = dialogs.lines.size() * Layout.rowHeight + (Layout.pad << 1) + 10 + Metrics.footerHeight;
        dialogs.width = 0;
        for (int i = 0; i < dialogs.lines.size(); i++) {
            String s = (String) dialogs.lines.elementAt(i);
            if (GameCanvas.metrics.width(s) + 20 > dialogs.width) {
                dialogs.width = GameCanvas.metrics.width(s) + 20;
            }
        }
        if (dialogs.width < 176) {
            dialogs.width = 176;
        }
        if (GameCanvas.width >= 240 && dialogs.width < 240 * Layout.scale) {
            dialogs.width = 240 * Layout.scale;
        }
        dialogs.x = (GameCanvas.width - dialogs.width) / 2;
        dialogs.y = GameCanvas.height - GameCanvas.bottomMargin - dialogs.rowsHeight - 10;
        DialogManager.getInstance().dialogState = new Phase(Strings.closeLabel, -1, this);
        this.state = BattleScreen.dialog;
        this.nextState = null;
        this.side = -1;
        BattleScreen.resetUnits();
        this.dialogState = null;
        this.closing = true;
    }

    /**
     * Replaces only the types, without moving or animating tiles; fillBoard must have built the
     * grid first.
     */
    public final void setTiles(byte[][] tiles) {
        for (int r = 7; r >= 0; r--) {
            for (int c = 7; c >= 0; c--) {
                this.tiles[r][c].type = tiles[r][c];
            }
        }
    }

    public static void cinitclone() {
    }

    /**
     * The next getInstance call builds a fresh board.
     */
    public static void clears() {
        instance = null;
    }

    private int[][] neighborCols;
    private int[][] neighborRows;
    private int[][] colOffsets;
    private int[][] rowOffsets;
    private SpriteFactory tileSprites;
    private byte tileDrawSize;
    /**
     * Flat index 0..63 of the highlighted cell, which is also the second cell of a swap.
     */
    private int cursor;
    public int activeSide;
    private boolean closing;
    /**
     * Set elsewhere; it stretches the turn countdown to 30, picks the other glow image and is
     * cleared when the turn animation ends.
     */
    public boolean bonusTurn;
    private boolean pendingStart;
    private boolean dragStarted;
    /**
     * Bar width in pixels, 40 * Layout.scale, set in updateLayout.
     */
    private int barWidth;
    private Vector popups;
    /**
     * Set by the local player's confirmed swap; if checkMatches then finds no line, the turn ends.
     */
    private boolean pendingReset;
    private boolean reshuffleNeeded;
    private Phase idleState;
    private Phase moveState;
}
