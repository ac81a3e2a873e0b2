/*
 * Runs an 8x8 match-three board for a two-player, turn-based battle. Gems drop in from colours
 * passed by the caller, and the local player swaps neighbouring gems by keys or by dragging; a
 * swap that makes no line of three is animated back. Each frame, update() runs in a fixed order:
 * the sliding of swapped gems, gravity for falling gems, the centre blast, particles, avatar
 * attack timing, then the easing of HP and mana. Game-logic callbacks (startGame, onSwap,
 * applyMatches, startTurn, resetBoard, showResult) set turn state and the soft-key commands that
 * gate input. The swapping and settling flags, swapSource and cursor are shared by input handling,
 * update and these callbacks.
 */
package game6;

import game6.main.GameCanvas;
import game6.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Match-3 grid with gravity, gem swapping and particle effects
public final class GemBoard extends GameScreen {
   /**
    * Single shared board, created lazily by getInstance and dropped by clears.
    */
   public static GemBoard instance;
   /**
    * Indexed [row][col]; a cell index is row*8+col, so cell/8 gives the row and cell%8 the column.
    * A colour of -1 marks a gem cleared this turn, and -2 marks an empty top slot waiting for a
    * refill colour.
    */
   private Gem[][] gems = new Gem[8][8];
   private int boardX;
   private int boardY;
   private int cellSize;
   /**
    * Cell index of the first gem of a pending swap, or -1 when nothing is selected; formsMatch and
    * swapGems do nothing while it is -1.
    */
   private int swapSource;
   /**
    * -1 when idle. Otherwise it rises by 2 per frame, and on every multiple of 10 it clears a
    * square around the board centre that grows with it: at 10 it clears rows and columns 3..4, at
    * 20 rows and columns 2..5. At 50 the columns collapse.
    */
   private int blastTimer = -1;
   /**
    * Home x of the local avatar, set by placePlayers; an attacking avatar is sent back here, and
    * homing sparks aim at bars placed relative to it.
    */
   private int myAvatarX;
   private int enemyAvatarX;
   /**
    * -1 when idle. It is set to 20 (30 for bigAttack) when an attacking avatar reaches its target,
    * and counts down once per frame. -2 means the countdown has ended and the avatar has been sent
    * home.
    */
   private byte attackTimer = -1;
   /**
    * Gem objects reused as particles. timer > 0 marks a short flash, falling marks a gravity
    * spark, and anything else is a homing spark.
    */
   private Vector particles = new Vector();
   /**
    * True from swapGems until the swapped gems settle and the match check in update has run.
    */
   private boolean swapping = false;
   /**
    * True while gems drop in or collapse. It blocks selection, swapping and match checks until
    * every falling gem has landed.
    */
   private boolean settling = false;
   private Panel selectCommand;
   private Panel passCommand;
   private SpriteSheet sparkSprite;
   /**
    * Height of one tile in the gem image strip; it always equals cellSize.
    */
   private byte gemSize;
   /**
    * Cell index of the highlighted gem, which is also the second cell of a swap.
    */
   private int cursor = 0;
   public int winnerId = -1;
   private boolean gameOver = false;
   public boolean bigAttack = false;
   /**
    * Set when the local player starts on a freshly dropped board, so the end of the drop-in runs
    * hasPossibleMove once instead of markMatches.
    */
   private boolean checkMoves = false;
   // Column/row offsets of the two partner cells for every one-swap match pattern
   private int[][] moveColOffsets;
   private int[][] moveRowOffsets;
   // Column/row offsets of the two partner cells for a line of three through a cell
   private int[][] matchColOffsets;
   private int[][] matchRowOffsets;
   /**
    * True between a pointer press inside the board and the drag that turns it into a swap, or the
    * pointer release.
    */
   private boolean dragging;
   /**
    * Pixel width of each HP and mana bar; avatar placement and particle targets also depend on it.
    */
   private int barWidth;
   /**
    * Per-colour counters shown under the board. amount is the count, timer is the frames left
    * before removal, and value is the id of the player who collected the gems.
    */
   private Vector collected;
   /**
    * Set when the local swap is confirmed; markMatches ends the turn the first time it finds no
    * more lines.
    */
   private boolean pendingEndTurn;
   /**
    * After a confirmed local swap, makes every later settle of the board rerun markMatches so
    * chain reactions are found; startTurn clears it.
    */
   private boolean awaitingMatchCheck;

   static {
      Static.regClass(62);
      cinitclone();
   }

   /**
    * Creates the board on the first call and returns the same one until clears runs.
    */
   public static GemBoard getInstance() {
      if (instance == null) {
         return instance = new GemBoard();
      }
      return instance;
   }

   public GemBoard() {
      // Pattern 0 checks (r,c+1) and (r,c-2): if both share the colour of (r,c), moving the gem at
      // c-2 one cell right makes a row of three. Pattern 12 checks (r-1,c-1) and (r-1,c+1), which
      // are completed by moving (r,c) up one row.
      this.moveColOffsets = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
      this.moveRowOffsets = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
      // The six patterns are: two to the left, two above, two to the right, two below, and one on
      // each side horizontally, then vertically. For example, pattern 4 for cell 19 (row 2, column
      // 3) compares cells (2,2) and (2,4).
      this.matchColOffsets = new int[][]{{-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}, {0, 0}};
      this.matchRowOffsets = new int[][]{{0, 0}, {-1, -2}, {0, 0}, {1, 2}, {0, 0}, {-1, 1}};
      this.dragging = false;
      this.collected = new Vector();
      this.pendingEndTurn = false;
      this.awaitingMatchCheck = false;
      // The command ids 20 and 21 are what onCommand switches on.
      this.selectCommand = new Panel(Constants.selectLabel, 20);
      this.passCommand = new Panel(Constants.passLabel, 21);
      Loader.begin(Constants.loadingText);
      // Spark frames are 11*scale pixels square; the load is wrapped in a loading screen.
      this.sparkSprite = SpriteSheet.load("st", 11 * Layout.scale, 11 * Layout.scale);
      Loader.end();
   }

   /**
    * Command 20 is a toggle. The first press stores the cursor as swapSource, but only when the
    * select command is showing, it is the local player's turn and nothing is settling; any other
    * press clears the selection. The direction keys in handleInput then complete the swap.
    */
   public final void onCommand(int command, int key) {
      switch(command) {
         case 20:
            if(!this.swapping) {
               if(this.swapSource == -1 && this.leftCommand == this.selectCommand && this.turnPlayerId == GameMidlet.player.playerId && !this.settling) {
                  this.swapSource = this.cursor;
                  break;
               }
               this.swapSource = -1;
            }
            break;
         case 21:
            this.endTurn();
            break;
         default:
            break;
      }

      // The base screen still receives every command after the local handling.
      super.onCommand(command, key);
   }

   /**
    * Asks game logic to pass, then sets the turn owner to -1 so every local-turn check fails, and
    * shows BUSY until startTurn hands out commands again.
    */
   private void endTurn() {
      GameLogic.getInstance().skipTurn();
      this.turnPlayerId = -1;
      this.leftCommand = GameScreen.BUSY;
      this.rightCommand = null;
   }

