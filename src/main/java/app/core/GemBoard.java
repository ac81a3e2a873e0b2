/*
 * Runs an 8x8 match-three battle board: a grid of Gem tiles indexed row*8+column, pointer drags
 * and direction keys turned into swaps, per-frame animation of swaps, falls and particles, and
 * drawing of the board, the two cards' health and mana bars and the effects. A move flows from
 * handleInput through trySwap to updateGame, which either plays the swap back when neither cell
 * forms a line or, on the local player's turn, passes it to GameLogic. Results come back through
 * onSwapRequest, applyMoveResult and onTurnStart: marked cells are cleared, dropTiles shifts the
 * columns down, the supplied spawn types fill the grid, and the turn owner's card walks over to
 * strike. The flags swapping, settling, pendingTurnStart, matchPending and finishPending are
 * shared by input, the frame update and these callbacks, and they decide which step may run next.
 * startLevel must run before play so that the layout and the gems exist.
 */
package app.core;

import app.core.main.Game;
import app.core.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Single shared board screen. state, nextState, turnOwner, timerEnd, now, turnSeconds and cards
 * are used here but declared in GameScreen.
 */
public final class GemBoard extends GameScreen {
    /**
     * Created lazily by getInstance and dropped by clears. The next getInstance after that builds
     * a new board and loads the sprite sheet again.
     */
    public static GemBoard instance;
    /**
     * Indexed tiles[row][column], while the flat cell index used elsewhere is row*8+column, so
     * cell 19 is row 2, column 3. Gems stay in their cells; swaps and drops move only their type,
     * x and y.
     */
    private Gem[][] tiles;
    private int boardX, boardY;
    private int tileSize;
    /**
     * Selected cell index, or -1 when nothing is selected. While it is -1, trySwap does nothing
     * and isMatchAt answers false.
     */
    private int swapTarget;
    /**
     * -1 when idle. Otherwise it counts up by 2 per frame, clears a growing centred square at each
     * multiple of 10 and drops the tiles at 50.
     */
    private int shakeTimer;
    /**
     * Home x positions of the local player's card and the opponent's card, set by placeSprites.
     * Cards walk back here after a strike, and bar and effect target positions are measured from
     * them.
     */
    private int playerBaseX;
    private int enemyBaseX;
    /**
     * Strike sequence: -1 when idle, a countdown from 20 or 30 while the attacker stands at its
     * target, and -2 while it walks home; see the card loop in updateGame.
     */
    private byte turnPhase;
    /**
     * Gem objects reused as particles: flashes have timer > 0, ballistic bursts have falling set,
     * and homing particles are the rest.
     */
    private Vector effects;
    /**
     * True from trySwap until the swap slide ends. It blocks input, and it decides whether
     * updateGame checks the result of the finished slide.
     */
    private boolean swapping;
    /**
     * True while gems fall into place after fillBoard or dropTiles. Swaps, selection and match
     * checks wait until it clears.
     */
    private boolean settling;
    private ListItem idleState;
    private ListItem battleState;
    private SpriteSheet tileSprites;
    /**
     * Same size as tileSize, held as a byte and read only as the tile image's source size and
     * offset.
     */
    private byte tileSizeByte;
    /**
     * Cell index of the cursor as row*8+column; key and drag handling keep it within 0..63.
     */
    private int cursorIndex;
    /**
     * Slot of the card that plays animation 10 when a strike ends, or -1. With -1 the other cards
     * are also left out of state 9.
     */
    public int activeSlot;
    /**
     * Set by showResultDialog; while it is true, onSwapRequest and onTurnStart return at once.
     * startLevel and onStop clear it.
     */
    private boolean paused;
    /**
     * When set, the strike holds for 30 frames instead of 20 and paintBars uses the other overlay
     * image. It is cleared when the striking card is back home.
     */
    public boolean attackPending;
    /**
     * Set when the local player owns the first turn of a freshly filled board, so that updateGame
     * checks for an available move once the gems have landed.
     */
    private boolean pendingTurnStart;
    /**
     * Sixteen near-miss patterns for hasPossibleMatch. Entry k names two partner cells at (row +
     * knightOffsetsB[k][j], column + knightOffsetsA[k][j]) for j = 0 and 1. Entry 3, for example,
     * gives (row, column+1) and (row, column+3): one swap of column+3 into column+2 makes a line
     * of three.
     */
    private int[][] knightOffsetsA;
    private int[][] knightOffsetsB;
    /**
     * Six complete-line patterns for isMatchAt, laid out like the near-miss tables: B holds row
     * offsets and A holds column offsets. Together they cover the cell as either end or the middle
     * of a horizontal or vertical run of three.
     */
    private int[][] pairOffsetsA;
    private int[][] pairOffsetsB;
    /**
     * Set when a press lands on the board. A drag past half a tile then swaps once and clears the
     * flag, so one press makes at most one swap.
     */
    private boolean cursorDragged;
    private int barWidth;
    /**
     * Per-type tallies of cleared tiles, drawn under the board on tall screens. Each entry uses
     * type for the tile type, value for the count, timer for the frames left and frame for the
     * owner's slot.
     */
    private Vector scoreFloats;
    /**
     * Set when the local player's swap is confirmed. If the next match check finds no run, the
     * selection is reset and the flag is cleared.
     */
    private boolean finishPending;
    /**
     * Set after the local player's confirmed swap so that every later settle runs markMatches
     * again to catch cascades. onTurnStart clears it.
     */
    private boolean matchPending;

    static {
        Static.regClass(62);
        cinitclone();
    }

    public static GemBoard getInstance() {
        if (instance == null) {
            instance = new GemBoard();
            return instance;
        }
        return instance;
    }

    public GemBoard() {
        tiles = new Gem[8][8];
        shakeTimer = -1;
        turnPhase = -1;
        effects = new Vector();
        swapping = false;
        settling = false;
        cursorIndex = 0;
        activeSlot = -1;
        paused = false;
        attackPending = false;
        pendingTurnStart = false;
        knightOffsetsA = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
        knightOffsetsB = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
        pairOffsetsA = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
        pairOffsetsB = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
        cursorDragged = false;
        scoreFloats = new Vector();
        finishPending = false;
        matchPending = false;
        idleState = new ListItem(Constants.IDLE_PANEL, 20);
        battleState = new ListItem(Constants.BATTLE_PANEL, 21);
        // tileSprites is cut from the board sheet between load and release, the only window in
        // which that sheet is loaded here.
        Loader.load(Constants.BOARD_SHEET);
        tileSprites = SpriteSheet.create("st", 11 * Layout.scale, 11 * Layout.scale);
        Loader.release();
    }

    /**
     * Tag 20 toggles the selection. It selects the cursor cell only when nothing is selected, the
     * board is idle on the local player's turn and no gems are settling; in every other case it
     * clears the selection. Tag 21 abandons the turn. Both tags, like any other, also reach the
     * superclass.
     */
    public void onTimer(int tag, int extra) {
        switch (tag) {
            case 20:
                // While a swap slides, the selection is left alone, because updateGame still needs
                // swapTarget to check or revert the swap.
                if (!swapping) {
                    if (swapTarget != -1 || state != idleState || turnOwner != GameMidlet.player.slot || settling) {
                        swapTarget = -1;
                        break;
                    } else {
                        swapTarget = cursorIndex;
                        break;
                    }
                }
                break;
            case 21:
                resetSelection();
                break;
        }
        super.onTimer(tag, extra);
    }

    /**
     * Ends local control. GameLogic is reset, no one owns the turn, and STATE_SWAPPING keeps
     * handleInput off the board until a new turn sets the state. It runs on a timeout, on timer
     * tag 21 and when a confirmed swap finds no run.
     */
    private void resetSelection() {
        GameLogic.getInstance().reset();
        turnOwner = -1;
        state = GameScreen.STATE_SWAPPING;
        nextState = null;
    }

