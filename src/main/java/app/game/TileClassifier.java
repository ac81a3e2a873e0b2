package app.game;

public final class TileClassifier
{
    
	/**
	 * Sorts in place into ascending order. classifyTiles relies on this, since its sequence tests
	 * compare neighbours.
	 */
	public static void sortBytes(final byte[] byteArr)
    {
        for (int i = 0; i < byteArr.length - 1; ++i)
        {
            for (int j = i + 1; j < byteArr.length; ++j)
            {
                if (byteArr[i] > byteArr[j])
                {
                    final byte tmpByte = byteArr[i];
                    byteArr[i] = byteArr[j];
                    byteArr[j] = tmpByte;
                }
            }
        }
    }

	// Tiles with the same value / 4 count as equal
	public static byte classifyTiles(final byte[] array) {
        // Test for single
        if (array.length == 1)
		{
			return 0;
		}

        // Test for pair
        if (array.length == 2 && array[0] / 4 == array[1]/ 4)
		{
			return 2;
		}

        // Test for trio
        if (array.length == 3 && array[0]/4 == array[1]/4
            && array[1]/4 == array[2]/4)
		{
			return 3;
		}

        // Test for three consecutive pairs
        if (array.length == 6)
        {
            boolean isPairSequence = true;
            for (int i = 1; i < array.length; i++)
            {
                // odd index: second tile of a pair; even index: next pair is one higher
                if (i % 2 == 1 && array[i-1]/4 != array[i]/4)
                {
                    isPairSequence = false;
                    break;
                }
                else if (i % 2 == 0 && array[i-1]/4 != array[i]/4 - 1)
                {
                    isPairSequence = false;
                    break;
                }
            }
            if (isPairSequence)
			{
				return 4;
			}
        }

        // Test for four consecutive pairs
        if (array.length == 8)
        {
            boolean isPairSequence = true;
            for (int i = 1; i < array.length; i++)
            {
                // odd index: second tile of a pair; even index: next pair is one higher
                if (i % 2 == 1 && array[i-1]/4 != array[i]/4)
                {
                    isPairSequence = false;
                    break;
                }
                else if (i % 2 == 0 && array[i-1]/4 != array[i]/4 - 1)
                {
                    isPairSequence = false;
                    break;
                }
            }
            if (isPairSequence)
			{
				return 5;
			}
        }

        // Test for four of a kind
        if (array.length == 4 &&
            array[0]/4 == array[1]/4 && array[1]/4 == array[2]/4 && array[2]/4 == array[3]/4)
		{
			return 6;
		}

        // Test for a run of consecutive values, not ending on 12
        if (array.length >= 3)
        {
            boolean isSequence = true;
            for (int i = 1; i < array.length; i++)
            {
                if (array[i-1]/4 != array[i]/4 - 1)
                {
                    isSequence = false;
                    break;
                }
            }
            if (isSequence && array[array.length - 1]/4 != 12)
            {
                return 1;
            }
        }

        // Return nonmatched
        return -1;
    }
}
