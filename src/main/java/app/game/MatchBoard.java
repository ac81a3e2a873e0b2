/*
 * Runs an 8x8 gem-swapping board between two units that have health and mana bars, along with the
 * particle, score-popup and bar animations around it. Server calls drive the board: startLevel and
 * loadBoard fill the grid, onTurnChanged passes the turn, onTargetChosen either replays a swap or
 * resolves matches locally, and applyMove clears cells, drops the gems above them and writes in
 * new colours. Touch drags or keys set pendingCell and cursor and call trySwap, which exchanges
 * two gems' positions and colours. update then eases the gems home and either swaps them back or
 * sends the swap to the server. The flags swapping and settling gate input between these steps,
 * and leftCommand being boardState marks that the local player may move.
 */
package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The match-three battle of game type 22, and the table screen of its rooms: the switch to type 22
 * (MessageHandler) makes it the screen that their tables open on, and GameType22Handler hands it
 * the battle's messages. Without a battle it shows the table.
 */
public final class MatchBoard extends BaseScreen {
    /**
     * Created lazily by getInstance and set back to null by clears, so all callers share one board
     * until it is cleared.
     */
    public static MatchBoard instance;

    static {
        Static.regClass(62);
        cinitclone();
    }

    public static MatchBoard getInstance() {
        if (instance == null) { instance = new MatchBoard(); }
        return instance;
    }
    /**
     * Grid indexed [row][column]; flat cell numbers used elsewhere are row * 8 + column, so number
     * / 8 is the row and number % 8 the column. Entries stay null until fillBoard runs.
     */
    private Gem[][] cells = new Gem[8][8];
    private int originX;
    private int originY;
    private int cellSize;
    /**
     * Flat index of the gem chosen first for a swap, or -1 when none is chosen; trySwap does
     * nothing while it is -1.
     */
    private int pendingCell;
    private int cascadeTimer = -1;

    /**
     * Horizontal home positions computed by placeUnits; update sends a unit back to its slot after
     * an attack, and the bar and effect positions are measured from these slots.
     */
    private int playerSlot;
    private int enemySlot;
    /**
     * Attack sequence state: -1 idle, a countdown of frames while it is 0 or more, and -2 while
     * the attacker walks back to its slot.
     */
    private byte attackState = -1;

    /**
     * Holds three kinds of Gem used as particles: short flashes (life above zero), falling sparks
     * (falling set) and homing particles that steer toward a bar or unit.
     */
    private Vector particles = new Vector();
    /**
     * True from trySwap until update finds the swapped gems settled and checks them for a match;
     * input is blocked meanwhile.
     */
    private boolean swapping = false;
    /**
     * True while gems are falling after fillBoard or dropGems; update clears it once nothing is
     * easing or dropping, and that moment is when the turn's follow-up work runs.
     */
    private boolean settling = false;
    private ScreenState boardState;
    private ScreenState resultState;
    private SpriteSheet gemSprites;
    /**
     * Tile height used to pick a gem's row in the tileset; it equals cellSize as set by layout.
     */
    private byte tileSize;
    /**
     * Flat index of the highlighted cell, and the second cell of any swap.
     */
    private int cursor = 0;
    public int attackerId = -1;
    private boolean leaving = false;
    public boolean doubleAttack = false;
    /**
     * Set when a fresh board arrives on the local player's turn, so that once the board settles,
     * update checks for an available move instead of resolving matches.
     */
    private boolean playerTurnPending = false;

