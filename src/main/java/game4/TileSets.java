/*
 * Static helpers that sort a byte array of cards in ascending order and classify it as a
 * combination, where a card's rank is its value divided by 4. classifyHand compares neighbouring
 * cards, so it expects the array to be sorted first, for example by sortBytes.
 */
package game4;

public final class TileSets{
    
    /**
     * Sorts in place by swapping each later, smaller element into position i. The cost is
     * quadratic in the array length.
     */
    public static void sortBytes(byte[] cards)
	  {
	    for (int i = 0; i < cards.length - 1; i++) {
	      for (int j = i + 1; j < cards.length; j++) {
	        if (cards[i] > cards[j])
	        {
	          byte tmp = cards[i];
	          cards[i] = cards[j];
	          cards[j] = tmp;
	        }
	      }
	    }
	  }
	  
	  /**
	   * Return codes are 0 for a single, 2 for a pair, 3 for a triple, 4 for three consecutive
	   * pairs, 5 for four consecutive pairs and 6 for four of a rank. A run of three or more
	   * consecutive ranks returns 1 unless it ends at rank 12. Anything else returns -1, including
	   * an empty array.
	   */
	  public static byte classifyHand(byte[] cards)
	  {
	    if (cards.length == 1) {
	      return 0;
	    }
	    if ((cards.length == 2) && (cards[0] / 4 == cards[1] / 4)) {
	      return 2;
	    }
	    if ((cards.length == 3) && (cards[0] / 4 == cards[1] / 4) && (cards[1] / 4 == cards[2] / 4)) {
	      return 3;
	    }
	    boolean fineCondition = false;
	    if (cards.length == 6)
	    {
	      fineCondition = true;
	      // Odd positions must match the previous card's rank, and even positions must be one rank
	      // higher than it. Cards 0,1,4,5,8,9 have ranks 0,0,1,1,2,2 and pass.
	      for (int i = 1; i < cards.length; i++)
	      {
	        if ((i % 2 == 1) && (cards[(i - 1)] / 4 != cards[i] / 4))
	        {
	          fineCondition = false;
	          break;
	        }
	        if ((i % 2 == 0) && (cards[(i - 1)] / 4 != cards[i] / 4 - 1))
	        {
	          fineCondition = false;
	          break;
	        }
	      }
	    }
	    if (fineCondition) {
	      return 4;
	    }
	    if (cards.length == 8)
	    {
	      fineCondition = true;
	      for (int i = 1; i < cards.length; i++)
	      {
	        if ((i % 2 == 1) && (cards[(i - 1)] / 4 != cards[i] / 4))
	        {
	          fineCondition = false;
	          break;
	        }
	        if ((i % 2 == 0) && (cards[(i - 1)] / 4 != cards[i] / 4 - 1))
	        {
	          fineCondition = false;
	          break;
	        }
	      }
	    }
	    if (fineCondition) {
	      return 5;
	    }
	    if ((cards.length == 4) && (cards[0] / 4 == cards[1] / 4) && (cards[1] / 4 == cards[2] / 4) && (cards[2] / 4 == cards[3] / 4)) {
	      return 6;
	    }
	    int biColor = 0;
	    if (cards.length >= 3) {
	      biColor = 1;
	      for (int i = 1; i < cards.length; i++) {
	        if (cards[(i - 1)] / 4 != cards[i] / 4 - 1)
	        {
	          biColor = 0;
	          break;
	        }
	      }
	    }
	    if (biColor != 0) {
	      // A run such as 0,4,8 (ranks 0,1,2) returns 1, but a run whose top rank is 12 returns
	      // -1.
	      return (byte)(cards[(cards.length - 1)] / 4 == 12 ? -1 : 1);
	    }
	    return -1;
	  }
}
