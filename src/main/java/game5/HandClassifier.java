/*
 * Sorts card codes and labels a hand by rank, where rank is the code divided by 4. The labels are
 * 0 for a single, 2 for a pair, 3 for a triple, 6 for four of a kind, 4 or 5 for three or four
 * consecutive pairs, 1 for a run of three or more, and -1 for anything else.
 */
package game5;

public final class HandClassifier
{
    
    /**
     * Exchange sort, ascending and in place; the run checks in classifyHand need this order.
     */
    public static void sortBytes(byte[] arr) {
        for (int i=0; i<arr.length-1; i++) {
            for (int j=i+1; j<arr.length; j++) {
                if (arr[i]>arr[j] ) {
                    // swap
                    byte temp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = temp;
                }
            }
        }
    }
    
    public static byte classifyHand(byte[] cards)
    {
        if(cards.length==1)
            return 0;
        if((cards.length==2)&&((cards[0]/4)==(cards[1]/4)))
            return 2;
        if((cards.length==3)&&((cards[0]/4)==(cards[1]/4))&&((cards[1]/4)==(cards[2]/4)))
            return 3;
        boolean isStraight;
        // runs of consecutive pairs
        isStraight=false;
        if(cards.length==6){
        // Odd positions must repeat the previous rank and even positions must step up by one, so
        // codes 8,9,12,13,16,17 give ranks 2,2,3,3,4,4 and return 4.
        for(int i=1;i<cards.length;i++)
        {
            if((i%2==1)&&((cards[i-1]/4)!=(cards[i]/4)))
            {break;}
            if((i%2==0)&&((cards[i-1]/4)!=(cards[i]/4)-1))
            {break;}
            if(i==cards.length-1)
                isStraight=true;
        }
        if(isStraight)
            return 4;
        }
        if(cards.length==8){
        for(int i=1;i<cards.length;i++)
        {
            if((i%2==1)&&((cards[i-1]/4)!=(cards[i]/4)))
            {break;}
            if((i%2==0)&&((cards[i-1]/4)!=(cards[i]/4)-1))
            {break;}
            if(i==cards.length-1)
                isStraight=true;
        }
        if(isStraight)
            return 5;
        }
        if((cards.length==4)&&((cards[0]/4)==(cards[1]/4))&&((cards[1]/4)==(cards[2]/4))&&((cards[2]/4)==(cards[3]/4)))
            return 6;
        isStraight=false;
        if(cards.length>=3)
        for(int i=1;i<cards.length;i++)
        {
            if((cards[i-1]/4)!=(cards[i]/4)-1)
            {break;}
            if(i==cards.length-1)
            {
                // A run ending on rank 12 is rejected, so ranks 10,11,12 return -1 while ranks
                // 3,4,5 return 1.
                if(cards[cards.length-1]/4==12)
                    isStraight=false;
                else
                    isStraight=true;
            }
        }
        if(isStraight)
            return 1;
        // An empty hand fails every check and ends up here.
        return -1;
    }
    
}