    public void updateLayout() {
        super.updateLayout();
        // Tiles are 24*scale on screens wider than 250 and 16 otherwise. With 16-pixel tiles
        // boardY becomes 10, and on screens shorter than 160 it is 0.
        if (Game.screenWidth > 250) {
            tileSize = 24 * Layout.scale;
            tileSizeByte = (byte) (24 * Layout.scale);
        } else {
            tileSize = 16;
            tileSizeByte = 16;
        }
        barWidth = 40 * Layout.scale;
        // boardX is recentred only while no strike runs or the board is inactive, so the board
        // does not shift under a card that is moving.
        if (turnPhase == -1 || !GameScreen.active) {
            boardX = (Game.screenHeight - (tileSize << 3)) / 2;
        }
        boardY = tileSize / 2 + 2;
        if (Game.screenHeight < 160) {
            boardY = 0;
        }
    }

    /**
     * Starts a level from an 8x8 grid of tile types. The clock ends turnSeconds after now (timer
     * 30 gives 30000 ms). updateLayout runs before placeSprites and fillBoard because both read
     * tileSize and boardX. If the local player moves first, pendingTurnStart makes updateGame look
     * for a possible move once the gems land.
     */
    public void startLevel(int slot, int timer, byte[][] tiles) {
        Battle.reset();
        super.resetLevel();
        paused = false;
        turnOwner = slot;
        turnSeconds = timer;
        state = null;
        nextState = null;
        activeSlot = -1;
        timerEnd = System.currentTimeMillis() + (turnSeconds * 1000);
        if (GameMidlet.player.slot == turnOwner) {
            pendingTurnStart = true;
        }
        updateLayout();
        placeSprites();
        GameScreen.active = true;
        swapTarget = -1;
        fillBoard(tiles);
        Game.refresh();
    }

    /**
     * Puts every card that has a slot at its home spot. The x origin i2 starts at boardX, or at 25
     * with a board width of screenHeight-50 on narrow screens. The player's card sits
     * barWidth+15*scale right of the origin, the opponent's the same distance left of origin plus
     * boardWidth. The player's card starts still; the opponent's gets Enemy.homeSpeed on both
     * axes.
     */
    public void placeSprites() {
        Camera.getInstance().move(0, 0);
        int i = 0;
        CardArt card = null;
        int i2 = boardX;
        int boardWidth = tileSize << 3;
        if (Game.screenWidth < 250) {
            boardWidth = Game.screenHeight - 50;
            i2 = 25;
        }
        while (i < cardCount) {
            card = (CardArt) cards.elementAt(i);
            if (card.slot != -1) {
                if (card.slot != GameMidlet.player.slot) {
                    Config.apply(card);
                }
                card.y = Game.screenWidth - Game.margin - (Layout.textHeight / 2);
                card.targetY = card.y;
                // When the card's y lies above the board's bottom edge, the origin moves left of
                // the board by barWidth+15*scale and is held at 0 at most. The assignment happens
                // only when the first test passes, and the new origin carries over to the cards
                // after this one.
                if (card.y < tileSize << 3 && (i2 = (boardX - barWidth) - (15 * Layout.scale)) < 0) {
                    i2 = 0;
                }
                if (Game.screenHeight < 160) {
                    card.y = Game.screenWidth - 10;
                    card.targetY = card.y;
                }
                if (Game.layoutMode == 0 && Game.screenHeight > 200) {
                    card.y -= 10;
                    card.targetY = card.y;
                }
                if (card.slot == GameMidlet.player.slot) {
                    playerBaseX = i2 + (15 * Layout.scale) + barWidth;
                    card.x = playerBaseX;
                    card.targetX = playerBaseX;
                    card.speedX = 0;
                    card.speedY = 0;
                } else {
                    enemyBaseX = (i2 + boardWidth) - (15 * Layout.scale) - barWidth;
                    card.x = enemyBaseX;
                    card.targetX = card.x;
                    card.speedX = Enemy.homeSpeed;
                    card.speedY = card.speedX;
                }
                card.animFrame = 0;
                card.setAnimType((byte) 0);
                card.setFrame(card.frame);
            }
            i++;
        }
    }

    /**
     * Builds new gems at their cell positions and sends them in from above. frame keeps each gem's
     * resting y and angle its vertical start speed. In every row the speed runs from -20 at column
     * 7 to -13 at column 0. The start y depends on the column: with 16-pixel tiles, column 3
     * starts at -(48+24) = -72. settling stays true until updateGame has landed every gem, and
     * grid needs at least 8 rows of 8.
     */
    private void fillBoard(byte[][] grid) {
        settling = true;
        for (int i4 = 7; i4 >= 0; i4--) {
            int fallSpeed = 20;
            for (int i5 = 7; i5 >= 0; i5--) {
                tiles[i4][i5] = new Gem(i5 * tileSize, i4 * tileSize, grid[i4][i5]);
                tiles[i4][i5].frame = tiles[i4][i5].y;
                tiles[i4][i5].angle = -fallSpeed;
                fallSpeed--;
                tiles[i4][i5].falling = true;
                tiles[i4][i5].y = -(i5 * tileSize + 24);
            }
        }
    }