    /**
     * Read with pairDeltasB as 16 pairs of (row, column) offsets; hasPossibleMove tests whether a
     * cell's colour also appears at both offsets. Entry 0, for example, uses rows 0,0 and columns
     * +1,-2, which finds colours X ? X X in a row, where moving the left gem one step completes
     * three.
     */
    private int[][] pairDeltasA = {{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
    private int[][] pairDeltasB = {{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
    /**
     * Column and row offsets for wouldMatch: entries 0, 2 and 4 test the two cells left, the two
     * right, or one on each side; entries 1, 3 and 5 do the same vertically.
     */
    private int[][] swapDeltaColsA = {{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
    private int[][] swapDeltaColsB = {{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
    /**
     * Set when a touch lands on the board, and cleared when a drag produces a swap or a tap ends
     * the selection.
     */
    private boolean selecting = false;
    private int barLength;
    /**
     * One popup per gem colour cleared this move: color is the gem colour, size the count shown,
     * life the frames left, and frame the id of the player who scored.
     */
    private Vector scorePopups = new Vector();
    /**
     * Set by onTargetChosen for the local player, so that resolveMatches sends a reset once a pass
     * finds no further lines.
     */
    private boolean pendingReset = false;
    /**
     * Set after the local player's matches are resolved, so each later settle of the board
     * resolves the cascade again until onTurnChanged clears it.
     */
    private boolean awaitingPlayer = false;

    public MatchBoard() {
        // The ids 20 and 21 given here are the timer ids that onTimer handles for selecting a cell
        // and resetting.
        boardState = new ScreenState(Texts.select, 20);
        resultState = new ScreenState(Texts.RESULT_TITLE, 21);
        Music.play(Texts.MATCH_MUSIC);
        gemSprites = SpriteSheet.create("st", 11 * Metrics.scale, 11 * Metrics.scale);
        Music.release();
    }

    /**
     * Id 20 toggles the chosen cell; id 21 sends a reset. The superclass still gets every timer
     * afterwards.
     */
    public void onTimer(int timerId, int param) {
        switch (timerId) {
            case 20 :
                if (swapping) {
                } else {
                    // A cell is chosen only when nothing is chosen yet, the select command is
                    // showing, it is the local player's turn and the board is not settling; in
                    // every other case the choice is cleared, so a second press cancels the first.
                    if (pendingCell == -1) {
                        if (leftCommand != boardState) {

                            pendingCell = -1;
                        } else {
                            if (currentPlayer != GameMidlet.player.id) {

                                pendingCell = -1;
                            } else {
                                if (settling) {
                                    pendingCell = -1;
                                } else {
                                    pendingCell = cursor;
                                }
                            }
                        }
                    } else {

                        pendingCell = -1;
                    }
                }
                break;
            case 21 :

                resetState();
                break;
        }
        super.onTimer(timerId, param);
    }

    /**
     * Tells the server to reset and locks the command bar, with no current player, until the
     * server starts another turn.
     */
    private void resetState() {
        Server.getInstance().sendReset();

        currentPlayer = -1;
        leftCommand = LOCKED;
        rightCommand = null;
    }

    /**
     * Boards on screens taller than 250 use 24 * scale pixel cells; smaller screens use fixed 16
     * pixel cells. The tile size follows so that tileset rows line up with cells.
     */
    public void layout() {
        super.layout();
        if (GameCanvas.height > 250) {
            cellSize = 24 * Metrics.scale;
            tileSize = (byte) (24 * Metrics.scale);
        } else {
            cellSize = 16;
            tileSize = 16;
        }

        barLength = 40 * Metrics.scale;
        // Centres the 8-cell board horizontally: with a width of 240 and cellSize 24 this gives
        // (240 - 192) / 2 = 24. It is not moved during an active attack.
        if (attackState == -1 || !active) {
            originX = (GameCanvas.width - (cellSize << 3)) / 2;
        }
        // Half a cell plus 2 pixels leaves room for the checkerboard border that paintBackground
        // draws half a cell outside the board; screens narrower than 160 drop it.
        originY = (cellSize / 2) + 2;
        if (GameCanvas.width < 160) {
            originY = 0;
        }
    }

    /**
     * Starts a match: resets the base screen, sets the turn owner and deadline, lays out, places
     * units, then fills the board with falling gems. playerTurnPending makes the first settle
     * check for a possible move if the local player begins.
     */
    public void startLevel(int playerTurn, int seconds, byte[][] matchGrid) {

        Audio.stop();
        super.reset();
        leaving = false;
        currentPlayer = playerTurn;

        turnSeconds = seconds;

        leftCommand = null;
        rightCommand = null;

        attackerId = -1;

        deadlineMillis = System.currentTimeMillis() + (turnSeconds * 1000);
        if (GameMidlet.player.id == currentPlayer) {
            playerTurnPending = true;
        }
        // layout must come first because placeUnits reads originX and cellSize, and fillBoard
        // reads cellSize.
        layout();
        placeUnits();
        active = true;
        pendingCell = -1;
        fillBoard(matchGrid);

        GameCanvas.requestRepaint();
    }

    /**
     * Resets the camera and places each unit with a real id at the bottom of the screen: the local
     * player at playerSlot facing the board, and the opponent at enemySlot with the lunge offset.
     * Opponent units are prepared first.
     */
    public void placeUnits() {

        Camera.getInstance().setPosition(0, 0);

        int posX = originX;
        // posY holds a horizontal span here, the board's pixel width, which is added to posX to
        // reach the right side; short screens use width - 50 instead, starting at x 25.
        int posY = cellSize << 3;

        if (GameCanvas.height < 250) {
            posY = GameCanvas.width - 50;
            posX = 25;
        }

        for (int index = 0; index < unitCount; index++) {

            CardArt unit;
            unit = (CardArt) units.elementAt(index);

            if (unit.id == -1) {
            } else {

                if (unit.id != GameMidlet.player.id) {
                    UnitManager.prepare(unit);
                }

                unit.targetY = unit.y = GameCanvas.height - GameCanvas.commandBarHeight - (Metrics.fontHeight / 2);

                // When the units stand higher than the board's bottom, the slots move out past the
                // bars. With originX 24, barLength 40 and scale 1, posX becomes 24 - 40 - 15 =
                // -31, which is clamped to 0. posX keeps this value for the later units in the
                // loop.
                if (unit.y < (cellSize << 3)) {
                    posX = originX - barLength - (15 * Metrics.scale);
                    if (posX < 0) {
                        posX = 0;
                    }
                }

                if (GameCanvas.width < 160) {
                    unit.targetY = unit.y = GameCanvas.height - 10;
                }

                if (GameCanvas.screenMode == 0 && GameCanvas.width > 200) {
                    unit.targetY = unit.y -= 10;
                }

                // Example with posX 0, posY 192, scale 1 and barLength 40: playerSlot = 0 + 15 +
                // 40 = 55 and enemySlot = 0 + 192 - 15 - 40 = 137.
                if (unit.id == GameMidlet.player.id) {
                    playerSlot = posX + (15 * Metrics.scale) + barLength;
                    unit.targetX = unit.x = playerSlot;
                    unit.lunge = 0;
                    unit.lungeTarget = 0;
                } else {
                    enemySlot = posX + posY - (15 * Metrics.scale) - barLength;

                    unit.targetX = unit.x = enemySlot;
                    unit.lungeTarget = unit.lunge = Actor.LUNGE_OFFSET;
                }

                unit.pose = 0;

                unit.setFacing((byte) 0);
                unit.setAnim(unit.anim);
            }
        }
    }

    /**
     * Builds fresh Gem objects from the server's colours and starts every one falling, with
     * settling set so input waits for the drop to finish.
     */
    private void fillBoard(byte[][] matchGrid) {
        int speeds = 0;

        settling = true;

        for (int index = 7; index >= 0; index--) {

            int variance = 20;

            for (int element = 7; element >= 0; element--) {

                // frame stores the gem's resting y; update drops the gem from y until it reaches
                // frame.
                cells[index][element] = new Gem(element * cellSize, index * cellSize, matchGrid[index][element]);
                cells[index][element].frame = cells[index][element].y;
                // The starting velocity is negative, so each gem first rises, then gravity in
                // update pulls it down. Within a row, column 7 starts at -20 and column 0 at -13.
                cells[index][element].velocity = -variance;
                variance--;

                cells[index][element].falling = true;

                // The start height depends on the column: with cellSize 16, column 3 starts at
                // -(48 + 24) = -72, so columns land at different times.
                cells[index][element].y = -((element * cellSize) + 24);
            }
        }
    }

    /**
     * Per-frame game logic: turn deadline, swap easing and verdict, falling gems, end-of-settle
     * turn work, particles, the unit attack sequence, bar draining and popup ageing, in that
     * order.
     */
    public void update() {

        super.update();
        if (!active) {
            // When inactive and not paused, only the idle screen is updated.
            if (paused) {
            } else {
                updateIdle();
                return;
            }

        }
        // When the turn time runs out while the local player still has the select command, the
        // turn is given up with a reset; deadlineMillis 0 means no deadline.
        if (deadlineMillis != 0) {
            nowMillis = System.currentTimeMillis();

            if (nowMillis > deadlineMillis) {

                deadlineMillis = 0;

                if (currentPlayer == GameMidlet.player.id) {

                    if (leftCommand == boardState) {

                        resetState();
                    }
                }
            }
        }

        boolean settled = false;
        boolean animating = false;

        int index;
        // Eases each gem with state 1 toward targetX/targetY by half the remaining distance per
        // frame. A gem that is already at its target returns to state 0 and counts as settled that
        // frame.
        for (index = 63; index >= 0; index--) {
            if (cells[index / 8][index % 8] != null) {
                if (cells[index / 8][index % 8].state == 1) {

                    int phase;
                    if (cells[index / 8][index % 8].x == cells[index / 8][index % 8].targetX && cells[index / 8][index % 8].y == cells[index / 8][index % 8].targetY) {
                        phase = -1;
                    } else {
                        // Halving example: x 0 to targetX 24 goes to 12, 18, 21; then (24 - 21) /
                        // 2 = 1 is not above 1, so the gem snaps to 24 and on the next frame is
                        // reported as settled.
                        if (Math.abs((cells[index / 8][index % 8].targetX - cells[index / 8][index % 8].x) / 2) > 1 || Math.abs((cells[index / 8][index % 8].targetY - cells[index / 8][index % 8].y) / 2) > 1) {
                            if (cells[index / 8][index % 8].x != cells[index / 8][index % 8].targetX) {
                                cells[index / 8][index % 8].x += (cells[index / 8][index % 8].targetX - cells[index / 8][index % 8].x) / 2;
                            }
                            if (cells[index / 8][index % 8].y != cells[index / 8][index % 8].targetY) {
                                cells[index / 8][index % 8].y += (cells[index / 8][index % 8].targetY - cells[index / 8][index % 8].y) / 2;
                            }
                            phase = 1;

                            // Phases 0, 1 and 2 all count only as still animating.
                            if (MathUtil.distance(cells[index / 8][index % 8].x, cells[index / 8][index % 8].y, cells[index / 8][index % 8].targetX, cells[index / 8][index % 8].targetY) <= cells[index / 8][index % 8].kind / 5) {
                                phase = 2;
                            }
                        } else {
                            cells[index / 8][index % 8].x = cells[index / 8][index % 8].targetX;
                            cells[index / 8][index % 8].y = cells[index / 8][index % 8].targetY;
                            phase = 0;

                        }

                    }

                    if (phase == -1) {
                        cells[index / 8][index % 8].state = 0;
                        settled = true;
                    } else {
                        animating = true;
                    }
                }
            }
        }

        // Once a swapped gem has settled, the swap stands if either cell now lies in a line of
        // three, and the local player sends it to the server.
        if (settled == true && swapping) {
            if (!wouldMatch(cursor)) {
                if (!wouldMatch(pendingCell)) {
                    // no match: swap the gems back
                    int temp = cursor;

                    cursor = pendingCell;
                    pendingCell = temp;

                    trySwap();
                    leftCommand = boardState;
                    rightCommand = resultState;

                } else {

                    if (currentPlayer == GameMidlet.player.id) {

                        Server.getInstance().sendSwap(pendingCell, cursor);
                    }
                }
            } else {

                if (currentPlayer == GameMidlet.player.id) {

                    Server.getInstance().sendSwap(pendingCell, cursor);
                }
            }

            // These reset after a swap-back too, so the return trip is not judged again when it
            // settles.
            swapping = false;
            pendingCell = -1;

        }

        // Falling runs only when no gem is easing; each falling gem moves by velocity, gaining 2
        // per frame, and stops exactly on its resting y in frame.
        if (animating == false) {

            boolean dropping = false;

            // update the falling gems
            for (index = 63; index >= 0; index--) {
                if (cells[index / 8][index % 8] != null) {
                    if (cells[index / 8][index % 8].falling) {

                        // Horizontal speed loses 1 per frame toward a magnitude of 1; for example
                        // 5 becomes 4, 3, 2, 1 and then stays.
                        cells[index / 8][index % 8].x += cells[index / 8][index % 8].speed;

                        if (cells[index / 8][index % 8].speed > 1 || cells[index / 8][index % 8].speed < -1) {
                            cells[index / 8][index % 8].speed -= cells[index / 8][index % 8].speed / MathUtil.abs(cells[index / 8][index % 8].speed);
                        }

                        cells[index / 8][index % 8].y += cells[index / 8][index % 8].velocity;
                        cells[index / 8][index % 8].velocity += 2;

                        if (cells[index / 8][index % 8].y >= cells[index / 8][index % 8].frame) {
                            cells[index / 8][index % 8].y = cells[index / 8][index % 8].frame;
                            cells[index / 8][index % 8].falling = false;
                        } else {
                            dropping = true;
                        }
                    }
                }
            }

            // When everything has landed after a fill or drop, the local player's turn goes on: a
            // fresh board enables moving if hasPossibleMove finds one, otherwise it passes; after
            // the player's own move the cascade is resolved again.
            if (dropping == false) {
                if (settling) {
                    if (currentPlayer == GameMidlet.player.id) {
                        if (!playerTurnPending) {
                            if (awaitingPlayer) {

                                resolveMatches();
                            }
                        } else {

                            if (hasPossibleMove()) {
                                leftCommand = boardState;
                                rightCommand = resultState;

                            } else {
                                Server.getInstance().sendPass();
                            }
                        }
                        playerTurnPending = false;
                    }

                    settling = false;
                }
            }
        }

        if (cascadeTimer != -1) {

            if (cascadeTimer % 10 == 0) {

                for (index = 4 - (cascadeTimer / 10); index < 4 + (cascadeTimer / 10); index++) {
                    int element;
                    for (element = 4 - (cascadeTimer / 10); element < 4 + (cascadeTimer / 10); element++) {
                        spawnEffect(cells[index][element].x + 12, cells[index][element].y + 12, cells[index][element].color);
                        cells[index][element].color = -1;
                    }
                }
            }

            cascadeTimer += 2;

            if (cascadeTimer >= 50) {
                dropGems();
                cascadeTimer = -1;
            }
        }

        // Flashes live two frames: life starts at 1, rises to 2, and the flash is removed at 3.
        for (index = 0; index < particles.size(); index++) {
            Gem particle = (Gem) particles.elementAt(index);

            if (particle.life > 0) {
                particle.life++;
                if (particle.life == 3) {
                    particles.removeElement(particle);
                    continue;
                }
            }

            // Falling sparks use gravity of 1 per frame and are removed below the screen; spark
            // frames climb to 19 so paintParticles shows frames 0 to 3 at frame / 5.
            if (particle.falling) {
                particle.x += particle.speed;

                if (particle.speed > 1 || particle.speed < -1) {
                    particle.speed -= particle.speed / MathUtil.abs(particle.speed);

                }

                particle.y += particle.velocity;
                particle.velocity++;

                if (particle.state == 1) {
                    if (particle.frame < 19) {
                        particle.frame++;
                    }
                }

                if (particle.y + originY > GameCanvas.height) {
                    particles.removeElement(particle);
                }
            } else {
                // Homing particles store their heading angle in velocity. While it is more than 10
                // off the direct line to the target, the particle turns by spin times its
                // direction state. Once aligned it locks on and its step length, held in size,
                // grows by 2 each frame.
                int newAngle = MathUtil.angle(particle.targetX - particle.x, -(particle.targetY - particle.y));

                if (MathUtil.abs(newAngle - particle.velocity) > 10) {
                    particle.velocity -= particle.spin * particle.state;
                    particle.velocity = MathUtil.normalizeAngle(particle.velocity);
                } else {
                    particle.velocity = newAngle;
                    particle.size += 2;
                }

                if (particle.frame >= 4) {
                    particle.frame = 0;
                }
                particle.frame++;

                // The step is size times the cosine and sine of the heading, shifted right by 10
                // to divide by 1024; y is negated because screen y grows downward. The particle is
                // removed once within one step of the target.
                int dy, dx = (particle.size * MathUtil.cos(particle.velocity)) >> 10;
                dy = -(particle.size * MathUtil.sin(particle.velocity)) >> 10;

                if (MathUtil.distance(particle.x, particle.y, particle.targetX, particle.targetY) < particle.size) {
                    particles.removeElement(particle);
                } else {
                    particle.x += dx;
                    particle.y += dy;
                }

            }
        }

        // update the units
        for (index = 0; index < 2; index++) {

            CardArt spriteUnit = (CardArt) units.elementAt(index);

            // A unit with action -1 is attacking; the sequence advances only once it is within 10
            // pixels of its targetX.
            if (spriteUnit.action == -1) {

                if (MathUtil.abs(spriteUnit.targetX - spriteUnit.x) < 10) {

                    // Returning has finished: the attack ends, the attacker plays its animation
                    // and the other unit plays 9 when there was an attacker, and the double-attack
                    // flag is cleared.
                    if (attackState == -2) {
                        attackState = -1;

                        spriteUnit.action = 0;

                        if (spriteUnit.id == attackerId) {
                            spriteUnit.setAction((byte) 10);
                            spriteUnit.play(10);
                        } else {
                            spriteUnit.anim = 0;

                            if (attackerId != -1) {
                                spriteUnit.play(9);
                            }
                        }

                        doubleAttack = false;

                        // moving home is complete
                        if (spriteUnit.id == GameMidlet.player.id) {
                            spriteUnit.lungeTarget = 0;
                        }
                    } else {
                        if (spriteUnit.action == -1) {
                            if (spriteUnit.glowing) {
                                if (GameCanvas.frame % 6 == 3) {
                                    spawnBurst(spriteUnit.x, spriteUnit.y - spriteUnit.height, 0);
                                }
                            }

                            // On arrival the other unit plays the hit animation and both are
                            // flagged hit, then a countdown starts: 20 frames, or 30 for a double
                            // attack.
                            if (attackState == -1) {
                                for (int deltaIndex = 0; deltaIndex < 2; deltaIndex++) {
                                    CardArt deltaTarget = (CardArt) units.elementAt(deltaIndex);
                                    if (deltaTarget.id != spriteUnit.id) {
                                        deltaTarget.play(20);
                                        deltaTarget.anim = 4;
                                        deltaTarget.hit = true;
                                        spriteUnit.hit = true;
                                    }
                                }

                                attackState = 20;

                                if (doubleAttack) {
                                    attackState = 30;
                                }
                            } else {
                                // When the countdown passes 0 it reaches -1 and becomes -2 at
                                // once, and the attacker is sent back to its own slot.
                                if (attackState >= 0) {
                                    attackState--;

                                    if (attackState == -1) {
                                        // attacking is complete. back to base!

                                        attackState = -2;

                                        if (spriteUnit.id == GameMidlet.player.id) {
                                            spriteUnit.targetX = playerSlot;
                                        } else {
                                            spriteUnit.targetX = enemySlot;
                                        }

                                    }
                                }
                            }
                        }
                    }
                }

            }

            // Animate the hp and mp bars to mask the delta amount...
            if (spriteUnit.hpDelta > 0) {
                // Moves pending health into hp by maxHp / 100 + 1 per frame: with maxHp 250 the
                // step is 3, so an hpDelta of 7 drains as 3, 3, 1, and the last step is capped at
                // what is left. Negative deltas drain the same way.
                int step = (spriteUnit.maxHp / 100) + 1;

                if (spriteUnit.hpDelta - step < 0) {
                    step = spriteUnit.hpDelta;
                }

                spriteUnit.hpDelta -= step;
                spriteUnit.hp += step;
            } else {
                if (spriteUnit.hpDelta < 0) {
                    int step = (spriteUnit.maxHp / 100) + 1;

                    if (spriteUnit.hpDelta + step > 0) {
                        step = -spriteUnit.hpDelta;
                    }

                    spriteUnit.hp -= step;
                    spriteUnit.hpDelta += step;
                }
            }

            // Mana uses the same stepping toward mpDelta.
            if (spriteUnit.mpDelta > 0) {
                int step = (spriteUnit.maxHp / 100) + 1;

                if (spriteUnit.mpDelta - step < 0) {
                    step = spriteUnit.mpDelta;
                }

                spriteUnit.mpDelta -= step;
                spriteUnit.mp += step;
            } else {
                if (spriteUnit.mpDelta < 0) {
                    int step = (spriteUnit.maxHp / 100) + 1;

                    if (spriteUnit.mpDelta + step > 0) {
                        step = -spriteUnit.mpDelta;
                    }

                    spriteUnit.mp -= step;
                    spriteUnit.mpDelta += step;
                }
            }

        }

        // Popups fade by one life per frame and are removed at zero.
        for (index = 0; index < scorePopups.size(); index++) {

            Gem popup = (Gem) scorePopups.elementAt(index);

            popup.life--;

            if (popup.life <= 0) {
                scorePopups.removeElement(popup);
            }
        }

    }

    /**
     * Returns true when some cell's colour matches both cells at one of the 16 offset pairs,
     * meaning a single swap can make a line of three. Pairs whose cells fall off the board are
     * skipped. This reads every cell, so the grid must already be filled.
     */
    private boolean hasPossibleMove() {
        for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
            for (int colIndex = 0; colIndex < 8; colIndex++) {
                for (int indexA = 0; indexA < pairDeltasA.length; indexA++) {
                    if (rowIndex + pairDeltasB[indexA][0] >= 0 && rowIndex + pairDeltasB[indexA][0] < 8 && rowIndex + pairDeltasB[indexA][1] >= 0 && rowIndex + pairDeltasB[indexA][1] < 8) {
                        if (colIndex + pairDeltasA[indexA][0] >= 0 && colIndex + pairDeltasA[indexA][0] < 8 && colIndex + pairDeltasA[indexA][1] >= 0 && colIndex + pairDeltasA[indexA][1] < 8) {

                            if (cells[rowIndex][colIndex].color == cells[rowIndex + pairDeltasB[indexA][0]][colIndex + pairDeltasA[indexA][0]].color) {
                                if (cells[rowIndex][colIndex].color == cells[rowIndex + pairDeltasB[indexA][1]][colIndex + pairDeltasA[indexA][1]].color) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * effectType is the cleared gem's colour: -1 does nothing, 0 and 4 burst in place, 5 shows
     * nothing, and 1 to 3 send homing particles to the current player's unit, health bar or mana
     * bar. Without a current player unit, nothing is spawned.
     */
    private void spawnEffect(int startX, int startY, int effectType) {
        if (effectType == -1) {
            return;
        }

        CardArt match = findPlayer(currentPlayer);
        if (match == null) {
            return;
        }

        int targetX = 0;
        int targetY = 0;

        switch (effectType) {
            case 0 :

                spawnBurst(startX + originX, startY + originY, 0);
                return;

            case 1 :

                targetX = match.x;
                targetY = match.y - (match.height / 2);

                // With a bonus showing, colour 1 aims at the bonus icon beside the bars instead of
                // the unit's middle.
                if (match.bonus > 0) {
                    if (match.id == GameMidlet.player.id) {
                        targetX = (playerSlot - 20) - 7;
                    } else {
                        targetX = enemySlot + 20 + 7;
                    }

                    targetY = match.y - 22;
                }

                break;
            case 2 :

                // Aims at the right end of the health fill. With scale 1, playerSlot - 20 -
                // barLength is the bar's left edge in paintUnitBars, so with barLength 40 and hp
                // 50/100 the target lies 20 pixels in.
                if (match.id == GameMidlet.player.id) {
                    targetX = (playerSlot - 20) - barLength + ((match.hp * barLength) / match.maxHp);
                } else {
                    targetX = (enemySlot + (barLength - ((match.hp * barLength) / match.maxHp))) + 20 - ((match.hp * barLength) / match.maxHp);
                }

                targetY = match.y - 2 - (10 * Metrics.scale);
                break;
            case 3 :

                if (match.id == GameMidlet.player.id) {
                    targetX = (playerSlot - 20) - barLength + ((match.mp * barLength) / match.maxMp);
                } else {
                    targetX = (enemySlot + (barLength - ((match.mp * barLength) / match.maxMp))) + 20 - ((match.hp * barLength) / match.maxHp);
                }

                targetY = match.y - (5 * Metrics.scale);
                break;
            case 4 :

                spawnBurst(startX + originX, startY + originY, 4);
                return;

            case 5 :

                return;
        }

        // A flash marks the source cell; then one homing particle for colour 1, or three
        // otherwise, start 10 pixels out at a random side angle and steer in.
        Gem approach = new Gem(startX + originX, startY + originY);
        approach.life = 1;

        particles.addElement(approach);

        for (int index = 0; index < ((effectType == 1) ? 1 : 3); index++) {
            Gem particle = new Gem(startX + originX, startY + originY);

            particle.kind = (short) effectType;

            particle.frame = MathUtil.random(3);
            particle.speed = MathUtil.angle(targetX - (startX + originX), -(targetY - (startY + originY)));
            // state is -1, 0 or 1 and sets both the 90 degree side offset of the start heading and
            // which way update turns the particle.
            particle.state = (byte) (MathUtil.randomRange(-1, 1));
            particle.velocity = MathUtil.normalizeAngle(particle.speed + (particle.state * 90));

            int dx = (10 * MathUtil.cos(particle.velocity)) >> 10;
            int dy = -(10 * MathUtil.sin(particle.velocity)) >> 10;

            particle.targetX = (short) targetX;
            particle.targetY = (short) targetY;

            particle.x += dx;
            particle.y += dy;

            particle.frame = 0;

            particle.size = (byte) (MathUtil.random(4) + 4);
            particle.spin = (short) (10 + MathUtil.random(5)); // the spin of the unit vector

            particles.addElement(particle);
        }
    }

    /**
     * Spawns a flash plus three gravity sparks at a spot, each with a random horizontal speed from
     * -9 to 9 and an upward kick of up to 9; effectSize is kept in size, and -1 spawns nothing.
     */
    private void spawnBurst(int centerX, int centerY, int effectSize) {
        if (effectSize == -1) {
            return;
        }
        Gem sparkle = new Gem(centerX, centerY);
        sparkle.life = 1;

        particles.addElement(sparkle);

        for (int index = 0; index < 3; index++) {
            int direction = MathUtil.randomRange(-1, 1);

            Gem spark = new Gem(centerX, centerY);

            spark.falling = true;

            spark.frame = MathUtil.random(3);

            spark.speed = direction * (MathUtil.random(100) / 10);
            spark.velocity = -(MathUtil.random(100) / 10);
            spark.size = (byte) effectSize;

            spark.state = 1;
            spark.life = 0;
            particles.addElement(spark);
        }
    }

    /**
     * Reports whether cell sits in a line of three of its own colour, to the left, right, middle,
     * above, below or centre vertically. It is always false with no chosen cell or while settling.
     */
    private boolean wouldMatch(int cell) {
        if (pendingCell == -1) {
            return false;
        }
        if (settling) {
            return false;
        }

        for (int entry = 0; entry < swapDeltaColsA.length; entry++) {
            if (cell / 8 + swapDeltaColsB[entry][0] >= 0 && cell / 8 + swapDeltaColsB[entry][0] < 8 && cell / 8 + swapDeltaColsB[entry][1] >= 0 && cell / 8 + swapDeltaColsB[entry][1] < 8) {
                if (cell % 8 + swapDeltaColsA[entry][0] >= 0 && cell % 8 + swapDeltaColsA[entry][0] < 8 && cell % 8 + swapDeltaColsA[entry][1] >= 0 && cell % 8 + swapDeltaColsA[entry][1] < 8) {

                    if (cells[cell / 8][cell % 8].color == cells[cell / 8 + swapDeltaColsB[entry][0]][cell % 8 + swapDeltaColsA[entry][0]].color) {
                        if (cells[cell / 8][cell % 8].color == cells[cell / 8 + swapDeltaColsB[entry][1]][cell % 8 + swapDeltaColsA[entry][1]].color) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Touch picks and drags cells; keys move the cursor and, when a cell is chosen, swap it with
     * the new cursor cell.
     */
    public void handleInput() {
        super.handleInput();

        if (GameCanvas.pressPending && GameCanvas.contains(originX, originY, cellSize << 3, cellSize << 3)) {
            if (pendingCell == -1) {
                GameCanvas.pressPending = false;
                selecting = true;
                // Converts a press to a flat cell: with originX 32, originY 10 and cellSize 16, a
                // press at (75, 50) gives column 43 / 16 = 2, row 40 / 16 = 2, so cursor = 2 + 16
                // = 18.
                int col = GameCanvas.pressX - originX;
                int row = GameCanvas.pressY - originY;
                cursor = (col / cellSize) + ((row / cellSize) << 3);
            }
        }

        if (!swapping && !settling) {
            if (leftCommand == boardState) {
                if (leftCommand != LOCKED) {
                    if (selecting) {
                        if (GameCanvas.dragging) {
                            int deltaX = GameCanvas.dragX();
                            int deltaY = GameCanvas.dragY();

                            // A drag past half a cell pairs the selected cell with one neighbour:
                            // negative deltaX takes the cell to its right, positive the left,
                            // negative deltaY the one below, positive the one above. Edge cells do
                            // not swap off the board.
                            if (deltaX < -(cellSize / 2)) {
                                if (cursor % 8 < 7) {
                                    pendingCell = cursor;
                                    cursor = cursor + 1;
                                    selecting = false;
                                    trySwap();
                                }
                            } else if (deltaX > cellSize / 2) {
                                if (cursor % 8 > 0) {
                                    pendingCell = cursor;
                                    cursor = cursor - 1;
                                    selecting = false;
                                    trySwap();
                                }
                            } else if (deltaY < -(cellSize / 2)) {
                                if (cursor / 8 < 7) {
                                    pendingCell = cursor;
                                    cursor = cursor + 8;
                                    selecting = false;
                                    trySwap();
                                }
                            } else if (deltaY > cellSize / 2) {
                                if (cursor >= 8) {
                                    pendingCell = cursor;
                                    cursor = cursor - 8;
                                    selecting = false;
                                    trySwap();
                                }
                            }
                        }

                        // A tap without a qualifying drag ends the selection.
                        if (GameCanvas.tapped) {
                            GameCanvas.tapped = false;
                            selecting = false;
                        }
                    }
                }
            }
        }

        if (!active || leftCommand == LOCKED) {
        } else {
            // Key 2 moves up a row, 4 left, 6 right and 8 down, staying on the board; trySwap then
            // acts only if a cell was already chosen.
            if (GameCanvas.isKeyPressed(2)) {

                if (!swapping && !settling) {
                    if (cursor >= 8) {
                        cursor -= 8;
                    }

                    trySwap();
                    return;
                }

            } else if (GameCanvas.isKeyPressed(4)) {
                if (!swapping) {
                    if (!settling) {
                        if (cursor % 8 > 0) {
                            cursor -= 1;
                        }

                        trySwap();
                        return;
                    }
                }
            } else if (GameCanvas.isKeyPressed(6)) {
                if (!swapping) {
                    if (!settling) {
                        if (cursor % 8 < 7) {
                            cursor += 1;
                        }

                        trySwap();
                        return;
                    }
                }
            } else if (GameCanvas.isKeyPressed(8)) {
                if (!swapping) {
                    if (!settling) {
                        if (cursor / 8 < 7) {
                            cursor += 8;
                        }

                        trySwap();
                    }
                }
            }
        }

    }

    /**
     * Swaps only with a chosen cell and a still board: locks the commands and exchanges the two
     * gems' x, y and colour while each keeps its own target.
     */
    private void trySwap() {
        if (pendingCell == -1) {
        } else {
            if (settling) {
            } else {
                leftCommand = LOCKED;
                rightCommand = null;

                swapping = true;
                selecting = false;

                Gem cell = cells[cursor / 8][cursor % 8];
                Gem partnerCell = cells[pendingCell / 8][pendingCell % 8];

                int backupX = cell.x;
                int backupY = cell.y;
                short backupColor = cell.color;

                // Each Gem object keeps its own target, so after the exchange each eases back home
                // carrying the other's colour, and the colours appear to slide past each other.
                // With cursor 9, pendingCell 10 and cellSize 16, gem 9 starts at x 32 and eases to
                // 16.
                cell.x = partnerCell.x;
                cell.y = partnerCell.y;
                cell.color = partnerCell.color;

                partnerCell.x = backupX;
                partnerCell.y = backupY;
                partnerCell.color = backupColor;

                // gems are moving
                partnerCell.state = 1;
                cell.state = 1;
            }
        }
    }

    /**
     * Marks each horizontal and vertical run of three or more equal colours as cleared and sends
     * the whole board to the server. If nothing matches it sends the awaited reset instead. The
     * cells are only flagged here; applyMove clears them.
     */
    private void resolveMatches() {
        boolean keepResolving = false;

        for (int index = 0; index < 64; index++) {
            if (cells[index / 8][index % 8].color != -2) {

                // Counts the equal colours after the cell in the same row. For example, colours
                // 3,3,3,1 starting at column 0 give a depth of 2, so cells 0 to 2 are marked.
                // Cells with colour -2 never start a run.
                int scanIndex = index + 1;
                int encounterDepth = 0;

                while (scanIndex % 8 < 8) {
                    if (scanIndex >= 64) {
                        break;
                    }

                    if (scanIndex / 8 == index / 8) {
                        if (cells[index / 8][index % 8].color == cells[scanIndex / 8][scanIndex % 8].color) {
                            encounterDepth++;
                            scanIndex++;
                            continue;
                        }
                    }

                    break;
                }

                if (encounterDepth > 1) {
                    for (int p = index; p < index + encounterDepth + 1; p++) {
                        cells[p / 8][p % 8].cleared = true;
                        keepResolving = true;
                    }
                }

                scanIndex = index + 8;
                encounterDepth = 0;

                while (scanIndex < 64) {
                    if (scanIndex % 8 == index % 8) {
                        if (cells[index / 8][index % 8].color == cells[scanIndex / 8][scanIndex % 8].color) {
                            encounterDepth++;
                            scanIndex += 8;
                            continue;
                        }

                        break;
                    }

                    break;
                }

                if (encounterDepth > 1) {
                    // Vertical runs step by 8; a depth of 2 from cell 5 marks cells 5, 13 and 21.
                    for (int p = index; p < index + ((encounterDepth + 1) << 3); p += 8) {
                        cells[p / 8][p % 8].cleared = true;
                        keepResolving = true;
                    }

                }

            }

        }

        if (keepResolving) {

            Server.getInstance().sendBoard(cells);
            return;
        }

        if (pendingReset) {
            pendingReset = false;

            resetState();
        }

    }

    /**
     * Collapses each column over every gem with colour -1: the colours above shift down one cell,
     * each moved cell falls from the old y of the cell above, and the top cell becomes -2 and
     * falls in from 24 pixels higher. settling is set so input waits.
     */
    private void dropGems() {
        int gemColumn;
        int gemRow;

        for (gemColumn = 0; gemColumn < 8; gemColumn++) {
            for (gemRow = 7; gemRow >= 0; gemRow--) {

                if (cells[((gemRow << 3) + gemColumn) / 8][((gemRow << 3) + gemColumn) % 8].color == -1) {

                    int speed = -2;
                    int variance = 4;
                    // index of the emptied cell
                    int matchIndex = ((gemRow << 3) + gemColumn);

                    int index;

                    // shift the gems above a removed piece down...
                    settling = true;

                    // A cell that was resting gets an upward kick that grows by 1 up the column,
                    // from -4; cells already falling keep their velocity.
                    for (index = matchIndex; index / 8 > 0; index -= 8) {

                        cells[index / 8][index % 8].color = cells[(index - 8) / 8][(index - 8) % 8].color;
                        cells[index / 8][index % 8].frame = (index / 8) * cellSize;

                        if (cells[index / 8][index % 8].falling == false) {
                            cells[index / 8][index % 8].velocity = -variance;
                            variance++;
                            cells[index / 8][index % 8].falling = true;
                        }
                        cells[index / 8][index % 8].y = cells[(index - 8) / 8][(index - 8) % 8].y;
                    }

                    // -2 marks a top cell with no colour yet; painting skips it until a colour is
                    // written, for example by applyMove's moveList.
                    cells[0][matchIndex % 8].color = -2;
                    cells[0][matchIndex % 8].frame = 0;

                    if (cells[0][matchIndex % 8].falling == false) {
                        cells[0][matchIndex % 8].velocity = -variance;
                        variance++;
                        cells[0][matchIndex % 8].falling = true;
                        cells[0][matchIndex % 8].y = 0;
                    }
                    cells[0][matchIndex % 8].y -= 24;

                    // Cancels the loop's decrement so the same row is checked again, since the
                    // colour shifted into it may also be -1. When rows 6 and 7 are both cleared,
                    // row 7 shifts twice.
                    gemRow = gemRow + 1;
                }
            }
        }

    }

    /**
     * Draws the board first, then the superclass draws its own layers on top.
     */
    public void paint(Graphics g) {
        paintBoard(g);
        super.paint(g);
    }

    /**
     * While a match is active, draws popups, the cursor, gems, units and bars, the timer and
     * particles, all relative to the board origin; otherwise only the base scene.
     */
    public void paintBoard(Graphics g) {
        super.paintBoard(g);

        if (active) {

            GameCanvas.prepare(g);

            g.translate(originX, originY);

            ImageRegion graphic;
            int index;
            if (Resources.loadRegion((short) 876).id != -1) {
                // Popups sit below the board, one 17-pixel slot per colour. The local player's run
                // rightward from the left edge and the opponent's leftward from the right edge;
                // with cellSize 24, slot 1 on the left is at -12 + 8 + 17 = 13.
                for (index = 0; index < scorePopups.size(); index++) {
                    Gem popup = (Gem) scorePopups.elementAt(index);

                    int posX = -(cellSize / 2) + (8) + (index * (16 + 1));

                    if (popup.frame != GameMidlet.player.id) {
                        posX = ((cellSize << 3) - (index * (16 + 1))) + (cellSize / 2) - (8);
                    }

                    g.drawRegion(Resources.loadRegion((short) 876).image, 0, popup.color << 4, 16, 16, 0, posX, (cellSize << 3) + cellSize, 3);

                    GameCanvas.smallFont.drawString(g, popup.size + "", posX, ((cellSize << 3) + cellSize) - (Metrics.fontHeight / 2), 2);
                }
            }

            g.setClip(-(cellSize / 2), -(cellSize / 2), (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);

            if (cursor >= 0) {
                if (cells[cursor / 8][cursor % 8] != null) {

                    // On the local player's turn the cursor is hidden one frame in ten so it
                    // blinks. A chosen cell switches to the second image row every three frames.
                    if (currentPlayer != GameMidlet.player.id || (GameCanvas.frame % 10) != 5) {

                        graphic = Resources.loadRegion((short) ((GameCanvas.height > 250) ? 878 : 879));

                        if (graphic.id != -1) {
                            g.drawRegion(graphic.image, 0, (pendingCell != -1 && GameCanvas.frame % 6 < 3) ? cellSize : 0, cellSize, cellSize, 0, cells[cursor / 8][cursor % 8].x, cells[cursor / 8][cursor % 8].y, 0);
                        }
                    }
                }
            }

            graphic = Resources.loadRegion((short) ((GameCanvas.height > 250) ? 875 : 876));
            if (graphic.id != -1) {

                for (int row = 0; row < 8; row++) {

                    for (int col = 0; col < 8; col++) {
                        if (cells[row][col] != null) {
                            if (cells[row][col].color >= 0) {
                                // Each gem colour is a row in the tileset; the negative colours -1
                                // and -2 are not drawn.
                                g.drawRegion(graphic.image, 0, (cells[row][col].color * tileSize), tileSize, tileSize, 0, cells[row][col].x, cells[row][col].y, 0);
                            }
                        }
                    }
                }
            }

            GameCanvas.prepare(g);

            if (GameCanvas.width > 160) {
                paintBase(g);
            }
            paintUnitBars(g);

            GameCanvas.prepare(g);

            {

                String timeText = "";

                if (deadlineMillis != 0) {
                    // Remaining seconds: now minus deadline is negative while time is left, so
                    // 7400 ms left gives -7 after integer division, shown as 7.
                    long remaining = (nowMillis - deadlineMillis) / 1000;
                    timeText = timeText + (-remaining);
                }

                GameCanvas.largeFont.drawString(g, timeText + "", originX + (((cellSize << 3) / 2)), originY + (cellSize << 3) + GameCanvas.largeFont.getHeight() + 2, 2);
            }

            paintParticles(g);
            return;
        }

        paintBase(g);
    }

    /**
     * Draws a 10 by 10 checkerboard that starts one cell above and left of the board, clipped to
     * half a cell around it, then a double dark frame on that border.
     */
    public void paintBackground(Graphics g) {
        g.setClip(originX - (cellSize / 2), originY - (cellSize / 2), (cellSize << 3) + cellSize + 1, (cellSize << 3) + cellSize + 1);
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (col % 2 == row % 2) {
                    g.setColor(0x4F4F4F);
                } else {
                    g.setColor(0x292929);
                }

                g.fillRect((originX - cellSize) + (row * cellSize), ((originY + (col * cellSize)) - cellSize), cellSize, cellSize);
            }
        }
        g.setColor(0);
        g.drawRect(originX - (cellSize / 2), originY - (cellSize / 2), (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);
        g.drawRect(originX - (cellSize / 2) + 1, originY - (cellSize / 2) + 1, (cellSize << 3) + cellSize - 2, (cellSize << 3) + cellSize - 2);

    }

    /**
     * For both units: a blinking attack marker during an attack, name and status, health and mana
     * numbers, a bonus icon, and the two bars. The player's bars fill from the left and sit left
     * of playerSlot; the opponent's fill from the right of enemySlot.
     */
    private void paintUnitBars(Graphics g) {
        int hpOffset = 0;
        int mpOffset = 0;
        int hpDelta = 0;
        int mpDelta = 0;

        for (int index = 0; index < 2; index++) {
            CardArt unit = (CardArt) units.elementAt(index);

            if (attackState != -1) {
                if (unit.action == -1) {
                    if (unit.anim == 0) {
                        ImageRegion graphic = Resources.loadRegion((short) (doubleAttack ? 882 : 881));
                        if (graphic.id != -1) {
                            g.drawRegion(graphic.image, 0, (((48 * Metrics.scale) * ((GameCanvas.frame % 6 < 3) ? 0 : 1))), (48 * Metrics.scale), (48 * Metrics.scale), 0, unit.x, unit.y - (unit.height / 2), 3);
                        }
                    }
                }
            }

            int barX;
            int typeOffset;
            int alignment;
            int alignX;
            int startX;

            if (unit.id == GameMidlet.player.id) {
                barX = playerSlot;

                barX = barX - (10 + (10 * Metrics.scale) + barLength);

                hpOffset = 0;
                mpDelta = 0;
                hpDelta = 0;
                mpOffset = 0;
                typeOffset = -2;

                alignment = 1;
                alignX = barLength - 7;

                startX = barLength - (16 * Metrics.scale);

                if (GameCanvas.width > 160) {
                    GameCanvas.smallFont.drawString(g, unit.getName() + " " + Texts.getStatusText(), barX + barLength, unit.y, 1);
                }
            } else {
                barX = enemySlot;

                barX = barX + (10 + (10 * Metrics.scale));

                // The opponent's fill is shifted so it ends at the bar's right edge: barLength 40
                // and hp 30/120 give a 10-pixel fill starting 30 pixels in.
                hpOffset += barLength - ((unit.hp * barLength) / unit.maxHp);
                mpOffset += barLength - ((unit.mp * barLength) / unit.maxMp);

                hpDelta = barLength - (((unit.hp + unit.hpDelta) * barLength) / unit.maxHp);
                mpDelta = barLength - (((unit.mp + unit.mpDelta) * barLength) / unit.maxMp);

                typeOffset = barLength + 2;

                alignX = 8;
                alignment = 0;
                startX = (16 * Metrics.scale);

                if (GameCanvas.width > 160) {
                    GameCanvas.smallFont.drawString(g, unit.getName() + " " + Texts.getStatusText(), barX, unit.y, 0);
                }

            }

            GameCanvas.smallFont.drawString(g, unit.hp + "", barX + typeOffset, unit.y - (Metrics.fontHeight << 1) + (3 * Metrics.scale) - (Metrics.fontHeight / 2), alignment);

            GameCanvas.smallFont.drawString(g, unit.mp + "", barX + typeOffset, unit.y - Metrics.fontHeight + (3 * Metrics.scale) - (Metrics.fontHeight / 2), alignment);

            // The bonus icon shows steadily while bonus is positive and bonusTimer is 0, and
            // blinks every three frames while the timer counts down; the timer drops only on
            // frames when it is drawn.
            if ((unit.bonus <= 0 || unit.bonusTimer > 0) && (unit.bonusTimer <= 0 || GameCanvas.frame % 6 >= 3)) {

            } else {
                Resources.drawImage(g, 880, barX + alignX, unit.y - (Metrics.fontHeight * 3), 3);

                GameCanvas.smallFont.drawString(g, unit.bonus + "", barX + startX, unit.y - (Metrics.fontHeight * 3) - (Metrics.fontHeight / 2), alignment);

                if (unit.bonusTimer > 0) {
                    unit.bonusTimer--;
                }
            }

            if (unit.hpDelta != 0 && GameCanvas.frame % 6 >= 3) {
                g.setColor(0x1D1E1E);
            } else {
                g.setColor(0);
            }
            g.fillRect(barX, unit.y - (Metrics.fontHeight << 1), barLength, 6 * Metrics.scale);
            g.fillRect(barX, unit.y - Metrics.fontHeight, barLength, 6 * Metrics.scale);

            // A pending health gain is drawn as a red bar of hp + hpDelta under the current fill,
            // so the gain shows before update drains it in.
            if (unit.hpDelta > 0) {
                g.setColor(0xFD0A0A);
                g.fillRect(barX + hpDelta, unit.y - 4 - (10 * Metrics.scale), ((unit.hp + unit.hpDelta) * barLength) / unit.maxHp, 6 * Metrics.scale);
            }

            if (unit.hpDelta != 0 && GameCanvas.frame % 6 >= 3) {
                g.setColor(0xFF5959);
            } else {
                g.setColor(0xFF0000);
            }

            g.fillRect(barX + hpOffset, unit.y - (Metrics.fontHeight << 1), (unit.hp * barLength) / unit.maxHp, 6 * Metrics.scale);

            g.setColor(0xD7B7B9);
            g.drawRect(barX, unit.y - (Metrics.fontHeight << 1), barLength, 6 * Metrics.scale);
            g.drawRect(barX, unit.y - Metrics.fontHeight, barLength, 6 * Metrics.scale);

            if (unit.mpDelta > 0) {
                g.setColor(0x398DFF);
                g.fillRect(barX + mpDelta, unit.y - Metrics.fontHeight + 1, ((unit.mp + unit.mpDelta) * barLength) / unit.maxMp, (6 * Metrics.scale) - 1);
            }

            // The mana fill brightens every other three frames while mana is changing or the unit
            // is glowing.
            if (unit.mpDelta == 0 && !unit.glowing || GameCanvas.frame % 6 < 3) {
                g.setColor(0x0490EF);
            } else {
                g.setColor(0x67C1FF);
            }
            g.fillRect(barX + mpOffset, unit.y - Metrics.fontHeight + 1, (unit.mp * barLength) / unit.maxMp, (6 * Metrics.scale) - 1);
        }
    }

    /**
     * Flashes use a fixed image; sparks show sheet frames 0 to 3 from their climbing frame; homing
     * particles cycle frames 1 to 3 and are skipped when size is negative.
     */
    private void paintParticles(Graphics g) {
        for (int index = 0; index < particles.size(); index++) {
            Gem particle = (Gem) particles.elementAt(index);

            if (particle.life > 0) {
                Resources.drawImage(g, 877, particle.x, particle.y, 3);
            } else if (particle.falling) {
                gemSprites.drawFrame((particle.frame / 5), particle.x, particle.y, 0, 3, g);
            } else {
                if (particle.size >= 0) {
                    gemSprites.drawFrame((particle.frame / 2) + 1, particle.x, particle.y, 0, 3, g);
                }
            }
        }
    }

    /**
     * Applies a server move: flags the listed cells, tallies score popups on tall screens, clears
     * every flagged cell with effects, drops the columns and writes the new colours. It then shows
     * combo and end messages and starts an attack by the current player when the other unit took
     * hits.
     */
    public void applyMove(byte[] cellsToClear, MoveInfo[] moveList, byte maxChain, Vector endGameMessages) {
        int group;
        int index;
        for (index = 0; index < cellsToClear.length; index++) {
            cells[cellsToClear[index] / 8][cellsToClear[index] % 8].cleared = true;

            // Clearing another gem of a colour that already has a popup adds 20 frames and one to
            // its count; otherwise a new popup starts with 40 frames. Popups are only tallied on
            // screens taller than 300.
            if (GameCanvas.height > 300) {
                group = 0;

                for (int popupIndex = 0; popupIndex < scorePopups.size(); popupIndex++) {
                    Gem popup = (Gem) scorePopups.elementAt(popupIndex);
                    if (popup.color == cells[cellsToClear[index] / 8][cellsToClear[index] % 8].color) {

                        popup.life += 20;
                        group = 1;
                        popup.size++;
                        break;
                    }
                }

                if (group == 0) {
                    Gem popup = new Gem();
                    popup.color = cells[cellsToClear[index] / 8][cellsToClear[index] % 8].color;
                    popup.life = 40;
                    popup.size = 1;

                    popup.frame = currentPlayer;

                    scorePopups.addElement(popup);
                }
            }
        }

        // This also clears cells flagged earlier by resolveMatches, because it walks every flag,
        // not just the listed cells. The 12 pixel offset starts effects inside the gem.
        for (index = 0; index < 8; index++) {

            for (group = 0; group < 8; group++) {
                if (cells[index][group].cleared) {
                    cells[index][group].cleared = false;

                    spawnEffect(cells[index][group].x + 12, cells[index][group].y + 12, cells[index][group].color);
                    cells[index][group].color = -1;
                }
            }
        }

        dropGems();

        // Runs after dropGems so the new colours land on the cells after the shift, not before it.
        for (index = 0; index < moveList.length; index++) {
            group = moveList[index].cell;

            cells[group / 8][group % 8].color = moveList[index].type;
        }

        if (maxChain > 1) {

            GameCanvas.addFloating("Combo x" + maxChain, GameCanvas.comboX, GameCanvas.comboY, -1, 1, 20);

        }

        if (endGameMessages.size() > 0) {
            for (index = 0; index < endGameMessages.size(); index++) {
                GameCanvas.addFloating((String) endGameMessages.elementAt(index), GameCanvas.comboX, GameCanvas.comboY + 40, -1, 1, index * 30);
            }
        }

        // The current player's unit launches at the other unit only if it was not already
        // attacking; setting action to -1 starts the attack sequence in update. A bonus on the hit
        // unit starts a 20-frame blink.
        for (index = 0; index < 2; index++) {

            CardArt unit = (CardArt) units.elementAt(index);

            unit.play(4);

            if (unit.id != currentPlayer) {
                if (unit.hits > 0) {

                    CardArt opponent = findPlayer(currentPlayer);

                    if (opponent.action != -1) {
                        opponent.launch(unit.x, unit.y);
                    }

                    opponent.action = -1;

                    if (unit.bonus > 0) {
                        unit.bonusTimer = 20;
                    }

                }
            }
        }

        GameCanvas.requestRepaint();
    }

    /**
     * Ignored after showMessages. For the local player this resolves matches and waits for the
     * cascade; for anyone else it replays their swap of pendingCursor and targetCursor with
     * commands locked.
     */
    public void onTargetChosen(int targetPlayer, int pendingCursor, int targetCursor) {
        if (leaving) {
            return;
        }

        Actor spriteUnit = findPlayer(targetPlayer);
        if (spriteUnit != null) {
            if (spriteUnit.anim == 4) {
                spriteUnit.anim = 0;
            }
        }

        if (targetPlayer == GameMidlet.player.id) {

            pendingReset = true;

            resolveMatches();
            awaitingPlayer = true;

        } else {

            leftCommand = LOCKED;
            rightCommand = null;

            pendingCell = pendingCursor;
            cursor = targetCursor;

            trySwap();

            // With no player, the gems slide but swapping is cleared at once, so update neither
            // judges nor sends the swap.
            if (targetPlayer == -1) {
                swapping = false;
                pendingCell = -1;
            }

        }
    }

    /**
     * Starts a new turn with a fresh deadline. The local player gets the select and result
     * commands if a move exists, otherwise passes at once; on others' turns the commands are
     * removed and a pending reset is dropped.
     */
    public void onTurnChanged(int newPlayer) {
        if (leaving) {
            return;
        }

        pendingCell = -1;
        deadlineMillis = System.currentTimeMillis() + (turnSeconds * 1000);

        currentPlayer = newPlayer;

        awaitingPlayer = false;

        if (newPlayer == GameMidlet.player.id) {
            if (hasPossibleMove()) {

                rightCommand = resultState;
                leftCommand = boardState;

            } else {
                Server.getInstance().sendPass();
            }
        } else {

            pendingReset = false;

            leftCommand = null;
            rightCommand = null;
        }

    }

    /**
     * Replaces the board mid-match without resetting the screen; like startLevel, a local turn
     * makes the first settle check for a possible move.
     */
    public void loadBoard(int player, byte[][] strip) {
        currentPlayer = player;
        if (currentPlayer == GameMidlet.player.id) {
            playerTurnPending = true;
        }
        fillBoard(strip);
    }

    /**
     * Ends the match view: the board stops drawing and updating, the dialog hides, and each unit
     * is reset to animation 4.
     */
    public void onLeave() {
        super.onLeave();

        active = false;
        leaving = false;
        Dialog.get().hide();

        attackerId = -1;

        for (int index = 0; index < units.size(); index++) {

            CardArt unit = (CardArt) units.elementAt(index);
            unit.reset();
            unit.play(4);
        }
    }

    /**
     * Sizes a dialog to its lines: width is the widest line plus 20, at least 176, and at least
     * 240 * scale on screens 240 or more wide. It is centred just above the command bar.
     */
    public void showMessages(Vector lines) {
        Dialog dialog = Dialog.get();
        String title = "";
        dialog.title = title;
        dialog.titleWidth = GameCanvas.mainFont.stringWidth(dialog.title) + (20 * Metrics.scale);
        if (dialog.titleWidth < 50 + (20 * Metrics.scale)) {
            dialog.titleWidth = 50 + (20 * Metrics.scale);
        }
        dialog.lines = lines;
        dialog.height = (dialog.lines.size() * Metrics.fontHeight) + (Layout.padding << 1) + 10 + Layout.lineSpacing;

        dialog.width = 0;
        for (int index = 0; index < dialog.lines.size(); index++) {
            String line = (String) dialog.lines.elementAt(index);

            if (GameCanvas.mainFont.stringWidth(line) + 20 > dialog.width) {
                dialog.width = GameCanvas.mainFont.stringWidth(line) + 20;
            }
        }

        if (dialog.width < 176) {
            dialog.width = 176;
        }

        if (GameCanvas.width >= 240 && dialog.width < 240 * Metrics.scale) {
            dialog.width = 240 * Metrics.scale;
        }

        dialog.x = (GameCanvas.width - dialog.width) / 2;
        dialog.y = GameCanvas.height - GameCanvas.commandBarHeight - dialog.height - 10;

        // Setting leaving makes onTargetChosen and onTurnChanged ignore later calls, and clearing
        // the player and timers stops turn input while the messages show.
        Dialog.get().dialogPanel = new ScreenState(Texts.DIALOG_TITLE, -1, this);
        leftCommand = MESSAGES;
        rightCommand = null;
        currentPlayer = -1;
        clearTimers();

        centerCommand = null;
        leaving = true;
    }

    /**
     * Overwrites only the colours, with no animation or settle, so any falling or easing continues
     * on the new colours.
     */
    public void setBoard(byte[][] data) {
        for (int row = 7; row >= 0; row--) {
            for (int col = 7; col >= 0; col--) {
                cells[row][col].color = data[row][col];
            }
        }
    }

    public static void cinitclone() {}

    /**
     * Drops the shared board so the next getInstance builds a new one.
     */
    public static void clears() {
        instance = null;
    }
}