   /**
    * Cells are 24*scale pixels on screens taller than 250, otherwise a fixed 16. For example,
    * scale 2 gives 48-pixel cells and a board 384 pixels wide.
    */
   public final void layout() {
      super.layout();
      if(GameCanvas.screenHeight > 250) {
         this.cellSize = 24 * Layout.scale;
         this.gemSize = (byte)(24 * Layout.scale);
      } else {
         this.cellSize = 16;
         this.gemSize = 16;
      }

      this.barWidth = 40 * Layout.scale;
      // boardX is kept while an attack runs during play, so the board does not shift under an
      // animation in progress.
      if(this.attackTimer == -1 || !GameScreen.playing) {
         this.boardX = (GameCanvas.width - (this.cellSize << 3)) / 2;
      }

      // The half-cell top margin leaves room for the frame paintBackground draws at boardY -
      // cellSize/2; screens narrower than 160 pixels put the board at the top.
      this.boardY = this.cellSize / 2 + 2;
      if(GameCanvas.width < 160) {
         this.boardY = 0;
      }

   }

   /**
    * layout must run before placePlayers, because the avatar positions come from boardX and
    * barWidth. dropInGems runs last and leaves settling set, which blocks input until the drop-in
    * lands.
    */
   public final void startGame(int turnPlayer, int seconds, byte[][] colors) {
      Battle.reset();
      super.resetScreen();
      this.gameOver = false;
      this.turnPlayerId = turnPlayer;
      GameScreen.turnSeconds = seconds;
      this.leftCommand = null;
      this.rightCommand = null;
      this.winnerId = -1;
      // The deadline is in milliseconds: now + seconds*1000.
      GameScreen.turnDeadline = System.currentTimeMillis() + GameScreen.turnSeconds * 1000;
      if(GameMidlet.player.playerId == this.turnPlayerId) {
         this.checkMoves = true;
      }

      this.layout();
      this.placePlayers();
      GameScreen.playing = true;
      this.swapSource = -1;
      this.dropInGems(colors);
      GameCanvas.refresh();
   }

   /**
    * The local avatar sits at left+15*scale+barWidth and the opponent mirrored at
    * left+span-15*scale-barWidth. Screens shorter than 250 pixels use a span of width-50 starting
    * at 25; for example, width 240 gives a span of 190 from x 25.
    */
   public final void placePlayers() {
      Camera.getInstance().moveTo(0, 0);
      int left = this.boardX;
      int span = this.cellSize << 3;
      if(GameCanvas.screenHeight < 250) {
         span = GameCanvas.width - 50;
         left = 25;
      }

      for(int index = 0; index < GameScreen.playerCount; ++index) {
         CardArt player;
         // Players with id -1 are skipped entirely.
         if((player = (CardArt)GameScreen.players.elementAt(index)).playerId != -1) {
            if(player.playerId != GameMidlet.player.playerId) {
               Config.prepareOpponent(player);
            }

            // Puts the avatars half a line above the soft-key area.
            player.targetY = player.posY = GameCanvas.screenHeight - GameCanvas.softKeyHeight - Layout.lineHeight / 2;
            // When the avatars sit above the bottom of the board, left moves out to the board's
            // left edge minus the bar and a margin, clamped at 0; this value also carries over to
            // later players in the loop.
            if(player.posY < this.cellSize << 3 && (left = this.boardX - this.barWidth - 15 * Layout.scale) < 0) {
               left = 0;
            }

            if(GameCanvas.width < 160) {
               player.targetY = player.posY = GameCanvas.screenHeight - 10;
            }

            if(GameCanvas.layoutMode == 0 && GameCanvas.width > 200) {
               player.targetY = player.posY -= 10;
            }

            if(player.playerId == GameMidlet.player.playerId) {
               this.myAvatarX = left + 15 * Layout.scale + this.barWidth;
               player.targetX = player.posX = this.myAvatarX;
               player.facing = 0;
               player.baseFacing = 0;
            } else {
               this.enemyAvatarX = left + span - 15 * Layout.scale - this.barWidth;
               player.targetX = player.posX = this.enemyAvatarX;
               player.baseFacing = player.facing = Enemy.MIRRORED;
            }

            player.animTick = 0;
            player.setMode((byte)0);
            player.setAction(player.action);
         }
      }

   }

   /**
    * Builds a new Gem for every cell. value holds the resting y, and posY starts above the board:
    * column 0 at -24, and higher columns further up by one cell each. The upward start speed falls
    * by one per column from 20 at column 7 to 13 at column 0, so update's gravity lands the
    * columns at staggered times.
    */
   private void dropInGems(byte[][] colors) {
      this.settling = true;

      for(int row = 7; row >= 0; --row) {
         int speed = 20;

         for(int col = 7; col >= 0; --col) {
            this.gems[row][col] = new Gem(col * this.cellSize, row * this.cellSize, colors[row][col]);
            this.gems[row][col].value = this.gems[row][col].posY;
            this.gems[row][col].dy = -speed;
            --speed;
            this.gems[row][col].falling = true;
            this.gems[row][col].posY = -(col * this.cellSize + 24);
         }
      }

   }

