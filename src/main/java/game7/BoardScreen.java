/*
 * Runs an 8x8 gem-swapping board for a two-unit battle. It fills the grid from a seed, turns taps,
 * drags and direction keys into swaps, and animates swaps, falling gems, particles and stat bars
 * once per update. It passes swaps and detected matches to GameLogic. Results come back through
 * onMatchResult, onMove, startTurn and resetBoard, which clear matched cells, drop column contents
 * and set the active player and panel state. The cells grid, cursorIndex/swapIndex and the
 * swapPending and settling flags are shared by input, update and drawing. startLevel must run
 * before update or draw touch the grid. Input stays blocked while gems are still landing.
 */
package game7;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game7.main.Game;
import game7.main.GameMidlet;

public final class BoardScreen extends GameScreen {

    /**
     * Lazily created by getInstance and dropped by clears, so the next getInstance builds a new
     * screen and reloads its resources.
     */
    public static BoardScreen instance;

    // =============================
    //  State
    // =============================

    private Gem[][] cells = new Gem[8][8];
    /**
     * Left pixel edge of the grid. updateLayout centres it using Game.height, e.g. height 240 and
     * cellSize 24 give (240 - 192) / 2 = 24.
     */
    private int boardX;
    private int boardY;
    /**
     * Pixel size of one cell; the whole grid spans cellSize << 3, i.e. eight cells.
     */
    private int cellSize;

    /**
     * Flat index (row * 8 + col) of the first cell of a swap, or -1 when none is chosen; doSwap
     * and isMatch do nothing while it is -1.
     */
    private int swapIndex; // index of first selected cell
    /**
     * -1 means idle; otherwise update adds 2 per frame and clears a centred square that grows with
     * it (2x2 at 10, 4x4 at 20, up to 8x8 at 40), then drops gems and returns to -1 at 50.
     */
    private int comboTimer = -1;

    /**
     * Resting x of the local unit, written by layoutPlayers and used as the home target after an
     * attack and as the anchor for bars and particle targets.
     */
    private int playerSlotX; // x position for player
    private int enemySlotX; // x position for enemy

    /**
     * Attack phase: -1 idle, 0 and above a countdown in frames, -2 while the attacker walks home;
     * updateLayout only recentres the board while it is -1.
     */
    private byte turnPhase = -1;

    /**
     * Gem objects reused as particles: ttl > 0 marks a short flash, falling marks gravity debris,
     * and the rest home in on a target.
     */
    private Vector effects = new Vector();
    /**
     * Set by doSwap and cleared in update once the swapped gems arrive and the swap is either
     * reverted or sent on; input and the select event are ignored while it is set.
     */
    private boolean swapPending = false;
    /**
     * True from fillBoard or dropGems until update sees every gem landed; isMatch and doSwap
     * return early while it holds.
     */
    private boolean settling = false;

    /**
     * Panel that enables swapping; handleInput and handleEvent only act for the local player while
     * state is this panel.
     */
    private Panel playState;
    /**
     * Paired with playState as pendingState whenever a turn becomes playable.
     */
    private Panel altState;

    private SpriteSheet gemSprites;
    /**
     * Source cell size inside the gem image; as a byte it holds 24 * scale only up to scale 5
     * (120).
     */
    private byte cellSizeSmall;


    /**
     * Flat index of the highlighted cell, 0 to 63; row is index / 8 and column index % 8.
     */
    private int cursorIndex = 0;
    /**
     * Owner id whose unit plays animation 10 when the attacker returns home; the other unit plays
     * 9 only if this is not -1.
     */
    public int selectedId = -1; // unit id to select
    private boolean paused = false;
    /**
     * Lengthens the attack countdown from 20 to 30 frames and picks the alternate selection image;
     * cleared when the attacker gets home.
     */
    public boolean bonusFlag = false;
    /**
     * Set for the local player by startLevel and resetBoard; once the board settles, update uses
     * it to either open the play panel or ask GameLogic to shuffle when no move exists.
     */
    private boolean pendingStart = false;

    /** Column offsets for detecting a possible move */
    private static final int[][] neighborOffsetsA = {
        {1, -2},
        {1, -1},
        {1, -1},
        {1, 3},
        {1, 2},
        {1, 2},
        {0, 0},
        {0, -1},
        {0, 1},
        {0, 0},
        {0, -1},
        {0, 1},
        {-1, 1},
        {-1, 1},
        {-1, -1},
        {1, 1}
        };

    /** Row offsets for detecting a possible move */
    private static final int[][] neighborOffsetsB = {
        {0, 0},
        {0, -1},
        {0, 1},
        {0, 0},
        {0, -1},
        {0, 1},
        {1, 3},
        {1, 2},
        {1, 2},
        {1, -2},
        {1, -1},
        {1, -1},
        {-1, -1},
        {1, 1},
        {-1, 1},
        {-1, 1}
        };

    /** Column offsets for match detection */
    private static final int[][] matchOffsetsA = {
        {-1, -2},
        {0, 0},
        {1, 2},
        {0, 0},
        {-1, 1},
        {0, 0}
    };

    /** Row offsets for match detection */
    private static final int[][] matchOffsetsB = {
        {0, 0},
        {-1, -2},
        {0, 0},
        {1, 2},
        {0, 0},
        {-1, 1}
    };

    // Touch selection state

    private boolean selectionActive = false;
    /**
     * Pixel width of the HP and shield bars, 40 * Layout.scale; also used to place the unit slots
     * and particle targets.
     */
    private int barLength;
    /**
     * Per-gem-type match tallies drawn under the grid; each holds its type, a count in value, the
     * owner id in frame, and a ttl that update counts down.
     */
    private Vector scoreEffects = new Vector();

    /**
     * Set when the local player moves; if the follow-up scan finds no match the flag is cleared
     * and resetLevel runs, and startTurn clears it for a remote turn.
     */
    private boolean resultsPending = false;
    /**
     * After a local move, tells update to rescan the board each time falling gems settle, so
     * cascades are reported.
     */
    private boolean turnEndPending = false;

    static {
        Static.regClass(62);
        cinitclone();
    }

    // =============================
    //  Singleton and lifecycle
    // =============================
    
    public static BoardScreen getInstance() {
        // The first call runs the constructor, which loads the board resources.
        return instance != null ? instance : (instance = new BoardScreen());
    }

    /**
     * The two panels carry ids 20 and 21, the same event types that handleEvent switches on.
     */
    public BoardScreen() {
        playState = new Panel(Constants.labelSelect, 20);
        altState = new Panel(Constants.labelSkip, 21);

        Loader.load(Constants.boardResources);
        // The sprite sheet, with 11 * scale frames, is loaded between Loader.load and
        // Loader.finish.
        gemSprites = SpriteSheet.load("st", 11 * Layout.scale, 11 * Layout.scale);
        Loader.finish();
    }

    // =============================
    //  Events
    // =============================
    
    public final void handleEvent(int type, int param) {
        // Type 20 toggles the swap selection: with no first cell, on the local player's play turn
        // and not settling, the cursor becomes the first cell; any other press clears it. Nothing
        // changes while a swap is animating. Type 21 skips the turn.
        switch (type) {
            case 20:
                if (!swapPending) {
                    if (swapIndex == -1 && state == playState &&
                        activePlayer == GameMidlet.session.localId && !settling) {
                        swapIndex = cursorIndex;
                    } else {
                        swapIndex = -1;
                    }
                }
                break;
            case 21:
                resetLevel();
                break;
        }
        super.handleEvent(type, param);
    }

