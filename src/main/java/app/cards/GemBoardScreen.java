/*
 * Runs a two-player match-three duel on an 8x8 grid of Gem objects: the local player picks and
 * swaps cells by keys or pointer drags, and the server's verdicts arrive through applyMove,
 * applyMatches, setTurn, resetBoard and showResults. A local swap slides the two gems in update;
 * if neither end cell completes a line of three it slides back, otherwise the swap goes out
 * through Console. Confirmed matches burst into particles, dropTiles shifts columns down, and
 * update runs the falling physics until the board settles, then checks for moves or further
 * matches. Shared flags (swapFrom, swapping, boardFalling and the current soft keys) gate input,
 * while attackTimer and the players' hp and mana deltas drive the duel animation.
 */
package app.cards;

import game.main.Engine;
import game.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton screen held in instance, built lazily by getInstance and dropped by clears;
 * FriendManager supplies currentTurn, the soft keys and the player list read here.
 */
public final class GemBoardScreen extends FriendManager {
   public static GemBoardScreen instance;
   /**
    * Indexed [row][col]; a cell index is row*8+col, so cell 19 is row 2, column 3. A kind of -1
    * marks a cleared cell, -2 a refilled top cell waiting for its kind, and paint draws only kinds
    * of 0 or more.
    */
   private Gem[][] board = new Gem[8][8];
   /**
    * Left edge of the grid on screen; gem x and y are relative to boardX and boardY, which
    * paintContent translates by.
    */
   private int boardX;
   private int boardY;
   private int cellSize;
   /**
    * Cell index of the first cell of a swap pair, or -1 while nothing is selected.
    */
   private int swapFrom;
   /**
    * -1 when idle; otherwise raised by 2 per update, clearing a growing centred square at
    * multiples of 10 and refilling the board at 50.
    */
   private int explodeTimer = -1;
   /**
    * Home x of the local player, set by placeActors; an attacker walks back here when its
    * countdown ends.
    */
   private int localPlayerX;
   private int remotePlayerX;
   // -1: idle, >= 0: attack countdown, -2: attacker walking back
   private byte attackTimer = -1;
   /**
    * Gem objects reused as particles: timer above 0 is a short flash, dropping is a falling spark,
    * and the rest home in on a target.
    */
   private Vector particles = new Vector();
   /**
    * True while swapped gems slide; blocks new swaps and key moves.
    */
   private boolean swapping = false;
   /**
    * True from fillBoard or dropTiles until update finds no gem still dropping.
    */
   private boolean boardFalling = false;
   private Layer selectSoftKey;
   private Layer passSoftKey;
   private SpriteSheet sparkSprite;
   private byte gemSize;
   /**
    * Highlighted cell index, 0 to 63.
    */
   private int cursor = 0;
   public int winnerId = -1;
   private boolean gameOver = false;
   /**
    * Selects a 30-frame attack countdown instead of 20 and the alternative attack image; reset
    * when the attacker gets home.
    */
   public boolean strongAttack = false;
   /**
    * Set when the local player starts with a fresh board, so that once gems land update asks
    * hasPossibleMove.
    */
   private boolean checkMovesOnSettle = false;
   private int[][] moveColOffsets;
   private int[][] moveRowOffsets;
   private int[][] matchColOffsets;
   private int[][] matchRowOffsets;
   /**
    * Set by a pointer press inside the grid with no selection; a drag of more than half a cell
    * then triggers a swap.
    */
   private boolean dragging;
   private int barWidth;
   /**
    * Gem objects reused as combo counters: kind is the gem kind, timer the frames left, speed the
    * count and frame the owning player id.
    */
   private Vector comboIcons;
   /**
    * Set when the local move is confirmed; if findMatches then finds nothing, it ends the turn.
    */
   private boolean endTurnAfterCheck;
   /**
    * Set after a confirmed local move so that update reruns findMatches once a cascade settles;
    * cleared by setTurn.
    */
   private boolean checkMatchesOnSettle;

   /**
    * Creates the screen on first use and returns the same one until clears runs.
    */
   public static GemBoardScreen getInstance() {
      return instance == null?(instance = new GemBoardScreen()):instance;
   }

