/*
 * Sorts card codes and classifies them by rank, where rank is code / 4 and suit is ignored.
 * classifyHand relies on the ascending order from sortBytes for its consecutive-rank checks.
 */
package app.social;

public final class HandClassifier {

    /**
     * Sorts the bytes into ascending order.
     */
    public static void sortBytes(byte[] son) {
        // Exchange sort in place with O(n²) comparisons; empty and one-element arrays are left
        // unchanged.
        for (int i = 0; i < son.length - 1; i ++) {
            for (int j = i + 1; j < son.length; j ++) {
                if (son[i] > son[j]) {
                    byte middle = son[i];
                    son[i] = son[j];
                    son[j] = middle;
                }
            }
        }
    }

    /**
     * Classifies a sorted set of card codes by rank (code / 4): 0 single,
     * 2 pair, 3 triple, 4 three consecutive pairs, 5 four consecutive pairs,
     * 6 four of a kind, 1 run of three or more not ending on rank 12,
     * -1 anything else.
     */
    public static byte classifyHand(byte[] hand) {
        // Checks run in a fixed order and the first match wins; an empty array matches none and
        // returns -1.
        byte[] key = hand;
        boolean single = key.length == 1;
        if (single) {
            return 0;
        }
        boolean pair = key.length == 2
                && key[0] / 4 == key[1] / 4;
        if (pair) {
            return 2;
        }
        boolean three = key.length == 3
                && key[0] / 4 == key[1] / 4 && key[1] / 4 == key[2] / 4;
        if (three) {
            return 3;
        }
        boolean twoPairs6 = key.length == 6;
        if (twoPairs6) {
            // Odd indexes must share the previous card's rank and even indexes must be exactly one
            // rank higher: codes 4,5,8,9,12,13 give ranks 1,1,2,2,3,3 and return 4.
            for (int i = 1; i < key.length; i += 1) {
                if(i % 2 == 1
                        && key[i - 1] / 4 != key[i] / 4) {
                    twoPairs6 = false;
                    break;
                }
                if(i % 2 == 0
                        && key[i - 1] / 4 != key[i] / 4 - 1) {
                    twoPairs6 = false;
                    break;
                }
            }
        }
        if (twoPairs6) {
            return 4;
        }
        boolean twoPairs8 = key.length == 8;
        if (twoPairs8) {
            for (int i = 1; i < key.length; i += 1) {
                if(i % 2 == 1
                        && key[i - 1] / 4 != key[i] / 4) {
                    twoPairs8 = false;
                    break;
                }
                if(i % 2 == 0
                        && key[i - 1] / 4 != key[i] / 4 - 1) {
                    twoPairs8 = false;
                    break;
                }
            }
        }
        if (twoPairs8) {
            return 5;
        }
        boolean four = key.length == 4     && key[0] / 4 == key[1] / 4
                && key[1] / 4 == key[2] / 4     && key[2] / 4 == key[3] / 4;
        if (four) {
            return 6;
        }
        // A three-card triple has already returned 3, so a straight needs strictly increasing
        // ranks.
        boolean straight = key.length >= 3;
        if (straight) {
            for (int i = 1; i < key.length; i += 1) {
                if (key[i - 1] / 4 != key[i] / 4 - 1) {
                    straight = false;
                    break;
                }
            }
            // Runs ending on rank 12 are rejected, so codes 40,44,48 (ranks 10,11,12) give -1
            // while 0,5,9 give 1.
            if(key[key.length - 1] / 4 == 12){
                straight = false;
            }
        }
        if (straight) {
            return 1;
        }
        return -1;
    }
}