    /**
     * Used for skip, timer expiry and a local move with no match: activePlayer -1 and STATE_WAIT
     * close every input path until a new turn starts.
     */
    private void resetLevel() {
        GameLogic.get().reset();
        activePlayer = -1;
        state = GameScreen.STATE_WAIT;
        pendingState = null;
    }

    // =============================
    //  Layout
    // =============================
    
    public final void updateLayout() {
        super.updateLayout();

        // Wide screens use 24 * scale cells and the narrow layout a fixed 16 px.
        if (Game.width > 250) {
            cellSize = 24 * Layout.scale;
            cellSizeSmall = (byte) (24 * Layout.scale);
        } else {
            cellSize = 16;
            cellSizeSmall = 16;
        }

        barLength = 40 * Layout.scale;
        // Recentres only while no attack phase runs or the screen is inactive, so the board does
        // not jump mid-animation.
        if (turnPhase == -1 || !GameScreen.active) {
            boardX = (Game.height - (cellSize << 3)) / 2;
        }

        // Leaves half a cell plus 2 px above the grid, e.g. 14 for a 24 px cell; screens under 160
        // high use 0.
        boardY = cellSize / 2 + 2;
        if (Game.height < 160) boardY = 0;
    }

    // =============================
    //  Init level
    // =============================
    
    public final void startLevel(int turn, int time, byte[][] seed) {
        // Clears the battle and all selection state, then arms the turn deadline in milliseconds,
        // e.g. a 30 s limit puts it 30000 ms ahead.
        Battle.clear();
        super.prepare();

        paused = false;
        activePlayer = turn;
        timeLimit = time;
        // A null state keeps drag and select input off until the board settles and update decides
        // to open the play panel.
        state = null;
        pendingState = null;
        selectedId = -1;
        deadline = System.currentTimeMillis() + timeLimit * 1000;

        if (GameMidlet.session.localId == activePlayer) {
            pendingStart = true;
        }

        // updateLayout must come first because layoutPlayers reads boardX, cellSize and barLength.
        updateLayout();
        layoutPlayers();

        active = true;
        swapIndex = -1;
        // Starts the drop-in animation and sets settling, so the turn only opens once every gem
        // has landed.
        fillBoard(seed);
        Game.refresh();
    }

    /**
     * Places each owned unit on the bottom row: the local one at the left slot, the other mirrored
     * at the right slot. Units with owner -1 are skipped.
     */
    public final void layoutPlayers() {
        Camera.get().moveTo(0, 0);

        int elementOffset = boardX;
        // Narrow screens use the screen height minus 50 as the span between slots and start 25 px
        // in.
        int timerOffset = cellSize << 3;
        if (Game.width < 250) {
            timerOffset = Game.height - 50;
            elementOffset = 25;
        }

        for (int i = 0; i < GameScreen.unitCount; i++) {
            CardArt unit = (CardArt) GameScreen.units.elementAt(i);
            if (unit.ownerId == -1) continue;
            if (unit.ownerId != GameMidlet.session.localId) Config.mirrorUnit(unit);

            unit.targetY = unit.y = Game.width - Game.bottomInset - Layout.rowHeight / 2;

            // When the unit row would overlap the grid height, both slots move left of the board
            // by one bar plus margin, clamped to 0.
            if (unit.y < cellSize << 3) {
                elementOffset = boardX - barLength - 15 * Layout.scale;
                if (elementOffset < 0) elementOffset = 0;
            }

            if (Game.height < 160) unit.targetY = unit.y = Game.width - 10;
            if (Game.layout == 0 && Game.height > 200) unit.targetY = unit.y -= 10;

            if (unit.ownerId == GameMidlet.session.localId) {
                // E.g. elementOffset 24, scale 1, barLength 40: 24 + 15 + 40 = 79.
                unit.targetX = unit.x = playerSlotX = elementOffset + 15 * Layout.scale + barLength;
                unit.offsetX = unit.homeY = 0;
            } else {
                // E.g. elementOffset 24, timerOffset 192, scale 1, barLength 40: 24 + 192 - 15 -
                // 40 = 161.
                unit.targetX = unit.x = enemySlotX = elementOffset + timerOffset - 15 * Layout.scale - barLength;
                unit.offsetX = unit.homeY = Enemy.homeOffset;
            }

            unit.animFrame = 0;
            unit.setPose((byte) 0);
            unit.applyFrame(unit.state);
        }
    }

    /**
     * Replaces all 64 gems. Each gem gets its rest position from the seed, stores its landing y in
     * frame, and starts above the grid at -(col * cellSize + 24) with an upward kick. The seed
     * must be at least 8x8.
     */
    private void fillBoard(byte[][] seed) {
        int speed = 0;
        settling = true;
        for (int row = 7; row >= 0; row--) {
            // Speed resets per row and drops by one per column, so column 7 starts at vy -20 and
            // column 0 at -13.
            speed = 20;
            for (int col = 7; col >= 0; col--) {
                cells[row][col] = new Gem(col * cellSize, row * cellSize, seed[row][col]);
                // frame is read by the fall code as the landing y, here row * cellSize.
                cells[row][col].frame = cells[row][col].y;
                cells[row][col].vy = -speed;
                speed--;
                cells[row][col].falling = true;
                cells[row][col].y = -(col * cellSize + 24);
            }
        }
    }

    // =============================
    //  Main update loop
    // =============================
    