   public GemBoardScreen() {
      // Column and row offsets of the two cells that would complete a line of three after one swap
      this.moveColOffsets = new int[][]{{1, -2}, {1, -1}, {1, -1}, {1, 3}, {1, 2}, {1, 2}, {0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {-1, 1}, {-1, 1}, {-1, -1}, {1, 1}};
      // Entry k pairs two cells with the current one. Entry 0 (columns +1 and -2, same row): if
      // cells c, c+1 and c-2 share a kind, swapping c-2 with c-1 lines up c-1, c and c+1. Entry 12
      // (columns -1 and +1, row -1): both cells above diagonally match, so moving the cell up
      // completes that row.
      this.moveRowOffsets = new int[][]{{0, 0}, {0, -1}, {0, 1}, {0, 0}, {0, -1}, {0, 1}, {1, 3}, {1, 2}, {1, 2}, {1, -2}, {1, -1}, {1, -1}, {-1, -1}, {1, 1}, {-1, 1}, {-1, 1}};
      // Column and row offsets of the two cells that form a line of three with a given cell
      this.matchColOffsets = new int[][]{new int[]{-1, -2}, new int[2], new int[]{1, 2}, new int[2], new int[]{-1, 1}, new int[2]};
      // Six patterns: the cell as the right end (entry 0), bottom end (1), left end (2) or top end
      // (3) of a line, or as the middle of a horizontal (4) or vertical (5) line.
      this.matchRowOffsets = new int[][]{new int[2], new int[]{-1, -2}, new int[2], new int[]{1, 2}, new int[2], new int[]{-1, 1}};
      this.dragging = false;
      this.comboIcons = new Vector();
      this.endTurnAfterCheck = false;
      this.checkMatchesOnSettle = false;
      // Commands 20 and 21 on these layers are handled in onCommand.
      this.selectSoftKey = new Layer(Strings.selectLabel, 20);
      this.passSoftKey = new Layer(Strings.endTurnLabel, 21);
      // The spark sprite is loaded between Loader.begin and Loader.end from the gem resource set;
      // its frames are 11*scale pixels square.
      Loader.begin(Strings.gemResources);
      this.sparkSprite = SpriteSheet.load("st", 11 * Metrics.scale, 11 * Metrics.scale);
      Loader.end();
   }

   /**
    * Command 20 toggles selection: it stores the cursor as swapFrom only when nothing is selected,
    * the select key is showing, it is the local player's turn and the board has settled, and
    * otherwise clears the selection. Command 21 passes the turn. Both then reach super.onCommand.
    */
   public final void onCommand(int command, int param) {
      switch(command) {
      case 20:
         if(!this.swapping) {
            if(this.swapFrom == -1 && this.leftSoftKey == this.selectSoftKey && this.currentTurn == GameMidlet.player.playerId && !this.boardFalling) {
               this.swapFrom = this.cursor;
            } else {
               this.swapFrom = -1;
            }
         }
         break;
      case 21:
         this.endTurn();
      }

      super.onCommand(command, param);
   }

   /**
    * Tells the server the turn is over, sets currentTurn to -1 so the local turn checks elsewhere
    * fail, and shows the waiting key, which blocks board input in handleInput.
    */
   private void endTurn() {
      Console.getInstance().sendEndTurn();
      this.currentTurn = -1;
      this.leftSoftKey = FriendManager.waitingSoftKey;
      this.rightSoftKey = null;
   }

   /**
    * Picks the cell size from the canvas height and centres the grid: a 240-pixel screen with
    * 24-pixel cells gives boardX = (240 - 192) / 2 = 24.
    */
   public final void layout() {
      super.layout();
      if(Engine.canvasHeight > 250) {
         this.cellSize = 24 * Metrics.scale;
         this.gemSize = (byte)(24 * Metrics.scale);
      } else {
         this.cellSize = 16;
         this.gemSize = 16;
      }

      this.barWidth = 40 * Metrics.scale;
      // While an attack animation runs on an active board, boardX stays where it was so the grid
      // does not jump mid-attack.
      if(this.attackTimer == -1 || !FriendManager.boardActive) {
         this.boardX = (Engine.screenWidth - (this.cellSize << 3)) / 2;
      }

      // Half a cell of top margin leaves room for the frame that paintBackground draws half a cell
      // outside the grid.
      this.boardY = this.cellSize / 2 + 2;
      if(Engine.screenWidth < 160) {
         this.boardY = 0;
      }

   }

   /**
    * Order matters: layout must run before placeActors, which reads boardX, cellSize and barWidth,
    * and fillBoard comes last to start the drop-in animation. The deadline is now plus
    * turnSeconds*1000 ms, and checkMovesOnSettle makes update check for moves once the gems land.
    */
   public final void startGame(int turn, int seconds, byte[][] gems) {
      BaseScreen.hideAll();
      super.resetScreen();
      this.gameOver = false;
      this.currentTurn = turn;
      FriendManager.turnSeconds = seconds;
      this.leftSoftKey = null;
      this.rightSoftKey = null;
      this.winnerId = -1;
      FriendManager.turnDeadline = System.currentTimeMillis() + FriendManager.turnSeconds * 1000;
      if(GameMidlet.player.playerId == this.currentTurn) {
         this.checkMovesOnSettle = true;
      }

      this.layout();
      this.placeActors();
      FriendManager.boardActive = true;
      this.swapFrom = -1;
      this.fillBoard(gems);
      Engine.requestRepaint();
   }

   /**
    * Puts both players at the bottom, the local one right of its bars on the left and the opponent
    * left of its bars on the right. With boardX 24, cellSize 24, barWidth 40 and scale 1, and no
    * adjustment applied, localPlayerX = 24+15+40 = 79 and remotePlayerX = 24+192-15-40 = 161.
    */
   public final void placeActors() {
      Camera.getInstance().setPosition(0, 0);
      int left = this.boardX;
      int span = this.cellSize << 3;
      // On short canvases the two players spread across the screen with a 25-pixel margin instead
      // of the grid width.
      if(Engine.canvasHeight < 250) {
         span = Engine.screenWidth - 50;
         left = 25;
      }

      for(int i = 0; i < FriendManager.playerCount; ++i) {
         FriendEntry player;
         if((player = (FriendEntry)FriendManager.players.elementAt(i)).playerId != -1) {
            if(player.playerId != GameMidlet.player.playerId) {
               Config.prepareOpponent(player);
            }

            player.targetY = player.y = Engine.canvasHeight - Engine.softKeyHeight - Metrics.fontHeight / 2;
            // If the players' row lies above the grid's height, the local side starts left of the
            // grid by bar width plus 15*scale, clamped at 0.
            if(player.y < this.cellSize << 3) {
               left = this.boardX - this.barWidth - 15 * Metrics.scale;
               if(left < 0) {
                  left = 0;
               }
            }

            if(Engine.screenWidth < 160) {
               player.targetY = player.y = Engine.canvasHeight - 10;
            }

            if(Engine.layoutMode == 0 && Engine.screenWidth > 200) {
               player.targetY = player.y = player.y - 10;
            }

            if(player.playerId == GameMidlet.player.playerId) {
               this.localPlayerX = left + 15 * Metrics.scale + this.barWidth;
               player.targetX = player.x = this.localPlayerX;
               player.direction = 0;
               player.facing = 0;
            } else {
               this.remotePlayerX = left + span - 15 * Metrics.scale - this.barWidth;
               player.targetX = player.x = this.remotePlayerX;
               player.facing = player.direction = Enemy.leftFacing;
            }

            player.animFrame = 0;
            player.setMode((byte)0);
            player.applyState(player.state);
         }
      }

   }

   /**
    * Builds a fresh Gem for every cell from the given kinds and throws each upward from above the
    * grid. Initial vy runs from -20 in column 7 down to -13 in column 0 within each row, and start
    * y is -(col*cellSize+24), so the columns land staggered.
    */
   private void fillBoard(byte[][] gems) {
      this.boardFalling = true;

      for(int row = 7; row >= 0; --row) {
         int speed = 20;

         for(int col = 7; col >= 0; --col) {
            (this.board[row][col] = new Gem(col * this.cellSize, row * this.cellSize, gems[row][col])).frame = this.board[row][col].y;
            this.board[row][col].vy = -speed;
            --speed;
            this.board[row][col].dropping = true;
            this.board[row][col].y = -(col * this.cellSize + 24);
         }
      }

   }

   /**
    * One frame of board logic: turn timeout, swap slides, falling gems, explosion, particles,
    * attack walk, bar easing and combo icons. Once the board is inactive and no result is pending,
    * it resets instead.
    */
   public final void update() {
      super.update();
      if(!FriendManager.boardActive && !FriendManager.resultPending) {
         this.resetForNewGame();
      } else {
         // The deadline is zeroed when it passes so the timeout fires once; the local player is
         // auto-passed only while the select key is still showing.
         if(FriendManager.turnDeadline != 0L && (FriendManager.now = System.currentTimeMillis()) > FriendManager.turnDeadline) {
            FriendManager.turnDeadline = 0L;
            if(this.currentTurn == GameMidlet.player.playerId && this.leftSoftKey == this.selectSoftKey) {
               this.endTurn();
            }
         }

         boolean moving = false;
         boolean arrived = false;

         // Gems in state 1 move half the remaining distance per frame and snap once both halves
         // are at most 1. From x 0 to 24: 12, 18, 21, then (24-21)/2 = 1 snaps to 24; the next
         // frame sees them equal and returns the gem to state 0.
         for(int cell = 63; cell >= 0; --cell) {
            if(this.board[cell / 8][cell % 8] != null && this.board[cell / 8][cell % 8].state == 1) {
               Gem gem;
               int step;
               if((gem = this.board[cell / 8][cell % 8]).x == gem.targetX && gem.y == gem.targetY) {
                  step = -1;
               } else if(Math.abs((gem.targetX - gem.x) / 2) <= 1 && Math.abs((gem.targetY - gem.y) / 2) <= 1) {
                  gem.x = gem.targetX;
                  gem.y = gem.targetY;
                  step = 0;
               } else {
                  if(gem.x != gem.targetX) {
                     gem.x += (gem.targetX - gem.x) / 2;
                  }

                  if(gem.y != gem.targetY) {
                     gem.y += (gem.targetY - gem.y) / 2;
                  }

                  step = MathUtil.distance(gem.x, gem.y, gem.targetX, gem.targetY) <= gem.tag / 5?2:1;
               }

               if(step == -1) {
                  this.board[cell / 8][cell % 8].state = 0;
                  arrived = true;
               } else {
                  moving = true;
               }
            }
         }

         // After a slide lands, if neither swapped cell now completes a line, cursor and swapFrom
         // trade places and swapTiles slides the gems back, giving the keys back. A valid local
         // swap is sent to the server instead. Either way the selection is cleared.
         if(arrived && this.swapping) {
            if(!this.wouldMatchAt(this.cursor) && !this.wouldMatchAt(this.swapFrom)) {
               int previous = this.cursor;
               this.cursor = this.swapFrom;
               this.swapFrom = previous;
               this.swapTiles();
               this.leftSoftKey = this.selectSoftKey;
               this.rightSoftKey = this.passSoftKey;
            } else if(this.currentTurn == GameMidlet.player.playerId) {
               Console.getInstance().sendSwap(this.swapFrom, this.cursor);
            }

            this.swapping = false;
            this.swapFrom = -1;
         }

         // Falling runs only once no gem is sliding. vx loses 1 toward zero per frame until it is
         // within 1, vy gains 2 per frame as gravity, and a gem stops at its resting y held in
         // frame.
         if(!moving) {
            boolean dropping = false;

            for(int cell = 63; cell >= 0; --cell) {
               if(this.board[cell / 8][cell % 8] != null && this.board[cell / 8][cell % 8].dropping) {
                  this.board[cell / 8][cell % 8].x += this.board[cell / 8][cell % 8].vx;
                  if(this.board[cell / 8][cell % 8].vx > 1 || this.board[cell / 8][cell % 8].vx < -1) {
                     this.board[cell / 8][cell % 8].vx -= this.board[cell / 8][cell % 8].vx / MathUtil.abs(this.board[cell / 8][cell % 8].vx);
                  }

                  this.board[cell / 8][cell % 8].y += this.board[cell / 8][cell % 8].vy;
                  this.board[cell / 8][cell % 8].vy += 2;
                  if(this.board[cell / 8][cell % 8].y >= this.board[cell / 8][cell % 8].frame) {
                     this.board[cell / 8][cell % 8].y = this.board[cell / 8][cell % 8].frame;
                     this.board[cell / 8][cell % 8].dropping = false;
                  } else {
                     dropping = true;
                  }
               }
            }

            // When the last gem lands, the local player either gets the select keys or, if no move
            // exists, sends a no-moves message for a fresh board; after a confirmed move it reruns
            // findMatches to catch cascades.
            if(!dropping && this.boardFalling) {
               if(this.currentTurn == GameMidlet.player.playerId) {
                  if(!this.checkMovesOnSettle) {
                     if(this.checkMatchesOnSettle) {
                        this.findMatches();
                     }
                  } else if(this.hasPossibleMove()) {
                     this.leftSoftKey = this.selectSoftKey;
                     this.rightSoftKey = this.passSoftKey;
                  } else {
                     Console.getInstance().sendNoMoves();
                  }

                  this.checkMovesOnSettle = false;
               }

               this.boardFalling = false;
            }
         }

         // For timer t at a multiple of 10, rows and columns 4-t/10 up to 4+t/10-1 burst and
         // clear: t=10 covers the middle 2x2 and t=40 the whole board. The +12 centres the burst
         // in a 24-pixel cell.
         if(this.explodeTimer != -1) {
            if(this.explodeTimer % 10 == 0) {
               for(int row = 4 - this.explodeTimer / 10; row < 4 + this.explodeTimer / 10; ++row) {
                  for(int col = 4 - this.explodeTimer / 10; col < 4 + this.explodeTimer / 10; ++col) {
                     this.spawnBurst(this.board[row][col].x + 12, this.board[row][col].y + 12, this.board[row][col].kind);
                     this.board[row][col].kind = -1;
                  }
               }
            }

            this.explodeTimer += 2;
            if(this.explodeTimer >= 50) {
               this.dropTiles();
               this.explodeTimer = -1;
            }
         }

         // A flash counts its timer up and is removed when it reaches 3, two frames after it
         // appears.
         for(int i = 0; i < this.particles.size(); ++i) {
            Gem particle;
            if((particle = (Gem)this.particles.elementAt(i)).timer > 0) {
               ++particle.timer;
               if(particle.timer == 3) {
                  this.particles.removeElement(particle);
                  continue;
               }
            }

            // Falling sparks use the same vx decay with gravity 1; sparks in state 1 advance frame
            // up to 19, which paintParticles divides by 5.
            if(particle.dropping) {
               particle.x += particle.vx;
               if(particle.vx > 1 || particle.vx < -1) {
                  particle.vx -= particle.vx / MathUtil.abs(particle.vx);
               }

               particle.y += particle.vy;
               ++particle.vy;
               if(particle.state == 1 && particle.frame < 19) {
                  ++particle.frame;
               }

               if(particle.y + this.boardY > Engine.screenHeight) {
                  this.particles.removeElement(particle);
               }
            } else {
               // vy holds the current heading. It turns by turnRate*state per update until within
               // 10 of the direct heading to the target, then locks on and gains 2 speed per
               // update; the particle is removed once closer than one step.
               int heading;
               if(MathUtil.abs((heading = MathUtil.angle(particle.targetX - particle.x, -(particle.targetY - particle.y))) - particle.vy) > 10) {
                  particle.vy -= particle.turnRate * particle.state;
                  particle.vy = MathUtil.normalizeAngle(particle.vy);
               } else {
                  particle.vy = heading;
                  particle.speed += 2;
               }

               if(particle.frame >= 4) {
                  particle.frame = 0;
               }

               ++particle.frame;
               // MathUtil.cos and sin are shifted right by 10, so they are treated as values
               // scaled by 1024; the minus on dy makes screen y grow downward.
               int dx = particle.speed * MathUtil.cos(particle.vy) >> 10;
               int dy = -(particle.speed * MathUtil.sin(particle.vy)) >> 10;
               if(MathUtil.distance(particle.x, particle.y, particle.targetX, particle.targetY) >= particle.speed) {
                  particle.x += dx;
                  particle.y += dy;
               } else {
                  this.particles.removeElement(particle);
               }
            }
         }

         // attackState -1 marks an attacker walking at the defender. Within 10 pixels of its
         // target, a returning attacker (attackTimer -2) finishes the attack with a win or idle
         // pose. Otherwise the first arrival starts a 20- or 30-frame countdown and sets the
         // defender to state 4; when the countdown passes 0 it becomes -2 and the attacker heads
         // home.
         for(int i = 0; i < 2; ++i) {
            FriendEntry player;
            if((player = (FriendEntry)FriendManager.players.elementAt(i)).attackState == -1 && MathUtil.abs(player.targetX - player.x) < 10) {
               if(this.attackTimer == -2) {
                  this.attackTimer = -1;
                  player.attackState = 0;
                  if(player.playerId == this.winnerId) {
                     player.setPose((byte)10);
                     player.showEmote(10);
                  } else {
                     player.state = 0;
                     if(this.winnerId != -1) {
                        player.showEmote(9);
                     }
                  }

                  this.strongAttack = false;
                  if(player.playerId == GameMidlet.player.playerId) {
                     player.facing = 0;
                  }
               } else if(player.attackState == -1) {
                  // A powered attacker throws sparks from its head on one frame in six.
                  if(player.powered && Engine.frameCount % 6 == 3) {
                     this.spawnSparks(player.x, player.y - player.height, 0);
                  }

                  if(this.attackTimer == -1) {
                     for(int j = 0; j < 2; ++j) {
                        FriendEntry other;
                        if((other = (FriendEntry)FriendManager.players.elementAt(j)).playerId != player.playerId) {
                           other.showEmote(20);
                           other.state = 4;
                           other.engaged = true;
                           player.engaged = true;
                        }
                     }

                     this.attackTimer = 20;
                     if(this.strongAttack) {
                        this.attackTimer = 30;
                     }
                  } else if(this.attackTimer >= 0) {
                     --this.attackTimer;
                     if(this.attackTimer == -1) {
                        this.attackTimer = -2;
                        if(player.playerId == GameMidlet.player.playerId) {
                           player.targetX = this.localPlayerX;
                        } else {
                           player.targetX = this.remotePlayerX;
                        }
                     }
                  }
               }
            }

            // Pending hp changes flow into hp by maxHp/100+1 per frame, clamped so the delta ends
            // at exactly 0. With maxHp 250 the step is 3, so a delta of 7 moves 3, 3, then 1.
            if(player.hpDelta > 0) {
               int step = player.maxHp / 100 + 1;
               if(player.hpDelta - step < 0) {
                  step = player.hpDelta;
               }

               player.hpDelta -= step;
               player.hp += step;
            } else if(player.hpDelta < 0) {
               int step = player.maxHp / 100 + 1;
               if(player.hpDelta + step > 0) {
                  step = -player.hpDelta;
               }

               player.hp -= step;
               player.hpDelta += step;
            }

            // Mana eases the same way, also using a step derived from maxHp.
            if(player.manaDelta > 0) {
               int step = player.maxHp / 100 + 1;
               if(player.manaDelta - step < 0) {
                  step = player.manaDelta;
               }

               player.manaDelta -= step;
               player.mana += step;
            } else if(player.manaDelta < 0) {
               int step = player.maxHp / 100 + 1;
               if(player.manaDelta + step > 0) {
                  step = -player.manaDelta;
               }

               player.mana -= step;
               player.manaDelta += step;
            }
         }

         // Combo icons count down and are removed at 0.
         for(int i = 0; i < this.comboIcons.size(); ++i) {
            Gem icon = (Gem)this.comboIcons.elementAt(i);
            --icon.timer;
            if(icon.timer <= 0) {
               this.comboIcons.removeElement(icon);
            }
         }

      }
   }

   /**
    * Checks every cell against the 16 pairs of moveColOffsets and moveRowOffsets, skipping pairs
    * that leave the grid, and returns true at the first pair whose two cells share the cell's
    * kind. It needs a filled board, since the cells are read without null checks.
    */
   private boolean hasPossibleMove() {
      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            for(int k = 0; k < this.moveColOffsets.length; ++k) {
               if(row + this.moveRowOffsets[k][0] >= 0 && row + this.moveRowOffsets[k][0] < 8 && row + this.moveRowOffsets[k][1] >= 0 && row + this.moveRowOffsets[k][1] < 8 && col + this.moveColOffsets[k][0] >= 0 && col + this.moveColOffsets[k][0] < 8 && col + this.moveColOffsets[k][1] >= 0 && col + this.moveColOffsets[k][1] < 8 && this.board[row][col].kind == this.board[row + this.moveRowOffsets[k][0]][col + this.moveColOffsets[k][0]].kind && this.board[row][col].kind == this.board[row + this.moveRowOffsets[k][1]][col + this.moveColOffsets[k][1]].kind) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Effects for a cleared gem by kind: 0 and 4 throw falling sparks at the cell, 5 shows nothing,
    * and 1 to 3 add a flash plus homing particles bound for the current player. Kind 1 heads to
    * the body or shield icon, kind 2 to the hp bar and kind 3 to the mana bar. x and y are
    * board-relative, so boardX and boardY are added. It returns at once if no player has the
    * current turn.
    */
   private void spawnBurst(int x, int y, int kind) {
      if(kind != -1) {
         FriendEntry player;
         if((player = FriendManager.findPlayer(this.currentTurn)) == null) {
            return;
         }

         int targetX = 0;
         int targetY = 0;
         switch(kind) {
         case 0:
            this.spawnSparks(x + this.boardX, y + this.boardY, 0);
            return;
         case 1:
            targetX = player.x;
            targetY = player.y - player.height / 2;
            // With a shield up, kind-1 particles head for the shield icon beside the bars instead
            // of the body.
            if(player.shield > 0) {
               if(player.playerId == GameMidlet.player.playerId) {
                  targetX = this.localPlayerX - 20 - 7;
               } else {
                  targetX = this.remotePlayerX + 7 + 20;
               }

               targetY = player.y - 22;
            }
            break;
         case 2:
            if(player.playerId == GameMidlet.player.playerId) {
               // For the local player the target is the filled end of the hp bar, which starts
               // 20+barWidth left of localPlayerX and fills by hp*barWidth/maxHp.
               targetX = this.localPlayerX - 20 - this.barWidth + player.hp * this.barWidth / player.maxHp;
            } else {
               targetX = this.remotePlayerX + (this.barWidth - player.hp * this.barWidth / player.maxHp) + 20 - player.hp * this.barWidth / player.maxHp;
            }

            targetY = player.y - 2 - 10 * Metrics.scale;
            break;
         case 3:
            if(player.playerId == GameMidlet.player.playerId) {
               targetX = this.localPlayerX - 20 - this.barWidth + player.mana * this.barWidth / player.maxMana;
            } else {
               targetX = this.remotePlayerX + (this.barWidth - player.mana * this.barWidth / player.maxMana) + 20 - player.hp * this.barWidth / player.maxHp;
            }

            targetY = player.y - 5 * Metrics.scale;
            break;
         case 4:
            this.spawnSparks(x + this.boardX, y + this.boardY, 4);
            return;
         case 5:
            return;
         }

         Gem flash;
         (flash = new Gem(x + this.boardX, y + this.boardY)).timer = 1;
         this.particles.addElement(flash);

         // Kind 1 sends one particle and kinds 2 and 3 send three. vx stores the direct angle to
         // the target; state, picked from -1 to 1, sets the start heading 90 to either side (or
         // straight on for 0) and its turn direction. The particle starts 10 pixels along that
         // heading so the paths curve in.
         for(int i = 0; i < (kind == 1?1:3); ++i) {
            Gem particle;
            (particle = new Gem(x + this.boardX, y + this.boardY)).tag = (short)kind;
            particle.frame = MathUtil.random(3);
            particle.vx = MathUtil.angle(targetX - (x + this.boardX), -(targetY - (y + this.boardY)));
            particle.state = (byte)MathUtil.randomBetween(-1, 1);
            particle.vy = MathUtil.normalizeAngle(particle.vx + particle.state * 90);
            int offsetX = 10 * MathUtil.cos(particle.vy) >> 10;
            int offsetY = -(10 * MathUtil.sin(particle.vy)) >> 10;
            particle.targetX = (short)targetX;
            particle.targetY = (short)targetY;
            particle.x += offsetX;
            particle.y += offsetY;
            particle.frame = 0;
            particle.speed = (byte)(MathUtil.random(4) + 4);
            particle.turnRate = (short)(10 + MathUtil.random(5));
            this.particles.addElement(particle);
         }

      }
   }

   /**
    * Adds a flash and three falling sparks with random sideways and upward speeds; kind is kept in
    * speed, and state 1 lets update advance the spark's frame.
    */
   private void spawnSparks(int x, int y, int kind) {
      if(kind != -1) {
         Gem flash;
         (flash = new Gem(x, y)).timer = 1;
         this.particles.addElement(flash);

         for(int i = 0; i < 3; ++i) {
            int sign = MathUtil.randomBetween(-1, 1);
            Gem spark;
            (spark = new Gem(x, y)).dropping = true;
            spark.frame = MathUtil.random(3);
            spark.vx = sign * (MathUtil.random(100) / 10);
            spark.vy = -MathUtil.random(100) / 10;
            spark.speed = (byte)kind;
            spark.state = 1;
            spark.timer = 0;
            this.particles.addElement(spark);
         }

      }
   }

   /**
    * Reports whether the cell's kind forms a line of three in any of the six matchColOffsets
    * patterns, read after the swap has already exchanged kinds. It returns false when nothing is
    * selected or the board is still falling.
    */
   private boolean wouldMatchAt(int cell) {
      if(this.swapFrom != -1 && !this.boardFalling) {
         for(int k = 0; k < this.matchColOffsets.length; ++k) {
            if(cell / 8 + this.matchRowOffsets[k][0] >= 0 && cell / 8 + this.matchRowOffsets[k][0] < 8 && cell / 8 + this.matchRowOffsets[k][1] >= 0 && cell / 8 + this.matchRowOffsets[k][1] < 8 && cell % 8 + this.matchColOffsets[k][0] >= 0 && cell % 8 + this.matchColOffsets[k][0] < 8 && cell % 8 + this.matchColOffsets[k][1] >= 0 && cell % 8 + this.matchColOffsets[k][1] < 8 && this.board[cell / 8][cell % 8].kind == this.board[cell / 8 + this.matchRowOffsets[k][0]][cell % 8 + this.matchColOffsets[k][0]].kind && this.board[cell / 8][cell % 8].kind == this.board[cell / 8 + this.matchRowOffsets[k][1]][cell % 8 + this.matchColOffsets[k][1]].kind) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * A press inside the grid with no selection picks the cell under the pointer: boardX 24, boardY
    * 14, cellSize 24 and pointer (100, 70) give column 3, row 2, cursor 19.
    */
   public final void handleInput() {
      super.handleInput();
      if(Engine.pointerPressed && Engine.isPointerIn(this.boardX, this.boardY, this.cellSize << 3, this.cellSize << 3) && this.swapFrom == -1) {
         Engine.pointerPressed = false;
         this.dragging = true;
         int col = (Engine.pointerX - this.boardX) / this.cellSize;
         this.cursor = ((Engine.pointerY - this.boardY) / this.cellSize << 3) + col;
      }

      // A drag counts only while the local select key is showing and the board is still. A
      // getDragX below minus half a cell swaps with the right neighbour and one above half a cell
      // with the left; getDragY works the same way for the cells below and above. Edge cells
      // ignore moves off the grid.
      if(!this.swapping && !this.boardFalling && this.leftSoftKey == this.selectSoftKey && this.leftSoftKey != FriendManager.waitingSoftKey && this.dragging) {
         if(Engine.pointerDragged) {
            int dragX = Engine.getDragX();
            int dragY = Engine.getDragY();
            if(dragX < -this.cellSize / 2) {
               if(this.cursor % 8 < 7) {
                  this.swapFrom = this.cursor;
                  ++this.cursor;
                  this.dragging = false;
                  this.swapTiles();
               }
            } else if(dragX > this.cellSize / 2) {
               if(this.cursor % 8 > 0) {
                  this.swapFrom = this.cursor;
                  --this.cursor;
                  this.dragging = false;
                  this.swapTiles();
               }
            } else if(dragY < -this.cellSize / 2) {
               if(this.cursor / 8 < 7) {
                  this.swapFrom = this.cursor;
                  this.cursor += 8;
                  this.dragging = false;
                  this.swapTiles();
               }
            } else if(dragY > this.cellSize / 2 && this.cursor >= 8) {
               this.swapFrom = this.cursor;
               this.cursor -= 8;
               this.dragging = false;
               this.swapTiles();
            }
         }

         if(Engine.pointerReleased) {
            Engine.pointerReleased = false;
            this.dragging = false;
         }
      }

      // Keys 2, 4, 6 and 8 move the cursor up, left, right and down by one cell, stopping at the
      // edge. swapTiles then runs, which swaps with the selected cell only when a selection
      // exists.
      if(FriendManager.boardActive && this.leftSoftKey != FriendManager.waitingSoftKey) {
         if(Engine.isKeyPressed(2)) {
            if(!this.swapping && !this.boardFalling) {
               if(this.cursor >= 8) {
                  this.cursor -= 8;
               }

               this.swapTiles();
               return;
            }
         } else if(Engine.isKeyPressed(4)) {
            if(!this.swapping && !this.boardFalling) {
               if(this.cursor % 8 > 0) {
                  --this.cursor;
               }

               this.swapTiles();
               return;
            }
         } else if(Engine.isKeyPressed(6)) {
            if(!this.swapping && !this.boardFalling) {
               if(this.cursor % 8 < 7) {
                  ++this.cursor;
               }

               this.swapTiles();
               return;
            }
         } else if(Engine.isKeyPressed(8) && !this.swapping && !this.boardFalling) {
            if(this.cursor / 8 < 7) {
               this.cursor += 8;
            }

            this.swapTiles();
         }
      }

   }

   /**
    * Exchanges the positions and kinds of the two Gem objects, which stay in their array slots.
    * Each then draws from the other's old spot and, in state 1, slides back toward its own targetX
    * and targetY, which stay unchanged, so the kinds appear to trade places. The waiting key locks
    * input until update ends the slide.
    */
   private void swapTiles() {
      if(this.swapFrom != -1 && !this.boardFalling) {
         this.leftSoftKey = FriendManager.waitingSoftKey;
         this.rightSoftKey = null;
         this.swapping = true;
         this.dragging = false;
         Gem target = this.board[this.cursor / 8][this.cursor % 8];
         Gem source = this.board[this.swapFrom / 8][this.swapFrom % 8];
         int x = target.x;
         int y = target.y;
         short kind = target.kind;
         target.x = source.x;
         target.y = source.y;
         target.kind = source.kind;
         source.x = x;
         source.y = y;
         source.kind = kind;
         source.state = 1;
         target.state = 1;
      }
   }

   /**
    * Counts, from each cell, how many following cells of the same kind lie to the right in its row
    * and below in its column; a run above 1 means three or more in a line, and those cells are
    * marked. For row 0 kinds 3,3,3,1, cell 0 gets run 2 and marks cells 0 to 2. Any match sends
    * the whole board to the server; otherwise a pending end of turn fires.
    */
   private void findMatches() {
      boolean found = false;

      for(int cell = 0; cell < 64; ++cell) {
         if(this.board[cell / 8][cell % 8].kind != -2) {
            int run = 0;

            for(int next = cell + 1; next % 8 < 8 && next < 64 && next / 8 == cell / 8 && this.board[cell / 8][cell % 8].kind == this.board[next / 8][next % 8].kind; ++next) {
               ++run;
            }

            if(run > 1) {
               for(int next = cell; next < cell + run + 1; ++next) {
                  this.board[next / 8][next % 8].marked = true;
                  found = true;
               }
            }

            run = 0;

            for(int next = cell + 8; next < 64 && next % 8 == cell % 8 && this.board[cell / 8][cell % 8].kind == this.board[next / 8][next % 8].kind; next += 8) {
               ++run;
            }

            if(run > 1) {
               // The vertical mark steps by 8 up to cell+(run+1)*8: cell 5 with run 2 marks cells
               // 5, 13 and 21.
               for(int next = cell; next < cell + (run + 1 << 3); next += 8) {
                  this.board[next / 8][next % 8].marked = true;
                  found = true;
               }
            }
         }
      }

      if(found) {
         Console.getInstance().sendMatches(this.board);
      } else if(this.endTurnAfterCheck) {
         this.endTurnAfterCheck = false;
         this.endTurn();
      }

   }

   /**
    * Works up each column from the bottom. A cleared cell (kind -1) takes the kind and y of the
    * cell above, cascading to the top, whose cell becomes a -2 placeholder thrown up 24 pixels.
    * Shifted gems get their row's resting y in frame and a small upward kick growing by 1 per
    * cell.
    */
   private void dropTiles() {
      for(int col = 0; col < 8; ++col) {
         for(int row = 7; row >= 0; --row) {
            if(this.board[((row << 3) + col) / 8][((row << 3) + col) % 8].kind == -1) {
               int speed = 4;
               int cell = (row << 3) + col;
               this.boardFalling = true;

               for(int above = cell; above / 8 > 0; above -= 8) {
                  this.board[above / 8][above % 8].kind = this.board[(above - 8) / 8][(above - 8) % 8].kind;
                  this.board[above / 8][above % 8].frame = above / 8 * this.cellSize;
                  if(!this.board[above / 8][above % 8].dropping) {
                     this.board[above / 8][above % 8].vy = -speed;
                     ++speed;
                     this.board[above / 8][above % 8].dropping = true;
                  }

                  this.board[above / 8][above % 8].y = this.board[(above - 8) / 8][(above - 8) % 8].y;
               }

               this.board[0][cell % 8].kind = -2;
               this.board[0][cell % 8].frame = 0;
               if(!this.board[0][cell % 8].dropping) {
                  this.board[0][cell % 8].vy = -speed;
                  ++speed;
                  this.board[0][cell % 8].dropping = true;
                  this.board[0][cell % 8].y = 0;
               }

               this.board[0][cell % 8].y -= 24;
               // re-check the same row after the column moved down
               ++row;
            }
         }
      }

   }

   /**
    * super.paint runs after the board so its layers land on top.
    */
   public final void paint(Graphics g) {
      this.paintContent(g);
      super.paint(g);
   }

   /**
    * Draws, in order, combo icons below the grid (local ones from the left, the opponent's from
    * the right, 17 pixels apart), the cursor, the gems clipped to the grid plus half a cell, then
    * effects, players, the turn timer and particles. Gems come from a vertical strip offset by
    * kind*gemSize.
    */
   public final void paintContent(Graphics g) {
      super.paintContent(g);
      if(FriendManager.boardActive) {
         Engine.resetClip(g);
         g.translate(this.boardX, this.boardY);
         if(Assets.get((short)876).loadState != -1) {
            for(int i = 0; i < this.comboIcons.size(); ++i) {
               Gem icon = (Gem)this.comboIcons.elementAt(i);
               int iconX = i * 17 - this.cellSize / 2 + 8;
               if(icon.frame != GameMidlet.player.playerId) {
                  iconX = (this.cellSize << 3) - i * 17 + this.cellSize / 2 - 8;
               }

               g.drawRegion(Assets.get((short)876).image, 0, icon.kind << 4, 16, 16, 0, iconX, (this.cellSize << 3) + this.cellSize, 3);
               Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(icon.speed))).toString(), iconX, (this.cellSize << 3) + this.cellSize - Metrics.fontHeight / 2, 2);
            }
         }

         g.setClip(-this.cellSize / 2, -this.cellSize / 2, (this.cellSize << 3) + this.cellSize, (this.cellSize << 3) + this.cellSize);
         ImageAsset cursorImage;
         // On the local turn the cursor disappears on frame 5 of each 10 to blink; with a
         // selection it switches to the second image row for 3 frames in 6.
         if(this.cursor >= 0 && this.board[this.cursor / 8][this.cursor % 8] != null && (this.currentTurn != GameMidlet.player.playerId || Engine.frameCount % 10 != 5) && (cursorImage = Assets.get((short)(Engine.canvasHeight > 250?878:879))).loadState != -1) {
            g.drawRegion(cursorImage.image, 0, (this.swapFrom != -1 && Engine.frameCount % 6 < 3?1:0) * this.cellSize, this.cellSize, this.cellSize, 0, this.board[this.cursor / 8][this.cursor % 8].x, this.board[this.cursor / 8][this.cursor % 8].y, 0);
         }

         ImageAsset gemImage;
         if((gemImage = Assets.get((short)(Engine.canvasHeight > 250?875:876))).loadState != -1) {
            for(int row = 0; row < 8; ++row) {
               for(int col = 0; col < 8; ++col) {
                  if(this.board[row][col] != null && this.board[row][col].kind >= 0) {
                     g.drawRegion(gemImage.image, 0, this.board[row][col].kind * this.gemSize, this.gemSize, this.gemSize, 0, this.board[row][col].x, this.board[row][col].y, 0);
                  }
               }
            }
         }

         Engine.resetClip(g);
         if(Engine.screenWidth > 160) {
            this.paintEffects(g);
         }

         this.paintPlayers(g);
         Engine.resetClip(g);
         String timeText = "";
         // elapsed is negative before the deadline, so -elapsed is the seconds left: 12.5 s
         // remaining gives -12500/1000 = -12, shown as 12.
         if(FriendManager.turnDeadline != 0L) {
            long elapsed = (FriendManager.now - FriendManager.turnDeadline) / 1000L;
            timeText = (new StringBuffer(String.valueOf(timeText))).append(-elapsed).toString();
         }

         Engine.timerFont.drawString(g, (new StringBuffer(String.valueOf(timeText))).toString(), this.boardX + (this.cellSize << 3) / 2, this.boardY + (this.cellSize << 3) + Engine.timerFont.getHeight() + 2, 2);
         this.paintParticles(g);
      } else {
         this.paintEffects(g);
      }

   }

   /**
    * Fills a 10x10 checkerboard starting one cell above and left of the grid, clipped to half a
    * cell around it, then draws a two-pixel black frame on the clip edge.
    */
   public final void paintBackground(Graphics g) {
      g.setClip(this.boardX - this.cellSize / 2, this.boardY - this.cellSize / 2, (this.cellSize << 3) + this.cellSize + 1, (this.cellSize << 3) + this.cellSize + 1);

      for(int i = 0; i < 10; ++i) {
         for(int j = 0; j < 10; ++j) {
            if(j % 2 == i % 2) {
               g.setColor(5197647);
            } else {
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
    * For each of the two players draws the attack image over an attacker in state 0, the name, hp
    * and mana numbers, the shield icon, and bars. Local bars fill from the left; the opponent's
    * fill from the right through offsets of barWidth minus the filled width, so hp 30 of 120 in a
    * 40-pixel bar fills the last 10 pixels. Pending gains show as a wider bar behind, and bars
    * flash while a delta is nonzero.
    */
   private void paintPlayers(Graphics g) {
      int hpOffset = 0;
      int manaOffset = 0;

      for(int i = 0; i < 2; ++i) {
         FriendEntry player = (FriendEntry)FriendManager.players.elementAt(i);
         ImageAsset attackImage;
         if(this.attackTimer != -1 && player.attackState == -1 && player.state == 0 && (attackImage = Assets.get((short)(this.strongAttack?882:881))).loadState != -1) {
            g.drawRegion(attackImage.image, 0, 48 * Metrics.scale * (Engine.frameCount % 6 < 3?0:1), 48 * Metrics.scale, 48 * Metrics.scale, 0, player.x, player.y - player.height / 2, 3);
         }

         int barX;
         int manaGainOffset;
         int hpGainOffset;
         int textOffset;
         int anchor;
         int shieldIconOffset;
         int shieldTextOffset;
         if(player.playerId == GameMidlet.player.playerId) {
            barX = this.localPlayerX - (10 + 10 * Metrics.scale + this.barWidth);
            hpOffset = 0;
            manaGainOffset = 0;
            hpGainOffset = 0;
            manaOffset = 0;
            textOffset = -2;
            anchor = 1;
            shieldIconOffset = this.barWidth - 7;
            shieldTextOffset = this.barWidth - 16 * Metrics.scale;
            if(Engine.screenWidth > 160) {
               Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(player.getName()))).append(" ").append(Strings.playerSuffix()).toString(), barX + this.barWidth, player.y, 1);
            }
         } else {
            barX = this.remotePlayerX + (10 + 10 * Metrics.scale);
            hpOffset += this.barWidth - player.hp * this.barWidth / player.maxHp;
            manaOffset += this.barWidth - player.mana * this.barWidth / player.maxMana;
            hpGainOffset = this.barWidth - (player.hp + player.hpDelta) * this.barWidth / player.maxHp;
            manaGainOffset = this.barWidth - (player.mana + player.manaDelta) * this.barWidth / player.maxMana;
            textOffset = this.barWidth + 2;
            shieldIconOffset = 8;
            anchor = 0;
            shieldTextOffset = 16 * Metrics.scale;
            if(Engine.screenWidth > 160) {
               Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(player.getName()))).append(" ").append(Strings.playerSuffix()).toString(), barX, player.y, 0);
            }
         }

         Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(player.hp))).toString(), barX + textOffset, player.y - (Metrics.fontHeight << 1) + 3 * Metrics.scale - Metrics.fontHeight / 2, anchor);
         Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(player.mana))).toString(), barX + textOffset, player.y - Metrics.fontHeight + 3 * Metrics.scale - Metrics.fontHeight / 2, anchor);
         // The icon shows steadily while shielded and not blinking, or on 3 frames of each 6 while
         // shieldBlink is positive; shieldBlink drops only on frames when it is drawn, so a count
         // of 20 lasts about 40 frames.
         if(player.shield > 0 && player.shieldBlink <= 0 || player.shieldBlink > 0 && Engine.frameCount % 6 < 3) {
            Assets.draw(g, 880, barX + shieldIconOffset, player.y - Metrics.fontHeight * 3, 3);
            Engine.smallFont.drawString(g, (new StringBuffer(String.valueOf(player.shield))).toString(), barX + shieldTextOffset, player.y - Metrics.fontHeight * 3 - Metrics.fontHeight / 2, anchor);
            if(player.shieldBlink > 0) {
               --player.shieldBlink;
            }
         }

         if(player.hpDelta != 0 && Engine.frameCount % 6 >= 3) {
            g.setColor(1908254);
         } else {
            g.setColor(0);
         }

         g.fillRect(barX, player.y - (Metrics.fontHeight << 1), this.barWidth, 6 * Metrics.scale);
         g.fillRect(barX, player.y - Metrics.fontHeight, this.barWidth, 6 * Metrics.scale);
         if(player.hpDelta > 0) {
            g.setColor(16583178);
            g.fillRect(barX + hpGainOffset, player.y - 4 - 10 * Metrics.scale, (player.hp + player.hpDelta) * this.barWidth / player.maxHp, 6 * Metrics.scale);
         }

         if(player.hpDelta != 0 && Engine.frameCount % 6 >= 3) {
            g.setColor(16734553);
         } else {
            g.setColor(16711680);
         }

         g.fillRect(barX + hpOffset, player.y - (Metrics.fontHeight << 1), player.hp * this.barWidth / player.maxHp, 6 * Metrics.scale);
         g.setColor(14137273);
         g.drawRect(barX, player.y - (Metrics.fontHeight << 1), this.barWidth, 6 * Metrics.scale);
         g.drawRect(barX, player.y - Metrics.fontHeight, this.barWidth, 6 * Metrics.scale);
         if(player.manaDelta > 0) {
            g.setColor(3771903);
            g.fillRect(barX + manaGainOffset, player.y - Metrics.fontHeight + 1, (player.mana + player.manaDelta) * this.barWidth / player.maxMana, 6 * Metrics.scale - 1);
         }

         if(player.manaDelta == 0 && !player.powered || Engine.frameCount % 6 < 3) {
            g.setColor(299247);
         } else {
            g.setColor(6799871);
         }

         g.fillRect(barX + manaOffset, player.y - Metrics.fontHeight + 1, player.mana * this.barWidth / player.maxMana, 6 * Metrics.scale - 1);
      }

   }

   /**
    * Flashes use a separate image, falling sparks use frames frame/5 (0 to 3), and homing
    * particles use frame/2+1, with frame cycling from 1 to 4.
    */
   private void paintParticles(Graphics g) {
      for(int i = 0; i < this.particles.size(); ++i) {
         Gem particle;
         if((particle = (Gem)this.particles.elementAt(i)).timer > 0) {
            Assets.draw(g, 877, particle.x, particle.y, 3);
         } else if(particle.dropping) {
            this.sparkSprite.drawFrame(particle.frame / 5, particle.x, particle.y, 0, 3, g);
         } else if(particle.speed >= 0) {
            this.sparkSprite.drawFrame(particle.frame / 2 + 1, particle.x, particle.y, 0, 3, g);
         }
      }

   }

   /**
    * Applies a server-confirmed match: marks the given cells and, on screens taller than 300,
    * tallies combo icons per kind. It then bursts and clears every marked cell, shifts columns
    * with dropTiles, writes the new kinds into their cells and shows the combo and message texts.
    * Finally it starts an attack against each non-current player whose attack is positive.
    */
   public final void applyMatches(byte[] cells, MoveData[] newGems, byte combo, Vector messages) {
      for(int i = 0; i < cells.length; ++i) {
         this.board[cells[i] / 8][cells[i] % 8].marked = true;
         if(Engine.screenHeight > 300) {
            boolean found = false;

            for(int j = 0; j < this.comboIcons.size(); ++j) {
               Gem icon;
               if((icon = (Gem)this.comboIcons.elementAt(j)).kind == this.board[cells[i] / 8][cells[i] % 8].kind) {
                  // A repeat kind adds 20 frames and one to the count; a new kind starts at 40
                  // frames and count 1, owned by the current player so paint picks its side.
                  icon.timer += 20;
                  found = true;
                  ++icon.speed;
                  break;
               }
            }

            if(!found) {
               Gem icon;
               (icon = new Gem()).kind = this.board[cells[i] / 8][cells[i] % 8].kind;
               icon.timer = 40;
               icon.speed = 1;
               icon.frame = this.currentTurn;
               this.comboIcons.addElement(icon);
            }
         }
      }

      for(int row = 0; row < 8; ++row) {
         for(int col = 0; col < 8; ++col) {
            if(this.board[row][col].marked) {
               this.board[row][col].marked = false;
               this.spawnBurst(this.board[row][col].x + 12, this.board[row][col].y + 12, this.board[row][col].kind);
               this.board[row][col].kind = -1;
            }
         }
      }

      this.dropTiles();

      for(int i = 0; i < newGems.length; ++i) {
         int cell = newGems[i].cell;
         this.board[cell / 8][cell % 8].kind = newGems[i].kind;
      }

      if(combo > 1) {
         Engine.showFloatingText((new StringBuffer("Combo x")).append(combo).toString(), Engine.centerX, Engine.centerY, -1, 1, 20);
      }

      if(messages.size() > 0) {
         for(int i = 0; i < messages.size(); ++i) {
            Engine.showFloatingText((String)messages.elementAt(i), Engine.centerX, Engine.centerY + 40, -1, 1, i * 30);
         }
      }

      for(int i = 0; i < 2; ++i) {
         FriendEntry player;
         (player = (FriendEntry)FriendManager.players.elementAt(i)).showEmote(4);
         if(player.playerId != this.currentTurn && player.attack > 0) {
            FriendEntry attacker;
            // The walk starts only if the attacker is not already attacking, so a cascade does not
            // restart it; attackState -1 then lets update run the countdown.
            if((attacker = FriendManager.findPlayer(this.currentTurn)).attackState != -1) {
               attacker.moveTo(player.x, player.y);
            }

            attacker.attackState = -1;
            if(player.shield > 0) {
               player.shieldBlink = 20;
            }
         }
      }

      Engine.requestRepaint();
   }

   /**
    * Handles the server's echo of a move. The local swap has already been shown, so it only checks
    * matches, ending the turn if there are none and rechecking after cascades. An opponent's move
    * is replayed with swapTiles; for player id -1 the swapping flag and selection are dropped at
    * once, so update neither reverts nor resends it. Ignored after the game ends.
    */
   public final void applyMove(int playerId, int from, int to) {
      if(!this.gameOver) {
         Enemy mover;
         // State 4 is the defender pose from an attack; a player who moves leaves it.
         if((mover = FriendManager.findPlayer(playerId)) != null && mover.state == 4) {
            mover.state = 0;
         }

         if(playerId == GameMidlet.player.playerId) {
            this.endTurnAfterCheck = true;
            this.findMatches();
            this.checkMatchesOnSettle = true;
         } else {
            this.leftSoftKey = FriendManager.waitingSoftKey;
            this.rightSoftKey = null;
            this.swapFrom = from;
            this.cursor = to;
            this.swapTiles();
            if(playerId == -1) {
               this.swapping = false;
               this.swapFrom = -1;
            }
         }
      }
   }

   /**
    * Starts a new turn with a fresh deadline. The local player gets the select and pass keys, or
    * sends a no-moves message at once if hasPossibleMove fails; otherwise the keys are hidden.
    * Ignored after the game ends.
    */
   public final void setTurn(int turn) {
      if(!this.gameOver) {
         this.swapFrom = -1;
         FriendManager.turnDeadline = System.currentTimeMillis() + FriendManager.turnSeconds * 1000;
         this.currentTurn = turn;
         this.checkMatchesOnSettle = false;
         if(turn == GameMidlet.player.playerId) {
            if(!this.hasPossibleMove()) {
               Console.getInstance().sendNoMoves();
            } else {
               this.rightSoftKey = this.passSoftKey;
               this.leftSoftKey = this.selectSoftKey;
            }
         } else {
            this.endTurnAfterCheck = false;
            this.leftSoftKey = null;
            this.rightSoftKey = null;
         }

      }
   }

   /**
    * Refills the whole board with the drop-in animation; for the local player, moves are checked
    * once it settles.
    */
   public final void resetBoard(int turn, byte[][] gems) {
      this.currentTurn = turn;
      if(turn == GameMidlet.player.playerId) {
         this.checkMovesOnSettle = true;
      }

      this.fillBoard(gems);
   }

   /**
    * With boardActive false, update calls resetForNewGame unless a result is still pending.
    */
   public final void close() {
      super.close();
      FriendManager.boardActive = false;
      this.gameOver = false;
      Dialog.getInstance().hide();
      this.winnerId = -1;

      for(int i = 0; i < FriendManager.players.size(); ++i) {
         FriendEntry player;
         (player = (FriendEntry)FriendManager.players.elementAt(i)).reset();
         player.showEmote(4);
      }

   }

   /**
    * Sizes the results dialog: width is the widest line plus 20, at least 176, and at least
    * 240*scale on screens 240 or wider; height is lines*lineSpacing + 2*margin + 10 + titleHeight,
    * and the dialog sits 10 pixels above the soft keys. gameOver then makes applyMove and setTurn
    * ignore later messages.
    */
   public final void showResults(Vector lines) {
      Dialog dialog = Dialog.getInstance();
      String title = "";
      dialog.title = title;
      dialog.titleWidth = Engine.textFont.stringWidth(dialog.title) + 20 * Metrics.scale;
      if(dialog.titleWidth < 50 + 20 * Metrics.scale) {
         dialog.titleWidth = 50 + 20 * Metrics.scale;
      }

      dialog.lines = lines;
      dialog.height = dialog.lines.size() * Metrics.lineSpacing + (Metrics.margin << 1) + 10 + Theme.titleHeight;
      dialog.width = 0;

      for(int i = 0; i < dialog.lines.size(); ++i) {
         String line = (String)dialog.lines.elementAt(i);
         if(Engine.textFont.stringWidth(line) + 20 > dialog.width) {
            dialog.width = Engine.textFont.stringWidth(line) + 20;
         }
      }

      if(dialog.width < 176) {
         dialog.width = 176;
      }

      if(Engine.screenWidth >= 240 && dialog.width < 240 * Metrics.scale) {
         dialog.width = 240 * Metrics.scale;
      }

      dialog.x = (Engine.screenWidth - dialog.width) / 2;
      dialog.y = Engine.screenHeight - Engine.softKeyHeight - dialog.height - 10;
      Dialog.getInstance().leftSoftKey = new Layer(Strings.okLabel, -1, this);
      this.leftSoftKey = FriendManager.gameOverSoftKey;
      this.rightSoftKey = null;
      this.currentTurn = -1;
      FriendManager.finishGame();
      this.centerSoftKey = null;
      this.gameOver = true;
   }

   /**
    * Overwrites kinds in place with no animation; the Gem objects must already exist from
    * fillBoard.
    */
   public final void setBoard(byte[][] gems) {
      for(int row = 7; row >= 0; --row) {
         for(int col = 7; col >= 0; --col) {
            this.board[row][col].kind = gems[row][col];
         }
      }

   }

   static {
      Static.regClass(62);
      cinitclone();
   }

   public static void cinitclone() {

   }

   /**
    * Drops the singleton so the next getInstance builds a new screen.
    */
   public static void clears() {
      instance = null;
   }
}