    /**
     * Advances one frame in a fixed order: turn timeout, swap slides, the swap result, falls (only
     * when no slide is moving), the clearing square, particles, the two cards' strike sequence and
     * bar counters, and then the score floats.
     */
    public void updateGame() {
        super.updateGame();
        if (!GameScreen.active && !GameScreen.suspended) {
            updateInactive();
            return;
        }
        // When the clock runs out, an idle local turn is abandoned. timerEnd is zeroed so this
        // fires only once; now is refreshed here only while a clock runs.
        if (timerEnd != 0 && (now = System.currentTimeMillis()) > timerEnd) {
            timerEnd = 0;
            if (turnOwner == GameMidlet.player.slot && state == idleState) {
                resetSelection();
            }
        }
        boolean animating2 = false;
        boolean moveComplete = false;
        // A slide halves the remaining distance each frame and snaps once both halves are at most
        // 1. For x moving from 0 to 16, that gives 8, 12, 14 and then a snap to 16. The gem
        // reports done one frame later, when it is found exactly on target.
        for (int i6 = 63; i6 >= 0; i6--) {
            if (tiles[i6 / 8][i6 % 8] != null && tiles[i6 / 8][i6 % 8].moving == 1) {
                Gem gem = tiles[i6 / 8][i6 % 8];
                int i2;
                if (gem.x == gem.targetX && gem.y == gem.targetY) {
                    i2 = -1;
                } else if (Math.abs((gem.targetX - gem.x) / 2) <= 1 && Math.abs((gem.targetY - gem.y) / 2) <= 1) {
                    gem.x = gem.targetX;
                    gem.y = gem.targetY;
                    i2 = 0;
                } else {
                    if (gem.x != gem.targetX) {
                        gem.x += (gem.targetX - gem.x) / 2;
                    }
                    if (gem.y != gem.targetY) {
                        gem.y += (gem.targetY - gem.y) / 2;
                    }
                    // The values 1 and 2 are handled alike below: either one only marks the gem as
                    // still moving.
                    i2 = MathUtil.distance(gem.x, gem.y, gem.targetX, gem.targetY) <= gem.kind / 5 ? 2 : 1;
                }
                if (i2 == -1) {
                    tiles[i6 / 8][i6 % 8].moving = 0;
                    moveComplete = true;
                } else {
                    animating2 = true;
                }
            }
        }
        // When a swap finishes and neither cell completes a line, the indices are exchanged and
        // trySwap plays the swap back. The idle states are restored after that, because trySwap
        // set STATE_SWAPPING. On a valid swap during the local turn, GameLogic receives the move.
        // swapping is cleared on both paths, so the return slide ends without another check.
        if (moveComplete && swapping) {
            if (!isMatchAt(cursorIndex) && !isMatchAt(swapTarget)) {
                int temp = cursorIndex;
                cursorIndex = swapTarget;
                swapTarget = temp;
                trySwap();
                state = idleState;
                nextState = battleState;
            } else if (turnOwner == GameMidlet.player.slot) {
                GameLogic.getInstance().onSwap(swapTarget, cursorIndex);
            }
            swapping = false;
            swapTarget = -1;
        }
        // Falls wait until no swap slide is moving.
        if (!animating2) {
            boolean falling = false;
            for (int i10 = 63; i10 >= 0; i10--) {
                if (tiles[i10 / 8][i10 % 8] != null && tiles[i10 / 8][i10 % 8].falling) {
                    Gem[] gemArr = tiles[i10 / 8];
                    int i11 = i10 % 8;
                    // velocity is the horizontal speed. While its size exceeds 1 it loses
                    // velocity/magnitude(velocity) each frame, which is one step toward zero if
                    // magnitude is the absolute value.
                    gemArr[i11].x = gemArr[i11].x + tiles[i10 / 8][i10 % 8].velocity;
                    if (tiles[i10 / 8][i10 % 8].velocity > 1 || tiles[i10 / 8][i10 % 8].velocity < -1) {
                        tiles[i10 / 8][i10 % 8].velocity -= tiles[i10 / 8][i10 % 8].velocity / MathUtil.magnitude(tiles[i10 / 8][i10 % 8].velocity);
                    }
                    Gem[] gemArr2 = tiles[i10 / 8];
                    int i12 = i10 % 8;
                    // angle is the vertical speed and grows by 2 each frame as gravity, so a start
                    // of -20 rises for ten frames before falling. The gem stops at its resting y.
                    gemArr2[i12].y = gemArr2[i12].y + tiles[i10 / 8][i10 % 8].angle;
                    Gem[] gemArr3 = tiles[i10 / 8];
                    int i13 = i10 % 8;
                    gemArr3[i13].angle = gemArr3[i13].angle + 2;
                    // for board tiles, frame holds the resting y position
                    if (tiles[i10 / 8][i10 % 8].y >= tiles[i10 / 8][i10 % 8].frame) {
                        tiles[i10 / 8][i10 % 8].y = tiles[i10 / 8][i10 % 8].frame;
                        tiles[i10 / 8][i10 % 8].falling = false;
                    } else {
                        falling = true;
                    }
                }
            }
            // Once nothing falls, the settle is over. On the local turn, a freshly filled board is
            // checked for any available move; after a confirmed swap, markMatches looks for
            // cascades instead.
            if (!falling && settling) {
                if (turnOwner == GameMidlet.player.slot) {
                    if (!pendingTurnStart) {
                        if (matchPending) {
                            markMatches();
                        }
                    } else if (hasPossibleMatch()) {
                        state = idleState;
                        nextState = battleState;
                    } else {
                        GameLogic.getInstance().onNoMoves();
                    }
                    pendingTurnStart = false;
                }
                settling = false;
            }
        }
        // At each multiple of 10, with k = shakeTimer/10, rows and columns 4-k to 3+k are cleared
        // with effects: 10 clears the middle 2x2 and 40 the whole board. Cells cleared earlier are
        // type -1, and spawnEffect ignores them. The count steps by 2, so it lands on multiples of
        // 10 only from an even start, and at 50 dropTiles refills the board.
        if (shakeTimer != -1) {
            if (shakeTimer % 10 == 0) {
                for (int i14 = 4 - (shakeTimer / 10); i14 < 4 + (shakeTimer / 10); i14++) {
                    for (int i15 = 4 - (shakeTimer / 10); i15 < 4 + (shakeTimer / 10); i15++) {
                        spawnEffect(tiles[i14][i15].x + 12, tiles[i14][i15].y + 12, tiles[i14][i15].type);
                        tiles[i14][i15].type = -1;
                    }
                }
            }
            shakeTimer += 2;
            if (shakeTimer >= 50) {
                dropTiles();
                shakeTimer = -1;
            }
        }
        // Flash items count 1 and 2 and are removed on reaching 3, so each shows for two frames.
        for (int i16 = 0; i16 < effects.size(); i16++) {
            Gem gem2 = (Gem) effects.elementAt(i16);
            if (gem2.timer > 0) {
                gem2.timer++;
                if (gem2.timer == 3) {
                    effects.removeElement(gem2);
                    continue;
                }
            }
            // Ballistic burst particles: the horizontal speed decays as a falling gem's does, the
            // vertical speed grows by 1, and frame counts up to 19 for the four sprite frames in
            // paintEffects. A particle is dropped once it passes below the screen bottom.
            if (gem2.falling) {
                gem2.x += gem2.velocity;
                if (gem2.velocity > 1 || gem2.velocity < -1) {
                    gem2.velocity -= gem2.velocity / MathUtil.magnitude(gem2.velocity);
                }
                gem2.y += gem2.angle;
                gem2.angle++;
                if (gem2.moving == 1 && gem2.frame < 19) {
                    gem2.frame++;
                }
                if (gem2.y + boardY > Game.screenBottom) {
                    effects.removeElement(gem2);
                }
            } else {
                // Homing particles turn by speed*moving each frame until their heading is within
                // 10 of the bearing to the target; then they lock on and gain 2 speed per frame. A
                // particle with moving 0 was launched straight at its target, so it starts locked
                // on.
                int angle2 = MathUtil.angle(gem2.targetX - gem2.x, -(gem2.targetY - gem2.y));
                if (MathUtil.magnitude(angle2 - gem2.angle) > 10) {
                    gem2.angle -= gem2.speed * gem2.moving;
                    gem2.angle = MathUtil.normalize(gem2.angle);
                } else {
                    gem2.angle = angle2;
                    gem2.value += 2;
                }
                // frame cycles through 1 to 4, which paintEffects draws as sprite frames 1 to 3.
                if (gem2.frame >= 4) {
                    gem2.frame = 0;
                }
                gem2.frame++;
                // The shift by 10 divides speed times cos or sin by 1024. The particle is removed
                // once its target is closer than one step.
                int dx2 = gem2.value * MathUtil.cos(gem2.angle) >> 10;
                int dy2 = -(gem2.value * MathUtil.sin(gem2.angle)) >> 10;
                if (MathUtil.distance(gem2.x, gem2.y, gem2.targetX, gem2.targetY) >= gem2.value) {
                    gem2.x += dx2;
                    gem2.y += dy2;
                } else {
                    effects.removeElement(gem2);
                }
            }
        }
        // Only the first two cards take part, so cards needs at least two. A card with phase -1 is
        // striking; once it is within 10 pixels of targetX, it either finishes (turnPhase -2, home
        // reached) or works through the countdown at the target.
        for (int i19 = 0; i19 < 2; i19++) {
            CardArt card2 = (CardArt) cards.elementAt(i19);
            if (card2.phase == -1 && MathUtil.magnitude(card2.targetX - card2.x) < 10) {
                // Home again: the strike ends and attackPending clears. The activeSlot card plays
                // animation 10, and the other cards enter state 9 only when activeSlot names a
                // card.
                if (turnPhase == -2) {
                    turnPhase = -1;
                    card2.phase = 0;
                    if (card2.slot == activeSlot) {
                        card2.playAnim((byte) 10);
                        card2.setState(10);
                    } else {
                        card2.frame = 0;
                        if (activeSlot != -1) {
                            card2.setState(9);
                        }
                    }
                    attackPending = false;
                    if (card2.slot == GameMidlet.player.slot) {
                        card2.speedY = 0;
                    }
                } else if (card2.phase == -1) {
                    // A glowing striker sheds a burst above its head on every sixth frame.
                    if (card2.glowing && Game.frame % 6 == 3) {
                        spawnBurst(card2.x, card2.y - card2.height, 0);
                    }
                    // Arrival starts the hit: the other card goes to state 20 at frame 4 and both
                    // cards are flagged hitReady. The countdown is set to 20, or to 30 with
                    // attackPending. When it runs past 0 it becomes -2 and the card heads home.
                    if (turnPhase == -1) {
                        for (int i20 = 0; i20 < 2; i20++) {
                            CardArt card3 = (CardArt) cards.elementAt(i20);
                            if (card3.slot != card2.slot) {
                                card3.setState(20);
                                card3.frame = 4;
                                card3.hitReady = true;
                                card2.hitReady = true;
                            }
                        }
                        turnPhase = 20;
                        if (attackPending) {
                            turnPhase = 30;
                        }
                    } else if (turnPhase >= 0) {
                        turnPhase--;
                        if (turnPhase == -1) {
                            turnPhase = -2;
                            if (card2.slot == GameMidlet.player.slot) {
                                card2.targetX = playerBaseX;
                            } else {
                                card2.targetX = enemyBaseX;
                            }
                        }
                    }
                }
            }
            // The shown health moves toward hp+hpDelta by maxHp/100+1 per frame and never passes
            // the target. With maxHp 250 the step is 3, so a delta of 7 lands as 3, 3 and 1. Mana
            // uses the same maxHp-based step.
            if (card2.hpDelta > 0) {
                int i21 = (card2.maxHp / 100) + 1;
                if (card2.hpDelta - i21 < 0) {
                    i21 = card2.hpDelta;
                }
                card2.hpDelta -= i21;
                card2.hp += i21;
            } else if (card2.hpDelta < 0) {
                int i22 = (card2.maxHp / 100) + 1;
                if (card2.hpDelta + i22 > 0) {
                    i22 = -card2.hpDelta;
                }
                card2.hp -= i22;
                card2.hpDelta += i22;
            }
            if (card2.manaDelta > 0) {
                int i23 = (card2.maxHp / 100) + 1;
                if (card2.manaDelta - i23 < 0) {
                    i23 = card2.manaDelta;
                }
                card2.manaDelta -= i23;
                card2.mana += i23;
            } else if (card2.manaDelta < 0) {
                int i24 = (card2.maxHp / 100) + 1;
                if (card2.manaDelta + i24 > 0) {
                    i24 = -card2.manaDelta;
                }
                card2.mana -= i24;
                card2.manaDelta += i24;
            }
        }
        // Each float loses one timer frame per update; applyMoveResult adds 20 frames when the
        // same type is cleared again.
        for (int i25 = 0; i25 < scoreFloats.size(); i25++) {
            Gem gem3 = (Gem) scoreFloats.elementAt(i25);
            gem3.timer--;
            if (gem3.timer <= 0) {
                scoreFloats.removeElement(gem3);
            }
        }
    }