    public final void update() {
        // Stages run in a fixed order: turn timer, swap easing, falls, combo clearing, particles,
        // unit phases and bar easing, then popups.
        super.update();

        // Until the screen is active, only loads content and skips the rest.
        if (!active && !loaded) {
            loadContent();
            return;
        }

        // Timer
        if (deadline != 0 && (nowMillis = System.currentTimeMillis()) > deadline) {
            // Zeroing the deadline makes the expiry fire once; only the local player in the play
            // panel ends the turn.
            deadline = 0;
            if (activePlayer == GameMidlet.session.localId && state == playState) {
                resetLevel();
            }
        }

        boolean shouldUpdate = false;
        boolean swapDone = false;

        // Move swapped gems towards their targets
        for (int i = 63; i >= 0; i--) {
            // Only gems marked moving by doSwap are eased toward targetX/targetY.
            if (cells[i/8][i%8] != null && cells[i/8][i%8].moving == 1) {
                Gem gem = cells[i/8][i%8];
                int swapStatus;
                // Status -1 means arrived and clears moving; every other status keeps shouldUpdate
                // set, so falls wait until the swap ends.
                if (gem.x == gem.targetX && gem.y == gem.targetY) {
                    swapStatus = -1;
                } else if (Math.abs((gem.targetX - gem.x) / 2) <= 1 && Math.abs((gem.targetY - gem.y) / 2) <= 1) {
                    gem.x = gem.targetX;
                    gem.y = gem.targetY;
                    swapStatus = 0;
                } else {
                    if (gem.x != gem.targetX) {
                        gem.x += (gem.targetX - gem.x) / 2;
                    }
                    if (gem.y != gem.targetY) {
                        gem.y += (gem.targetY - gem.y) / 2;
                    }
                    swapStatus = MathUtil.distance(gem.x, gem.y, gem.targetX, gem.targetY) <= gem.kind / 5 ? 2 : 1;
                }
                if (swapStatus == -1) {
                    cells[i/8][i%8].moving = 0;
                    swapDone = true;
                } else {
                    shouldUpdate = true;
                }
            }
        }
        // Runs once a swap animation finishes. If neither swapped cell forms a line of three, the
        // indices are exchanged and doSwap swaps back. The play panel is restored after doSwap,
        // since doSwap sets STATE_WAIT. A matching swap is sent to GameLogic only on the local
        // player's turn.
        if (swapDone == true && swapPending == true) {
            if (!isMatch(cursorIndex) && !isMatch(swapIndex)) {
                int temp = cursorIndex;
                cursorIndex = swapIndex;
                swapIndex = temp;
                doSwap();

                state = playState;
                pendingState = altState;
            } else if (activePlayer == GameMidlet.session.localId) {
                GameLogic.get().trySwapCells(swapIndex, cursorIndex);
            }

            // Cleared after the revert call too, so the swap-back animates without reopening this
            // branch.
            swapPending = false;
            swapIndex = -1;
        }

        // Gem falling when match is done
        if (!shouldUpdate) {
            // Falling gems drift by vx, which steps one unit toward 0 per frame while above 1 in
            // size, and gain 2 of vy per frame until reaching their landing y in frame.
            boolean hasFalling = false;
            for (int i = 63; i >= 0; i--) {
                if (cells[i/8][i%8] != null && cells[i/8][i%8].falling) {
                    cells[i/8][i%8].x += cells[i/8][i%8].vx;
                    if (cells[i/8][i%8].vx > 1 || cells[i/8][i%8].vx < -1) {
                        // vx / |vx| is the sign, so e.g. vx 5 becomes 4 and vx -3 becomes -2.
                        cells[i/8][i%8].vx -= cells[i/8][i%8].vx / (MathUtil.abs(cells[i/8][i%8].vx));
                    }
                    cells[i/8][i%8].y += cells[i/8][i%8].vy;
                    cells[i/8][i%8].vy += 2;

                    if (cells[i/8][i%8].y >= cells[i/8][i%8].frame) {
                        cells[i/8][i%8].y = cells[i/8][i%8].frame;
                        cells[i/8][i%8].falling = false;
                    } else {
                        hasFalling = true;
                    }
                }
            }

            // once everything has landed, start the turn or look for new matches
            if (!hasFalling && settling) {
                // Only the local client decides what happens after a settle; settling is cleared
                // on every client.
                if (activePlayer == GameMidlet.session.localId) {
                    if (pendingStart) {
                        // At turn start, the play panel opens only if some move exists; otherwise
                        // GameLogic shuffles and a new seed arrives.
                        if (hasMatchMove()) {
                            state = playState;
                            pendingState = altState;
                        } else {
                            GameLogic.get().shuffle();
                        }
                        pendingStart = false;
                    } else if (turnEndPending) {
                        // Rescans after a local move's refill so chain matches are reported in
                        // turn.
                        updateBoard();
                    }
                }
                settling = false;
            }
        }

        // Match animation
        if (comboTimer != -1) {
            // Clearing only happens on multiples of 10; the row and column span is 4 - t/10 to 4 +
            // t/10 - 1, which is empty at 0.
            if (comboTimer % 10 == 0) {
                for (int row = 4 - comboTimer / 10; row < 4 + comboTimer / 10; row++) {
                    for (int col = 4 - comboTimer / 10; col < 4 + comboTimer / 10; col++) {
                        spawnBurst(cells[row][col].x + 12,
                            cells[row][col].y + 12,
                            cells[row][col].type);
                        // Type -1 marks the cell empty for dropGems and stops it being drawn.
                        cells[row][col].type = -1;
                    }
                }
            }
            comboTimer += 2;

            if (comboTimer >= 50) {
                dropGems();
                comboTimer = -1;
            }
        }

        // effects
        for (int i = 0; i < effects.size(); i++) {
            // Three kinds are advanced here: flash markers, falling debris and homing particles.
            Gem effect = (Gem) effects.elementAt(i);
            if (effect.ttl > 0) {
                effect.ttl++;
                // A flash spawned with ttl 1 survives one update at 2 and is removed when it
                // reaches 3.
                if (effect.ttl == 3) {
                    effects.removeElement(effect);
                    continue;
                }
            }

            // Debris uses the fall rules with gravity 1 and is dropped once it passes Game.limit;
            // frame stops at 19, so its sprite frame frame/5 stays within 0 to 3.
            if (effect.falling) {
                effect.x += effect.vx;
                if (effect.vx > 1 || effect.vx < -1) {
                    effect.vx -= effect.vx / MathUtil.abs(effect.vx);
                }
                effect.y += effect.vy;
                effect.vy++;
                if (effect.moving == 1) {
                    if (effect.frame < 19) effect.frame++;
                }
                if ((effect.y + boardY) > Game.limit) {
                    effects.removeElement(effect);
                }
            } else {
                // Homing particles keep their heading in vy. Each frame they turn by speed *
                // moving toward the target until within 10 units of its angle, then lock on and
                // grow their step, value, by 2.
                int targetAngle = MathUtil.atan2(effect.targetX - effect.x,
                    -(effect.targetY - effect.y));
                if (MathUtil.abs(targetAngle - effect.vy) > 10) {
                    effect.vy -= effect.speed * effect.moving;
                    effect.vy = MathUtil.normalize(effect.vy);
                } else {
                    effect.vy = targetAngle;
                    effect.value += 2;
                }

                if (effect.frame >= 4) effect.frame = 0;
                effect.frame++;
                // The shift by 10 divides by 1024, so the step is value times the fixed-point
                // cosine and sine.
                int px = effect.value * MathUtil.cos(effect.vy) >> 10;
                int py = -(effect.value * MathUtil.sin(effect.vy)) >> 10;
                // A particle is removed once the remaining distance is less than one step, so it
                // never overshoots the target.
                if (MathUtil.distance(effect.x, effect.y, effect.targetX, effect.targetY) >= effect.value) {
                    effect.x += px;
                    effect.y += py;
                } else {
                    effects.removeElement(effect);
                }
            }
        }

        // unit anim updaters
        for (int i = 0; i < 2; i++) {
            // Reads elements 0 and 1, so units must hold both battle units.
            CardArt unit = (CardArt) units.elementAt(i);

            // Handle turn phase transitions
            if (unit.actionState == -1 &&
                MathUtil.abs(unit.targetX - unit.x) < 10) {
                // Reached when the attacker is back near its slot: the phase returns to idle, and
                // the chosen owner plays animation 10 while the other idles.
                if (turnPhase == -2) { // returning phase
                    turnPhase = -1;
                    unit.actionState = 0;
                    if (unit.ownerId == selectedId) {
                        unit.playAnim((byte) 10);
                        unit.setAction(10);
                    } else {
                        unit.state = 0;
                        if (selectedId != -1) {
                            unit.setAction(9);
                        }
                    }
                    bonusFlag = false;
                    if (unit.ownerId == GameMidlet.session.localId) {
                        unit.offsetX = 0;
                    }
                } else if (unit.actionState == -1) {
                    if (unit.hasFlag && Game.frame % 6 == 3) {
                        spawnEffect(unit.x, unit.y - unit.height, 0);
                    }

                    // First frame near the target: both units are flagged, the other unit plays
                    // action 20, and a 20-frame countdown starts, or 30 with bonusFlag.
                    if (turnPhase == -1) { // idle before transition
                        for (int i2 = 0; i2 < 2; i2++) {
                            CardArt enemyUnit = (CardArt) units.elementAt(i2);
                            if (enemyUnit.ownerId != unit.ownerId) {
                                enemyUnit.setAction(20);
                                enemyUnit.state = 4;
                                enemyUnit.flagged = true;
                                unit.flagged = true;
                            }
                        }
                        turnPhase = 20; // phase timer
                        if(bonusFlag){
                            turnPhase = 30; // phase timer
                        }
                    } else if (turnPhase >= 0) {
                        // When the count passes 0 the phase becomes -2 and the unit is sent back
                        // to its slot.
                        turnPhase--; // countdown
                        if (turnPhase == -1) { // now transition back to idle
                            turnPhase = -2; // enter returning phase
                            if (unit.ownerId == GameMidlet.session.localId) {
                                unit.targetX = playerSlotX;
                            } else {
                                unit.targetX = enemySlotX;
                            }
                        }
                    }
                }
            }

            // Update stat interpolation
            if (unit.hpDelta > 0) {
                // HP eases one step per frame of maxHp / 100 + 1, e.g. maxHp 250 gives 3. The last
                // step is clamped so hpDelta ends at exactly 0.
                int delta = unit.maxHp / 100 + 1;
                if (unit.hpDelta - delta < 0) delta = unit.hpDelta;
                unit.hpDelta -= delta;
                unit.hp += delta;
            } else if (unit.hpDelta < 0) {
                int delta = unit.maxHp / 100 + 1;
                if (unit.hpDelta + delta > 0) delta = -unit.hpDelta;
                unit.hp -= delta;
                unit.hpDelta += delta;
            }
            if (unit.shieldDelta > 0) {
                // The shield steps use maxHp too, not maxShield.
                int delta = unit.maxHp / 100 + 1;
                if (unit.shieldDelta - delta < 0) delta = unit.shieldDelta;
                unit.shieldDelta -= delta;
                unit.shield += delta;
            } else if (unit.shieldDelta < 0) {
                int delta = unit.maxHp / 100 + 1;
                if (unit.shieldDelta + delta > 0) delta = -unit.shieldDelta;
                unit.shield -= delta;
                unit.shieldDelta += delta;
            }
        }

        // Score popups
        for (int i = 0; i < scoreEffects.size(); i++) {
            Gem sp = (Gem) scoreEffects.elementAt(i);
            // Each tally lives ttl frames; onMatchResult extends it by 20 per extra gem of the
            // same type.
            sp.ttl--;
            if (sp.ttl <= 0) {
                scoreEffects.removeElement(sp);
            }
        }
    }

