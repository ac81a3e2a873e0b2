/*
 * Classifies a hand of card indices: sortBytes orders the array ascending in place, which
 * detectPattern requires, and detectPattern compares ranks (index / 4) to return a combination
 * code from -1 to 6.
 */
package app.friends;

/**
 * Byte-array utilities: in-place sorting and card-combination classification
 * of a set of card indices.
 */
public final class ByteArrayUtil {
    // Sorts in place in ascending order.
    public static void sortBytes(byte[] values) {
        // Exchange sort: each pass swaps any later, smaller element into slot i, so after pass i
        // slots 0..i hold the smallest values in order; arrays of length 0 or 1 are left
        // untouched.
        for (int i = 0; i < values.length - 1; ++i) {
            for (int j = i + 1; j < values.length; ++j) {
                if (values[i] <= values[j]) continue;
                byte temp = values[i];
                values[i] = values[j];
                values[j] = temp;
            }
        }
    }

    // Returns the combination code of an ascending set of card indices (rank = index / 4), or -1 if none matches.
    public static byte detectPattern(byte[] values) {
        // Checks run in order and the first match wins; the lengths keep them apart, so a triple
        // can never reach the run check. An empty array matches nothing and returns -1.
        if (values.length == 1) {
            return 0;
        }
        if (values.length == 2 && values[0] / 4 == values[1] / 4) {
            return 2;
        }
        if (values.length == 3 && values[0] / 4 == values[1] / 4 && values[1] / 4 == values[2] / 4) {
            return 3;
        }
        boolean straightPlus = values.length == 6;
        if (straightPlus) {
            for (int i = 1; i < values.length; ++i) {
                // Odd positions must share the previous card's rank, even positions must be
                // exactly one rank higher: indices 0,1,4,5,8,9 give ranks 0,0,1,1,2,2 and code 4.
                if (i % 2 == 1 && values[i - 1] / 4 != values[i] / 4) {
                    straightPlus = false;
                    break;
                }
                if (i % 2 == 0 && values[i - 1] / 4 != values[i] / 4 - 1) {
                    straightPlus = false;
                    break;
                }
            }
        }
        if (straightPlus) {
            return 4;
        }
        straightPlus = values.length == 8;
        if (straightPlus) {
            for (int i = 1; i < values.length; ++i) {
                if (i % 2 == 1 && values[i - 1] / 4 != values[i] / 4) {
                    straightPlus = false;
                    break;
                }
                if (i % 2 == 0 && values[i - 1] / 4 != values[i] / 4 - 1) {
                    straightPlus = false;
                    break;
                }
            }
        }
        if (straightPlus) {
            return 5;
        }
        if (values.length == 4 && values[0] / 4 == values[1] / 4 && values[1] / 4 == values[2] / 4 && values[2] / 4 == values[3] / 4) {
            return 6;
        }
        // A run of three or more strictly consecutive ranks, e.g. 0,5,9 (ranks 0,1,2), gives 1; a
        // run ending at rank 12, such as 40,44,48, is rejected.
        straightPlus = values.length >= 3;
        if (straightPlus) {
            for (int i = 1; i < values.length; ++i) {
                if (values[i - 1] / 4 == values[i] / 4 - 1) continue;
                straightPlus = false;
                break;
            }
        }
        if (straightPlus) {
            straightPlus = values[values.length - 1] / 4 != 12;
        }
        if (straightPlus) {
            return 1;
        }
        return -1;
    }
}