   /**
    * The steps run in this order every frame. The sliding of swapped gems runs first, and gravity
    * only runs once no slide is moving, so a swap always finishes before collapses resume.
    */
   public final void update() {
      super.update();
      if(!GameScreen.playing && !GameScreen.finishing) {
         this.updateInactive();
         return;
      }

      // The deadline is zeroed so the timeout fires once. It auto-passes only on the local
      // player's turn while the select command is showing, not in the middle of a swap.
      if(GameScreen.turnDeadline != 0L && (GameScreen.now = System.currentTimeMillis()) > GameScreen.turnDeadline) {
         GameScreen.turnDeadline = 0L;
         if(this.turnPlayerId == GameMidlet.player.playerId && this.leftCommand == this.selectCommand) {
            this.endTurn();
         }
      }

      boolean anyMoving = false;
      boolean anySettled = false;

      // Slide swapped gems halfway towards their target each frame
      for(int cell = 63; cell >= 0; --cell) {
         if(this.gems[cell / 8][cell % 8] != null && this.gems[cell / 8][cell % 8].mode == 1) {
            Gem gem;
            int step;
            // step is -1 once the gem has arrived, 0 when it snaps this frame, and 1 or 2 while it
            // is still moving; only -1 changes anything below. For example, from 0 to a target of
            // 48 the gem moves to 24, 36, 42 and 45, snaps to 48, and arrives on the next frame.
            if((gem = this.gems[cell / 8][cell % 8]).posX == gem.targetX && gem.posY == gem.targetY) {
               step = -1;
            } else if(Math.abs((gem.targetX - gem.posX) / 2) <= 1 && Math.abs((gem.targetY - gem.posY) / 2) <= 1) {
               gem.posX = gem.targetX;
               gem.posY = gem.targetY;
               step = 0;
            } else {
               if(gem.posX != gem.targetX) {
                  gem.posX += (gem.targetX - gem.posX) / 2;
               }

               if(gem.posY != gem.targetY) {
                  gem.posY += (gem.targetY - gem.posY) / 2;
               }

               step = MathUtil.distance(gem.posX, gem.posY, gem.targetX, gem.targetY) <= gem.kind / 5 ? 2 : 1;
            }

            if(step == -1) {
               this.gems[cell / 8][cell % 8].mode = 0;
               anySettled = true;
            } else {
               anyMoving = true;
            }
         }
      }

      // When a swapped gem arrives, both cells are tested. If neither forms a line, the cells are
      // exchanged and swapGems animates the gems back; swapping is then cleared below, so that
      // return slide is never checked again. A successful swap on the local turn is reported to
      // game logic, and the board waits for onSwap.
      if(anySettled && this.swapping) {
         if(!this.formsMatch(this.cursor) && !this.formsMatch(this.swapSource)) {
            // No match: swap back
            int previous = this.cursor;
            this.cursor = this.swapSource;
            this.swapSource = previous;
            this.swapGems();
            this.leftCommand = this.selectCommand;
            this.rightCommand = this.passCommand;
         } else if(this.turnPlayerId == GameMidlet.player.playerId) {
            GameLogic.getInstance().sendSwap(this.swapSource, this.cursor);
         }

         this.swapping = false;
         this.swapSource = -1;
      }

      if(!anyMoving) {
         boolean stillFalling = false;

         for(int cell = 63; cell >= 0; --cell) {
            if(this.gems[cell / 8][cell % 8] != null && this.gems[cell / 8][cell % 8].falling) {
               // dx/|dx| is ±1, so horizontal drift shrinks by one per frame until it reaches ±1.
               this.gems[cell / 8][cell % 8].posX += this.gems[cell / 8][cell % 8].dx;
               if(this.gems[cell / 8][cell % 8].dx > 1 || this.gems[cell / 8][cell % 8].dx < -1) {
                  this.gems[cell / 8][cell % 8].dx -= this.gems[cell / 8][cell % 8].dx / MathUtil.abs(this.gems[cell / 8][cell % 8].dx);
               }

               this.gems[cell / 8][cell % 8].posY += this.gems[cell / 8][cell % 8].dy;
               // Gravity adds 2 to the speed each frame, and a gem lands and is clamped once posY
               // reaches its resting y in value.
               this.gems[cell / 8][cell % 8].dy += 2;
               if(this.gems[cell / 8][cell % 8].posY >= this.gems[cell / 8][cell % 8].value) {
                  this.gems[cell / 8][cell % 8].posY = this.gems[cell / 8][cell % 8].value;
                  this.gems[cell / 8][cell % 8].falling = false;
               } else {
                  stillFalling = true;
               }
            }
         }

         // When the last gem lands on the local turn, a fresh board is checked for any possible
         // move (reporting to game logic if there is none), while a board refilled after a
         // confirmed swap reruns markMatches to find chains. On the opponent's turn only settling
         // is cleared.
         if(!stillFalling && this.settling) {
            if(this.turnPlayerId == GameMidlet.player.playerId) {
               if(!this.checkMoves) {
                  if(this.awaitingMatchCheck) {
                     this.markMatches();
                  }
               } else if(this.hasPossibleMove()) {
                  this.leftCommand = this.selectCommand;
                  this.rightCommand = this.passCommand;
               } else {
                  GameLogic.getInstance().reportNoMoves();
               }

               this.checkMoves = false;
            }

            this.settling = false;
         }
      }

      if(this.blastTimer != -1) {
         if(this.blastTimer % 10 == 0) {
            // The square spans from 4 - t to 4 + t - 1 in both directions, where t =
            // blastTimer/10.
            for(int row = 4 - this.blastTimer / 10; row < 4 + this.blastTimer / 10; ++row) {
               for(int col = 4 - this.blastTimer / 10; col < 4 + this.blastTimer / 10; ++col) {
                  this.spawnGemEffect(this.gems[row][col].posX + 12, this.gems[row][col].posY + 12, this.gems[row][col].color);
                  // Clearing the colour to -1 stops spawnGemEffect from firing again for the same
                  // cell and marks it for collapseColumns.
                  this.gems[row][col].color = -1;
               }
            }
         }

         this.blastTimer += 2;
         if(this.blastTimer >= 50) {
            this.collapseColumns();
            this.blastTimer = -1;
         }
      }

      for(int index = 0; index < this.particles.size(); ++index) {
         Gem particle;
         // A flash is created with timer 1 and removed when timer reaches 3, so it is seen for two
         // frames.
         if((particle = (Gem)this.particles.elementAt(index)).timer > 0) {
            ++particle.timer;
            if(particle.timer == 3) {
               this.particles.removeElement(particle);
               continue;
            }
         }

         // A falling spark has gravity of 1 per frame. Its value counts up to 19, which
         // paintParticles turns into frames 0..3, and the spark is removed once it drops below the
         // screen.
         if(particle.falling) {
            particle.posX += particle.dx;
            if(particle.dx > 1 || particle.dx < -1) {
               particle.dx -= particle.dx / MathUtil.abs(particle.dx);
            }

            particle.posY += particle.dy;
            ++particle.dy;
            if(particle.mode == 1 && particle.value < 19) {
               ++particle.value;
            }

            if(particle.posY + this.boardY > GameCanvas.height) {
               this.particles.removeElement(particle);
            }
         } else {
            // Homing particle: dy holds the heading angle, amount the speed
            int heading;
            // mode is -1, 0 or 1 from spawnGemEffect. The heading turns by turnRate*mode each
            // frame until it is within 10 of the direct heading to the target; it then locks on
            // and speeds up by 2 per frame. With mode 0 the spark starts already aimed.
            if(MathUtil.abs((heading = MathUtil.angle(particle.targetX - particle.posX, -(particle.targetY - particle.posY))) - particle.dy) > 10) {
               particle.dy -= particle.turnRate * particle.mode;
               particle.dy = MathUtil.normalizeAngle(particle.dy);
            } else {
               particle.dy = heading;
               particle.amount += 2;
            }

            // value cycles 1..4 as the frame counter for homing sparks.
            if(particle.value >= 4) {
               particle.value = 0;
            }

            ++particle.value;
            // cos and sin are scaled by 1024, hence >> 10; the sin step is negated because screen
            // y grows downward.
            int stepX = particle.amount * MathUtil.cos(particle.dy) >> 10;
            int stepY = -(particle.amount * MathUtil.sin(particle.dy)) >> 10;
            // The spark is removed once it is closer than one step, which counts as arrival.
            if(MathUtil.distance(particle.posX, particle.posY, particle.targetX, particle.targetY) >= particle.amount) {
               particle.posX += stepX;
               particle.posY += stepY;
            } else {
               this.particles.removeElement(particle);
            }
         }
      }

      // attackState -1 marks an attacking avatar, set by applyMatches. When it gets within 10
      // pixels of its target, the first arrival starts the countdown and puts the opponent into
      // its hit pose. The end of the countdown sends the avatar home, and arriving home (timer -2)
      // resets everything and plays the win or loss animation.
      for(int index = 0; index < 2; ++index) {
         CardArt player;
         if((player = (CardArt)GameScreen.players.elementAt(index)).attackState == -1 && MathUtil.abs(player.targetX - player.posX) < 10) {
            if(this.attackTimer == -2) {
               this.attackTimer = -1;
               player.attackState = 0;
               if(player.playerId == this.winnerId) {
                  player.setPose((byte)10);
                  player.playAnimation(10);
               } else {
                  player.action = 0;
                  if(this.winnerId != -1) {
                     player.playAnimation(9);
                  }
               }

               this.bigAttack = false;
               if(player.playerId == GameMidlet.player.playerId) {
                  player.baseFacing = 0;
               }
            } else if(player.attackState == -1) {
               // A powered avatar emits a spark burst above its head every sixth tick.
               if(player.powered && GameCanvas.tick % 6 == 3) {
                  this.spawnBurst(player.posX, player.posY - player.height, 0);
               }

               if(this.attackTimer == -1) {
                  for(int other = 0; other < 2; ++other) {
                     CardArt opponent;
                     if((opponent = (CardArt)GameScreen.players.elementAt(other)).playerId != player.playerId) {
                        opponent.playAnimation(20);
                        opponent.action = 4;
                        opponent.engaged = true;
                        player.engaged = true;
                     }
                  }

                  this.attackTimer = 20;
                  if(this.bigAttack) {
                     this.attackTimer = 30;
                  }
               } else if(this.attackTimer >= 0) {
                  --this.attackTimer;
                  if(this.attackTimer == -1) {
                     this.attackTimer = -2;
                     if(player.playerId == GameMidlet.player.playerId) {
                        player.targetX = this.myAvatarX;
                     } else {
                        player.targetX = this.enemyAvatarX;
                     }
                  }
               }
            }
         }

         // Drain pending HP and mana changes into the displayed values
         if(player.pendingHp > 0) {
            // The step is maxHp/100+1 per frame, and the last step is clipped to what remains. For
            // example, with maxHp 250 the step is 3, so a pending -10 drains as 3, 3, 3, 1 over
            // four frames. The mana easing below uses the same maxHp-based step.
            int step = player.maxHp / 100 + 1;
            if(player.pendingHp - step < 0) {
               step = player.pendingHp;
            }

            player.pendingHp -= step;
            player.hp += step;
         } else if(player.pendingHp < 0) {
            int step = player.maxHp / 100 + 1;
            if(player.pendingHp + step > 0) {
               step = -player.pendingHp;
            }

            player.hp -= step;
            player.pendingHp += step;
         }

         if(player.pendingMana > 0) {
            int step = player.maxHp / 100 + 1;
            if(player.pendingMana - step < 0) {
               step = player.pendingMana;
            }

            player.pendingMana -= step;
            player.mana += step;
         } else if(player.pendingMana < 0) {
            int step = player.maxHp / 100 + 1;
            if(player.pendingMana + step > 0) {
               step = -player.pendingMana;
            }

            player.mana -= step;
            player.pendingMana += step;
         }
      }

      // A counter expires when its timer reaches 0; applyMatches adds 20 frames for each further
      // gem of the same colour.
      for(int index = 0; index < this.collected.size(); ++index) {
         Gem counter = (Gem)this.collected.elementAt(index);
         --counter.timer;
         if(counter.timer <= 0) {
            this.collected.removeElement(counter);
         }
      }

   }