    /**
     * Scans every cell against 16 offset pairs and returns on the first pair whose two in-bounds
     * cells share its type. Pair 0, for example, checks (y, x+1) and (y, x-2): the gem at x-2
     * could slide into x-1 to complete three.
     */
    private boolean hasMatchMove() {
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                for (int dir = 0; dir < neighborOffsetsA.length; dir++) {
                    if (y + neighborOffsetsB[dir][0] >= 0 && y + neighborOffsetsB[dir][0] < 8 &&
                        y + neighborOffsetsB[dir][1] >= 0 && y + neighborOffsetsB[dir][1] < 8 &&
                        x + neighborOffsetsA[dir][0] >= 0 && x + neighborOffsetsA[dir][0] < 8 &&
                        x + neighborOffsetsA[dir][1] >= 0 && x + neighborOffsetsA[dir][1] < 8 &&
                        cells[y][x].type == cells[y + neighborOffsetsB[dir][0]][x + neighborOffsetsA[dir][0]].type &&
                        cells[y][x].type == cells[y + neighborOffsetsB[dir][1]][x + neighborOffsetsA[dir][1]].type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * particles for play field gems
     */
    private void spawnBurst(int startX, int startY, int effectType) {
        // Type 0 and 4 gems spawn debris only, and type 5 nothing. Types 1 to 3 send homing
        // particles from the cell to the active unit's body or bonus icon, HP bar or shield bar.
        // Nothing spawns if the active player has no unit.
        if (effectType == -1) return;
        CardArt unit = GameScreen.findUnit(activePlayer);
        if (unit == null) return;
        int targetX = 0, targetY = 0;
        switch (effectType) {
            case 0:
                spawnEffect(startX + boardX, startY + boardY, 0);
                return;
            case 1: // attack particle
                targetX = unit.x;
                targetY = unit.y - unit.height / 2;
                if (unit.bonusCount > 0) {
                    if (unit.ownerId == GameMidlet.session.localId) {
                        targetX = playerSlotX - 20 - 7;
                    } else {
                        targetX = enemySlotX + 7 + 20;
                    }
                    targetY = unit.y - 22;
                }
                break;
            case 2: // health particle
                if (unit.ownerId == GameMidlet.session.localId) {
                    // The target is the current fill end of the bar; e.g. slot 79, bar 40, HP 50
                    // of 100 gives 79 - 20 - 40 + 20 = 39. maxHp and maxShield must be nonzero for
                    // these divisions.
                    targetX = playerSlotX - 20 - barLength + unit.hp * barLength / unit.maxHp;
                } else {
                    targetX = (enemySlotX + (barLength - unit.hp * barLength / unit.maxHp) + 20) -
                        unit.hp * barLength / unit.maxHp;
                }
                targetY = unit.y - 2 - 10 * Layout.scale;
                break;
            case 3: // shield particle
                if (unit.ownerId == GameMidlet.session.localId) {
                    targetX = playerSlotX - 20 - barLength + unit.shield * barLength / unit.maxShield;
                } else {
                    targetX = (enemySlotX + (barLength - unit.shield * barLength / unit.maxShield) + 20) -
                        unit.hp * barLength / unit.maxHp;
                }
                targetY = unit.y - 5 * Layout.scale;
                break;
            case 4:
                spawnEffect(startX + boardX, startY + boardY, 4);
                return;
            case 5:
                return;
        }

        int count = 3;
        Gem spawnerBurst = null;
        if (effectType == 1) {
            count = 1;
        }
        // Cell coordinates are board-local, so boardX and boardY are added to reach screen space.
        spawnerBurst = new Gem(startX + boardX, startY + boardY);
        spawnerBurst.ttl = 1;
        effects.addElement(spawnerBurst);
        for (int i = 0; i < count; i++) {
            Gem sp = new Gem(startX + boardX, startY + boardY);
            sp.kind = (short) effectType;
            sp.frame = MathUtil.random(3);
            // vx keeps the direct angle to the target, while moving in -1..1 rotates the start
            // heading by -90, 0 or +90 so the particles fan out and curve back in update.
            sp.vx = MathUtil.atan2(targetX - (startX + boardX), -(targetY - (startY + boardY)));
            sp.moving = (byte) MathUtil.randomRange(-1, 1);
            sp.vy = MathUtil.normalize(sp.vx + sp.moving * 90);
            // Starts each particle 10 px along its heading.
            int px = 10 * MathUtil.cos(sp.vy) >> 10;
            int py = -(10 * MathUtil.sin(sp.vy)) >> 10;
            sp.targetX = (short) targetX;
            sp.targetY = (short) targetY;
            sp.x += px;
            sp.y += py;
            sp.frame = 0;
            sp.value = (byte) (MathUtil.random(4) + 4);
            sp.speed = (short) (10 + MathUtil.random(5));
            effects.addElement(sp);
        }
    }

    /**
     * small particle burst at the given point
     */
    private void spawnEffect(int x, int y, int effectType) {
        // Adds one flash marker plus three debris pieces with random sideways and upward speeds;
        // moving 1 makes their frame advance as they fall.
        if (effectType == -1) return;
        Gem sp = new Gem(x, y);
        sp.ttl = 1;
        effects.addElement(sp);
        for (int i = 0; i < 3; i++) {
            int direction = MathUtil.randomRange(-1, 1);
            sp = new Gem(x, y);
            sp.falling = true;
            sp.frame = MathUtil.random(3);
            sp.vx = direction * (MathUtil.random(100) / 10);
            sp.vy = -MathUtil.random(100) / 10;
            sp.value = (byte) effectType;
            sp.moving = 1;
            sp.ttl = 0;
            effects.addElement(sp);
        }
    }

    /**
     * Checks the six lines of three through a cell: two to the left, two above, two to the right,
     * two below, left and right, or above and below. Pairs leaving the grid are skipped. Always
     * false with no swap selection or while settling.
     */
    private boolean isMatch(int cellIndex) {
        if (swapIndex == -1 || settling) return false;

        for (int dir = 0; dir < matchOffsetsA.length; dir++) {
            if ((cellIndex / 8) + matchOffsetsB[dir][0] < 0 ||
                (cellIndex / 8) + matchOffsetsB[dir][0] >= 8 ||
                (cellIndex / 8) + matchOffsetsB[dir][1] < 0 ||
                (cellIndex / 8) + matchOffsetsB[dir][1] >= 8 ||
                (cellIndex % 8) + matchOffsetsA[dir][0] < 0 ||
                (cellIndex % 8) + matchOffsetsA[dir][0] >= 8 ||
                (cellIndex % 8) + matchOffsetsA[dir][1] < 0 ||
                (cellIndex % 8) + matchOffsetsA[dir][1] >= 8) continue;

            if (cells[cellIndex / 8][cellIndex % 8].type ==
                cells[(cellIndex / 8) + matchOffsetsB[dir][0]][(cellIndex % 8) + matchOffsetsA[dir][0]].type &&
                cells[cellIndex / 8][cellIndex % 8].type ==
                cells[(cellIndex / 8) + matchOffsetsB[dir][1]][(cellIndex % 8) + matchOffsetsA[dir][1]].type) {
                return true;
            }
        }
        return false;
    }

    // =============================
    //  Input Handling (dragging + keys)
    // =============================
    
    public final void handleInput() {
        // A tap inside the grid, with no first cell chosen, picks a cell; e.g. tapX = boardX + 50
        // with 24 px cells gives column 2, and the index is row * 8 + col.
        super.handleInput();
        if (Game.tapped &&
            Game.inside(boardX, boardY, cellSize << 3, cellSize << 3) && swapIndex == -1) {
            Game.tapped = false;
            selectionActive = true;
            int col = (Game.tapX - boardX) / cellSize;
            int row = (Game.tapY - boardY) / cellSize;
            cursorIndex = (row << 3) + col;
        }
        // While a cell is held in the play panel, a drag past half a cell picks the neighbour and
        // swaps at once: negative dx the column to the right, positive dx the left, negative dy
        // the row below, positive dy the row above. Edge checks stop moves that would wrap rows.
        if (!swapPending && !settling && state == playState && state != STATE_WAIT) {
            if (selectionActive) {
                if (Game.dragging) {
                    int dx = Game.dragDx();
                    int dy = Game.dragDy();
                    if (dx < -cellSize / 2) {
                        if (cursorIndex % 8 < 7) {
                            swapIndex = cursorIndex;
                            cursorIndex++;
                            selectionActive = false;
                            doSwap();
                        }
                    } else if (dx > cellSize / 2) {
                        if (cursorIndex % 8 > 0) {
                            swapIndex = cursorIndex;
                            cursorIndex--;
                            selectionActive = false;
                            doSwap();
                        }
                    } else if (dy < -cellSize / 2) {
                        if (cursorIndex / 8 < 7) {
                            swapIndex = cursorIndex;
                            cursorIndex += 8;
                            selectionActive = false;
                            doSwap();
                        }
                    } else if (dy > cellSize / 2) {
                        if (cursorIndex / 8 >= 1) {
                            swapIndex = cursorIndex;
                            cursorIndex -= 8;
                            selectionActive = false;
                            doSwap();
                        }
                    }
                }
                // Releasing the drag ends the hold even if no swap was made.
                if (Game.dragEnded) {
                    Game.dragEnded = false;
                    selectionActive = false;
                }
            }
        }
        // Keys 2, 4, 6 and 8 move the cursor up, left, right and down inside the grid. doSwap then
        // swaps only if a first cell was chosen, so without one the keys just move the cursor. The
        // whole method returns while a swap or fall is running.
        if (active && state != STATE_WAIT) {
            if (Game.isPressed(2)) {
                if (swapPending || settling) return;
                if (cursorIndex >= 8) cursorIndex -= 8;
                doSwap();
            } else if (Game.isPressed(4)) {
                if (swapPending || settling) return;
                if (cursorIndex % 8 > 0) cursorIndex--;
                doSwap();
            } else if (Game.isPressed(6)) {
                if (swapPending || settling) return;
                if (cursorIndex % 8 < 7) cursorIndex++;
                doSwap();
            } else if (Game.isPressed(8)) {
                if (swapPending || settling) return;
                if (cursorIndex / 8 < 7) cursorIndex += 8;
                doSwap();
            }
        }

    }

    /**
     * Exchanges position and type between the two Gem objects, which stay in their array slots,
     * and marks both moving so update eases them to their targets. It blocks further input by
     * setting STATE_WAIT and swapPending.
     */
    private void doSwap() {
        if (swapIndex == -1 || settling) return;
        state = STATE_WAIT;
        pendingState = null;
        swapPending = true;
        selectionActive = false;
        Gem cellA = cells[cursorIndex / 8][cursorIndex % 8];
        Gem cellB = cells[swapIndex / 8][swapIndex % 8];
        int tempX = cellA.x;
        int tempY = cellA.y;
        short tempType = cellA.type;
        cellA.x = cellB.x;
        cellA.y = cellB.y;
        cellA.type = cellB.type;
        cellB.x = tempX;
        cellB.y = tempY;
        cellB.type = tempType;
        cellB.moving = 1;
        cellA.moving = 1;
    }

    // detect if there is a match on the board, then hands the matched cells to the game logic
    private void updateBoard() {
        boolean hasResults = false;

        for (int i = 0; i < 64; i++) {
            if (cells[i/8][i%8].type != -2) {

                int sameTypeCount = 0;
                for (int col = i + 1; 
                    col %8 < 8 && col < 64 && col/8 == i/8 &&
                    cells[i/8][i%8].type == cells[col/8][col%8].type; ++col) {
                    sameTypeCount++;
                }

                // E.g. indices 8, 9 and 10 share a type and 11 differs: at i = 8 the count is 2
                // and cells 8 to 10 are flagged.
                if (sameTypeCount > 1) {
                    for (int col = i; col < i + sameTypeCount + 1; col++) {
                        cells[col/8][col%8].matched = true;
                        hasResults = true;
                    }
                }

                sameTypeCount = 0;

                for (int row = i + 8; 
                    row < 64 && row%8 == i%8 &&
                    cells[i/8][i%8].type == cells[row/8][row%8].type; row += 8) {
                    sameTypeCount++;
                }

                if (sameTypeCount > 1) {
                    // The shift binds after the addition, so the bound is i + (count + 1) * 8; for
                    // i = 3 and count 2 it stops before 27, flagging 3, 11 and 19.
                    for (int row = i; row < i + (sameTypeCount + 1 << 3); row += 8) {
                        cells[row/8][row%8].matched = true;
                        hasResults = true;
                    }
                }
            }
        }
        // The whole grid is handed over with its matched flags, which onMatchResult clears. With
        // no match after a local move the turn ends through resetLevel.
        if (hasResults) {
            GameLogic.get().reportMatches(cells);
        } else {
            if (resultsPending) {
                resultsPending = false;
                resetLevel();
            }
        }
    }

    /**
     * Walks each column bottom-up. Every empty cell (-1) pulls the types above it down one row,
     * starts those gems falling from the y of the gem above with growing upward kicks, and leaves
     * a -2 marker at the top, 24 px above the grid.
     */
    private void dropGems() {
        for (int col = 0; col < 8; col++) {
            for (int row = 7; row >= 0; row--) {
                if (cells[((row << 3) + col) / 8][((row << 3) + col) % 8].type == -1) {
                    int addSpeed = -2;
                    int dropSpeed = 4;
                    int pos = (row << 3) + col;
                    settling = true;
                    // Each moved gem lands at its own row, i / 8 * cellSize; gems already falling
                    // keep their speed.
                    for (int i = pos; i / 8 > 0; i -= 8) {
                        cells[i / 8][i % 8].type = cells[(i - 8) / 8][(i - 8) % 8].type;
                        cells[i / 8][i % 8].frame = i / 8 * cellSize;
                        if (!cells[i / 8][i % 8].falling) {
                            cells[i / 8][i % 8].vy = -dropSpeed;
                            dropSpeed++;
                            cells[i/8][i%8].falling = true;
                        }
                        cells[i/8][i%8].y = cells[(i - 8) / 8][(i - 8) % 8].y;
                    }
                    cells[0][pos % 8].type = -2;
                    cells[0][pos % 8].frame = 0;
                    if (!cells[0][pos % 8].falling) {
                        cells[0][pos % 8].vy = -dropSpeed;
                        dropSpeed++;
                        cells[0][pos % 8].falling = true;
                        cells[0][pos % 8].y = 0;
                    }
                    cells[0][pos % 8].y -= 24;
                    // The row is checked again, because the gem just pulled into it may be empty
                    // too; e.g. two stacked empty cells leave two -2 markers at the top.
                    row++;
                }
            }
        }
    }

    // =============================
    //  Drawing
    // =============================
    
    public final void draw(Graphics g) {
        // The board is painted before super.draw so the base screen draws over it.
        paintBoard(g);
        super.draw(g);
    }

    public final void paintBoard(Graphics g) {
        super.paintBoard(g);

        if (active) {
            Game.draw(g);
            g.translate(boardX, boardY);
            // Image 876 is the 16 px tally icon sheet, one row per gem type.
            ImageRef effectsImg = Assets.get((short) 876);

            // Score popup
            if (effectsImg.status != -1) {
                int scoreY;
                for (int i = 0; i < scoreEffects.size(); i++) {
                    Gem sp = (Gem) scoreEffects.elementAt(i);
                    // Passed as the x coordinate, so tallies run along the bottom: local ones from
                    // the left (i = 1, 24 px cells: 13) and the other player's from the right (192
                    // - 17 + 12 - 8 = 179).
                    scoreY = i * 17 - cellSize / 2 + 8;
                    if (sp.frame != GameMidlet.session.localId) {
                        scoreY = (cellSize << 3) - i * 17 + cellSize / 2 - 8;
                    }
                    g.drawRegion(Assets.get((short) 876).image, 0, sp.type << 4, 16, 16, 0, scoreY, (cellSize << 3) + cellSize, 3);
                    Game.textFont.drawString(g, "" + sp.value, scoreY, (cellSize << 3) +
                        cellSize - Layout.rowHeight / 2, 2);
                }
            }

            // Clips to the grid plus half a cell on each side, so gems above the top while falling
            // stay hidden.
            g.setClip(-cellSize / 2, -cellSize / 2, (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);

            // Cursor
            if (cursorIndex >= 0 && cells[cursorIndex / 8][cursorIndex % 8] != null) {
                // For the local player the cursor skips one frame in ten, and with a first cell
                // chosen it alternates to its second image row every 3 frames.
                if (activePlayer != GameMidlet.session.localId || Game.frame % 10 != 5) {
                    ImageRef cursorImg = Assets.get((short) (Game.width > 250 ? 878 : 879));
                    if (cursorImg.status != -1) {
                        g.drawRegion(cursorImg.image, 0, (swapIndex != -1 && Game.frame % 6 < 3) ? cellSize : 0,
                            cellSize, cellSize, 0,
                            cells[cursorIndex / 8][cursorIndex % 8].x, cells[cursorIndex / 8][cursorIndex % 8].y, 0);
                    }
                }
            }

            // Gems
            ImageRef gemImg = Assets.get((short) (Game.width > 250 ? 875 : 876));
            if (gemImg.status != -1) {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        // Types -1 and -2 are skipped, so emptied cells and refill markers stay
                        // invisible until a type arrives.
                        if (cells[row][col] != null && cells[row][col].type >= 0) {
                            g.drawRegion(gemImg.image, 0, cells[row][col].type * cellSizeSmall, cellSizeSmall, cellSizeSmall,
                                0, cells[row][col].x, cells[row][col].y, 0);
                        }
                    }
                }
            }

            Game.draw(g);
            if(Game.height>160)drawBackdrop(g);
            paintUnitBars(g);
            Game.draw(g);

            // Timer
            String timerText = "";
            if (deadline != 0) {
                // While time remains, now - deadline is negative; e.g. 12500 ms left gives -12,
                // which is printed as 12. The text stays empty once the deadline is 0.
                long secondsLeft = (nowMillis - deadline) / 1000;
                timerText += -secondsLeft;
            }
            Game.titleFont.drawString(g, "" + timerText, boardX + (cellSize << 3) / 2,
                boardY + (cellSize << 3) + Game.titleFont.getHeight() + 2, 2);

            paintEffects(g);
        } else {
            drawBackdrop(g);
        }
    }

    /**
     * Paints a 10x10 checkerboard one cell larger than the grid on each side, clipped to a
     * half-cell margin, then a two-pixel black frame.
     */
    public final void paintBackground(Graphics g) {
        g.setClip(boardX - cellSize / 2, boardY - cellSize / 2,
            (cellSize << 3) + cellSize + 1, (cellSize << 3) + cellSize + 1);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                if (y % 2 == x % 2) {
                    g.setColor(5197647);
                } else {
                    g.setColor(2697513);
                }
                g.fillRect(boardX - cellSize + x * cellSize, boardY + y * cellSize - cellSize, cellSize, cellSize);
            }
        }
        g.setColor(0);
        g.drawRect(boardX - cellSize / 2, boardY - cellSize / 2, (cellSize << 3) + cellSize, (cellSize << 3) + cellSize);
        g.drawRect(boardX - cellSize / 2 + 1, boardY - cellSize / 2 + 1,
            (cellSize << 3) + cellSize - 2, (cellSize << 3) + cellSize - 2);
    }

