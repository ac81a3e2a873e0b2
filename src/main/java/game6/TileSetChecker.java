/*
 * Classifies card selections by rank, found by dividing each index by 4. sortBytes orders the
 * indices in place, ascending and by signed byte value. classify relies on that order: its pair
 * and run tests compare each index only with its neighbour. The tests run in a fixed sequence and
 * the first match wins, so three cards of one rank return 3 and never 1.
 */
package game6;

// Sorts card indices and classifies a sorted selection (rank = index / 4):
// 0 single, 2 pair, 3 three of a kind, 4 three consecutive pairs, 5 four consecutive pairs,
// 6 four of a kind, 1 run of three or more not ending on rank 12, -1 anything else.
public final class TileSetChecker {
    public static void sortBytes(byte[] values) {
        for (int i = 0; i < values.length - 1; i++) {
            for (int j = i + 1; j < values.length; j++) {
                if (values[i] > values[j]) {
                    byte temp = values[i];
                    values[i] = values[j];
                    values[j] = temp;
                }
            }
        }
    }

    /**
     * An empty array passes no test and returns -1. A single card returns 0 whatever its index.
     */
    public static byte classify(byte[] input) {

        boolean isSingle = (input.length == 1 ? true : false);
        if (isSingle)
            return 0;

        boolean isTwo = (input.length == 2 && (input[0] / 4) == input[1] / 4
                ? true : false);
        if (isTwo)
            return 2;

        boolean isInOrder = (input.length == 3
                && (input[0] / 4) == input[1] / 4
                && input[1] / 4 == input[2] / 4 ? true : false);
        if (isInOrder)
            return 3;

        boolean isEvenOrder = true;
        // Pairs of consecutive ranks: odd positions must match the previous rank, and even
        // positions must be one rank higher. For example, 8,9,12,13,16,17 has ranks 2,2,3,3,4,4
        // and returns 4.
        if (input.length == 6) {
            for (int i = 1; i < input.length; i++) {
                if (i % 2 == 1) {
                    if (input[i - 1] / 4 != input[i] / 4) {
                        isEvenOrder = false;
                        break;
                    }
                } else if (i % 2 == 0) {
                    if (input[i - 1] / 4 != input[i] / 4 - 1) {
                        isEvenOrder = false;
                        break;
                    }
                }

            }
        } else {
            isEvenOrder = false;
        }

        if (isEvenOrder)
            return 4;

        boolean isOddSum = true;
        // Same pair-run test for eight cards.
        if (input.length == 8) {
            for (int i = 1; i < input.length; i++) {
                if (i % 2 == 1) {
                    if (input[i - 1] / 4 != input[i] / 4) {
                        isOddSum = false;
                        break;
                    }
                } else if (i % 2 == 0) {
                    if (input[i - 1] / 4 != input[i] / 4 - 1) {
                        isOddSum = false;
                        break;
                    }
                }

            }
        } else {
            isOddSum = false;
        }

        if (isOddSum)
            return 5;

        boolean isRun = (input.length == 4
                && (input[0] / 4) == input[1] / 4
                && input[1] / 4 == input[2] / 4
                && input[2] / 4 == input[3] / 4 ? true : false);
        if (isRun) {
            return 6;
        }

        boolean isRollUnder = true;
        // Every rank must be one more than the one before, so 0,5,9 (ranks 0,1,2) returns 1. A run
        // ending on rank 12, such as 40,44,48, returns -1.
        if (input.length >= 3) {
            for (int i = 1; i < input.length; i++) {
                if (input[i - 1] / 4 != input[i] / 4 - 1) {
                    isRollUnder = false;
                    break;
                }
            }
            if (input[input.length - 1] / 4 == 12) {
                isRollUnder = false;
            }
        } else {
            isRollUnder = false;
        }
        if (isRollUnder) {
            return 1;
        } else {
            return -1;
        }
    }
}