    /**
     * Answers whether any cell shares its type with both partners of some near-miss pattern that
     * lies fully on the board. Example: if row 3 holds one type at columns 2, 3 and 5, cell (3,2)
     * fits pattern 3 and the result is true. Every cell must hold a gem, so it runs only after
     * fillBoard.
     */
    private boolean hasPossibleMatch() {
        for (int i = 0; i < 8; i++) {
            for (int i2 = 0; i2 < 8; i2++) {
                for (int i3 = 0; i3 < knightOffsetsA.length; i3++) {
                    if (i + knightOffsetsB[i3][0] >= 0 && i + knightOffsetsB[i3][0] < 8 && i + knightOffsetsB[i3][1] >= 0 && i + knightOffsetsB[i3][1] < 8 && i2 + knightOffsetsA[i3][0] >= 0 && i2 + knightOffsetsA[i3][0] < 8 && i2 + knightOffsetsA[i3][1] >= 0 && i2 + knightOffsetsA[i3][1] < 8 && tiles[i][i2].type == tiles[i + knightOffsetsB[i3][0]][i2 + knightOffsetsA[i3][0]].type && tiles[i][i2].type == tiles[i + knightOffsetsB[i3][1]][i2 + knightOffsetsA[i3][1]].type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns a cleared tile, given in board coordinates, into effects aimed at the turn owner's
     * card. Nothing happens for type -1 or when that card is missing. Types 0 and 4 become bursts
     * on the spot and type 5 makes nothing. Type 1 sends one particle to the middle of the card,
     * or next to its shield icon when it is shielded; types 2 and 3 send three particles to the
     * current end of the health or mana bar.
     */
    private void spawnEffect(int x, int y, int type) {
        if (type == -1) {
            return;
        }
        CardArt card = findCard(turnOwner);
        if (card == null) {
            return;
        }
        int tx = 0;
        int ty = 0;
        int count = 3;
        switch (type) {
            case 0:
                spawnBurst(x + boardX, y + boardY, 0);
                return;
            case 1:
                count = 1;
                tx = card.x;
                ty = card.y - (card.height / 2);
                if (card.shield > 0) {
                    if (card.slot == GameMidlet.player.slot) {
                        tx = (playerBaseX - 20) - 7;
                    } else {
                        tx = enemyBaseX + 7 + 20;
                    }
                    ty = (card.y - 20) - 2;
                }
                break;
            case 2:
                if (card.slot == GameMidlet.player.slot) {
                    // The player's bars fill from the left, so the target is the bar start plus
                    // the filled width: playerBaseX 80, barWidth 40 and hp 60 of 120 give
                    // 80-20-40+20 = 40.
                    tx = ((playerBaseX - 20) - barWidth) + ((card.hp * barWidth) / card.maxHp);
                } else {
                    tx = ((enemyBaseX + (barWidth - ((card.hp * barWidth) / card.maxHp))) + 20) - ((card.hp * barWidth) / card.maxHp);
                }
                ty = (card.y - 2) - (Layout.scale * 10);
                break;
            case 3:
                if (card.slot == GameMidlet.player.slot) {
                    tx = ((playerBaseX - 20) - barWidth) + ((card.mana * barWidth) / card.maxMana);
                } else {
                    tx = ((enemyBaseX + (barWidth - ((card.mana * barWidth) / card.maxMana))) + 20) - ((card.hp * barWidth) / card.maxHp);
                }
                ty = card.y - 5 * Layout.scale;
                break;
            case 4:
                spawnBurst(x + boardX, y + boardY, 4);
                return;
            case 5:
                return;
        }
        // A two-frame flash marks the start. Each particle keeps its bearing to the target in
        // velocity and a random turning sense from randomRange(-1, 1) in moving, and its heading
        // is the bearing turned 90 per unit of that sense, so the particles fan out and curve back
        // in. Each starts 10 pixels along its heading, with a random step size in value and a
        // random turn rate in speed.
        Gem item = new Gem(x + boardX, y + boardY);
        item.timer = 1;
        effects.addElement(item);
        for (int i = 0; i < count; i++) {
            Gem particle = new Gem(x + boardX, y + boardY);
            particle.kind = (short) type;
            particle.frame = MathUtil.randomBelow(3);
            particle.velocity = MathUtil.angle(tx - (x + boardX), -(ty - (y + boardY)));
            particle.moving = (byte) MathUtil.randomRange(-1, 1);
            particle.angle = MathUtil.normalize(particle.velocity + (particle.moving * 90));
            int dx = (10 * MathUtil.cos(particle.angle)) >> 10;
            int dy = -(10 * MathUtil.sin(particle.angle)) >> 10;
            particle.targetX = (short) tx;
            particle.targetY = (short) ty;
            particle.x += dx;
            particle.y += dy;
            particle.frame = 0;
            particle.value = (byte) (MathUtil.randomBelow(4) + 4);
            particle.speed = (short) (MathUtil.randomBelow(5) + 10);
            effects.addElement(particle);
        }
    }

    /**
     * Adds a flash and three ballistic particles at screen coordinates. Each particle gets
     * randomBelow(100)/10 as its horizontal speed, with the sign from randomRange(-1, 1), and the
     * same kind of draw as its upward start speed. value carries the burst type, and moving 1 lets
     * frame advance in updateGame.
     */
    private void spawnBurst(int x, int y, int type) {
        if (type == -1) {
            return;
        }
        Gem item = new Gem(x, y);
        item.timer = 1;
        effects.addElement(item);
        for (int i = 0; i < 3; i++) {
            int direction = MathUtil.randomRange(-1, 1);
            Gem particle = new Gem(x, y);
            particle.falling = true;
            particle.frame = MathUtil.randomBelow(3);
            particle.velocity = direction * (MathUtil.randomBelow(100) / 10);
            particle.angle = -(MathUtil.randomBelow(100) / 10);
            particle.value = (byte) type;
            particle.moving = (byte) 1;
            particle.timer = 0;
            effects.addElement(particle);
        }
    }

    /**
     * Answers whether cell i already sits in a line of three of its own type, testing the six
     * complete-line patterns within the board. It answers false while nothing is selected or gems
     * are settling, and updateGame then reverts the swap. Example: i = 19 is row 2, column 3, and
     * pattern 4 compares it with (2,2) and (2,4).
     */
    private boolean isMatchAt(int i) {
        if (swapTarget == -1 || settling) {
            return false;
        }
        for (int i2 = 0; i2 < pairOffsetsA.length; i2++) {
            if ((i / 8) + pairOffsetsB[i2][0] >= 0 && (i / 8) + pairOffsetsB[i2][0] < 8 && (i / 8) + pairOffsetsB[i2][1] >= 0 && (i / 8) + pairOffsetsB[i2][1] < 8 && (i % 8) + pairOffsetsA[i2][0] >= 0 && (i % 8) + pairOffsetsA[i2][0] < 8 && (i % 8) + pairOffsetsA[i2][1] >= 0 && (i % 8) + pairOffsetsA[i2][1] < 8 && tiles[i / 8][i % 8].type == tiles[(i / 8) + pairOffsetsB[i2][0]][(i % 8) + pairOffsetsA[i2][0]].type && tiles[i / 8][i % 8].type == tiles[(i / 8) + pairOffsetsB[i2][1]][(i % 8) + pairOffsetsA[i2][1]].type) {
                return true;
            }
        }
        return false;
    }

    public void handleInput() {
        super.handleInput();
        // A press on the board picks the cursor cell when nothing is selected. The row comes from
        // y and the column from x, and / binds before <<, so the index is row*8+column.
        if (Game.pressed && Game.isPointerIn(boardX, boardY, tileSize << 3, tileSize << 3) && swapTarget == -1) {
            Game.pressed = false;
            cursorDragged = true;
            int i = (Game.pointerX - boardX) / tileSize;
            cursorIndex = ((Game.pointerY - boardY) / tileSize << 3) + i;
        }
        if (!swapping && !settling && state == idleState && state != GameScreen.STATE_SWAPPING && cursorDragged) {
            if (Game.dragging) {
                int dx = Game.dragDx();
                int dy = Game.dragDy();
                // A negative dx past half a tile pairs the cell with its right neighbour and a
                // positive dx with its left one. A negative dy pairs it with the cell below and a
                // positive dy with the cell above. The bounds tests keep both cells on the board.
                if (dx < (-tileSize) / 2) {
                    if (cursorIndex % 8 < 7) {
                        swapTarget = cursorIndex;
                        cursorIndex++;
                        cursorDragged = false;
                        trySwap();
                    }
                } else if (dx > tileSize / 2) {
                    if (cursorIndex % 8 > 0) {
                        swapTarget = cursorIndex;
                        cursorIndex--;
                        cursorDragged = false;
                        trySwap();
                    }
                } else if (dy < (-tileSize) / 2) {
                    if (cursorIndex / 8 < 7) {
                        swapTarget = cursorIndex;
                        cursorIndex += 8;
                        cursorDragged = false;
                        trySwap();
                    }
                } else if (dy > tileSize / 2 && cursorIndex >= 8) {
                    swapTarget = cursorIndex;
                    cursorIndex -= 8;
                    cursorDragged = false;
                    trySwap();
                }
            }
            // Releasing the pointer ends the drag, so the next swap needs a new press.
            if (Game.released) {
                Game.released = false;
                cursorDragged = false;
            }
        }
        // Keys 2, 4, 6 and 8 move the cursor up, left, right and down, then call trySwap, which
        // acts only if timer tag 20 selected a cell. Key moves are blocked while a swap slides or
        // gems fall.
        if (GameScreen.active && state != GameScreen.STATE_SWAPPING) {
            if (Game.isKeyDown(2)) {
                if (swapping || settling) {
                    return;
                }
                if (cursorIndex >= 8) {
                    cursorIndex -= 8;
                }
                trySwap();
            } else if (Game.isKeyDown(4)) {
                if (swapping || settling) {
                    return;
                }
                if (cursorIndex % 8 > 0) {
                    cursorIndex--;
                }
                trySwap();
            } else if (Game.isKeyDown(6)) {
                if (swapping || settling) {
                    return;
                }
                if (cursorIndex % 8 < 7) {
                    cursorIndex++;
                }
                trySwap();
            } else {
                if (!Game.isKeyDown(8) || swapping || settling) {
                    return;
                }
                if (cursorIndex / 8 < 7) {
                    cursorIndex += 8;
                }
                trySwap();
            }
        }
    }

    /**
     * Starts a swap between cursorIndex and swapTarget. The two gems exchange x, y and type but
     * keep their cells, and both are flagged moving, so updateGame slides them toward targetX and
     * targetY. Nothing happens with no selection or while gems settle. STATE_SWAPPING keeps
     * handleInput from starting another move until a later step sets the state.
     */
    private void trySwap() {
        if (swapTarget == -1 || settling) {
            return;
        }
        state = GameScreen.STATE_SWAPPING;
        nextState = null;
        swapping = true;
        cursorDragged = false;
        Gem cursorGem = tiles[cursorIndex / 8][cursorIndex % 8];
        Gem targetGem = tiles[swapTarget / 8][swapTarget % 8];
        int tx = cursorGem.x;
        int ty = cursorGem.y;
        short tt = cursorGem.type;
        cursorGem.x = targetGem.x;
        cursorGem.y = targetGem.y;
        cursorGem.type = targetGem.type;
        targetGem.x = tx;
        targetGem.y = ty;
        targetGem.type = tt;
        targetGem.moving = 1;
        cursorGem.moving = 1;
    }

    /**
     * Marks every horizontal or vertical run of three or more equal types and skips -2
     * placeholders. From each cell it counts equal neighbours to the right in the same row and
     * below in the same column; a count above 1 marks the cell and the counted ones. Example:
     * columns 0 to 2 of row 0 holding one type give a count of 2 at cell 0, which marks cells 0, 1
     * and 2. Any mark hands the grid to GameLogic.check; with none, a pending finish ends the
     * selection.
     */
    private void markMatches() {
        boolean moved = false;
        for (int i6 = 0; i6 < 64; i6++) {
            if (tiles[i6 / 8][i6 % 8].type != -2) {
                int i7 = 0;
                int i8 = i6 + 1;
                while (i8 % 8 < 8 && i8 < 64 && i8 / 8 == i6 / 8) {
                    if (tiles[i6 / 8][i6 % 8].type != tiles[i8 / 8][i8 % 8].type) {
                        break;
                    }
                    i7++;
                    i8++;
                }
                if (i7 > 1) {
                    for (int i9 = i6; i9 < i6 + i7 + 1; i9++) {
                        tiles[i9 / 8][i9 % 8].matched = true;
                        moved = true;
                    }
                }
                int i10 = 0;
                int i11 = i6 + 8;
                while (i11 < 64 && i11 % 8 == i6 % 8 && tiles[i6 / 8][i6 % 8].type == tiles[i11 / 8][i11 % 8].type) {
                    i10++;
                    i11 += 8;
                }
                if (i10 > 1) {
                    for (int i12 = i6; i12 < i6 + ((i10 + 1) << 3); i12 += 8) {
                        tiles[i12 / 8][i12 % 8].matched = true;
                        moved = true;
                    }
                }
            }
        }
        if (moved) {
            GameLogic.getInstance().check(tiles);
        } else if (finishPending) {
            finishPending = false;
            resetSelection();
        }
    }

    /**
     * Closes the gaps left by type -1 cells, column by column from the bottom row up. Each gap
     * pulls every type above it down one row, together with the y it is drawn at. Each shifted gem
     * then falls to its row's resting y, with upward start speeds -4, -5 and so on. The top cell
     * becomes a -2 placeholder that is not drawn and starts 24 pixels above its spot.
     */
    private void dropTiles() {
        for (int i = 0; i < 8; i++) {
            for (int i2 = 7; i2 >= 0; i2--) {
                if (tiles[((i2 << 3) + i) / 8][((i2 << 3) + i) % 8].type == -1) {
                    int i4 = 4;
                    int i5 = (i2 << 3) + i;
                    // Setting settling lets the falls run and holds swaps and selection until they
                    // land.
                    settling = true;
                    for (int i6 = i5; i6 / 8 > 0; i6 -= 8) {
                        tiles[i6 / 8][i6 % 8].type = tiles[(i6 - 8) / 8][(i6 - 8) % 8].type;
                        tiles[i6 / 8][i6 % 8].frame = (i6 / 8) * tileSize;
                        if (!tiles[i6 / 8][i6 % 8].falling) {
                            tiles[i6 / 8][i6 % 8].angle = -i4;
                            i4++;
                            tiles[i6 / 8][i6 % 8].falling = true;
                        }
                        tiles[i6 / 8][i6 % 8].y = tiles[(i6 - 8) / 8][(i6 - 8) % 8].y;
                    }
                    tiles[0][i5 % 8].type = -2;
                    tiles[0][i5 % 8].frame = 0;
                    if (!tiles[0][i5 % 8].falling) {
                        tiles[0][i5 % 8].angle = -i4;
                        i4++;
                        tiles[0][i5 % 8].falling = true;
                        tiles[0][i5 % 8].y = 0;
                    }
                    Gem[] gemArr = tiles[0];
                    int i7 = i5 % 8;
                    gemArr[i7].y = gemArr[i7].y - 24;
                    // i2++ cancels the loop's decrement so that the same row is checked again,
                    // since it may now hold the next gap. With rows 6 and 7 empty, row 7 shifts
                    // twice. The -2 placed on top, not -1, lets the rescan end.
                    i2++;
                }
            }
        }
    }

    /**
     * The board and its overlays are drawn first, and the superclass draws on top.
     */
    public void paint(Graphics g) {
        paintBoard(g);
        super.paint(g);
    }

    /**
     * While the board is active, this draws the score floats, cursor, gems, card scene, bars, turn
     * clock and effects in that order, with the origin moved to the board corner. An inactive
     * board draws only the scene.
     */
    public void paintBoard(Graphics g) {
        super.paintBoard(g);
        if (GameScreen.active) {
            Game.drawHud(g);
            g.translate(boardX, boardY);
            if (Assets.get((short) 876).handle != -1) {
                // Each float takes a 17-pixel slot: the local player's floats run left to right
                // from the board's left edge, the opponent's right to left from the right edge.
                // type picks a 16-pixel row of the image, and the count is written above it.
                for (int i = 0; i < scoreFloats.size(); i++) {
                    Gem particle2 = (Gem) scoreFloats.elementAt(i);
                    int x = (i * 17) - (tileSize / 2) + 8;
                    // score floats keep the owner's slot in frame
                    if (particle2.frame != GameMidlet.player.slot) {
                        x = ((tileSize << 3) - (i * 17)) + (tileSize / 2) - 8;
                    }
                    g.drawRegion(Assets.get((short) 876).image, 0, particle2.type << 4, 16, 16, 0, x, (tileSize << 3) + tileSize, 3);
                    Game.smallFont.drawText(g, new StringBuffer().append(particle2.value).toString(), x, (tileSize << 3) + tileSize - (Layout.textHeight / 2), 2);
                }
            }
            // Clip to the board plus half a tile on each side.
            g.setClip(-(tileSize / 2), -(tileSize / 2), (tileSize << 3) + tileSize, (tileSize << 3) + tileSize);
            boolean drawCursor = true;
            if (cursorIndex < 0 || tiles[cursorIndex / 8][cursorIndex % 8] == null) {
                drawCursor = false;
            }
            // On the local turn the cursor is hidden on one frame in ten, which makes it blink.
            if (turnOwner == GameMidlet.player.slot && Game.frame % 10 == 5) {
                drawCursor = false;
            }
            if (drawCursor) {
                ImageRef imageRef = Assets.get((short) (Game.screenWidth > 250 ? 878 : 879));
                if (imageRef.handle != -1) {
                    int i3 = 0;
                    // With a cell selected, the cursor image alternates between its first two
                    // tile-sized rows every three frames.
                    if (swapTarget != -1 && Game.frame % 6 < 3) {
                        i3 = 1;
                    }
                    g.drawRegion(imageRef.image, 0, i3 * tileSize, tileSize, tileSize, 0, tiles[cursorIndex / 8][cursorIndex % 8].x, tiles[cursorIndex / 8][cursorIndex % 8].y, 0);
                }
            }
            ImageRef imageRef2 = Assets.get((short) (Game.screenWidth > 250 ? 875 : 876));
            if (imageRef2.handle != -1) {
                for (int i4 = 0; i4 < 8; i4++) {
                    for (int i5 = 0; i5 < 8; i5++) {
                        // Only types 0 and up are drawn, so cleared (-1) and placeholder (-2)
                        // cells stay blank; the type picks the row in the tile image.
                        if (tiles[i4][i5] != null && tiles[i4][i5].type >= 0) {
                            g.drawRegion(imageRef2.image, 0, tiles[i4][i5].type * tileSizeByte, tileSizeByte, tileSizeByte, 0, tiles[i4][i5].x, tiles[i4][i5].y, 0);
                        }
                    }
                }
            }
            Game.drawHud(g);
            if (Game.screenHeight > 160) {
                paintScene(g);
            }
            paintBars(g);
            Game.drawHud(g);
            String text = "";
            // Shows the remaining seconds: with 4500 ms left, (now - timerEnd)/1000 is -4, printed
            // as 4. The text is empty when no clock runs.
            if (timerEnd != 0) {
                long seconds = (now - timerEnd) / 1000;
                text = text + -seconds;
            }
            Game.largeFont.drawText(g, new StringBuffer().append(text).toString(), boardX + ((tileSize << 3) / 2), boardY + (tileSize << 3) + Game.largeFont.getHeight() + 2, 2);
            paintEffects(g);
        } else {
            paintScene(g);
        }
    }

    /**
     * Fills a 10x10 checkerboard reaching one tile past the board on each side, clipped to half a
     * tile plus one pixel, and then draws two nested one-pixel outlines that form a two-pixel
     * frame.
     */
    public void paintBackground(Graphics g) {
        g.setClip(boardX - (tileSize / 2), boardY - (tileSize / 2), (tileSize << 3) + tileSize + 1, (tileSize << 3) + tileSize + 1);
        for (int i = 0; i < 10; i++) {
            for (int i2 = 0; i2 < 10; i2++) {
                if (i2 % 2 == i % 2) {
                    g.setColor(5197647);
                } else {
                    g.setColor(2697513);
                }
                g.fillRect((boardX - tileSize) + (i * tileSize), (boardY + (i2 * tileSize)) - tileSize, tileSize, tileSize);
            }
        }
        g.setColor(0);
        g.drawRect(boardX - (tileSize / 2), boardY - (tileSize / 2), (tileSize << 3) + tileSize, (tileSize << 3) + tileSize);
        g.drawRect(boardX - (tileSize / 2) + 1, boardY - (tileSize / 2) + 1, ((tileSize << 3) + tileSize) - 2, ((tileSize << 3) + tileSize) - 2);
    }

    /**
     * For each of the two cards, draws in order the strike overlay, name, hp and mana numbers,
     * shield, bar backgrounds, gain previews and current fills.
     */
    private void paintBars(Graphics g) {
        int hpShift = 0;
        int manaShift = 0;
        for (int i = 0; i < 2; i++) {
            CardArt card = (CardArt) cards.elementAt(i);
            ImageRef imageRef;
            // The overlay shows while a strike sequence runs, on the striking card at frame 0. Its
            // two frames swap every three frames, and attackPending picks the image.
            if (turnPhase != -1 && card.phase == -1 && card.frame == 0 && (imageRef = Assets.get((short) (attackPending ? 882 : 881))).handle != -1) {
                g.drawRegion(imageRef.image, 0, 48 * Layout.scale * (Game.frame % 6 < 3 ? 0 : 1), 48 * Layout.scale, 48 * Layout.scale, 0, card.x, card.y - (card.height / 2), 3);
            }
            int x;
            int manaGainShift;
            int hpGainShift;
            int statX;
            int align;
            int shieldIconOffset;
            int shieldTextOffset;
            // The player's bars sit left of its card and fill from the left. The opponent's sit to
            // its right and fill from the right, by shifting the fill start by the empty part:
            // barWidth 40 and hp 30 of 120 give width 10 and shift 30. The player branch zeroes
            // both shifts and they start at 0, so the opponent's shift starts from 0 in either
            // card order.
            if (card.slot == GameMidlet.player.slot) {
                x = playerBaseX - (10 + (10 * Layout.scale) + barWidth);
                hpShift = 0;
                manaGainShift = 0;
                hpGainShift = 0;
                manaShift = 0;
                statX = -2;
                align = 1;
                shieldIconOffset = barWidth - 7;
                shieldTextOffset = barWidth - (16 * Layout.scale);
                if (Game.screenHeight > 160) {
                    Game.smallFont.drawText(g, new StringBuffer().append(card.getName()).append(" ").append(Constants.unitName()).toString(), x + barWidth, card.y, 1);
                }
            } else {
                x = enemyBaseX + (10 + (10 * Layout.scale));
                hpShift += barWidth - ((card.hp * barWidth) / card.maxHp);
                manaShift += barWidth - ((card.mana * barWidth) / card.maxMana);
                hpGainShift = barWidth - ((card.hp + card.hpDelta) * barWidth) / card.maxHp;
                manaGainShift = barWidth - ((card.mana + card.manaDelta) * barWidth) / card.maxMana;
                statX = barWidth + 2;
                shieldIconOffset = 8;
                align = 0;
                shieldTextOffset = 16 * Layout.scale;
                if (Game.screenHeight > 160) {
                    Game.smallFont.drawText(g, new StringBuffer().append(card.getName()).append(" ").append(Constants.unitName()).toString(), x, card.y, 0);
                }
            }
            Game.smallFont.drawText(g, new StringBuffer().append(card.hp).toString(), x + statX, card.y - (Layout.textHeight << 1) + 3 * Layout.scale - (Layout.textHeight / 2), align);
            Game.smallFont.drawText(g, new StringBuffer().append(card.mana).toString(), x + statX, card.y - Layout.textHeight + 3 * Layout.scale - (Layout.textHeight / 2), align);
            // The shield shows steadily while shieldTimer is 0 or less and blinks while it is
            // positive. The timer counts down only on frames on which the shield is drawn.
            if ((card.shield > 0 && card.shieldTimer <= 0) || (card.shieldTimer > 0 && Game.frame % 6 < 3)) {
                Assets.draw(g, 880, x + shieldIconOffset, card.y - (Layout.textHeight * 3), 3);
                Game.smallFont.drawText(g, new StringBuffer().append(card.shield).toString(), x + shieldTextOffset, card.y - (Layout.textHeight * 3) - (Layout.textHeight / 2), align);
                if (card.shieldTimer > 0) {
                    card.shieldTimer--;
                }
            }
            // Bar backgrounds flash while health is changing.
            if (card.hpDelta == 0 || Game.frame % 6 < 3) {
                g.setColor(0);
            } else {
                g.setColor(1908254);
            }
            g.fillRect(x, card.y - (Layout.textHeight << 1), barWidth, 6 * Layout.scale);
            g.fillRect(x, card.y - Layout.textHeight, barWidth, 6 * Layout.scale);
            // A positive delta first draws the target length, hp+hpDelta, in its own colour. The
            // current fill drawn next covers its start, so only the coming gain stays visible.
            if (card.hpDelta > 0) {
                g.setColor(16583178);
                g.fillRect(x + hpGainShift, card.y - 4 - (Layout.scale * 10), ((card.hp + card.hpDelta) * barWidth) / card.maxHp, 6 * Layout.scale);
            }
            if (card.hpDelta == 0 || Game.frame % 6 < 3) {
                g.setColor(16711680);
            } else {
                g.setColor(16734553);
            }
            g.fillRect(x + hpShift, card.y - (Layout.textHeight << 1), (card.hp * barWidth) / card.maxHp, 6 * Layout.scale);
            g.setColor(14137273);
            g.drawRect(x, card.y - (Layout.textHeight << 1), barWidth, 6 * Layout.scale);
            g.drawRect(x, card.y - Layout.textHeight, barWidth, 6 * Layout.scale);
            if (card.manaDelta > 0) {
                g.setColor(3771903);
                g.fillRect(x + manaGainShift, (card.y - Layout.textHeight) + 1, ((card.mana + card.manaDelta) * barWidth) / card.maxMana, (6 * Layout.scale) - 1);
            }
            // The mana fill blinks while mana changes or the card glows.
            if ((card.manaDelta == 0 && !card.glowing) || Game.frame % 6 < 3) {
                g.setColor(299247);
            } else {
                g.setColor(6799871);
            }
            g.fillRect(x + manaShift, (card.y - Layout.textHeight) + 1, (card.mana * barWidth) / card.maxMana, (6 * Layout.scale) - 1);
        }
    }

    /**
     * Flashes draw one fixed image; ballistic particles use sprite frames 0 to 3 (frame/5 of
     * 0..19), and homing particles use frames 1 to 3. Homing particles with a negative value are
     * skipped.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Gem particle = (Gem) effects.elementAt(i);
            if (particle.timer > 0) {
                Assets.draw(g, 877, particle.x, particle.y, 3);
            } else if (particle.falling) {
                tileSprites.drawFrame(particle.frame / 5, particle.x, particle.y, 0, 3, g);
            } else if (particle.value >= 0) {
                tileSprites.drawFrame((particle.frame / 2) + 1, particle.x, particle.y, 0, 3, g);
            }
        }
    }

    /**
     * Applies a confirmed move. It marks the listed cells, tallies score floats on screens taller
     * than 300, clears every marked cell with effects and drops the columns. It then writes the
     * spawn types into their cells, shows combo and extra text and sends the turn owner's card to
     * strike. positions and spawn cells are row*8+column, and spawns are written after dropTiles,
     * so their cells refer to the shifted grid.
     */
    public void applyMoveResult(byte[] positions, MoveData[] spawns, byte combo, Vector extra) {
        for (int i = 0; i < positions.length; i++) {
            tiles[positions[i] / 8][positions[i] % 8].matched = true;
            if (Game.screenBottom > 300) {
                boolean found = false;
                int j = 0;
                // A type already shown gains 1 in count and 20 frames; a new type starts at a
                // count of 1 for 40 frames, tagged with the turn owner's slot. A position listed
                // twice counts twice.
                while (true) {
                    if (j >= scoreFloats.size()) {
                        break;
                    }
                    Gem gem = (Gem) scoreFloats.elementAt(j);
                    if (gem.type == tiles[positions[i] / 8][positions[i] % 8].type) {
                        found = true;
                        gem.timer += 20;
                        gem.value++;
                        break;
                    }
                    j++;
                }
                if (!found) {
                    Gem item = new Gem();
                    item.type = tiles[positions[i] / 8][positions[i] % 8].type;
                    item.timer = 40;
                    item.value = 1;
                    item.frame = turnOwner;
                    scoreFloats.addElement(item);
                }
            }
        }
        // This also clears cells marked earlier by markMatches, not only the listed positions.
        for (int i2 = 0; i2 < 8; i2++) {
            for (int j2 = 0; j2 < 8; j2++) {
                if (tiles[i2][j2].matched) {
                    tiles[i2][j2].matched = false;
                    spawnEffect(tiles[i2][j2].x + 12, tiles[i2][j2].y + 12, tiles[i2][j2].type);
                    tiles[i2][j2].type = -1;
                }
            }
        }
        dropTiles();
        for (int i3 = 0; i3 < spawns.length; i3++) {
            int i4 = spawns[i3].cell;
            tiles[i4 / 8][i4 % 8].type = spawns[i3].type;
        }
        // Combo text appears only from 2 up. Extra lines go 40 pixels lower, each getting 0, 30,
        // 60 and so on as the last showText argument.
        if (combo > 1) {
            Game.showText(new StringBuffer().append("Combo x").append(combo).toString(), Game.textX, Game.textY, -1, 1, 20);
        }
        if (extra.size() > 0) {
            for (int i5 = 0; i5 < extra.size(); i5++) {
                Game.showText((String) extra.elementAt(i5), Game.textX, Game.textY + 40, -1, 1, i5 * 30);
            }
        }
        // Every card goes to state 4. When a card other than the turn owner has attackPower above
        // 0, the owner's card is sent to it with phase -1, which starts the strike in updateGame.
        // moveTo runs only if the owner was not already striking, so a second result in mid-strike
        // keeps its course. A shielded target blinks its shield for 20 ticks.
        for (int i6 = 0; i6 < 2; i6++) {
            CardArt attacker = (CardArt) cards.elementAt(i6);
            attacker.setState(4);
            if (attacker.slot != turnOwner && attacker.attackPower > 0) {
                CardArt hitTarget = findCard(turnOwner);
                if (hitTarget.phase != -1) {
                    hitTarget.moveTo(attacker.x, attacker.y);
                }
                hitTarget.phase = -1;
                if (attacker.shield > 0) {
                    attacker.shieldTimer = 20;
                }
            }
        }
        Game.refresh();
    }

    /**
     * Handles a swap reported for playerId and is ignored while paused. That player's card, if it
     * was left at frame 4 by a hit, returns to frame 0. For the local player the swap is already
     * on screen: finishPending is set before markMatches, so a swap with no run ends the selection
     * at once, and matchPending is set after, so later settles check for cascades. Anyone else's
     * swap is replayed from fromTile to toTile.
     */
    public void onSwapRequest(int playerId, int toTile, int fromTile) {
        if (paused) {
            return;
        }
        Enemy enemy = findCard(playerId);
        if (enemy != null && enemy.frame == 4) {
            enemy.frame = 0;
        }
        if (playerId == GameMidlet.player.slot) {
            finishPending = true;
            markMatches();
            matchPending = true;
            return;
        }
        state = GameScreen.STATE_SWAPPING;
        nextState = null;
        swapTarget = toTile;
        cursorIndex = fromTile;
        trySwap();
        // With playerId -1, clearing swapping lets the slide finish without a match check or a
        // revert.
        if (playerId == -1) {
            swapping = false;
            swapTarget = -1;
        }
    }

    /**
     * Starts a turn for ownerSlot unless paused. It restarts the clock and clears the selection
     * and the cascade flag. The local player gets the idle state only if a move exists; otherwise
     * GameLogic.onNoMoves is called. For the opponent, finishPending, state and nextState are
     * cleared.
     */
    public void onTurnStart(int ownerSlot) {
        if (paused) {
            return;
        }
        swapTarget = -1;
        timerEnd = System.currentTimeMillis() + (turnSeconds * 1000);
        turnOwner = ownerSlot;
        matchPending = false;
        if (ownerSlot == GameMidlet.player.slot) {
            if (hasPossibleMatch()) {
                nextState = battleState;
                state = idleState;
                return;
            } else {
                GameLogic.getInstance().onNoMoves();
                return;
            }
        }
        finishPending = false;
        state = null;
        nextState = null;
    }

    /**
     * Rebuilds the board with a falling fill. On the local turn, pendingTurnStart makes updateGame
     * test for a possible move once the gems land.
     */
    public void resetBoard(int ownerSlot, byte[][] grid) {
        turnOwner = ownerSlot;
        if (ownerSlot == GameMidlet.player.slot) {
            pendingTurnStart = true;
        }
        fillBoard(grid);
    }

    /**
     * Leaves the board: it deactivates and unpauses, closes any dialog, clears activeSlot and
     * resets every card to state 4.
     */
    public void onStop() {
        super.onStop();
        GameScreen.active = false;
        paused = false;
        Dialog.getInstance().close();
        activeSlot = -1;
        for (int i = 0; i < cards.size(); i++) {
            ((CardArt) cards.elementAt(i)).reset();
            ((CardArt) cards.elementAt(i)).setState(4);
        }
    }

    /**
     * Sizes the result dialog. Height comes from the line count; width comes from the widest line
     * plus 20, at least 176 and at least 240*scale on screens 240 or taller, so a widest line of
     * 100 gives 176. It then enters STATE_DIALOG, drops turn ownership and sets paused, so
     * onSwapRequest and onTurnStart are ignored until startLevel or onStop clears it.
     */
    public void showResultDialog(Vector vector) {
        Dialog dialog = Dialog.getInstance();
        String str = "";
        dialog.text = str;
        dialog.width = Game.font.textWidth(dialog.text) + (20 * Layout.scale);
        if (dialog.width < 50 + (20 * Layout.scale)) {
            dialog.width = 50 + (20 * Layout.scale);
        }
        dialog.lines = vector;
        dialog.height = (dialog.lines.size() * Layout.rowHeight) + (Layout.padding << 1) + 10 + DialogMetrics.lineGap;
        dialog.maxWidth = 0;
        for (int i = 0; i < dialog.lines.size(); i++) {
            String line = (String) dialog.lines.elementAt(i);
            if (Game.font.textWidth(line) + 20 > dialog.maxWidth) {
                dialog.maxWidth = Game.font.textWidth(line) + 20;
            }
        }
        if (dialog.maxWidth < 176) {
            dialog.maxWidth = 176;
        }
        if (Game.screenHeight >= 240 && dialog.maxWidth < 240 * Layout.scale) {
            dialog.maxWidth = 240 * Layout.scale;
        }
        dialog.x = (Game.screenHeight - dialog.maxWidth) / 2;
        dialog.y = (Game.screenBottom - Game.margin) - dialog.height - 10;
        Dialog.getInstance().panel = new ListItem(Constants.RESULT_PANEL, -1, this);
        state = GameScreen.STATE_DIALOG;
        nextState = null;
        turnOwner = -1;
        resetScreen();
        pendingDialog = null;
        paused = true;
    }

    /**
     * Overwrites only the types of the existing gems, with no animation. fillBoard must already
     * have built the gems, and the grid needs 8 rows of 8.
     */
    public void loadBoard(byte[][] tiles) {
        for (int i = 7; i >= 0; i--) {
            for (int i2 = 7; i2 >= 0; i2--) {
                this.tiles[i][i2].type = tiles[i][i2];
            }
        }
    }

    public static void cinitclone() {
    }

    /**
     * Drops the shared instance; the next getInstance builds a new board.
     */
    public static void clears() {
        instance = null;
    }
}