    /**
     * Draws each unit's name, HP and shield numbers, bonus icon and two bars. Local bars sit left
     * of its slot and fill from the left. The other unit's bars sit right of its slot and start
     * offset by the missing part, so they fill from the right.
     */
    private void paintUnitBars(Graphics g) {
        int leftHpPercent = 0, rightHpPercent = 0;
        int leftShieldPercent = 0, rightShieldPercent = 0;
        for (int i = 0; i < 2; i++) {
            CardArt unit = (CardArt) units.elementAt(i);
            int offsetX, barLen, hpBaseX, textX, nameX, align;
            int bonusTextX;

            if (turnPhase != -1 && unit.actionState == -1 && unit.state == 0) {
                ImageRef selectImg = Assets.get((short) (bonusFlag ? 882 : 881));
                if (selectImg.status != -1) {
                    g.drawRegion(selectImg.image, 0, 48 * Layout.scale * (Game.frame % 6 < 3 ? 0 : 1),
                        48 * Layout.scale, 48 * Layout.scale, 0, unit.x, unit.y - unit.height / 2, 3);
                }
            }

            if (unit.ownerId == GameMidlet.session.localId) {
                offsetX = playerSlotX;
                barLen = barLength - 16 * Layout.scale;
                hpBaseX = offsetX - 10 - 10 * Layout.scale - barLength;
                // Reset here so the local bars start at hpBaseX whichever unit comes first.
                leftHpPercent = 0;
                rightShieldPercent = 0;
                rightHpPercent = 0;
                leftShieldPercent = 0;
                textX = -2;
                nameX = barLength - 7;
                bonusTextX = barLen;
                if (Game.height > 160) Game.textFont.drawString(g, unit.displayName() + " " + Constants.unitLabel(), hpBaseX + barLength,
                    unit.y, 1);
                align = 1;
            } else {
                offsetX = enemySlotX;
                hpBaseX = offsetX + 10 + 10 * Layout.scale;
                // E.g. HP 30 of 100 with a 40 px bar: 40 - 12 = 28, so the 12 px fill starts 28 px
                // in.
                leftHpPercent += barLength - unit.hp * barLength / unit.maxHp;
                leftShieldPercent += barLength - unit.shield * barLength / unit.maxShield;
                rightHpPercent = barLength - (unit.hp + unit.hpDelta) * barLength / unit.maxHp;
                rightShieldPercent = barLength - (unit.shield + unit.shieldDelta) * barLength / unit.maxShield;
                textX = barLength + 2;
                nameX = 8;
                bonusTextX = 16 * Layout.scale;
                if (Game.height > 160) Game.textFont.drawString(g, unit.displayName() + " " + Constants.unitLabel(), hpBaseX, unit.y, 0);
                align = 0;
            }

            // HP text
            Game.textFont.drawString(g, unit.hp + "", hpBaseX + textX,
                unit.y - (Layout.rowHeight << 1) + 3 * Layout.scale - Layout.rowHeight / 2, align);
            // Shield text
            Game.textFont.drawString(g, unit.shield + "", hpBaseX + textX,
                unit.y - Layout.rowHeight + 3 * Layout.scale - Layout.rowHeight / 2, align);
            // The icon is steady while bonuses exist and blinks while flashTimer runs. The timer
            // only drops on visible frames, so 20 counts last about 40 frames.
            if ((unit.bonusCount > 0 && unit.flashTimer <= 0) || (unit.flashTimer > 0 && Game.frame % 6 < 3)) {
                Assets.draw(g, 880, hpBaseX + nameX, unit.y - Layout.rowHeight * 3, 3);
                Game.textFont.drawString(g, unit.bonusCount + "", hpBaseX + bonusTextX,
                    unit.y - Layout.rowHeight * 3 - Layout.rowHeight / 2, align);
                if (unit.flashTimer > 0) unit.flashTimer--;
            }

            // Bar backgrounds
            if (unit.hpDelta != 0 && Game.frame % 6 >= 3) {
                g.setColor(1908254);
            } else {
                g.setColor(0);
            }
            g.fillRect(hpBaseX, unit.y - (Layout.rowHeight << 1), barLength, 6 * Layout.scale);
            g.fillRect(hpBaseX, unit.y - Layout.rowHeight, barLength, 6 * Layout.scale);

            // HP change preview
            if (unit.hpDelta > 0) {
                g.setColor(16583178);
                g.fillRect(hpBaseX + rightHpPercent, unit.y - 4 - 10 * Layout.scale,
                    (unit.hp + unit.hpDelta) * barLength / unit.maxHp, 6 * Layout.scale);
            }

            // HP current (red)
            if (unit.hpDelta != 0 && Game.frame % 6 >= 3) {
                g.setColor(16734553);
            } else {
                g.setColor(16711680);
            }
            // Fill width is hp * barLength / maxHp, e.g. 75 of 100 on a 40 px bar gives 30 px.
            g.fillRect(hpBaseX + leftHpPercent, unit.y - (Layout.rowHeight << 1),
                unit.hp * barLength / unit.maxHp, 6 * Layout.scale);

            // Bar borders
            g.setColor(14137273);
            g.drawRect(hpBaseX, unit.y - (Layout.rowHeight << 1), barLength, 6 * Layout.scale);
            g.drawRect(hpBaseX, unit.y - Layout.rowHeight, barLength, 6 * Layout.scale);

            // Shield change preview
            if (unit.shieldDelta > 0) {
                g.setColor(3771903);
                g.fillRect(hpBaseX + rightShieldPercent, unit.y - Layout.rowHeight + 1,
                    (unit.shield + unit.shieldDelta) * barLength / unit.maxShield, 6 * Layout.scale - 1);
            }

            // Shield current (blue)
            if ((unit.shieldDelta == 0 && !unit.hasFlag) || Game.frame % 6 < 3) {
                g.setColor(299247);
            } else {
                g.setColor(6799871);
            }
            g.fillRect(hpBaseX + leftShieldPercent, unit.y - Layout.rowHeight + 1,
                unit.shield * barLength / unit.maxShield, 6 * Layout.scale - 1);
        }
    }

