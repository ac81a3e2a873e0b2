/*
 * Sorts card codes and classifies them into a combination type, using rank = code / 4 as Card
 * does. sortBytes must run first, because classify compares neighbouring cards in ascending order.
 */
package app.cards;

public final class HandRanker {
    /**
     * Exchange sort in place, ascending by code; empty or one-element arrays pass through
     * untouched.
     */
    public static void sortBytes(byte[] cards) {
        for (int i = 0; i < cards.length - 1; i++) {
            for (int j = i + 1; j < cards.length; j++) {
                if (cards[i] > cards[j]) {
                    byte tmp = cards[i];
                    cards[i] = cards[j];
                    cards[j] = tmp;
                }
            }
        }
    }

    // Returns the combination type of the sorted cards, or -1 if they form none.
    public static byte classify(byte[] cards) {
        // Results are 0 single, 2 pair, 3 triple, 4 three consecutive pairs, 5 four consecutive
        // pairs, 6 four of one rank and 1 run. An empty array falls through to -1.
        boolean single = cards.length == 1;
        if (single) return 0;
        boolean pair = cards.length == 2 && cards[0] / 4 == cards[1] / 4;
        if (pair) return 2;
        boolean triple = cards.length == 3 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4;
        if (triple) return 3;
        boolean threePairs = false;
        if (cards.length == 6) {
            threePairs = true;
            // Odd positions must match the previous rank and even positions must be exactly one
            // higher. Ranks 3,3,4,4,5,5 pass; 3,3,5,5,6,6 fail at index 2.
            for (int i = 1; i < cards.length; i++) {
                if (i % 2 == 1 && cards[i - 1] / 4 != cards[i] / 4) {
                    threePairs = false;
                    break;
                }
                if (i % 2 == 0 && cards[i - 1] / 4 != cards[i] / 4 - 1) {
                    threePairs = false;
                    break;
                }
            }
        }
        if (threePairs) return 4;
        boolean fourPairs = false;
        if (cards.length == 8) {
            fourPairs = true;
            for (int i = 1; i < cards.length; i++) {
                if (i % 2 == 1 && cards[i - 1] / 4 != cards[i] / 4) {
                    fourPairs = false;
                    break;
                }
                if (i % 2 == 0 && cards[i - 1] / 4 != cards[i] / 4 - 1) {
                    fourPairs = false;
                    break;
                }
            }
        }
        if (fourPairs) return 5;
        boolean bomb = cards.length == 4 && cards[0] / 4 == cards[1] / 4 && cards[1] / 4 == cards[2] / 4 && cards[2] / 4 == cards[3] / 4;
        if (bomb) return 6;
        boolean straight = false;
        // Checked last, so a six-card run of single ranks, which fails the pair test at index 1,
        // still reaches this test.
        if (cards.length >= 3) {
            straight = true;
            for (int i = 1; i < cards.length; i++) {
                if (cards[i - 1] / 4 != cards[i] / 4 - 1) {
                    straight = false;
                    break;
                }
            }
            // A run may not end on the highest rank
            straight = cards[cards.length - 1] / 4 == 12 ? false : straight;
        }
        if (straight) return 1;
        return -1;
    }
}
