package app.board;

/**
 * Sorts card values and classifies a group of them by rank (value / 4) alone, ignoring suit.
 * classifyHand expects ascending input, as sortBytes produces, because each pattern test compares
 * neighbours in order.
 */
public final class HandUtil {
    // Static helpers for sorting cards and classifying hand types.
    public static void sortBytes(byte[] array) {
        // Exchange sort done in place. Empty and single-element arrays are left unchanged.
        for (int i = 0; i < array.length - 1; i++) {
            for (int j = i + 1; j < array.length; j++) {
                if (array[i] > array[j]) {
                    byte hold = array[i];
                    array[i] = array[j];
                    array[j] = hold;
                }
            }
        }
    }

    /**
     * Codes are 0 single, 2 pair, 3 triple, 4 three consecutive pairs, 5 four consecutive pairs, 6
     * four equal ranks, 1 run of three or more, and -1 for none, including an empty array.
     */
    public static byte classifyHand(byte[] indices) {
        if (indices.length == 1) {
            return (byte) 0;
        }
        if (indices.length == 2 && indices[0] / 4 == indices[1] / 4) {
            return (byte) 2;
        }
        if (indices.length == 3 && indices[0] / 4 == indices[1] / 4 && indices[1] / 4 == indices[2] / 4) {
            return (byte) 3;
        }
        boolean type3 = false;
        if (indices.length == 6) {
            boolean bool = true;
            int j = 1;
            while (j < indices.length) {
                // Odd positions must equal the previous rank and even positions must be exactly
                // one higher. Ranks 3,3,4,4,5,5 pass, while 3,3,5,5,6,6 fail at j=2.
                if (j % 2 == 1 && indices[j - 1] / 4 != indices[j] / 4) {
                    bool = false;
                }
                if (j % 2 == 0 && indices[j - 1] / 4 != (indices[j] / 4) - 1) {
                    bool = false;
                }
                j++;
            }
            type3 = bool;
        }
        if (type3) {
            return (byte) 4;
        }
        boolean type4 = false;
        if (indices.length == 8) {
            boolean bool2 = true;
            int j2 = 1;
            while (j2 < indices.length) {
                if (j2 % 2 == 1 && indices[j2 - 1] / 4 != indices[j2] / 4) {
                    bool2 = false;
                }
                if (j2 % 2 == 0 && indices[j2 - 1] / 4 != (indices[j2] / 4) - 1) {
                    bool2 = false;
                }
                j2++;
            }
            type4 = bool2;
        }
        if (type4) {
            return (byte) 5;
        }
        if (indices.length == 4 && indices[0] / 4 == indices[1] / 4 && indices[1] / 4 == indices[2] / 4 && indices[2] / 4 == indices[3] / 4) {
            return (byte) 6;
        }
        boolean type1 = false;
        if (indices.length >= 3) {
            boolean bool3 = true;
            int j3 = 1;
            while (true) {
                if (j3 < indices.length) {
                    // Each rank must be exactly one above the one before, and the loop stops at
                    // the first gap.
                    if (indices[j3 - 1] / 4 != (indices[j3] / 4) - 1) {
                        bool3 = false;
                        break;
                    }
                    j3++;
                } else {
                    break;
                }
            }
            // A run that ends on rank 12 is rejected, so ranks 10,11,12 return -1.
            if (indices[indices.length - 1] / 4 == 12) {
                bool3 = false;
            }
            type1 = bool3;
        }
        if (type1) {
            return (byte) 1;
        }
        return (byte) -1;
    }
}