    /**
     * Flash markers draw image 877, and debris uses sprite frame / 5. Homing particles use frame /
     * 2 + 1 (1 to 3 for frames 1 to 4) and are drawn only when value is not negative.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Gem sp = (Gem) effects.elementAt(i);
            if (sp.ttl > 0) {
                Assets.draw(g, 877, sp.x, sp.y, 3);
            } else if (sp.falling) {
                gemSprites.draw(sp.frame / 5, sp.x, sp.y, 0, 3, g);
            } else if (sp.value >= 0) {
                gemSprites.draw(sp.frame / 2 + 1, sp.x, sp.y, 0, 3, g);
            }
        }
    }

    // =============================
    //  Game events
    // =============================
    
    public final void onMatchResult(byte[] matches, MoveData[] moves,
                                byte combo, Vector messages) {
        // Mark matched cells
        for (int i = 0; i < matches.length; i++) {
            // Cell numbers are flat indices. On tall screens each matched gem bumps its type's
            // tally, adding 20 frames and one to the count, or starts a new tally of 40 frames.
            // The new tally's frame holds the active player, which sets its side.
            cells[matches[i] / 8][matches[i] % 8].matched = true;
            if (Game.limit > 300) {
                boolean found = false;
                for (int s = 0; s < scoreEffects.size(); s++) {
                    Gem sp = (Gem) scoreEffects.elementAt(s);
                    if (sp.type == cells[matches[i] / 8][matches[i] % 8].type) {
                        sp.ttl += 20;
                        found = true;
                        sp.value++;
                        break;
                    }
                }
                if (!found) {
                    Gem sp = new Gem();
                    sp.type = cells[matches[i] / 8][matches[i] % 8].type;
                    sp.ttl = 40;
                    sp.value = 1;
                    sp.frame = activePlayer;
                    scoreEffects.addElement(sp);
                }
            }
        }

        // Spawn particles
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Flags are cleared here so the next updateBoard scan starts fresh; each gem
                // bursts toward the active unit before being emptied.
                if (cells[y][x].matched) {
                    cells[y][x].matched = false;
                    spawnBurst(cells[y][x].x + 12, cells[y][x].y + 12, cells[y][x].type);
                    cells[y][x].type = -1;
                }
            }
        }

        // Drop gems
        dropGems();

        // Apply new moves
        for (int i = 0; i < moves.length; i++) {
            // Runs after dropGems, so the new types fill the -2 slots at the top by flat index
            // while those gems are falling.
            int pos = moves[i].cell;
            cells[pos / 8][pos % 8].type = moves[i].gemType;
        }

        // Combo display
        if (combo > 1) {
            Game.showMessage("Combo x" + combo, Game.messageX, Game.messageY, -1, 1, 20);
        }
        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                // Each extra message is queued 30 later than the previous one, below the combo
                // line.
                Game.showMessage((String) messages.elementAt(i), 
                    Game.messageX, Game.messageY + 40, -1, 1, i * 30);
            }
        }

        // Unit reactions
        for (int i = 0; i < 2; i++) {
            CardArt unit = (CardArt) units.elementAt(i);
            // Every unit plays action 4. A defender with attackPower above 0 draws the attacker
            // onto it, and actionState -1 starts the attack phase in update.
            unit.setAction(4);
            if (unit.ownerId != activePlayer && unit.attackPower > 0) {
                CardArt attacker = GameScreen.findUnit(activePlayer);
                if (attacker.actionState != -1) {
                    attacker.moveTo(unit.x, unit.y);
                }
                attacker.actionState = -1;
                if(unit.bonusCount>0){
                    unit.flashTimer = 20;
                }
            }
        }
        Game.refresh();
    }

    /**
     * A move was made: animate it, or check the board for the local player
     */
    public final void onMove(int turn, int fromGem, int toGem) {
        // Ignored once results are shown. Unit state 4, set during the attack phase, is cleared
        // for the mover.
        if (paused) return;

        
        Enemy unit = GameScreen.findUnit(turn);
        if(unit!=null){
            if (unit.state == 4) {
                unit.state = 0;
            }
        }
        // The local board already holds the swap, so only the scan runs, with both follow-up flags
        // set for the turn end and cascades.
        if (turn == GameMidlet.session.localId) {
            resultsPending = true;
            updateBoard();
            turnEndPending = true;
            return;
        }

        state = STATE_WAIT;
        pendingState = null;
        // A remote move is replayed as a local swap; update does not send it on, since
        // activePlayer is not local.
        swapIndex = fromGem;
        cursorIndex = toGem;
        doSwap();
        // For turn -1 the gems still animate, but swapPending is cleared so update neither reverts
        // nor reports the swap.
        if (turn == -1) {
            swapPending = false;
            swapIndex = -1;
        }
    }

