/*
 * Runs a two-player match-three battle on an 8x8 gem grid, drawn between two units with HP, SP and
 * shield readouts beside them. Boards from GameLogic come in through startBattle, resetBoard or
 * setGrid, and update then animates every frame: swapped gems ease into place, gems fall, effects
 * fly, the attack sequence steps and HP and SP count toward pending values. Drags and direction
 * keys pick a cell into pendingIndex and a neighbour into cursor, and swapTiles exchanges them.
 * When that animation ends, update either sends the swap or swaps back, and GameLogic replies
 * through onSwap, applyMatches, startTurn and showResults.
 */
package app.friends;

import app.friends.main.GameMidlet;
import app.friends.main.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One shared instance holds all board, animation and turn state. The inherited turnOwner,
 * battleActive, turnDeadline and left/right command fields are read and written throughout to
 * decide when input is accepted.
 */
public final class PuzzleBoard extends BattleScreen {
    /**
     * Tile array
     */
    private Gem[][] tiles = new Gem[8][8];
    /**
     * Board x offset
     */
    private int offsetX;
    /**
     * Board y offset
     */
    private int offsetY;
    /**
     * Tile size in pixels
     */
    private int tileSize;
    /**
     * Cell index picked for a swap, or -1
     */
    private int pendingIndex;
    /**
     * Cascade wave timer
     */
    private int cascadeTimer = -1;
    /**
     * Player panel x
     */
    private int playerPanelX;
    /**
     * Enemy panel x
     */
    private int enemyPanelX;
    /**
     * Attack sequence timer
     */
    private byte specialTimer = -1;
    /**
     * Effects vector (puffs, particles, missiles)
     */
    private Vector effects = new Vector();
    /**
     * Swap animation flag
     */
    private boolean swapping = false;
    /**
     * Settle animation flag
     */
    private boolean settling = false;
    /**
     * Select command
     */
    private MenuItem idleState;
    /**
     * End turn command
     */
    private MenuItem swapState;
    /**
     * Sprite sheet for effects
     */
    private SpriteSheet spriteSheet;
    /**
     * Gem sprite size in pixels
     */
    private byte cellSize;
    /**
     * Current cursor cell index
     */
    private int cursor = 0;
    /**
     * Active turn actor unit id
     */
    public int activeActor = -1;
    /**
     * Results shown; further moves are ignored
     */
    private boolean paused = false;
    /**
     * Double attack special active
     */
    public boolean doubleAttack = false;
    /**
     * Pending turn start (player hasn't settled board yet)
     */
    private boolean pendingTurnStart = false;
    /**
     * Column offsets of the two partner gems for each move pattern
     */
    private int[][] knightOffsetsA;
    /**
     * Row offsets of the two partner gems for each move pattern
     */
    private int[][] knightOffsetsB;
    /**
     * Column offsets of the two partner gems for each line check after a swap
     */
    private int[][] hintOffsetsA;
    /**
     * Row offsets of the two partner gems for each line check after a swap
     */
    private int[][] hintOffsetsB;
    /**
     * Cell picked by pointer, waiting for a drag
     */
    private boolean cursorActive = false;
    /**
     * HP bar width in pixels
     */
    private int barWidth;
    /**
     * Shared singleton instance
     */
    public static PuzzleBoard instance;
    /**
     * Match quantity popup entries
     */
    private Vector popups = new Vector();
    /**
     * Defer end-turn until no matches remain
     */
    private boolean pendingFlush = false;
    /**
     * Player took their turn; handle when cascade finishes
     */
    private boolean turnPending = false;

    static {
        Static.regClass(62);
        cinitclone();
    }

    /**
     * Builds the board on first use, which also loads the effects sprite sheet. After clears sets
     * instance to null, the next call builds a fresh board whose tiles stay empty until dropBoard
     * fills them.
     */
    public static PuzzleBoard getInstance() {
        if (instance == null)
            return instance = new PuzzleBoard();
        return instance;
    }

    /**
     * Creates new puzzle board and loads sprite sheet
     */
    public PuzzleBoard() {
        // Offsets of the two partner gems for each pattern
        this.knightOffsetsA = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        // Partner n of pattern k sits at row i + knightOffsetsB[k][n] and column j +
        // knightOffsetsA[k][n]. Pattern 0 is rows {0,0} and columns {1,-2}: if the gems at j, j+1
        // and j-2 share a type, moving the gem at j-2 one step right lines up three. Pattern 12
        // checks both diagonals above, (i-1, j-1) and (i-1, j+1), which line up once the gem at
        // (i, j) moves up.
        this.knightOffsetsB = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};

