/*
 * Tests TileClassifier.classifyTiles on hands of tiles sorted with sortBytes, covering one example
 * of each hand kind and several hands that must yield -1.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileClassifierTest {
    /** Sorts the tiles as the table does before it classifies them. A tile is rank * 4 + suit. */
    private static int classify(int[] tiles) {
        byte[] bytes = new byte[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            bytes[i] = (byte) tiles[i];
        }
        // The classifier expects a sorted hand, so sorting first lets each test list its tiles in
        // any order.
        TileClassifier.sortBytes(bytes);
        return TileClassifier.classifyTiles(bytes);
    }

    @Test
    public void eachKindOfHand() {
        assertEquals(0, classify(new int[]{17}));
        assertEquals(2, classify(new int[]{9, 8}));
        // 10, 8 and 9 all have rank 2, which gives three of a kind, kind 3.
        assertEquals(3, classify(new int[]{10, 8, 9}));
        assertEquals(6, classify(new int[]{11, 9, 8, 10}));
        // Ranks 2, 0 and 1 form a run, and a five-tile run from rank 1 to 5 gives the same kind 1.
        assertEquals(1, classify(new int[]{8, 0, 4}));
        assertEquals(1, classify(new int[]{20, 4, 12, 8, 16}));
        // Pairs of ranks 0, 1 and 2 give kind 4, and four consecutive pairs of ranks 0 to 3 give
        // kind 5.
        assertEquals(4, classify(new int[]{9, 0, 5, 4, 8, 1}));
        assertEquals(5, classify(new int[]{13, 0, 5, 4, 8, 1, 12, 9}));
    }

    @Test
    public void invalidHands() {
        assertEquals(-1, classify(new int[]{8, 12}));
        assertEquals(-1, classify(new int[]{8, 9, 13}));
        // Ranks 0, 1 and 3 leave a gap, so they form no run.
        assertEquals(-1, classify(new int[]{0, 4, 12}));
        assertEquals(-1, classify(new int[]{40, 44, 48}));
        // Pairs of ranks 0, 1 and 3 are not consecutive.
        assertEquals(-1, classify(new int[]{0, 1, 4, 5, 12, 13}));
        assertEquals(-1, classify(new int[]{0, 1, 4, 5, 8, 12, 13, 16}));
        assertEquals(-1, classify(new int[]{8, 9, 10, 12}));
    }
}