    /**
     * New turn starts
     */
    public final void startTurn(int turn) {
        // Rearms the deadline and clears any selection. The local player gets the play panel or a
        // shuffle when no move exists; a remote turn leaves a null state.
        if (paused) return;
        swapIndex = -1;
        deadline = System.currentTimeMillis() + timeLimit * 1000;
        activePlayer = turn;
        turnEndPending = false;
        if (turn == GameMidlet.session.localId) {
            if (hasMatchMove()) {
                pendingState = altState;
                state = playState;
            } else {
                GameLogic.get().shuffle();
            }
        } else {
            resultsPending = false;
            state = null;
            pendingState = null;
        }
    }

    /**
     * Board is refilled with a new layout
     */
    public final void resetBoard(int turn, byte[][] seed) {
        // Like startLevel but keeps timers and layout; pendingStart lets update decide between
        // play and shuffle once the new gems land.
        activePlayer = turn;
        if (turn == GameMidlet.session.localId) {
            pendingStart = true;
        }
        fillBoard(seed);
    }

    /**
     * Resets both units and closes any dialog so the next startLevel begins clean.
     */
    public final void leave() {
        super.leave();
        active = false;
        paused = false;
        Dialog.get().close();
        selectedId = -1;
        for (int i = 0; i < GameScreen.units.size(); i++) {
            CardArt unit = (CardArt) GameScreen.units.elementAt(i);
            unit.reset();
            unit.setAction(4);
        }
    }