        // The six pairs are read the same way. They cover the two cells to the left, the two
        // above, the two to the right, the two below, the left and right neighbours, and the
        // neighbours above and below. Together these are every way a single cell can be part of a
        // line of three.
        this.hintOffsetsA = new int[][] {{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        this.hintOffsetsB = new int[][] {{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};

        // The numbers 20 and 21 are the command ids that onCommand switches on. update and
        // startTurn compare leftCommand with idleState to tell whether the local player may still
        // move.
        idleState = new MenuItem(Strings.SELECT, 20);
        swapState = new MenuItem(Strings.END_TURN, 21);

        // Each sprite sheet frame is 11*scale pixels square. paintEffects draws falling particles
        // and missiles from this sheet.
        Sound.begin(Strings.EFFECTS_PACK);
        spriteSheet = SpriteSheet.load("st", Metrics.scale * 11, Metrics.scale * 11);
        Sound.end();
    }

    /**
     * Command 20 toggles the picked cell. It picks the cursor cell only when nothing is picked
     * yet, the local player owns the turn, the select command is showing and no gems are settling;
     * otherwise it clears the pick. It is ignored while a swap animates. Every command is then
     * passed on to BattleScreen.
     */
    public final void onCommand(int command, int message) {
        switch (command) {
            case 20:
                if (!swapping) {
                    if (pendingIndex == -1 && leftCommand == idleState && turnOwner == GameMidlet.player.playerId && !settling) {
                        pendingIndex = cursor;
                        break;
                    }
                    pendingIndex = -1;
                }
                break;
            case 21:
                // Ending the turn works whether or not a swap was made.
                enterWaitState();
                break;
        }
        super.onCommand(command, message);
    }

    /**
     * Transitions to wait state
     * Nulls command buttons; GameLogic takes over
     */
    private void enterWaitState() {
        // GameLogic is told first and only then are the commands cleared. Setting turnOwner to -1
        // makes update's deadline and settle branches stop treating the local player as the one to
        // act.
        GameLogic.getInstance().endTurn();

        // handleInput skips both drag and key moves while the left command is SELECT_TARGET, so
        // the board stays locked until startTurn.
        leftCommand = SELECT_TARGET;
        this.turnOwner = -1;
        rightCommand = null;
    }

    public final void layout() {
        super.layout();

        // Tall views scale the tile with Metrics.scale; short views use a fixed 16 pixels.
        // cellSize is the source square size for gem sprites.
        if (Screen.viewHeight > 250)
            tileSize = 24 * Metrics.scale;
        else
            tileSize = 16;
        cellSize = (byte) tileSize;

        // The bar width is read by placeUnits, launchMissiles and paintStatusBars, so it must be
        // set before any of them run.
        barWidth = Metrics.scale * 40;

        // Centres the eight tiles horizontally: a width of 240 with 16-pixel tiles gives (240 -
        // 128) / 2 = 56. The value is left alone while an attack sequence is counting in an active
        // battle.
        if (specialTimer == -1 || !battleActive) offsetX = (Screen.screenWidth - (tileSize << 3)) / 2;
        if (Screen.screenWidth < 160) {
            offsetY = 0;
        } else {
            // Half a tile plus 2 leaves room above the grid for the frame that paintBackground
            // draws at offsetY - tileSize/2.
            offsetY = tileSize / 2 + 2;
        }
    }

    /**
     * Starts a battle with the given turn owner, turn time and board
     */
    public final void startBattle(int currentTurn, int maxTime, byte[][] grid) {
        // The order matters. layout must come before placeUnits, which reads offsetX, tileSize and
        // barWidth, and before dropBoard, which places gems at multiples of tileSize.
        Clock.reset();
        super.resetState();
        paused = false;

        this.turnOwner = currentTurn;
        turnSeconds = maxTime;
        // Both commands start empty, even for the local owner. pendingTurnStart makes update turn
        // them on only after the dropped board has landed and a move is known to exist.
        leftCommand = null;
        rightCommand = null;
        activeActor = -1;
        // The deadline is absolute wall-clock time: 30 turn seconds put it 30000 ms after now.
        turnDeadline = System.currentTimeMillis() + turnSeconds * 1000;

        if (GameMidlet.player.playerId == this.turnOwner) {
            pendingTurnStart = true;
        }

        layout();
        placeUnits();

        battleActive = true;
        pendingIndex = -1;
        dropBoard(grid);
        Screen.requestRepaint();
    }

    public final void placeUnits() {
        // The panel positions are computed from the left of the screen, so the camera is reset
        // first.
        Camera.getInstance().moveTo(0, 0);

        // rightMargin is a width, not a right edge. The enemy is placed at leftMargin +
        // rightMargin minus its panel room.
        int leftMargin = offsetX;
        int rightMargin = tileSize << 3;

        if (Screen.viewHeight < 250) {
            leftMargin = 25;
            rightMargin = Screen.screenWidth - 50;
        }

        // Only units with a playerId are placed. An opponent is mirrored so that it faces the
        // local player.
        for (int i = 0; i < unitCount; i++) {
            Unit u = (Unit) BattleScreen.units.elementAt(i);

            if (u.playerId != -1) {
                if (u.playerId != GameMidlet.player.playerId)
                    UnitHelper.mirror(u);

                u.baseY = u.y = Screen.viewHeight - Screen.softkeyHeight - Metrics.lineHeight / 2;

                // When a unit stands higher than the grid's height, the left margin moves left of
                // the board by one bar plus 15*scale, and is clamped at 0 so panels stay on
                // screen. For example, with offsetX 56, barWidth 40 and scale 1, the margin
                // becomes 1.
                if (u.y < (tileSize << 3)) {
                    leftMargin = offsetX - barWidth - 15 * Metrics.scale;
                    if (leftMargin < 0)
                        leftMargin = 0;
                }

                if (Screen.screenWidth < 160) {
                    u.baseY = u.y = Screen.viewHeight - 10;
                } else if (Screen.layoutMode == 0 && Screen.screenWidth > 200) {
                    u.baseY = u.y -= 10;
                }

                if (u.playerId == GameMidlet.player.playerId) {
                    // The local panel x leaves room on its left for the bars that paintStatusBars
                    // draws at x - (10 + 10*scale + barWidth). With margin 56, scale 1 and
                    // barWidth 40 this gives 111, and the enemy gets 56 + 128 - 15 - 40 = 129.
                    playerPanelX = leftMargin + 15 * Metrics.scale + barWidth;
                    u.targetX = u.x = playerPanelX;
                    u.facing = 0;
                    u.homeFacing = 0;
                } else {
                    enemyPanelX = leftMargin + rightMargin - 15 * Metrics.scale - barWidth;
                    u.targetX = u.x = enemyPanelX;
                    u.homeFacing = u.facing = Monster.FACING_LEFT;
                }

                // The unit restarts at frame 0 and state 0, then its current action is applied
                // again from that reset state.
                u.animFrame = 0;
                u.setState((byte) 0);

                u.setAction(u.action);
            }
        }
    }

    /**
     * Downward wave drop animation from server 2D array
     *
     * @param grid server tile array
     */
    private void dropBoard(byte[][] grid) {
        int offset = 0;

        // settling stays true until every gem has landed. swapTiles, wouldMatch and the input code
        // all refuse to act while it is set.
        settling = true;
        for (int i = 7; i >= 0; i--) {
            int splash = 20;
            for (int j = 7; j >= 0; j--) {
                // Each gem is built at its resting spot, and frame keeps that resting y so the
                // fall in update knows where to stop. y is then moved above the board and an
                // upward kick is given. splash starts at 20 for column 7 and drops by one per
                // column, so for row 3, column 2 with 16-pixel tiles: rest y 48, start y -56, vy
                // -15.
                tiles[i][j] = new Gem(j * tileSize, i * tileSize, grid[i][j]);
                tiles[i][j].frame = tiles[i][j].y;
                tiles[i][j].vy = -splash;
                splash--;
                tiles[i][j].falling = true;
                tiles[i][j].y = -(j * tileSize + 24);
            }
        }
    }

    public final void update() {
        // Outside a battle, and once closing has finished, only the idle update runs.
        super.update();
        if (!battleActive && !battleClosing) {
            updateIdle();
            return;
        }

        if (turnDeadline != 0) {
            currentTime = System.currentTimeMillis();
            // Once the deadline passes it is set to 0, so this fires once. If the local player
            // still holds the select command, meaning no swap has been sent, the turn ends by
            // itself.
            if (currentTime > turnDeadline) {
                turnDeadline = 0;
                if (turnOwner == GameMidlet.player.playerId && leftCommand == idleState) {
                    enterWaitState();
                }
            }
        }

        boolean stillMoving = false;
        boolean finishedMoving = false;

        // First pass over the 64 cells: gems in mode 1 move half the remaining distance each
        // frame. For 16 pixels to go, x runs 8, 12, 14 and then snaps to 16. On the next frame the
        // gem is found at its target, drops to mode 0 and sets finishedMoving.
        for (int i = 63; i >= 0; i--) {
            if (tiles[i / 8][i % 8] == null)
                continue;
            if (tiles[i / 8][i % 8].mode == 1) {
                int step;
                if ((tiles[i / 8][i % 8].x == tiles[i / 8][i % 8].targetX) && tiles[i / 8][i % 8].y == tiles[i / 8][i % 8].targetY) {
                    step = -1;
                } else if (Math.abs((tiles[i / 8][i % 8].targetX - tiles[i / 8][i % 8].x) / 2) <= 1 && Math.abs((tiles[i / 8][i % 8].targetY - tiles[i / 8][i % 8].y) / 2) <= 1) {
                    tiles[i / 8][i % 8].x = tiles[i / 8][i % 8].targetX;
                    tiles[i / 8][i % 8].y = tiles[i / 8][i % 8].targetY;
                    step = 0;
                } else {
                    if (tiles[i / 8][i % 8].x != tiles[i / 8][i % 8].targetX) {
                        tiles[i / 8][i % 8].x += (tiles[i / 8][i % 8].targetX - tiles[i / 8][i % 8].x) / 2;
                    }

                    if (tiles[i / 8][i % 8].y != tiles[i / 8][i % 8].targetY) {
                        tiles[i / 8][i % 8].y += (tiles[i / 8][i % 8].targetY - tiles[i / 8][i % 8].y) / 2;
                    }

                    if (MathUtil.distance(tiles[i / 8][i % 8].x, tiles[i / 8][i % 8].y, tiles[i / 8][i % 8].targetX, tiles[i / 8][i % 8].targetY) <= (tiles[i / 8][i % 8].kind / 5)) {
                        step = 2;
                    } else {
                        step = 1;
                    }
                }

                if (step == -1) {
                    tiles[i / 8][i % 8].mode = 0;
                    finishedMoving = true;
                } else {
                    stillMoving = true;
                }
            }
        }

        // The swap check runs on the frame the first swapped gem arrives. wouldMatch needs
        // pendingIndex still set, which is why pendingIndex is cleared only after the check.
        if (finishedMoving == true && swapping == true) {
            if (wouldMatch(cursor) || wouldMatch(pendingIndex)) {
                if (turnOwner == GameMidlet.player.playerId) {
                    // Only the turn owner reports the swap. GameLogic's answer comes back through
                    // onSwap.
                    GameLogic.getInstance().sendSwap(pendingIndex, cursor);
                }
            } else {
                // When no line forms, cursor and pendingIndex trade places and swapTiles plays the
                // exchange in reverse. The commands are restored after it, because swapTiles
                // clears them.
                int tile = cursor;

                cursor = pendingIndex;
                pendingIndex = tile;

                swapTiles();

                leftCommand = idleState;
                rightCommand = swapState;
            }

            // The reverse animation keeps running, but with swapping cleared its arrival does not
            // re-enter this check.
            swapping = false;
            pendingIndex = -1;
        }

        // Falling runs only when no gem is easing. x drifts by vx, which decays by one per frame
        // until it reaches ±1, and vy gains 2 per frame. Each gem stops at the resting y held in
        // frame. finishedFalling is true while any gem is still above its rest.
        if (stillMoving == false) {
            boolean finishedFalling = false;
            for (int i = 63; i >= 0; i--) {
                if (tiles[i / 8][i % 8] == null)
                    continue;
                if (tiles[i / 8][i % 8].falling == true) {
                    tiles[i / 8][i % 8].x += tiles[i / 8][i % 8].vx;
                    if (tiles[i / 8][i % 8].vx > 1 || tiles[i / 8][i % 8].vx < -1) {
                        tiles[i / 8][i % 8].vx -= (tiles[i / 8][i % 8].vx / MathUtil.abs(tiles[i / 8][i % 8].vx));
                    }

                    tiles[i / 8][i % 8].y += tiles[i / 8][i % 8].vy;
                    tiles[i / 8][i % 8].vy += 2;

                    if (tiles[i / 8][i % 8].y >= tiles[i / 8][i % 8].frame) {
                        tiles[i / 8][i % 8].y = tiles[i / 8][i % 8].frame;
                        tiles[i / 8][i % 8].falling = false;
                    } else {
                        finishedFalling = true;
                    }
                }
            }

            // When everything has landed after a drop, the local owner either checks for cascades
            // (only after making a swap this turn) or, at turn start, gets commands when a move
            // exists. Otherwise GameLogic is told there are no moves.
            if (finishedFalling == false && settling) {
                if (turnOwner == GameMidlet.player.playerId) {
                    if (!pendingTurnStart) {
                        if (turnPending) {
                            findMatches();
                        }
                    } else {
                        if (hasValidMove()) {
                            leftCommand = idleState;
                            rightCommand = swapState;
                        } else {
                            GameLogic.getInstance().reportNoMoves();
                        }
                        pendingTurnStart = false;
                    }
                }
                settling = false;
            }
        }

        // The cascade wave grows a square around the board centre every 10 ticks: at 10 it clears
        // rows and columns 3..4, and at 40 it clears 0..7. The timer goes up by 2, so this happens
        // every fifth frame. Cleared cells become -1, and launchMissiles ignores -1, so each gem
        // fires only once.
        if (cascadeTimer != -1) {
            if (cascadeTimer % 10 == 0) {
                for (int i = 4 - (cascadeTimer / 10); i < 4 + (cascadeTimer / 10); i++) {
                    for (int j = 4 - (cascadeTimer / 10); j < 4 + (cascadeTimer / 10); j++) {
                        launchMissiles(tiles[i][j].x + 12, tiles[i][j].y + 12, tiles[i][j].type);
                        tiles[i][j].type = -1;
                    }
                }
            }

            cascadeTimer += 2;

            // At 50 the wave ends, the columns drop into the cleared cells, and the timer goes
            // back to -1.
            if (cascadeTimer >= 50) {
                collapseColumns();
                cascadeTimer = -1;
            }
        }

        // Effects
        for (int i = 0; i < effects.size(); i++) {
            Gem p = (Gem) effects.elementAt(i);

            // Flashes start with life 1, are counted up each frame and are removed when they reach
            // 3. Particles are added with life 0 and skip this.
            if(p.life > 0) {
                p.life++;
                if(p.life == 3) {
                    effects.removeElement(p);
                    continue;
                }
            }

            // Falling particles use gravity of 1 per frame, half that of gems. frame stops at 19,
            // so paintEffects' frame/5 stays within 0..3. A particle is removed once its y plus
            // offsetY passes the screen bottom.
            if (p.falling) {
                p.x += p.vx;
                if (p.vx > 1 || p.vx < -1) {
                    p.vx -= (p.vx / MathUtil.abs(p.vx));
                }

                p.y += p.vy;
                p.vy++;

                if(p.mode == 1) {
                    if (p.frame < 19)
                        p.frame++;
                }

                if ((p.y + offsetY) > Screen.screenHeight)
                    effects.removeElement(p);
            } else {
                // Missiles keep their heading in vy. The heading turns by turnRate * mode each
                // frame until it is within 10 of the bearing to the target, then snaps to that
                // bearing and the missile speeds up by 2 per frame. A mode-0 missile starts on the
                // bearing and flies straight.
                int targetAngle = MathUtil.angle(p.targetX - p.x, -(p.targetY - p.y));
                if (MathUtil.abs(targetAngle - p.vy) > 10) {
                    p.vy -= p.turnRate * p.mode;
                    p.vy = MathUtil.normalizeAngle(p.vy);
                } else {
                    p.vy = targetAngle;
                    p.speed += 2;
                }

                if (p.frame >= 4)
                    p.frame = 0;
                p.frame++;

                // The >> 10 treats MathUtil.cos and sin as fixed point with 10 fraction bits,
                // giving a pixel step of length speed.
                int x = (p.speed * MathUtil.cos(p.vy)) >> 10;
                int y = -(p.speed * MathUtil.sin(p.vy)) >> 10;

                // A missile is removed once it is closer to its target than one step, instead of
                // overshooting.
                if (MathUtil.distance(p.x, p.y, p.targetX, p.targetY) >= p.speed) {
                    p.x += x;
                    p.y += y;
                } else {
                    effects.removeElement(p);
                }
            }
        }

        // Units 0 and 1 are the two fighters. attackState -1 is set by applyMatches after a lunge,
        // and specialTimer drives what happens once the unit is within 10 pixels of targetX.
        for (int i = 0; i < 2; i++) {
            Unit u = (Unit) BattleScreen.units.elementAt(i);
            if (u.attackState == -1 && MathUtil.abs(u.targetX - u.x) < 10) {
                // State -2 means the attacker has walked back to its panel. The sequence resets,
                // the acting unit plays animation and effect 10, the other unit returns to action
                // 0, and doubleAttack is cleared.
                if (specialTimer == -2) {
                    specialTimer = -1;
                    u.attackState = 0;
                    if (u.playerId == activeActor) {
                        u.setAnimation((byte) 10);
                        u.playEffect(10);
                    } else {
                        u.action = 0;
                        if (activeActor != -1) {
                            u.playEffect(9);
                        }
                    }
                    doubleAttack = false;
                    if (u.playerId == GameMidlet.player.playerId) {
                        u.homeFacing = 0;
                    }
                } else if (u.attackState == -1) {
                    if (u.charged) {
                        if (Screen.frameCount % 6 == 3) {
                            spawnPuff(u.x, u.y - u.height, 0);
                        }
                    }

                    // On arrival the opponent gets effect 20 and action 4, and both units are
                    // locked. The hold then lasts 20 frames, or 30 for a double attack.
                    if (specialTimer == -1) {
                        for (int j = 0; j < 2; j++) {
                            Unit o = (Unit) BattleScreen.units.elementAt(j);
                            if (o.playerId != u.playerId) {
                                o.playEffect(20);
                                o.action = 4;
                                o.locked = true;
                                u.locked = true;
                            }
                        }

                        specialTimer = 20;
                        if (doubleAttack) {
                            specialTimer = 30;
                        }
                    } else if (specialTimer >= 0) {
                        // When the hold runs out, the timer moves to -2 and the attacker is sent
                        // back to its panel x. The reset above fires only once it is close to that
                        // x again.
                        specialTimer--;
                        if (specialTimer == -1) {
                            specialTimer = -2;
                            if (u.playerId == GameMidlet.player.playerId) {
                                u.targetX = playerPanelX;
                            } else {
                                u.targetX = enemyPanelX;
                            }
                        }
                    }
                }
            }

            // A pending HP change is applied over several frames in steps of maxHp/100 + 1, with
            // the last step clamped to what remains. With maxHp 250 and hpChange -7, hp drops by
            // 3, 3 and then 1.
            if (u.hpChange > 0) {
                int t = (u.maxHp / 100) + 1;
                if ((u.hpChange - t) < 0)
                    t = u.hpChange;
                u.hpChange -= t;
                u.hp += t;
            } else if (u.hpChange < 0) {
                int t = (u.maxHp / 100) + 1;
                if ((u.hpChange + t) > 0)
                    t = -u.hpChange;
                u.hp -= t;
                u.hpChange += t;
            }

            // SP uses the same stepping, with the step size also taken from maxHp.
            if (u.spChange > 0) {
                int t = (u.maxHp / 100) + 1;
                if ((u.spChange - t) < 0)
                    t = u.spChange;
                u.spChange -= t;
                u.sp += t;
            } else if (u.spChange < 0) {
                int t = (u.maxHp / 100) + 1;
                if ((u.spChange + t) > 0)
                    t = -u.spChange;
                u.sp -= t;
                u.spChange += t;
            }
        }

        // Remove old match count popups
        for(int i = 0; i < popups.size(); i++) {
            // Each popup loses one life per frame and disappears at 0. applyMatches adds 20 life
            // when the same type matches again.
            Gem popup = (Gem)popups.elementAt(i);
            popup.life--;
            if(popup.life <= 0) {
                popups.removeElement(popup);
            }
        }
    }


    /**
     * Checks whether any gem has two partners of the same type
     * in one of the move patterns
     *
     * @return true if a valid match exists
     */
    private boolean hasValidMove() {
        // Answers whether any of the 16 patterns holds anywhere on the board. Patterns whose
        // partner cells fall outside the grid are skipped. The break only leaves the pattern loop;
        // the scan goes on, but the result stays true.
        boolean validMove = false;
        for(int i = 0; i < 8; i++) {
            for(int j = 0; j < 8; j++) {
                for(int k = 0; k < knightOffsetsA.length; k++) {
                    if(i + knightOffsetsB[k][0] < 0 || i + knightOffsetsB[k][0] >= 8 || i + knightOffsetsB[k][1] < 0 || i + knightOffsetsB[k][1] >= 8) {
                        continue;
                    }
                    if(j + knightOffsetsA[k][0] < 0 || j + knightOffsetsA[k][0] >= 8 || j + knightOffsetsA[k][1] < 0 || j + knightOffsetsA[k][1] >= 8) {
                        continue;
                    }
                    if(tiles[i][j].type == tiles[i + knightOffsetsB[k][0]][j + knightOffsetsA[k][0]].type && tiles[i][j].type == tiles[i + knightOffsetsB[k][1]][j + knightOffsetsA[k][1]].type) {
                        validMove = true; // matching pattern found
                        break;
                    }
                }
            }
        }

        return validMove;
    }

    /**
     * Launches projectile particles from a gem to its target
     * Type 1 fires one missile, the others three
     *
     * @param ox origin x in board pixels
     * @param oy origin y in board pixels
     * @param a gem type (0 and 4 make a puff, 1 flies to the unit, 2 to the HP bar, 3 to the SP bar, 5 does nothing)
     */
    private void launchMissiles(int ox, int oy, int a) {
        // Cleared cells (-1) fire nothing. A turn owner is needed because every target is one of
        // that unit's parts.
        if(a == -1)
            return;
        Unit player = BattleScreen.findUnit(turnOwner);
        if(player == null) {
            return;
        }
        int targetX = 0;
        int targetY = 0;

        // Type 1 aims at the owner's body centre, or at its shield icon beside the panel when it
        // has a shield. Types 2 and 3 aim at the current fill edge of the HP or SP bar. For the
        // local player with panel x 111, bar 40 and hp 50 of 100, the target is 111 - 20 - 40 + 20
        // = 71. Types 0 and 4 puff where they are, and 5 does nothing.
        switch (a) {
            case 0:
                spawnPuff(ox + offsetX, oy + offsetY, 0);
                return;
            case 1:
                targetX = player.x;
                targetY = player.y - player.height / 2;
                if (player.shield > 0) {
                    if (player.playerId == GameMidlet.player.playerId) {
                        targetX = playerPanelX - 20 - 7;
                    } else {
                        targetX = enemyPanelX + 7 + 20;
                    }
                    targetY = player.y - 22;
                }
                break;
            case 2:
                if (player.playerId == GameMidlet.player.playerId) {
                    targetX = playerPanelX - 20 - barWidth + ((player.hp * barWidth) / player.maxHp);
                } else {
                    targetX = enemyPanelX + (barWidth - ((player.hp * barWidth) / player.maxHp)) + 20 - ((player.hp * barWidth) / player.maxHp);
                }
                targetY = player.y - 2 - 10 * Metrics.scale;
                break;
            case 3:
                if (player.playerId == GameMidlet.player.playerId) {
                    targetX = playerPanelX - 20 - barWidth + ((player.sp * barWidth) / player.maxSp);
                } else {
                    targetX = enemyPanelX + (barWidth - ((player.sp * barWidth) / player.maxSp)) + 20 - ((player.hp * barWidth) / player.maxHp);
                }
                targetY = player.y - (5 * Metrics.scale);
                break;
            case 4:
                spawnPuff(ox + offsetX, oy + offsetY, 4);
                return;
            case 5:
                return;
            default:
                break;
        }

        // A flash marks the launch point. Board coordinates become screen coordinates by adding
        // the board offsets.
        Gem t = new Gem(ox + offsetX, oy + offsetY);
        t.life = 1;
        effects.addElement(t);

        for (int j = 0; j < ((a != 1) ? 3 : 1); j++) {
            Gem p = new Gem(ox + offsetX, oy + offsetY);
            p.kind = (short)a; // Missile type
            p.frame = MathUtil.random(3);
            // vx briefly holds the bearing to the target. mode is a random -1, 0 or 1, and rotates
            // the starting heading by mode * 90, so a missile may set off sideways and curve in.
            p.vx = MathUtil.angle(targetX - (ox + offsetX), -(targetY - (oy + offsetY)));
            p.mode = (byte) MathUtil.randomRange(-1, 1);
            p.vy = MathUtil.normalizeAngle(p.vx + (p.mode * 90));

            // The missile starts 10 pixels out along its starting heading, so it does not begin on
            // top of the flash.
            int x = (10 * MathUtil.cos(p.vy)) >> 10;
            int y = -(10 * MathUtil.sin(p.vy)) >> 10;

            p.targetX = (short) (targetX);
            p.targetY = (short) (targetY);

            p.x += x;
            p.y += y;

            p.frame = 0;
            p.speed = (byte) (4 + MathUtil.random(4));
            p.turnRate = (short) (10 + MathUtil.random(5));

            effects.addElement(p);
        }
    }

    /**
     * Spawns a puff with three falling particles
     *
     * @param ox origin x
     * @param oy origin y
     * @param a particle type
     */
    private void spawnPuff(int ox, int oy, int a) {
        // The three particles are thrown with a random direction sign and random speeds. mode 1
        // lets update advance their frame, and speed keeps the type given by the caller.
        if(a == -1)
            return;

        Gem t = new Gem(ox, oy);
        t.life = 1;
        effects.addElement(t);

        // Particles
        for (int i = 0; i < 3; i++) {
            int dir = MathUtil.randomRange(-1, 1);
            Gem p = new Gem(ox, oy);
            p.falling = true;
            p.frame = MathUtil.random(3);
            p.vx = dir * (MathUtil.random(100) / 10);
            p.vy = -MathUtil.random(100) / 10;
            p.speed = (byte) a;
            p.mode = 1;
            p.life = 0;

            effects.addElement(p);
        }
    }

    /**
     * Checks whether the gem at the given cell lines up with two others
     *
     * @param cursor linear cell index (0-63)
     * @return true if the gem forms a line of three
     */
    private boolean wouldMatch(int cursor) {
        // With no pending swap, or while gems are settling, nothing counts as a line.
        if(pendingIndex == -1 || settling)
            return false;
        // The parameter shadows the cursor field, so update can test both swapped cells. Cell 19
        // is row 2, column 3, so the first check compares it with (2,2) and (2,1).
        for(int i = 0; i < hintOffsetsA.length; i++) {
            if(cursor / 8 + hintOffsetsB[i][0] < 0 || cursor / 8 + hintOffsetsB[i][0] >= 8 || cursor / 8 + hintOffsetsB[i][1] < 0 || cursor / 8 + hintOffsetsB[i][1] >= 8) {
                continue;
            }
            if(cursor % 8 + hintOffsetsA[i][0] < 0 || cursor % 8 + hintOffsetsA[i][0] >= 8 || cursor % 8 + hintOffsetsA[i][1] < 0 || cursor % 8 + hintOffsetsA[i][1] >= 8) {
                continue;
            }
            if(tiles[cursor / 8][cursor % 8].type == tiles[cursor / 8 + hintOffsetsB[i][0]][cursor % 8 + hintOffsetsA[i][0]].type && tiles[cursor / 8][cursor % 8].type == tiles[cursor / 8 + hintOffsetsB[i][1]][cursor % 8 + hintOffsetsA[i][1]].type) {
                return true;
            }
        }
        return false;
    }

    public final void handleInput() {
        super.handleInput();
        // A press inside the grid, with nothing picked, picks a cell. With offsets (56, 10) and
        // 16-pixel tiles, a press at (90, 50) gives column 2, row 2 and cursor 18.
        if (Screen.pointerPressed && Screen.pointerIn(offsetX, offsetY, tileSize << 3, tileSize << 3) && pendingIndex == -1) {
            Screen.pointerPressed = false;
            cursorActive = true;

            int x = (Screen.pointerX - offsetX) / tileSize;
            int y = (Screen.pointerY - offsetY) / tileSize;

            cursor = (y << 3) + x;
        }

        // A drag is taken only when no swap or settle is running and the select command is
        // showing, which is the local player's turn.
        if (!swapping && !settling && leftCommand == idleState && leftCommand != SELECT_TARGET) {
            if (cursorActive) {
                if (Screen.pointerDragged) {
                    int x = Screen.dragX(), y = Screen.dragY();
                    // A drag of more than half a tile along one axis decides the neighbour: a
                    // negative dragX picks index + 1, a positive one index - 1, a negative dragY
                    // picks + 8 and a positive one - 8. The edge tests keep the neighbour on the
                    // grid. pendingIndex takes the start cell before cursor moves, because
                    // swapTiles needs both.
                    if (x < -(tileSize / 2)) {
                        if (cursor % 8 < 7) {
                            pendingIndex = cursor;
                            cursor++;
                            cursorActive = false;
                            swapTiles();
                        }
                    } else if (x > (tileSize / 2)) {
                        if (cursor % 8 > 0) {
                            pendingIndex = cursor;
                            cursor--;
                            cursorActive = false;

                            swapTiles();
                        }
                    } else if (y < -(tileSize / 2)) {
                        if (cursor / 8 < 7) {
                            pendingIndex = cursor;
                            cursor += 8;
                            cursorActive = false;

                            swapTiles();
                        }
                    } else if (y > (tileSize / 2)) {
                        if (cursor >= 8) {
                            pendingIndex = cursor;
                            cursor -= 8;
                            cursorActive = false;

                            swapTiles();
                        }
                    }
                }
                if (Screen.pointerReleased) {
                    Screen.pointerReleased = false;
                    cursorActive = false;
                }
            }
        }

        // Keys 2, 4, 6 and 8 move the cursor up, left, right or down. swapTiles runs after each
        // move but does nothing unless a cell was picked with the select command, so a key swaps
        // only after a pick.
        if (battleActive && leftCommand != SELECT_TARGET) {
            if (Screen.keyPressed(2)) {
                if (!swapping && !settling) {
                    if (cursor >= 8)
                        cursor -= 8;
                    swapTiles();
                }
            } else if (Screen.keyPressed(4)) {
                if (!swapping && !settling) {
                    if (cursor % 8 > 0)
                        cursor -= 1;
                    swapTiles();
                }
            } else if (Screen.keyPressed(6)) {
                if (!swapping && !settling) {
                    if (cursor % 8 < 7)
                        cursor += 1;
                    swapTiles();
                }
            } else if (Screen.keyPressed(8)) {
                if (!swapping && !settling) {
                    if (cursor / 8 < 7)
                        cursor += 8;
                    swapTiles();
                }
            }
        }
    }

    /**
     * Swaps the gems at cursor and pendingIndex and starts their
     * move animation
     */
    private void swapTiles() {
        // With no pick, or while gems are settling, nothing happens.
        if (pendingIndex == -1 || settling)
            return;

        // The commands are cleared for the length of the animation. update restores them on a
        // swap-back, and onSwap and startTurn handle the rest.
        leftCommand = SELECT_TARGET;
        rightCommand = null;
        swapping = true;
        cursorActive = false;

        // The Gem objects stay in their cells; only position and type are exchanged. Each cell
        // therefore holds the other cell's type, drawn at the other cell's place, and mode 1 lets
        // update ease it back toward its own targetX and targetY.
        Gem mouse = tiles[cursor / 8][cursor % 8];
        Gem held = tiles[pendingIndex / 8][pendingIndex % 8];

        int xPos = mouse.x;
        int yPos = mouse.y;
        short heldPiece = mouse.type;

        mouse.x = held.x;
        mouse.y = held.y;
        mouse.type = held.type;

        held.x = xPos;
        held.y = yPos;
        held.type = heldPiece;

        held.mode = 1;
        mouse.mode = 1;
    }

    /**
     * Scans each cell that is not a -2 placeholder for a run of the same type to the right and
     * downward. offset counts the matching cells after the start, so offset > 1 means three or
     * more. For types A A A B in a row, starting at cell 0 gives offset 2 and marks cells 0, 1 and
     * 2.
     */
    private void findMatches() {
        boolean match = false;

        for (int i = 0; i < 64; i++) {
            if (tiles[i / 8][i % 8].type != -2) {
                int offset = 0;
                // The run stops at the end of the row or of the board, or at the first different
                // type.
                for (int j = i + 1; j % 8 < 8; j++, offset++) {
                    if(j >= 64 || j / 8 != i / 8 || tiles[i / 8][i % 8].type != tiles[j / 8][j % 8].type) {
                        break;
                    }
                }
                if (offset > 1) {
                    for (int j = i; j < i + offset + 1; j++) {
                        tiles[j / 8][j % 8].matched = true;
                        match = true;
                    }
                }

                offset = 0;
                for (int j = i + 8; j < 64; j += 8, offset++) {
                    if ((j % 8) != (i % 8) || tiles[i / 8][i % 8].type != tiles[j / 8][j % 8].type) {
                        break;
                    }
                }
                if(offset > 1) {
                    // A vertical run steps by 8. A start plus two matches marks i, i + 8 and i +
                    // 16.
                    for(int j = i; j < i + ((offset + 1) << 3); j += 8) {
                        tiles[j / 8][j % 8].matched = true;
                        match = true;
                    }
                }
            }
        }

        // The whole grid, with its matched flags, goes to GameLogic. Its reply comes back through
        // applyMatches, which clears the flags.
        if(match) {
            GameLogic.getInstance().sendMatches(tiles);
            return;
        }

        // With no lines left after a confirmed swap, the deferred end of turn happens here.
        if(pendingFlush) {
            pendingFlush = false;
            enterWaitState();
        }
    }

    /**
     * Works column by column, bottom up. Each cell that holds -1 pulls every type above it down
     * one row, and the top cell becomes a -2 placeholder that is drawn as empty.
     */
    private void collapseColumns() {
        for(int i = 0; i < 8; i++) {
            for(int j = 7; j >= 0; j--) {
                int offset = -2;
                if(tiles[((j << 3) + i) / 8][((j << 3) + i) % 8].type == -1) {
                    int splash = 4;
                    int column = (j << 3) + i;
                    settling = true;
                    for(int k = column; k / 8 > 0; k -= 8) {
                        tiles[k / 8][k % 8].type = tiles[(k - 8) / 8][(k - 8) % 8].type;
                        // Each shifted gem rests at its own row but starts at the y of the gem
                        // above, so it falls visibly. Gems already falling keep their velocity.
                        // Otherwise splash grows from 4 by one per cell, so higher gems kick
                        // harder.
                        tiles[k / 8][k % 8].frame = (k / 8) * tileSize;

                        if(!tiles[k / 8][k % 8].falling) {
                            tiles[k / 8][k % 8].vy = -splash;
                            splash++;
                            tiles[k / 8][k % 8].falling = true;
                        }

                        tiles[k / 8][k % 8].y = tiles[(k - 8) / 8][(k - 8) % 8].y;
                    }
                    tiles[0][column % 8].type = -2;
                    tiles[0][column % 8].frame = 0;
                    if(!tiles[0][column % 8].falling) {
                        tiles[0][column % 8].vy = -splash;
                        splash++;
                        tiles[0][column % 8].falling = true;
                        tiles[0][column % 8].y = 0;
                    }
                    // The placeholder is lifted 24 pixels so it drops in from above.
                    tiles[0][column % 8].y -= 24;

                    // This cancels the loop's decrement, so the same row is checked again. If rows
                    // 6 and 7 were both cleared, row 7 receives the -1 from row 6 and is shifted a
                    // second time.
                    j += 1;
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // The board is drawn first, so whatever BattleScreen.paint draws ends up on top of it.
        paintContent(g);
        super.paint(g);
    }

    public final void paintContent(Graphics g) {
        super.paintContent(g);
        if (battleActive) {
            Screen.resetClip(g);
            // After translating, gem x and y values, which are board-relative, can be drawn as
            // they are.
            g.translate(offsetX, offsetY);

            // Match popups show only when their icon sheet has loaded. The side is chosen by the
            // popup's frame, which holds the owner id: the local player's popups run from the left
            // in 17-pixel steps, and the opponent's run from the right.
            if(Images.get((short) 876).state != -1) {
                for(int i = 0; i < popups.size(); i++) {
                    Gem popup = (Gem)popups.elementAt(i);

                    int x;
                    x = (i * 17) - (tileSize / 2) + 8;

                    if(popup.frame != GameMidlet.player.playerId) {
                        // Right hand side
                        x = (tileSize << 3) - (i * 17) + (tileSize / 2) - 8;
                    }

                    g.drawRegion(Images.get((short) 876).image, 0, popup.type << 4, 16, 16, 0, x, (tileSize << 3) + tileSize, 3);
                    Screen.smallFont.drawString(g, new StringBuffer().append(popup.speed).toString(), x, (tileSize << 3) + tileSize - (Metrics.lineHeight) / 2, 2);
                }
            }

            // The clip is the grid plus half a tile of frame, so gems falling from above appear
            // only once they reach the border.
            g.setClip(-tileSize / 2, -tileSize / 2, (tileSize << 3) + tileSize, (tileSize << 3) + tileSize);

            ImageRef target;
            if (cursor >= 0 && tiles[cursor / 8][cursor % 8] != null) {
                // On the local turn the cursor frame hides one frame in ten. When a cell is
                // picked, the source row switches every 3 frames.
                if (!(turnOwner == GameMidlet.player.playerId && Screen.frameCount % 10 == 5)) {
                    target = Images.get((short) (Screen.viewHeight > 250 ? 878 : 879));
                    if(target.state != -1) {
                        g.drawRegion(target.image, 0, tileSize * (((pendingIndex != -1) && (Screen.frameCount % 6) < 3) ? 1 : 0), tileSize, tileSize, 0, tiles[cursor / 8][cursor % 8].x, tiles[cursor / 8][cursor % 8].y, 0);
                    }
                }
            }

            target = Images.get((short) (Screen.viewHeight > 250 ? 875 : 876));
            if(target.state != -1) {
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        if (tiles[i][j] == null)
                            continue;
                        // Only types 0 and up are drawn, which leaves cleared cells (-1) and
                        // placeholders (-2) empty.
                        if (tiles[i][j].type >= 0) {
                            g.drawRegion(target.image, 0, tiles[i][j].type * cellSize, cellSize, cellSize, 0, tiles[i][j].x, tiles[i][j].y, 0);
                        }
                    }
                }
            }

            Screen.resetClip(g);
            // Units are drawn only on screens wider than 160 pixels, but bars are drawn on every
            // screen.
            if (Screen.screenWidth > 160)
                paintUnits(g);
            paintStatusBars(g);

            Screen.resetClip(g);
            String seconds = "";
            if (turnDeadline != 0) {
                // Remaining seconds come out as -(now - deadline)/1000, and Java division
                // truncates toward zero: 12500 ms left gives 12. With no deadline the text is
                // empty.
                long secs = (currentTime - turnDeadline) / 1000;
                seconds += -secs;
            }
            Screen.largeFont.drawString(g, new StringBuffer().append(seconds).toString(),
                    offsetX + (tileSize << 3) / 2, offsetY + (tileSize << 3) + Screen.largeFont.getHeight() + 2, 2);

            paintEffects(g);
        } else {
            paintUnits(g);
        }
    }

    public final void paintBackground(Graphics g) {
        // A 10x10 checkerboard, one tile wider on every side than the grid, is clipped to a
        // half-tile border. The two shades alternate by the parity of row and column, and a
        // 2-pixel black frame is drawn on top.
        g.setClip(offsetX - tileSize / 2, offsetY - tileSize / 2, (tileSize << 3) + (tileSize) + 1, (tileSize << 3) + (tileSize) + 1);

        for(int i = 0; i < 8 + 2; i++) {
            for(int j = 0; j < 8 + 2; j++) {
                if((j % 2) == (i % 2)) {
                    g.setColor(0x4F4F4F);
                } else {
                    g.setColor(0x292929);
                }
                g.fillRect(offsetX - tileSize + i * tileSize, offsetY + j * tileSize - tileSize, tileSize, tileSize);
            }
        }
        g.setColor(0);

        g.drawRect(offsetX - tileSize / 2, offsetY - tileSize / 2, (tileSize << 3) + tileSize, (tileSize << 3) + tileSize);
        g.drawRect(offsetX - tileSize / 2 + 1, offsetY - tileSize / 2 + 1, (tileSize << 3) + tileSize - 2, (tileSize << 3) + tileSize - 2);
    }

    private void paintStatusBars(Graphics g) {
        Unit u;

        int l = 0, r = 0;

        for (int i = 0; i < 2; i++) {
            u = (Unit) BattleScreen.units.elementAt(i);

            ImageRef rune;
            // While an attack sequence holds and the unit is in attackState -1, an idle unit
            // (action 0) gets a rune drawn over it. The double-attack rune is used when
            // doubleAttack is set, and the two halves of the image alternate every 3 frames.
            if (specialTimer != -1 && u.attackState == -1) {
                if (u.action == 0) {
                    rune = Images.get((short) (doubleAttack ? 882 : 881));
                    if(rune.state != -1) {
                        g.drawRegion(rune.image, 0, Metrics.scale * 48
                                * ((Screen.frameCount % 6) < 3 ? 0 : 1),
                                Metrics.scale * 48, Metrics.scale * 48, 0, u.x,
                                u.y - (u.height / 2), 3);
                    }
                }
            }

            int x = 0;
            int effectHpFill = 0, effectSpFill = 0;
            int align = 0;
            int effectX = 0;
            int effectHpX = 0;
            int shieldTextX = 0;
            // The local bars sit left of the unit and fill from the left, with numbers aligned to
            // their right end.
            if (u.playerId == GameMidlet.player.playerId) {
                x = playerPanelX;
                x = x - (10 + (10 * Metrics.scale) + (barWidth));
                l = 0;
                effectSpFill = 0;
                effectHpFill = 0;
                r = 0;
                effectHpX = -2;
                align = 1;
                effectX = (barWidth) - 7;
                shieldTextX = barWidth - 16 * Metrics.scale;
                if(Screen.screenWidth > 160) {
                    Screen.smallFont.drawString(g, new StringBuffer().append(u.getName()).append(" ").append(Strings.nameSuffix()).toString(), x + (barWidth),
                        u.y, 1);
                }
            } else {
                // The enemy bars fill from the right. l is the empty part: with bar 40 and hp 30
                // of 120, l = 40 - 10 = 30, so the red fill covers the last 10 pixels.
                x = enemyPanelX + (10 + (10 * Metrics.scale));
                l += barWidth - u.hp * (barWidth) / u.maxHp;
                r += barWidth - u.sp * (barWidth) / u.maxSp;
                effectHpFill = barWidth - (u.hp + u.hpChange) * (barWidth) / u.maxHp;
                effectSpFill = barWidth - (u.sp + u.spChange) * (barWidth) / u.maxSp;
                effectHpX = (barWidth) + 2;
                effectX = 8;
                align = 0;
                shieldTextX = 16 * Metrics.scale;
                if(Screen.screenWidth > 160 ) {
                    Screen.smallFont.drawString(g, new StringBuffer().append(u.getName()).append(" ").append(Strings.nameSuffix()).toString(), x, u.y,
                        0);
                }
            }

            Screen.smallFont.drawString(g, new StringBuffer().append(u.hp).toString(), x + effectHpX, u.y
                    - (Metrics.lineHeight << 1) + (3 * Metrics.scale) - Metrics.lineHeight
                    / 2, align);
            Screen.smallFont.drawString(g, new StringBuffer().append(u.sp).toString(), x + effectHpX, u.y
                    - Metrics.lineHeight + (3 * Metrics.scale) - (Metrics.lineHeight) / 2,
                    align);
            // After a hit on a shield, the icon blinks. shieldBlink drops only in the half of
            // frames when the icon is drawn, so 20 counts last about 40 frames.
            if ((u.shield > 0 && u.shieldBlink <= 0) || (u.shieldBlink > 0 && Screen.frameCount % 6 < 3)) {
                Images.draw(g, 880, x + effectX, u.y - Metrics.lineHeight * 3, 3);
                Screen.smallFont.drawString(g, new StringBuffer().append(u.shield).toString(), x + shieldTextX, u.y - Metrics.lineHeight
                        * 3 - Metrics.lineHeight / 2, align);
                if (u.shieldBlink > 0)
                    u.shieldBlink--;
            }

            // While HP is changing, the bar backgrounds flicker every 3 frames.
            if((u.hpChange != 0) && (Screen.frameCount % 6) >= 3) {
                g.setColor(0x1D1E1E);
            } else {
                g.setColor(0x000000);
            }
            g.fillRect(x, u.y - (Metrics.lineHeight << 1), barWidth,
                    (6 * Metrics.scale));
            g.fillRect(x, u.y - Metrics.lineHeight, barWidth, (6 * Metrics.scale));
            // A pending HP gain is drawn first as a wider red bar reaching hp + hpChange. The
            // current fill then covers its start, so only the gain shows past it.
            if (u.hpChange > 0) {
                g.setColor(0xFD0A0A);
                g.fillRect(x + effectHpFill, u.y - 4 - (10 * Metrics.scale),
                        (u.hp + u.hpChange) * (barWidth) / u.maxHp,
                        (6 * Metrics.scale));
            }

            ////////////////////////////////
            ///        HP PROGRESS       ///
            ////////////////////////////////
            if((u.hpChange != 0) && (Screen.frameCount % 6) >= 3) {
                g.setColor(0xFF5959);
            } else {
                g.setColor(0xff0000);
            }
            g.fillRect(x + l, u.y - (Metrics.lineHeight << 1),
                    u.hp * (barWidth) / u.maxHp, (6 * Metrics.scale));

            ////////////////////////////////
            ///       OUTLINE BARS       ///
            ////////////////////////////////
            g.setColor(0xD7B7B9);
            g.drawRect(x, u.y - (Metrics.lineHeight << 1), barWidth,
                    (6 * Metrics.scale));
            g.drawRect(x, u.y - Metrics.lineHeight, barWidth, (6 * Metrics.scale));

            ////////////////////////////////
            ///       GAUGE PROGRESS     ///
            ////////////////////////////////
            if (u.spChange > 0) {
                g.setColor(0x398DFF);
                g.fillRect(x + effectSpFill, u.y - Metrics.lineHeight + 1,
                        (u.sp + u.spChange) * (barWidth) / u.maxSp,
                        (6 * Metrics.scale) - 1);
            }

            // The SP fill blinks lighter while SP is changing or the unit is charged.
            if ((u.spChange == 0 && !u.charged) || Screen.frameCount % 6 < 3) {
                g.setColor(0x0490EF);
            } else {
                g.setColor(0x67C1FF);
            }
            g.fillRect(x + r, u.y - Metrics.lineHeight + 1,
                    u.sp * (barWidth) / u.maxSp, (6 * Metrics.scale) - 1);
        }
    }

    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Gem p = (Gem) effects.elementAt(i);
            // Flashes, falling particles and missiles are told apart by life, falling and speed.
            // Missile frames 1..4 map to sheet frames 1..3.
            if(p.life > 0) {
                Images.draw(g, 877, p.x, p.y, 3);
            } else if (p.falling) {
                spriteSheet.drawFrame((p.frame / 5), p.x, p.y, 0, 3, g);
            } else if (p.speed >= 0) {
                spriteSheet.drawFrame(((p.frame / 2) + 1), p.x, p.y, 0, 3, g);
            }
        }
    }

    /**
     * Match marking, gem replacement, and cascade trigger
     */
    public final void applyMatches(byte[] matches, CellUpdate[] swaps, byte combo, Vector messages) {
        // Each matched cell the server lists is flagged. On screens taller than 300 the matches
        // are also counted per gem type: a type already in popups gets 20 more life and a higher
        // count, and a new one starts with 40 life and a count of 1.
        for (int i = 0; i < matches.length; i++) {
            tiles[matches[i] / 8][matches[i] % 8].matched = true;
            if(Screen.screenHeight > 300) {
                boolean existed = false;
                for (int j = 0; j < popups.size(); j++) {
                    Gem popup = (Gem) popups.elementAt(j);
                    if (popup.type == tiles[matches[i] / 8][matches[i] % 8].type) {
                        popup.life += 20;
                        existed = true;
                        popup.speed++;
                        break;
                    }
                }
                if (!existed) {
                    Gem p = new Gem();
                    p.type = tiles[matches[i] / 8][matches[i] % 8].type;
                    p.life = 40;
                    p.speed = 1;
                    p.frame = this.turnOwner;
                    popups.addElement(p);
                }
            }
        }

        // Every flagged cell fires missiles for its type and is then cleared to -1, which
        // collapseColumns needs in order to drop columns.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                if (tiles[i][j].matched) {
                    tiles[i][j].matched = false;
                    launchMissiles(tiles[i][j].x + 12, tiles[i][j].y + 12, tiles[i][j].type);
                    tiles[i][j].type = -1;
                }
            }
        }

        collapseColumns();

        // The server's new gem types are written after the collapse, so their indices refer to the
        // board after the drop.
        for(int i = 0; i < swaps.length; i++) {
            int position = swaps[i].index;

            tiles[position / 8][position % 8].type = swaps[i].type;
        }

        if (combo > 1) {
            Screen.showFloatingText(new StringBuffer().append("Combo x").append(combo).toString(),
                    Screen.centerX, Screen.centerY, -1, 1, 20);
        }

        if(messages.size() > 0) {
            for(int i = 0; i < messages.size(); i++) {
                // All messages share one position; each later one is passed a larger last
                // argument, i * 30.
                Screen.showFloatingText((String)messages.elementAt(i), Screen.centerX, Screen.centerY + 40, -1, 1, (i * 30));
            }
        }

        for (int i = 0; i < 2; i++) {
            Unit u = (Unit) BattleScreen.units.elementAt(i);
            u.playEffect(4);
            // When the defender took damage, the turn owner lunges at it unless it is already in
            // attackState -1. Setting -1 starts the attack sequence in update, and a shielded
            // defender's icon starts blinking.
            if(u.playerId != turnOwner) {
                if(u.damage > 0) {
                    Unit player = BattleScreen.findUnit(this.turnOwner);

                    if(player.attackState != -1) {
                        player.lungeAt(u.x, u.y);
                    }
                    player.attackState = -1;

                    if(u.shield > 0)
                        u.shieldBlink = 20;
                }
            }
        }

        Screen.requestRepaint();
    }

    /**
     * Applies a swap made by the given player
     */
    public final void onSwap(int i, int s, int r) {
        // Once results are shown, late swaps are ignored.
        if(paused)
            return;

        Monster m = BattleScreen.findUnit(i);
        if(m != null) {
            // A unit left in action 4 by the attack sequence is returned to action 0.
            if(m.action == 4) {
                m.action = 0;
            }
        }

        // For the local player's confirmed swap, pendingFlush is set before findMatches, so a
        // board with no lines ends the turn at once. turnPending then makes every later settle
        // re-run findMatches until no cascade is left.
        if(i == GameMidlet.player.playerId) {
            pendingFlush = true;
            findMatches();
            turnPending = true;
        } else {
            leftCommand = SELECT_TARGET;
            rightCommand = null;

            // An opponent's swap is replayed through the same animation. When the player id is -1,
            // the flags are cleared at once, so its arrival skips the match check and the
            // swap-back.
            pendingIndex = s;
            cursor = r;

            swapTiles();

            if (i == -1) {
                swapping = false;
                pendingIndex = -1;
            }
        }
    }

    public final void startTurn(int i) {
        if(paused)
            return;
        pendingIndex = -1;
        // Each turn gets a fresh deadline of turnSeconds from now.
        turnDeadline = System.currentTimeMillis() + (turnSeconds * 1000);
        this.turnOwner = i;
        turnPending = false;

        if (i == GameMidlet.player.playerId) {
            // The local owner gets commands only when some pattern from hasValidMove holds;
            // otherwise GameLogic is told there are no moves.
            if(hasValidMove()) {
                rightCommand = swapState;
                leftCommand = idleState;
            } else {
                GameLogic.getInstance().reportNoMoves();
            }

            return;
        }

        // On the opponent's turn no deferred end of turn may remain, and the local commands are
        // removed.
        pendingFlush = false;

        leftCommand = null;
        rightCommand = null;
    }

    public final void resetBoard(int turn, byte[][] grid) {
        this.turnOwner = turn;
        // As in startBattle, the local owner's commands wait until the new board has landed.
        if (turn == GameMidlet.player.playerId) {
            pendingTurnStart = true;
        }
        dropBoard(grid);
    }

    public final void endBattle() {
        super.endBattle();
        battleActive = false;
        paused = false;
        DialogBox.getInstance().hide();
        activeActor = -1;

        // Every unit is reset and given effect 4, whether or not it fought.
        for (int i = 0; i < BattleScreen.units.size(); i++) {
            Unit u = (Unit) BattleScreen.units.elementAt(i);
            u.reset();
            u.playEffect(4);
        }
    }

    /**
     * Shows the results dialog
     *
     * @param info lines
     */
    public final void showResults(Vector info) {
        DialogBox dialog = DialogBox.getInstance();
        dialog.text = "";
        // The dialog text is empty, so textWidth comes out at least 50 + 20*scale.
        dialog.textWidth = Screen.dialogFont.stringWidth(dialog.text) + 20 * Metrics.scale;
        if (dialog.textWidth < 50 + 20 * Metrics.scale) {
            dialog.textWidth = 50 + 20 * Metrics.scale;
        }
        dialog.lines = info;
        // Height is one row per line plus two margins, 10 pixels and a button. For 3 lines with
        // rowHeight 14 and margin 4, that is 42 + 8 + 10 + the button height.
        dialog.height = dialog.lines.size() * Metrics.rowHeight + (Metrics.margin << 1) + 10 + Layout.buttonHeight;
        dialog.width = 0;
        // Width is the widest line plus 20. It is at least 176, and at least 240*scale on screens
        // 240 or more pixels wide; the dialog is then centred and set 10 pixels above the
        // softkeys.
        for (int i = 0; i < dialog.lines.size(); i++) {
            String line = (String) dialog.lines.elementAt(i);
            if (Screen.dialogFont.stringWidth(line) + 20 > dialog.width) {
                dialog.width = Screen.dialogFont.stringWidth(line) + 20;
            }
        }
        if (dialog.width < 176) {
            dialog.width = 176;
        }
        if (Screen.screenWidth >= 240 && dialog.width < 240 * Metrics.scale) {
            dialog.width = 240 * Metrics.scale;
        }
        dialog.x = (Screen.screenWidth - dialog.width) / 2;
        dialog.y = Screen.screenHeight - Screen.softkeyHeight - dialog.height - 10;
        DialogBox.getInstance().leftCommand = new MenuItem(Strings.OK, -1, this);
        // paused makes onSwap and startTurn ignore any further moves, and turnOwner -1 ends local
        // control.
        leftCommand = BattleScreen.RESULTS_TARGET;
        rightCommand = null;
        this.turnOwner = -1;
        BattleScreen.resetTimers();
        centerCommand = null;
        paused = true;
    }

    /**
     * Copies the given gem types into the board
     */
    public final void setGrid(byte[][] grid) {
        // Only the types are overwritten, with no animation. The Gem objects must already exist
        // from dropBoard, because this writes into them.
        for(int i = 7; i >= 0; i--) {
            for(int j = 7; j >= 0; j--) {
                tiles[i][j].type = grid[i][j];
            }
        }
    }

    public static void cinitclone() {}

    /**
     * The next getInstance call builds a new board.
     */
    public static void clears() { instance = null; }
}