   /**
    * Tries all 16 patterns at every cell and returns true at the first one whose two partner cells
    * are in bounds and share the cell's colour. Every slot must already hold a Gem, which
    * dropInGems guarantees.
    */
   private boolean hasPossibleMove() {
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            for(int pattern = 0; pattern < this.moveColOffsets.length; ++pattern) {
               if(row + this.moveRowOffsets[pattern][0] >= 0 && row + this.moveRowOffsets[pattern][0] < 8 && row + this.moveRowOffsets[pattern][1] >= 0 && row + this.moveRowOffsets[pattern][1] < 8 && col + this.moveColOffsets[pattern][0] >= 0 && col + this.moveColOffsets[pattern][0] < 8 && col + this.moveColOffsets[pattern][1] >= 0 && col + this.moveColOffsets[pattern][1] < 8 && this.gems[row][col].color == this.gems[row + this.moveRowOffsets[pattern][0]][col + this.moveColOffsets[pattern][0]].color && this.gems[row][col].color == this.gems[row + this.moveRowOffsets[pattern][1]][col + this.moveColOffsets[pattern][1]].color) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * type is the gem's colour. Types 0 and 4 burst in place, 5 does nothing, and 1, 2 and 3 send
    * homing sparks to the current turn player: 1 to its body (or its shield icon when shielded), 2
    * to the end of its HP fill, and 3 to the end of its mana fill. Board coordinates are shifted
    * by boardX and boardY into screen space.
    */
   private void spawnGemEffect(int x, int y, int type) {
      if(type == -1) {
         return;
      }

      CardArt player;
      if((player = GameScreen.findPlayer(this.turnPlayerId)) == null) {
         return;
      }

      int targetX = 0;
      int targetY = 0;
      switch(type) {
         case 0:
            this.spawnBurst(x + this.boardX, y + this.boardY, 0);
            return;
         case 1:
            targetX = player.posX;
            targetY = player.posY - player.height / 2;
            if(player.shield > 0) {
               if(player.playerId == GameMidlet.player.playerId) {
                  targetX = this.myAvatarX - 20 - 7;
               } else {
                  targetX = this.enemyAvatarX + 7 + 20;
               }

               targetY = player.posY - 22;
            }
            break;
         case 2:
            if(player.playerId == GameMidlet.player.playerId) {
               // This ends at the right edge of the local HP fill when scale is 1. For example,
               // avatar x 100, bar 40 and hp 50 of 100 give 100-20-40+20 = 60.
               targetX = this.myAvatarX - 20 - this.barWidth + player.hp * this.barWidth / player.maxHp;
            } else {
               targetX = this.enemyAvatarX + (this.barWidth - player.hp * this.barWidth / player.maxHp) + 20 - player.hp * this.barWidth / player.maxHp;
            }

            targetY = player.posY - 2 - 10 * Layout.scale;
            break;
         case 3:
            if(player.playerId == GameMidlet.player.playerId) {
               targetX = this.myAvatarX - 20 - this.barWidth + player.mana * this.barWidth / player.maxMana;
            } else {
               targetX = this.enemyAvatarX + (this.barWidth - player.mana * this.barWidth / player.maxMana) + 20 - player.hp * this.barWidth / player.maxHp;
            }

            targetY = player.posY - 5 * Layout.scale;
            break;
         case 4:
            this.spawnBurst(x + this.boardX, y + this.boardY, 4);
            return;
         case 5:
            return;
         default:
            break;
      }

      Gem flash;
      (flash = new Gem(x + this.boardX, y + this.boardY)).timer = 1;
      this.particles.addElement(flash);

      // Type 1 gets a single spark; the others get three.
      for(int index = 0; index < (type != 1 ? 3 : 1); ++index) {
         Gem spark;
         (spark = new Gem(x + this.boardX, y + this.boardY)).kind = (short)type;
         spark.value = MathUtil.random(3);
         // dx first holds the direct heading to the target. The start heading is then rotated 90
         // degrees by mode, and the spark starts 10 pixels out along it, so it curves in towards
         // the target.
         spark.dx = MathUtil.angle(targetX - (x + this.boardX), -(targetY - (y + this.boardY)));
         spark.mode = (byte)MathUtil.randomRange(-1, 1);
         spark.dy = MathUtil.normalizeAngle(spark.dx + spark.mode * 90);
         int offsetX = 10 * MathUtil.cos(spark.dy) >> 10;
         int offsetY = -(10 * MathUtil.sin(spark.dy)) >> 10;
         spark.targetX = (short)targetX;
         spark.targetY = (short)targetY;
         spark.posX += offsetX;
         spark.posY += offsetY;
         // value restarts at 0 as the homing frame counter; amount is the start speed and turnRate
         // the degrees turned per frame.
         spark.value = 0;
         spark.amount = (byte)(MathUtil.random(4) + 4);
         spark.turnRate = (short)(10 + MathUtil.random(5));
         this.particles.addElement(spark);
      }
   }

   /**
    * Adds a flash and three gravity sparks with random horizontal drift (direction -1, 0 or 1) and
    * a random upward speed. size is kept in amount, and -1 spawns nothing.
    */
   private void spawnBurst(int x, int y, int size) {
      if(size == -1) {
         return;
      }

      Gem flash;
      (flash = new Gem(x, y)).timer = 1;
      this.particles.addElement(flash);

      for(int index = 0; index < 3; ++index) {
         int direction = MathUtil.randomRange(-1, 1);
         Gem spark;
         (spark = new Gem(x, y)).falling = true;
         spark.value = MathUtil.random(3);
         spark.dx = direction * (MathUtil.random(100) / 10);
         spark.dy = -MathUtil.random(100) / 10;
         spark.amount = (byte)size;
         // mode 1 lets update advance the frame counter up to 19.
         spark.mode = 1;
         spark.timer = 0;
         this.particles.addElement(spark);
      }
   }

   /**
    * Only answers during a pending swap on a settled board, and false otherwise. It returns true
    * when any of the six line-of-three patterns through the cell is in bounds and all three
    * colours match.
    */
   private boolean formsMatch(int cell) {
      if(this.swapSource != -1 && !this.settling) {
         for(int pattern = 0; pattern < this.matchColOffsets.length; ++pattern) {
            if(cell / 8 + this.matchRowOffsets[pattern][0] >= 0 && cell / 8 + this.matchRowOffsets[pattern][0] < 8 && cell / 8 + this.matchRowOffsets[pattern][1] >= 0 && cell / 8 + this.matchRowOffsets[pattern][1] < 8 && cell % 8 + this.matchColOffsets[pattern][0] >= 0 && cell % 8 + this.matchColOffsets[pattern][0] < 8 && cell % 8 + this.matchColOffsets[pattern][1] >= 0 && cell % 8 + this.matchColOffsets[pattern][1] < 8 && this.gems[cell / 8][cell % 8].color == this.gems[cell / 8 + this.matchRowOffsets[pattern][0]][cell % 8 + this.matchColOffsets[pattern][0]].color && this.gems[cell / 8][cell % 8].color == this.gems[cell / 8 + this.matchRowOffsets[pattern][1]][cell % 8 + this.matchColOffsets[pattern][1]].color) {
               return true;
            }
         }

         return false;
      }
      return false;
   }

   /**
    * A press inside the board with nothing selected puts the cursor on the cell under the pointer.
    * For example, cell 24 with boardX 12 and boardY 14: a press at (70, 40) gives column 58/24 = 2
    * and row 26/24 = 1, so cursor 10.
    */
   public final void handleInput() {
      super.handleInput();
      if(GameCanvas.pointerPressed && GameCanvas.pointerInside(this.boardX, this.boardY, this.cellSize << 3, this.cellSize << 3) && this.swapSource == -1) {
         GameCanvas.pointerPressed = false;
         this.dragging = true;
         int col = (GameCanvas.pointerX - this.boardX) / this.cellSize;
         this.cursor = ((GameCanvas.pointerY - this.boardY) / this.cellSize << 3) + col;
      }

      // A drag only swaps while the select command is showing and the board is idle. The first
      // axis that passes half a cell wins, horizontal before vertical, and each branch keeps the
      // neighbour inside the grid.
      if(!this.swapping && !this.settling && this.leftCommand == this.selectCommand && this.leftCommand != GameScreen.BUSY && this.dragging) {
         if(GameCanvas.pointerDragged) {
            int deltaX = GameCanvas.dragDeltaX();
            int deltaY = GameCanvas.dragDeltaY();
            if(deltaX < -this.cellSize / 2) {
               if(this.cursor % 8 < 7) {
                  this.swapSource = this.cursor;
                  ++this.cursor;
                  this.dragging = false;
                  this.swapGems();
               }
            } else if(deltaX > this.cellSize / 2) {
               if(this.cursor % 8 > 0) {
                  this.swapSource = this.cursor;
                  --this.cursor;
                  this.dragging = false;
                  this.swapGems();
               }
            } else if(deltaY < -this.cellSize / 2) {
               if(this.cursor / 8 < 7) {
                  this.swapSource = this.cursor;
                  this.cursor += 8;
                  this.dragging = false;
                  this.swapGems();
               }
            } else if(deltaY > this.cellSize / 2 && this.cursor >= 8) {
               this.swapSource = this.cursor;
               this.cursor -= 8;
               this.dragging = false;
               this.swapGems();
            }
         }

         // A release ends the drag, even if no swap happened.
         if(GameCanvas.pointerReleased) {
            GameCanvas.pointerReleased = false;
            this.dragging = false;
         }
      }

      // Each direction key moves the cursor one cell within the grid and then calls swapGems. With
      // no selection, swapGems does nothing, so the keys just move the cursor.
      if(GameScreen.playing && this.leftCommand != GameScreen.BUSY) {
         if(GameCanvas.keyPressed(2)) {
            if(!this.swapping && !this.settling) {
               if(this.cursor >= 8) {
                  this.cursor -= 8;
               }

               this.swapGems();
               return;
            }
         } else if(GameCanvas.keyPressed(4)) {
            if(!this.swapping && !this.settling) {
               if(this.cursor % 8 > 0) {
                  --this.cursor;
               }

               this.swapGems();
               return;
            }
         } else if(GameCanvas.keyPressed(6)) {
            if(!this.swapping && !this.settling) {
               if(this.cursor % 8 < 7) {
                  ++this.cursor;
               }

               this.swapGems();
               return;
            }
         } else if(GameCanvas.keyPressed(8) && !this.swapping && !this.settling) {
            if(this.cursor / 8 < 7) {
               this.cursor += 8;
            }

            this.swapGems();
         }
      }
   }

   /**
    * Each array slot keeps its own Gem; the two exchange colour and current position, so each
    * colour appears at the other cell and update slides it to its new slot. Commands switch to
    * BUSY until the match check in update restores or reports the swap.
    */
   private void swapGems() {
      if(this.swapSource != -1 && !this.settling) {
         this.leftCommand = GameScreen.BUSY;
         this.rightCommand = null;
         this.swapping = true;
         this.dragging = false;
         Gem target = this.gems[this.cursor / 8][this.cursor % 8];
         Gem source = this.gems[this.swapSource / 8][this.swapSource % 8];
         int x = target.posX;
         int y = target.posY;
         short color = target.color;
         target.posX = source.posX;
         target.posY = source.posY;
         target.color = source.color;
         source.posX = x;
         source.posY = y;
         source.color = color;
         source.mode = 1;
         target.mode = 1;
      }
   }

   /**
    * For every cell not marked -2, counts equal colours running right within the row and down
    * within the column. A run of 3 or more gems (run count above 1) is flagged matched; for
    * example, cells 8, 9 and 10 give rowRun 2 from cell 8. Any match sends the whole grid to game
    * logic; otherwise a pending end of turn is completed.
    */
   private void markMatches() {
      boolean found = false;

      for(int cell = 0; cell < 64; ++cell) {
         if(this.gems[cell / 8][cell % 8].color != -2) {
            int rowRun = 0;

            for(int next = cell + 1; next % 8 < 8 && next < 64 && next / 8 == cell / 8 && this.gems[cell / 8][cell % 8].color == this.gems[next / 8][next % 8].color; ++next) {
               ++rowRun;
            }

            if(rowRun > 1) {
               for(int next = cell; next < cell + rowRun + 1; ++next) {
                  this.gems[next / 8][next % 8].matched = true;
                  found = true;
               }
            }

            int columnRun = 0;

            for(int next = cell + 8; next < 64 && next % 8 == cell % 8 && this.gems[cell / 8][cell % 8].color == this.gems[next / 8][next % 8].color; next += 8) {
               ++columnRun;
            }

            if(columnRun > 1) {
               // The stop is (columnRun+1)*8 cells, because + binds tighter than <<.
               for(int next = cell; next < cell + (columnRun + 1 << 3); next += 8) {
                  this.gems[next / 8][next % 8].matched = true;
                  found = true;
               }
            }
         }
      }

      if(found) {
         GameLogic.getInstance().sendMatches(this.gems);
         return;
      }

      if(this.pendingEndTurn) {
         this.pendingEndTurn = false;
         this.endTurn();
      }

   }

   // Shift every column down over emptied cells, leaving new empty slots at the top
   private void collapseColumns() {
      // Scans each column from the bottom. A cleared cell takes the colour and drawn y of the cell
      // above it, and so on up the column; each gem gets its new resting y and is set falling, and
      // only gems not already falling get a fresh upward kick. The top becomes an empty -2 slot
      // drawn 24 pixels higher.
      for(int col = 0; col < 8; ++col) {
         for(int row = 7; row >= 0; --row) {
            if(this.gems[((row << 3) + col) / 8][((row << 3) + col) % 8].color == -1) {
               int speed = 4;
               int emptyCell = (row << 3) + col;
               this.settling = true;

               for(int cell = emptyCell; cell / 8 > 0; cell -= 8) {
                  this.gems[cell / 8][cell % 8].color = this.gems[(cell - 8) / 8][(cell - 8) % 8].color;
                  this.gems[cell / 8][cell % 8].value = cell / 8 * this.cellSize;
                  if(!this.gems[cell / 8][cell % 8].falling) {
                     this.gems[cell / 8][cell % 8].dy = -speed;
                     ++speed;
                     this.gems[cell / 8][cell % 8].falling = true;
                  }

                  this.gems[cell / 8][cell % 8].posY = this.gems[(cell - 8) / 8][(cell - 8) % 8].posY;
               }

               this.gems[0][emptyCell % 8].color = -2;
               this.gems[0][emptyCell % 8].value = 0;
               if(!this.gems[0][emptyCell % 8].falling) {
                  this.gems[0][emptyCell % 8].dy = -speed;
                  ++speed;
                  this.gems[0][emptyCell % 8].falling = true;
                  this.gems[0][emptyCell % 8].posY = 0;
               }

               this.gems[0][emptyCell % 8].posY -= 24;
               // check the same row again, it now holds the gem from above
               ++row;
            }
         }
      }

   }

   /**
    * Board content is drawn first, so whatever the base screen paints lands on top.
    */
   public final void paint(Graphics g) {
      this.paintContent(g);
      super.paint(g);
   }

   /**
    * Draws relative to the board origin: first the collected counters, then, clipped to the board
    * plus a half-cell border, the cursor frame and the gems. Avatars (wide screens only), bars,
    * the turn timer and particles follow.
    */
   public final void paintContent(Graphics g) {
      super.paintContent(g);
      if(GameScreen.playing) {
         GameCanvas.resetClip(g);
         g.translate(this.boardX, this.boardY);
         if(Assets.getImage((short)876).handle != -1) {
            for(int index = 0; index < this.collected.size(); ++index) {
               Gem counter = (Gem)this.collected.elementAt(index);
               // Local counters run rightward from the left edge 17 pixels apart, and the
               // opponent's run leftward from the right edge; the spacing uses the list index
               // whoever owns the counter.
               int x = index * 17 - this.cellSize / 2 + 8;
               if(counter.value != GameMidlet.player.playerId) {
                  x = (this.cellSize << 3) - index * 17 + this.cellSize / 2 - 8;
               }

               // color << 4 selects the colour's 16-pixel tile in the counter strip.
               g.drawRegion(Assets.getImage((short)876).image, 0, counter.color << 4, 16, 16, 0, x, (this.cellSize << 3) + this.cellSize, 3);
               GameCanvas.smallFont.drawString(g, "" + counter.amount, x, (this.cellSize << 3) + this.cellSize - Layout.lineHeight / 2, 2);
            }
         }

         g.setClip(-this.cellSize / 2, -this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
         ImageRef cursorImage;
         // On the local turn the cursor vanishes on tick 5 of every 10 to blink. While a selection
         // is pending, it alternates with the second frame row every 3 ticks.
         if(this.cursor >= 0 && this.gems[this.cursor / 8][this.cursor % 8] != null && (this.turnPlayerId != GameMidlet.player.playerId || GameCanvas.tick % 10 != 5) && (cursorImage = Assets.getImage((short)(GameCanvas.screenHeight > 250 ? 878 : 879))).handle != -1) {
            g.drawRegion(cursorImage.image, 0, (this.swapSource != -1 && GameCanvas.tick % 6 < 3 ? 1 : 0) * this.cellSize, this.cellSize, this.cellSize, 0, this.gems[this.cursor / 8][this.cursor % 8].posX, this.gems[this.cursor / 8][this.cursor % 8].posY, 0);
         }

         ImageRef gemImage;
         if((gemImage = Assets.getImage((short)(GameCanvas.screenHeight > 250 ? 875 : 876))).handle != -1) {
            for(int row = 0; row < 8; ++row) {
               for(int col = 0; col < 8; ++col) {
                  // Colours -1 and -2 are skipped, so cleared and empty slots draw nothing.
                  if(this.gems[row][col] != null && this.gems[row][col].color >= 0) {
                     g.drawRegion(gemImage.image, 0, this.gems[row][col].color * this.gemSize, this.gemSize, this.gemSize, 0, this.gems[row][col].posX, this.gems[row][col].posY, 0);
                  }
               }
            }
         }

         GameCanvas.resetClip(g);
         if(GameCanvas.width > 160) {
            this.paintAvatars(g);
         }

         this.paintStatusBars(g);
         GameCanvas.resetClip(g);
         String timeText = "";
         if(GameScreen.turnDeadline != 0L) {
            // elapsed is negative until the deadline, so -elapsed shows the whole seconds left.
            // For example, 12.5 s left gives (now - deadline)/1000 = -12, shown as 12.
            long elapsed = (GameScreen.now - GameScreen.turnDeadline) / 1000L;
            timeText = timeText + -elapsed;
         }

         GameCanvas.largeFont.drawString(g, timeText + "", this.boardX + (this.cellSize << 3) / 2, this.boardY + (this.cellSize << 3) + GameCanvas.largeFont.getHeight() + 2, 2);
         this.paintParticles(g);
      } else {
         this.paintAvatars(g);
      }
   }

   /**
    * Fills a 10x10 checkerboard starting one cell up and left of the board, clipped to the board
    * plus a half-cell margin, and then draws a two-pixel black frame.
    */
   public final void paintBackground(Graphics g) {
      g.setClip(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize + 1, (this.cellSize << 3) + this.cellSize + 1);

      for(int col = 0; col < 10; ++col) {
         for(int row = 0; row < 10; ++row) {
            if(row % 2 == col % 2) {
               g.setColor(5197647);
            } else {
               g.setColor(2697513);
            }

            g.fillRect(this.boardX - this.cellSize + col * this.cellSize, this.boardY + row * this.cellSize - this.cellSize, this.cellSize, this.cellSize);
         }
      }

      g.setColor(0);
      g.drawRect(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
      g.drawRect(this.boardX - this.cellSize / 2 + 1, this.boardY - this.cellSize / 2 + 1, (this.cellSize << 3) + this.cellSize - 2, (this.cellSize << 3) + this.cellSize - 2);
   }

   /**
    * Draws, for each of the two players, the attack icon during the countdown, the name, the HP
    * and mana numbers, the shield and both bars. The local bars sit left of the avatar and fill
    * from their left edge. The opponent's sit right of it and fill from their right edge; for
    * example, bar 40 with hp 30 of 120 gives a fill of 10 offset by 30.
    */
   private void paintStatusBars(Graphics g) {
      int hpOffset = 0;
      int manaOffset = 0;

      for(int index = 0; index < 2; ++index) {
         CardArt player = (CardArt)GameScreen.players.elementAt(index);
         ImageRef attackIcon;
         if(this.attackTimer != -1 && player.attackState == -1 && player.action == 0 && (attackIcon = Assets.getImage((short)(this.bigAttack ? 882 : 881))).handle != -1) {
            g.drawRegion(attackIcon.image, 0, 48 * Layout.scale * (GameCanvas.tick % 6 < 3 ? 0 : 1), 48 * Layout.scale, 48 * Layout.scale, 0, player.posX, player.posY - player.height / 2, 3);
         }

         int barX;
         int pendingManaOffset;
         int pendingHpOffset;
         int labelOffset;
         int anchor;
         int shieldIconOffset;
         int shieldTextOffset;
         if(player.playerId == GameMidlet.player.playerId) {
            barX = this.myAvatarX - (10 + 10 * Layout.scale + this.barWidth);
            hpOffset = 0;
            pendingManaOffset = 0;
            pendingHpOffset = 0;
            manaOffset = 0;
            labelOffset = -2;
            anchor = 1;
            shieldIconOffset = this.barWidth - 7;
            shieldTextOffset = this.barWidth - 16 * Layout.scale;
            if(GameCanvas.width > 160) {
               GameCanvas.smallFont.drawString(g, player.getName() + " " + Constants.nameSuffix(), barX + this.barWidth, player.posY, 1);
            }
         } else {
            barX = this.enemyAvatarX + (10 + 10 * Layout.scale);
            hpOffset += this.barWidth - player.hp * this.barWidth / player.maxHp;
            manaOffset += this.barWidth - player.mana * this.barWidth / player.maxMana;
            pendingHpOffset = this.barWidth - (player.hp + player.pendingHp) * this.barWidth / player.maxHp;
            pendingManaOffset = this.barWidth - (player.mana + player.pendingMana) * this.barWidth / player.maxMana;
            labelOffset = this.barWidth + 2;
            shieldIconOffset = 8;
            anchor = 0;
            shieldTextOffset = 16 * Layout.scale;
            if(GameCanvas.width > 160) {
               GameCanvas.smallFont.drawString(g, player.getName() + " " + Constants.nameSuffix(), barX, player.posY, 0);
            }
         }

         GameCanvas.smallFont.drawString(g, "" + player.hp, barX + labelOffset, player.posY - (Layout.lineHeight << 1) + 3 * Layout.scale - Layout.lineHeight / 2, anchor);
         GameCanvas.smallFont.drawString(g, "" + player.mana, barX + labelOffset, player.posY - Layout.lineHeight + 3 * Layout.scale - Layout.lineHeight / 2, anchor);
         // The shield shows steadily while shield > 0 and no blink is running. During a blink it
         // shows only on ticks 0..2 of every 6, and the count drops only on shown frames, so a
         // blink of 20 lasts about 40 frames.
         if(player.shield > 0 && player.shieldBlink <= 0 || player.shieldBlink > 0 && GameCanvas.tick % 6 < 3) {
            Assets.draw(g, 880, barX + shieldIconOffset, player.posY - Layout.lineHeight * 3, 3);
            GameCanvas.smallFont.drawString(g, "" + player.shield, barX + shieldTextOffset, player.posY - Layout.lineHeight * 3 - Layout.lineHeight / 2, anchor);
            if(player.shieldBlink > 0) {
               --player.shieldBlink;
            }
         }

         // The bar backgrounds flash while an HP change is still pending.
         if(player.pendingHp != 0 && GameCanvas.tick % 6 >= 3) {
            g.setColor(1908254);
         } else {
            g.setColor(0);
         }

         g.fillRect(barX, player.posY - (Layout.lineHeight << 1), this.barWidth, 6 * Layout.scale);
         g.fillRect(barX, player.posY - Layout.lineHeight, this.barWidth, 6 * Layout.scale);
         // While gaining HP, a longer fill showing hp + pending is drawn behind the current fill.
         if(player.pendingHp > 0) {
            g.setColor(16583178);
            g.fillRect(barX + pendingHpOffset, player.posY - 4 - 10 * Layout.scale, (player.hp + player.pendingHp) * this.barWidth / player.maxHp, 6 * Layout.scale);
         }

         if(player.pendingHp != 0 && GameCanvas.tick % 6 >= 3) {
            g.setColor(16734553);
         } else {
            g.setColor(16711680);
         }

         g.fillRect(barX + hpOffset, player.posY - (Layout.lineHeight << 1), player.hp * this.barWidth / player.maxHp, 6 * Layout.scale);
         g.setColor(14137273);
         g.drawRect(barX, player.posY - (Layout.lineHeight << 1), this.barWidth, 6 * Layout.scale);
         g.drawRect(barX, player.posY - Layout.lineHeight, this.barWidth, 6 * Layout.scale);
         if(player.pendingMana > 0) {
            g.setColor(3771903);
            g.fillRect(barX + pendingManaOffset, player.posY - Layout.lineHeight + 1, (player.mana + player.pendingMana) * this.barWidth / player.maxMana, 6 * Layout.scale - 1);
         }

         // The mana fill flashes while mana is pending or the player is powered.
         if(player.pendingMana == 0 && !player.powered || GameCanvas.tick % 6 < 3) {
            g.setColor(299247);
         } else {
            g.setColor(6799871);
         }

         g.fillRect(barX + manaOffset, player.posY - Layout.lineHeight + 1, player.mana * this.barWidth / player.maxMana, 6 * Layout.scale - 1);
      }

   }

   /**
    * Flashes use a single image. Falling sparks use frame value/5 (0..3), and homing sparks use
    * value/2+1 for values 1..4.
    */
   private void paintParticles(Graphics g) {
      for(int index = 0; index < this.particles.size(); ++index) {
         Gem particle;
         if((particle = (Gem)this.particles.elementAt(index)).timer > 0) {
            Assets.draw(g, 877, particle.posX, particle.posY, 3);
         } else if(particle.falling) {
            this.sparkSprite.draw(particle.value / 5, particle.posX, particle.posY, 0, 3, g);
         } else if(particle.amount >= 0) {
            this.sparkSprite.draw(particle.value / 2 + 1, particle.posX, particle.posY, 0, 3, g);
         }
      }

   }

   /**
    * Applies a confirmed turn. It flags the listed cells, counts them per colour on screens taller
    * than 300, clears every flagged cell with effects, and collapses the columns. The refill
    * colours then go into the emptied slots, popups are shown, and the damaged opponent becomes
    * the attacker's target.
    */
   public final void applyMatches(byte[] cells, MoveData[] refills, byte combo, Vector messages) {
      for(int index = 0; index < cells.length; ++index) {
         this.gems[cells[index] / 8][cells[index] % 8].matched = true;
         if(GameCanvas.height > 300) {
            boolean counted = false;

            for(int other = 0; other < this.collected.size(); ++other) {
               Gem counter;
               // A further gem of an existing colour extends that counter's life by 20 frames and
               // adds to its count.
               if((counter = (Gem)this.collected.elementAt(other)).color == this.gems[cells[index] / 8][cells[index] % 8].color) {
                  counter.timer += 20;
                  counted = true;
                  ++counter.amount;
                  break;
               }
            }

            if(!counted) {
               Gem counter;
               (counter = new Gem()).color = this.gems[cells[index] / 8][cells[index] % 8].color;
               counter.timer = 40;
               counter.amount = 1;
               // The owner decides which side of the board the counter is drawn on.
               counter.value = this.turnPlayerId;
               this.collected.addElement(counter);
            }
         }
      }

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if(this.gems[row][col].matched) {
               this.gems[row][col].matched = false;
               this.spawnGemEffect(this.gems[row][col].posX + 12, this.gems[row][col].posY + 12, this.gems[row][col].color);
               this.gems[row][col].color = -1;
            }
         }
      }

      // Refill colours must be applied after the collapse, because only then are the emptied slots
      // at the top of their columns.
      this.collapseColumns();

      for(int index = 0; index < refills.length; ++index) {
         int cell = refills[index].cell;
         this.gems[cell / 8][cell % 8].color = refills[index].color;
      }

      // A popup appears only for chains of two or more.
      if(combo > 1) {
         GameCanvas.showPopup("Combo x" + combo, GameCanvas.centerX, GameCanvas.centerY, -1, 1, 20);
      }

      if(messages.size() > 0) {
         for(int index = 0; index < messages.size(); ++index) {
            // Each message's last argument grows by 30 per message, so they are staggered.
            GameCanvas.showPopup((String)messages.elementAt(index), GameCanvas.centerX, GameCanvas.centerY + 40, -1, 1, index * 30);
         }
      }

      for(int index = 0; index < 2; ++index) {
         CardArt player;
         (player = (CardArt)GameScreen.players.elementAt(index)).playAnimation(4);
         // The non-turn player who took damage becomes the target: the attacker moves towards it
         // unless already attacking. Setting attackState to -1 starts the sequence in update. A
         // shield starts a 20-count blink.
         if(player.playerId != this.turnPlayerId && player.damage > 0) {
            CardArt attacker;
            if((attacker = GameScreen.findPlayer(this.turnPlayerId)).attackState != -1) {
               attacker.approach(player.posX, player.posY);
            }

            attacker.attackState = -1;
            if(player.shield > 0) {
               player.shieldBlink = 20;
            }
         }
      }

      GameCanvas.refresh();
   }

   /**
    * Receives a confirmed swap. For the local player the swap has already animated, so matches are
    * checked at once; with no line, the turn ends right away. For another player the swap is
    * replayed and then checked in update. Id -1 only moves the gems, with no check.
    */
   public final void onSwap(int playerId, int from, int to) {
      if(this.gameOver) {
         return;
      }

      Enemy mover;
      // Action 4 is the engaged pose set when the attack countdown started.
      if((mover = GameScreen.findPlayer(playerId)) != null && mover.action == 4) {
         mover.action = 0;
      }

      if(playerId == GameMidlet.player.playerId) {
         this.pendingEndTurn = true;
         this.markMatches();
         this.awaitingMatchCheck = true;
         return;
      }

      this.leftCommand = GameScreen.BUSY;
      this.rightCommand = null;
      this.swapSource = from;
      this.cursor = to;
      this.swapGems();
      if(playerId == -1) {
         this.swapping = false;
         this.swapSource = -1;
      }
   }

   /**
    * Restarts the turn clock. The local player gets commands when a move exists, and otherwise
    * game logic is told there is none. On the opponent's turn all commands are removed.
    */
   public final void startTurn(int turnPlayer) {
      if(this.gameOver) {
         return;
      }

      this.swapSource = -1;
      GameScreen.turnDeadline = System.currentTimeMillis() + GameScreen.turnSeconds * 1000;
      this.turnPlayerId = turnPlayer;
      this.awaitingMatchCheck = false;
      if(turnPlayer == GameMidlet.player.playerId) {
         if(this.hasPossibleMove()) {
            this.rightCommand = this.passCommand;
            this.leftCommand = this.selectCommand;
            return;
         }

         GameLogic.getInstance().reportNoMoves();
         return;
      }

      this.pendingEndTurn = false;
      this.leftCommand = null;
      this.rightCommand = null;
   }

   /**
    * Replaces the whole board with a new drop-in; the local player's move check runs once it
    * lands.
    */
   public final void resetBoard(int turnPlayer, byte[][] colors) {
      this.turnPlayerId = turnPlayer;
      if(turnPlayer == GameMidlet.player.playerId) {
         this.checkMoves = true;
      }

      this.dropInGems(colors);
   }

   /**
    * Ends play and returns each player to its idle state and animation.
    */
   public final void close() {
      super.close();
      GameScreen.playing = false;
      this.gameOver = false;
      Dialog.getInstance().hide();
      this.winnerId = -1;

      for(int index = 0; index < GameScreen.players.size(); ++index) {
         CardArt player;
         (player = (CardArt)GameScreen.players.elementAt(index)).resetState();
         player.playAnimation(4);
      }

   }

   /**
    * Sizes the result dialog to its widest line plus 20, at least 176 pixels wide, and at least
    * 240*scale on screens 240 or wider. It is centred horizontally just above the soft keys.
    * Setting gameOver makes later onSwap and startTurn calls return early.
    */
   public final void showResult(Vector lines) {
      Dialog dialog = Dialog.getInstance();
      dialog.title = "";
      dialog.titleWidth = GameCanvas.font.stringWidth(dialog.title) + 20 * Layout.scale;
      if(dialog.titleWidth < 50 + 20 * Layout.scale) {
         dialog.titleWidth = 50 + 20 * Layout.scale;
      }

      dialog.lines = lines;
      // For example, 3 lines with rowHeight 20, padding 5 and margin 2 give 60 + 10 + 10 + 2 = 82.
      dialog.height = dialog.lines.size() * Layout.rowHeight + (Layout.padding << 1) + 10 + FontMetrics.margin;
      dialog.width = 0;

      for(int index = 0; index < dialog.lines.size(); ++index) {
         String line = (String)dialog.lines.elementAt(index);
         if(GameCanvas.font.stringWidth(line) + 20 > dialog.width) {
            dialog.width = GameCanvas.font.stringWidth(line) + 20;
         }
      }

      if(dialog.width < 176) {
         dialog.width = 176;
      }

      if(GameCanvas.width >= 240 && dialog.width < 240 * Layout.scale) {
         dialog.width = 240 * Layout.scale;
      }

      dialog.x = (GameCanvas.width - dialog.width) / 2;
      dialog.y = GameCanvas.height - GameCanvas.softKeyHeight - dialog.height - 10;
      Dialog.getInstance().leftCommand = new Panel(Constants.okLabel, -1, this);
      this.leftCommand = GameScreen.STATE_MESSAGE;
      this.rightCommand = null;
      this.turnPlayerId = -1;
      GameScreen.stopTurn();
      this.overlay = null;
      this.gameOver = true;
   }

   /**
    * Overwrites colours in place with no animation; every slot must already hold a Gem.
    */
   public final void setGems(byte[][] colors) {
      for(int row = 7; row >= 0; --row) {
         for(int col = 7; col >= 0; --col) {
            this.gems[row][col].color = colors[row][col];
         }
      }

   }

   public static void cinitclone() {}

   /**
    * The next getInstance call then builds a new board.
    */
   public static void clears() {
      instance = null;
   }
}