    /**
     * Sizes the results dialog: at least 176 px wide, or 240 * scale on screens 240 high and up,
     * and otherwise the widest line plus 20. It is centred with Game.height and placed above the
     * bottom inset. paused then makes onMove and startTurn ignore calls until leave.
     */
    public final void showResults(Vector rewardList) {
        Dialog dialog = Dialog.get();
        dialog.text = "";
        // The text is empty, so the height comes to 20 * scale and is raised to the 50 + 20 *
        // scale minimum.
        dialog.height = Game.font.stringWidth(dialog.text) + 20 * Layout.scale;
        if (dialog.height < 50 + 20 * Layout.scale) dialog.height = 50 + 20 * Layout.scale;
        dialog.lines = rewardList;
        dialog.lineHeight = dialog.lines.size() * Layout.itemHeight + (Layout.margin << 1) + 10 + FontMetrics.padding;
        dialog.width = 0;
        for (int i = 0; i < dialog.lines.size(); i++) {
            String line = (String) dialog.lines.elementAt(i);
            if (Game.font.stringWidth(line) + 20 > dialog.width) {
                dialog.width = Game.font.stringWidth(line) + 20;
            }
        }
        if (dialog.width < 176) dialog.width = 176;
        if (Game.height >= 240 && dialog.width < 240 * Layout.scale) {
            dialog.width = 240 * Layout.scale;
        }
        dialog.x = (Game.height - dialog.width) / 2;
        dialog.y = Game.limit - Game.bottomInset - dialog.lineHeight - 10;

        Dialog.get().state = new Panel(Constants.labelOk, -1, this);
        state = STATE_UNITS;
        this.pendingState = null;
        this.activePlayer = -1;
        clearAll();
        overlay = null;
        paused = true;
    }

    /**
     * Replace the gem types with the given layout
     */
    public final void setBoard(byte[][] data) {
        // Only types change; positions and fall state stay as they are, so the new layout appears
        // at once.
        for (int y = 7; y >= 0; y--) {
            for (int x = 7; x >= 0; x--) {
                cells[y][x].type = data[y][x];
            }
        }
    }

    public static void clears() {
        // The next getInstance then builds a fresh screen.
        instance = null;
    }

    public static void cinitclone() {
    }
}
