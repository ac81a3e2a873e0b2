package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The messages of game type 22, the match-three battle: after the game switch (message 61) it is
 * MessageHandler's fallback, and gets every message that MessageHandler does not handle. It
 * hands the battle's messages (40-46) to MatchBoard, and the others on to Server. A board is 64
 * colours, row by row.
 */
public final class GameType22Handler extends BaseHandler {
    public static GameType22Handler instance;

    /**
     * Reads must follow the server's field order exactly. A short payload throws IOException,
     * which is printed, and the rest of that message is skipped.
     */
    public void handlePacket(GameEvent packet) {
        DataInputStream in = packet.data();
        MatchBoard board = MatchBoard.getInstance();
        try {
            switch (packet.command) {
                case 40: {
                    // The start: the first player, the turn's seconds, the two fighters (id, hp,
                    // maximum hp, mp, maximum mp) and the board. The fighters are the table's units.
                    int firstPlayer = in.readInt();
                    // A signed byte, so a value above 127 reads as negative.
                    int seconds = in.readByte();
                    Vector fighters = new Vector();
                    for (int i = 0; i < 2; i++) {
                        int id = in.readInt();
                        // A fighter who is not seated at the table gets a bare card with only its
                        // id and stats.
                        CardArt unit = GameScreen.findPlayer(id);
                        if (unit == null) {
                            unit = new CardArt();
                            unit.id = id;
                        }
                        unit.hp = in.readShort();
                        unit.maxHp = in.readShort();
                        unit.mp = in.readShort();
                        unit.maxMp = in.readShort();
                        fighters.addElement(unit);
                    }
                    // The seats are replaced by the two fighters, so later findPlayer calls find
                    // only these two.
                    GameScreen.units = fighters;
                    GameScreen.unitCount = fighters.size();
                    byte[][] grid = readBoard(in);
                    // The board screen is entered before startLevel gets the grid.
                    board.onEnter();
                    board.startLevel(firstPlayer, seconds, grid);
                    break;
                }
                case 41:
                    // A swap: the player, and its two cells.
                    board.onTargetChosen(in.readInt(), in.readByte(), in.readByte());
                    break;
                case 42: {
                    // A move result: the cells cleared, the refills (cell, colour), the longest
                    // chain, per fighter (id, hp change, mp change, hits, bonus, glowing), the
                    // attacker that wins the exchange (-1 none), a double attack, and the texts.
                    byte[] cleared = new byte[in.readByte()];
                    in.readFully(cleared);
                    MoveInfo[] refills = new MoveInfo[in.readByte()];
                    for (int i = 0; i < refills.length; i++) {
                        refills[i] = new MoveInfo(in.readByte(), in.readByte());
                    }
                    byte maxChain = in.readByte();
                    for (int i = 0; i < 2; i++) {
                        // Both ids must be among the fighters set by message 40.
                        CardArt unit = GameScreen.findPlayer(in.readInt());
                        // Added to any change still pending, not assigned.
                        unit.hpDelta += in.readShort();
                        unit.mpDelta += in.readShort();
                        unit.hits = in.readByte();
                        unit.bonus = in.readByte();
                        unit.glowing = in.readBoolean();
                    }
                    // These two are set on the board before applyMove, which gets the rest of the
                    // message as arguments.
                    board.attackerId = in.readInt();
                    board.doubleAttack = in.readBoolean();
                    board.applyMove(cleared, refills, maxChain, readLines(in));
                    break;
                }
                case 43:
                    // A new board for the player whose turn it is.
                    board.loadBoard(in.readInt(), readBoard(in));
                    break;
                case 44:
                    board.onTurnChanged(in.readInt());
                    break;
                case 45:
                    board.setBoard(readBoard(in));
                    break;
                case 46:
                    // The end of the battle: its result, in lines.
                    board.showMessages(readLines(in));
                    break;
                default:
                    // Anything else goes to Server with its payload unread.
                    Server.getInstance().handlePacket(packet);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[][] readBoard(DataInputStream in) throws IOException {
        // Eight rows of eight bytes, 64 in all. A payload shorter than that throws.
        byte[][] grid = new byte[8][8];
        for (int row = 0; row < 8; row++) {
            in.readFully(grid[row]);
        }
        return grid;
    }

    /** A count, then as many UTF strings. */
    private static Vector readLines(DataInputStream in) throws IOException {
        Vector lines = new Vector();
        // The count is a signed byte, so 0 or a negative count gives an empty list.
        for (int n = in.readByte(); n > 0; n--) {
            lines.addElement(in.readUTF());
        }
        return lines;
    }
}
