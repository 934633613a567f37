package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Utility class for drawing cards and chips and for evaluating poker hands.
 * Cards are indexed 0-51; the rank is the index modulo 13 and the suit the index divided by 13.
 */
public final class CardUtil {
    
    //Just to initialize the random function
    private static Random random = new Random();
    
    /** Different images of cards of different faces of large type. */
    private static Image cardsLarge;
    /** Bitmap image for large numbers.*/
    private static Image largeNumbers;
    /** Bitmap image for large suits.*/
    private static Image suitsLarge;
    /** Bitmap image for small cards*/
    private static Image cardsSmall;
    /** Bitmap image for small numbers*/
    private static Image smallNumbers;
    /** Bitmap image for small suits*/
    private static Image suitsSmall;
    
    /** Different chips of different types */
    private static Sprite chipSprite;
    
    /** The card and number images: {0 large cards, 1 small cards, 2 large numbers, 3 small numbers}*/
    private static final String[] cardImagePaths = {
    	"/cards_large.png",
	"/cards_small.png",
    	"/largeno.png",
	"/smallno.png",
    };
    /** The suit images: {0 large, 1 small} */
    private static final String[] suitImagePaths = {
    	"/suits_large.png",
	"/suits_small.png",
    };
    /** The offsets to move the numbers for lining up and looks.*/
    private static int smallNumberOffsetY = 2;
    private static int smallSuitOffsetY = 8;
    private static int largeNumberOffsetY = 3;
    private static int largeSuitOffsetY = 13;

    
    /** Number of cards that make up each hand type, used for the hand key.
     */
    private static final int[] handCardCounts = {
            //nothing,pair,two pair,three of a kind,straight,flush,full house,four of a kind,straight flush
            0, 2, 4, 3, 5, 5, 5, 4, 5 
    };
    
    /** Point schemes and tables */     
    public static final int[][] pointsTable = {
    	{0, 100000, 120000, 140000, 160000, 180000, 200000, 220000, 240000},
    	{0, 0, 1300, 1400, 1500, 1600, 1700, 1800, 1900}
    };

    //----- Odds tables ----------------------------------------------
    // indexed by missing cards - 1, draw taken over from the other hand,
    // draw type (straight, flush, straight flush) and hand type (nothing, pair)
    public static final int[][][][] oddsTable = {
        {
            {
        	{5700,10000},{5800,20000},{5900,40000}
            },
            {
        	{3700,10000},{3800,20000},{3900,20000}
            }
        },
        {
            {
        	{4700,10000},{4800,10000},{4900,10000},
            },
            {
        	{2700,10000},{2800,10000},{2900,10000}
            }
        }
    };

    /** Utility method for loading the different card images (large/small variations)*/
    public static final void loadImages(){
        try {
            cardsLarge = Image.createImage(cardImagePaths[0]);
            cardsSmall = Image.createImage(cardImagePaths[1]); 
            largeNumbers = Image.createImage(cardImagePaths[2]);
            smallNumbers = Image.createImage(cardImagePaths[3]);
            suitsLarge  = Image.createImage(suitImagePaths[0]);
            suitsSmall  = Image.createImage(suitImagePaths[1]);
            
            // Chips load here as well; a failure in either step leaves the images null and later
            // drawing throws.
            loadChipSprite();
        } catch (IOException ioe) {
        }   
    }
    
    /**
     * Return the card index 0-51 into card rank (0-12).
     * @param index The card index
     * @return The rank of this index
     */
    public static final int getRank(int index) {
        return index % 13;
    }

    /**
     * Return the card index 0-51 into card suit (0-3).
     * @param index The card index
     * @return The suit
     */
    public static final int getSuit(int index) {
        return index / 13;
    }

    //0 - small, 1 - large sprite
    /**
     * Draws the given card, at the given coordinates, with the correct card face and suit.
     * This should be done within another repaint function.
     * @param g the graphics object to render to
     * @param number The number of the card to draw onto the screen 
     * @param offsetX The x position that needs to be drawn to the screen
     * @param offsetY The y position that needs to be drawn to the screen
     * @param up 0 if card faces up, 1 if card is face down 
     * @param styleIndex 0 - small card, 1 - large card
     */
  public static final void drawCard(Graphics g,int number,int offsetX,
              int offsetY,int up,int styleIndex){
        switch(styleIndex){
        case 0: //cardsSmall
            // The card image holds the face side in its left half and the back in its right half,
            // chosen by up.
            g.drawRegion(cardsSmall, (cardsSmall.getWidth()/2)*up, 0,
                    cardsSmall.getWidth()/2,cardsSmall.getHeight(),
                    0,offsetX,offsetY,
                    Graphics.TOP | Graphics.LEFT);
            if(up < 1){
                // Even suits take the upper half of the number image and odd suits the lower half.
                if(getSuit(number) % 2 == 0)
                    g.drawRegion(smallNumbers,
                            (smallNumbers.getWidth()/13)* getRank(number),
                            0,(smallNumbers.getWidth()/13),
                            smallNumbers.getHeight()/2,0,
                            offsetX+((cardsSmall.getWidth()/2) -
                            (smallNumbers.getWidth()/13))/2 - 2,
                            offsetY+smallNumberOffsetY,
                            Graphics.TOP | Graphics.LEFT);
                else
                    g.drawRegion(smallNumbers,
                         (smallNumbers.getWidth()/13)*getRank(number),
                            smallNumbers.getHeight()/2,
                        (smallNumbers.getWidth()/13),
                        smallNumbers.getHeight()/2,0,
                        offsetX+((cardsSmall.getWidth()/2) -
                                (smallNumbers.getWidth()/13))/2 - 2,
                            offsetY+smallNumberOffsetY,
                            Graphics.TOP | Graphics.LEFT);
                g.drawRegion(suitsSmall,(suitsSmall.getWidth()/4)*(getSuit(number)),
                        0,suitsSmall.getWidth()/4, suitsSmall.getHeight(), 
                        0,offsetX+((cardsSmall.getWidth()/2) -
                                (suitsSmall.getWidth()/4))/2,
                        offsetY + smallSuitOffsetY,
                        Graphics.TOP | Graphics.LEFT);
            }
            break;
        case 1://cardsLarge
            g.drawRegion(cardsLarge, (cardsLarge.getWidth()/2)*up,0,
                    cardsLarge.getWidth()/2,cardsLarge.getHeight(),
                    0,offsetX,offsetY,
                    Graphics.TOP | Graphics.LEFT);
            if(up < 1){//card faces up
                if(getSuit(number) % 2 == 0)
                    g.drawRegion(largeNumbers,
                            (largeNumbers.getWidth()/13)*getRank(number),0,
                            (largeNumbers.getWidth()/13),
                            largeNumbers.getHeight()/2,0,
                            offsetX+((cardsLarge.getWidth()/2) -
                                    (largeNumbers.getWidth()/13))/2 - 2,
                            offsetY + largeNumberOffsetY,
                            Graphics.TOP | Graphics.LEFT);
                else
                    g.drawRegion(largeNumbers,
                            (largeNumbers.getWidth()/13)*getRank(number),
                            largeNumbers.getHeight()/2,
                            (largeNumbers.getWidth()/13),
                            largeNumbers.getHeight()/2,0,
                            offsetX+((cardsLarge.getWidth()/2) -
                                (largeNumbers.getWidth()/13))/2 - 2,
                            offsetY + largeNumberOffsetY,
                            Graphics.TOP | Graphics.LEFT);
                g.drawRegion(suitsLarge,
                        (suitsLarge.getWidth()/4)*(getSuit(number)),0,
                        suitsLarge.getWidth()/4, suitsLarge.getHeight(), 0,
                        offsetX+((cardsLarge.getWidth()/2) -
                                (suitsLarge.getWidth()/4))/2,
                        offsetY + largeSuitOffsetY,
                         Graphics.TOP | Graphics.LEFT);
            }
            break;
        default:
            break;
        }
    }
  
    /**
     * Get the card sprite/image width, based on the style index.
     * @param styleIndex The style/img type of the card
     * @return The width of the card based on the style index
     */
    public static final int getCardWidth(int styleIndex) {
        int width = 0;
        switch (styleIndex) {
        case 0://cardsSmall
            width = cardsSmall.getWidth() / 2;
            break;
        case 1://cardsLarge
            width = cardsLarge.getWidth() / 2;
            break;
        default:
    	    break;
        }
        return width;
    }
    
    /**
     * Get the card sprite/image height based on the sprite type.
     * @param styleIndex The type of the sprite/img
     * @return The height of the sprite
     */
    public static final int getCardHeight(int styleIndex) {
        int height = 0;
        switch (styleIndex) {
        case 0:
            height = cardsSmall.getHeight();
            break;
        case 1:
            height = cardsLarge.getHeight();
            break;
        default:
            break;
        }
        return height;
    }
    
    /**
     * Create a deck of the 52 card indexes in random order.
     * @return The shuffled deck
     */
    public static final int[] shuffledDeck() {
        int[] deck = new int[52];
        for (int i = 0; i < deck.length; i++) {
            deck[i] = i;
        }
        for (int i = 0; i < deck.length; i++) {
            // Every position swaps with any of the 52, so every index stays in the deck exactly
            // once and the result is always a permutation.
            int j = Math.abs(random.nextInt()) % deck.length;
            int t = deck[i];
            deck[i] = deck[j];
            deck[j] = t;
        }
        return deck;
    }
    
    /* hand rank constants and helper methods */
    /** Represents the nothing poker game hand ranking value*/
    public static final int HAND_NOTHING = 0;
    /** Represents a pair poker game hand ranking*/
    public static final int HAND_PAIR = 1;
    /** Represents a two pair poker game hand ranking*/
    public static final int HAND_TWOPAIR = 2;
    /** Represents  3 of a kind poker game hand ranking*/
    public static final int HAND_THREE = 3;
    /** Represents a straight poker game hand ranking*/
    public static final int HAND_STRAIGHT = 4;
    /** Represents a flush poker game hand ranking*/
    public static final int HAND_FLUSH = 5;
    /** Represents a full house poker game hand ranking*/
    public static final int HAND_FULLHOUSE = 6;
    /** Represents four of a kind poker game hand ranking*/
    public static final int HAND_FOUROFAKIND = 7;
    /** Represents a straight flush poker game hand ranking*/
    public static final int HAND_STRAIGHTFLUSH = 8;
    
    /**
     * Numeric key of an evaluated hand, in base 13 by rank.
     * With high set, only the cards that make up the hand type count.
     */
    public static final int handKey(int[] hand, boolean high) {
        // The hand type leads the key, so any higher type outranks every lower one; each card rank
        // then adds one base-13 digit. Example: a pair of kings (rank 11) gives 1, 11, 11 so far,
        // 1*169+11*13+11 = 323 before the remaining digits.
        int key = hand[0];
        
        for (int i = 1; i < hand.length; i++) {
            // With high set, the digits after the counted cards become zero, so two pairs of the
            // same rank compare equal whatever their kickers are.
            if (!high || i < handCardCounts[hand[0]] + 1)
        	key = key * 13 + Math.max(0, getRank(hand[i]));
            else 
        	key *= 13;
        }
        return key;
    }
    
    /**
     * Rate a hand: the best hand of both card sets is compared with the best hand
     * of the second set alone, odds for straight and flush draws are added, and
     * a bonus for the first two cards of the first set.
     * @param ourCards The hand of one player
     * @param theirCards The other cards
     * @return The score of the hand
     */
    public static final int compareHands(int ourCards[], int[] theirCards) {
        int diff = 0;
        int[] allCards = new int[ourCards.length + theirCards.length];
        System.arraycopy(ourCards, 0, allCards, 0, ourCards.length);
        System.arraycopy(theirCards, 0, allCards, ourCards.length, theirCards.length);
        int[] sortedAll = sortByRank(allCards);
        int[] ourHand = evaluateHand(sortedAll, HAND_STRAIGHTFLUSH);
        int[] sortedTheirs = sortByRank(theirCards);
        int[] theirHand = evaluateHand(sortedTheirs, HAND_STRAIGHTFLUSH);
        
        // From a pair upward, points come from the first row when the combined hand beats the
        // second set alone, else from the second row by the other hand type.
        if (ourHand[0] >= HAND_PAIR) {
            // do we beat their hand?
            if (handKey(ourHand, true) > handKey(theirHand, true)) {
                // yes
                diff += pointsTable[0][ourHand[0]];
            } else {
                // no
                diff += pointsTable[1][theirHand[0]];
            }    
        }
        
        if (ourHand[0] <= HAND_PAIR){
            // look for a straight or flush draw, one missing card first
            for (int d = 1; d <= 2; d++) {
                int[] ourDrawHand = classifyHand(sortedAll, 5 - d);
                int[] theirDrawHand = classifyHand(sortedTheirs, 5 - d);
                
                int drawType = ourDrawHand[0];
                if (drawType > -1) {
                    int handIdx = HAND_NOTHING;
                    // When the other set holds the same hand type at an equal or higher value, the
                    // draw type of the other set is used and the second odds row applies.
                    if (ourHand[0] == theirDrawHand[0] && ourHand[1] <= theirDrawHand[1]) {
                	handIdx = HAND_PAIR;
                    	drawType = theirDrawHand[0];
                    }
                    // Index ourHand[0] is 0 or 1 here, because this block only runs for no hand or
                    // a pair.
                    diff += oddsTable[d - 1][handIdx][drawType][ourHand[0]];

                    break;
                }
            }
        }
        
        // bonus for pairs or close ranks in the first two cards
        int gap = Math.abs(CardUtil.getRank(ourCards[0])-CardUtil.getRank(ourCards[1]));
        if (gap == 0) {
            // Negative entries stand for no card, so a matched gap with a missing first card earns
            // the smaller bonus.
            if (ourCards[0] >= 0) {
                diff += 20000;
            } else {
                diff += 10000;
            }
        } else if (gap < 2) {
            diff += 9;
        } else if (gap > 5 && gap < 8) {
            diff += 2;
        } else if (gap >= 8) {
            diff++;
        }
        
        return diff;
    }
    
    /**
     * Look for a straight flush, flush or straight of the given length.
     * @return {draw type (2 straight flush, 1 flush, 0 straight, -1 none), suit or high rank}
     */
    public static final int[] classifyHand(int cards[], int requiredCards) {
        int[] ordData = new int[2];
        int data;
        ordData[0] = -1;
        int ord = 0;
        int[] rankHist = new int[13];
        int[] suitHist = new int[4];
        int cardCount = 0;
        
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] >= 0) {
                rankHist[getRank(cards[i])]++;
                suitHist[getSuit(cards[i])]++;
                cardCount++;
            }
        }
        // Too few real cards leave the result at -1, meaning no draw.
        if (cardCount >= requiredCards) {
            data = findStraightFlush(suitHist,cards,requiredCards);
            if (data >= 0) { // straight flush
                ordData[0] = 2;
            } else if ((data = firstIndexAtLeast(suitHist,requiredCards))>=0) {
        	// flush
                ordData[0] = 1;
            } else if ((data = findStraightHigh(rankHist,requiredCards)) >= 0) {
        	// straight 
                ordData[0] = 0;
            }
            // data stays negative when nothing matched, so the second entry keeps its default of
            // 0.
            if (data >= 0) ordData[1] = data; 
        }
        return ordData;
    }
    
    private static int findStraightFlush(int suitHist[], int[] allCards,
	    int requiredCards) {
	int[] flushCards = selectCardsBySuit(suitHist, allCards, requiredCards);
	if (flushCards.length >= requiredCards) {
	    int[] flushRankHist = new int[13];
	    for (int i = 0; i < flushCards.length; i++) 
		flushRankHist[getRank(flushCards[i])]++;
	    return findStraightHigh(flushRankHist, requiredCards);
	}
	return -1;
    }

    /**
     * Find the first index, from the lowest, with at least howMany entries.
     * @param hist The histogram to search
     * @param howMany The number to find
     * @return The index, or -1 if there is none
     */
    public static final int firstIndexAtLeast(int[] hist, int howMany) {
        for (int i = 0; i < hist.length; i++) {
            if (hist[i] >= howMany) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Helper method to find the highest rank that ends a run of ranks.
     * The ace also counts below the lowest rank.
     * @param rankHist Histogram of ranks
     * @param howMany The number of ranks needed within five ranks
     * @return The highest rank of the run, or -1 if there is none
     */
    public static final int findStraightHigh(int[] rankHist, int howMany) {
        int count = 0;
        for(int i = rankHist.length-1; i >= 0; i--) {
            if (rankHist[i] > 0) {
                // Find count of the straight
                count = 0;
                // The loop runs down to -1 for every i, but the i-j<5 test keeps the ace counting
                // only for a window that reaches below rank 0.
                for(int j = i; j >= -1; j--) {
                    // Index (j+13)%13 maps j = -1 to rank 12, so the ace also counts as the card
                    // just below rank 0, and i-j<5 limits the count to a window of five ranks
                    // ending at i.
                    if (rankHist[(j+13)%13] > 0 && (i-j<5)) count ++;
                }
                if (count >= howMany) return i;
            }
        }
        return -1;
    }
    
    private static int[]  findStraight(int[] rankHist, int[] cards) {
	int[] straightCards = new int[0];
	int highStraight;
	if ((highStraight = findStraightHigh(rankHist, 5)) >= 0) {
	    straightCards = new int[5];
	    for (int i = cards.length - 1; i >= 0; i--) {
		if (getRank(cards[i]) != highStraight) continue;
		// Cards are collected downward from the high card by consecutive rank; this relies on the
		// input being sorted by rank.
		for (int k = 0, j = i; j >= 0 && k < 5; j--) {
		    if (getRank(cards[j]) == highStraight - k) 
			straightCards[k++] = cards[j];
		}
		// run with the ace as lowest card: the ace, the highest card, closes it
		if (highStraight == 3) {
		    straightCards[4] = cards[cards.length - 1];
		}
		break;
	    }
	}
	return straightCards;
    }
    
    private static int[] findFlush(int[] suitHist, int[] allCards) {
	int[] flushCards = new int[0];
	int[] flushRankHist;
	if ((flushCards = selectCardsBySuit(suitHist, allCards, allCards.length)).length >= 5) {
	    flushRankHist = new int[13];
	    for (int i = 0; i < flushCards.length; i++) 
		flushRankHist[getRank(flushCards[i])]++;
	    // The straight is searched among all the cards of the suit and its cards are picked from
	    // them alone.
	    return findStraight(flushRankHist, sortByRank(flushCards)); 
	}
	return new int[0];
    }

    private static int[] selectCardsBySuit(int[] suitHist, int[] fullHand, 
	    int fill) {
	int[] selCards = new int[0];
	int suit;
	// The suit must reach at least min(5, fill) cards; the first suit, from the lowest, that
	// qualifies wins.
	if ((suit = firstIndexAtLeast(suitHist, 
		Math.min(5, fill))) >= 0) {
	    // The selection holds at most fill cards, taken from the highest ranks down because the
	    // input is sorted ascending.
	    selCards = new int[Math.min(suitHist[suit], fill)];
	    int k = 0;
	    for (int i = fullHand.length - 1; i >= 0; i--) {
		if (getSuit(fullHand[i]) == suit) {
		    selCards[k] = fullHand[i];
		    if (++k < selCards.length) continue;
		    break;
		}
	    }
	}
	return selCards;
    }
    
    /**
     * Find the best hand of the given cards.
     * @param dealtSetAll The cards, sorted by rank; negative entries are no cards
     * @param maxHand Highest hand type to look for
     * @return The hand type followed by the five cards of the hand
     */
    public static final int[] evaluateHand(int[] dealtSetAll, int maxHand) {
        //Rank histogram
        int[] rankHist = new int[13];
        //Suit histogram
        int[] suitHist = new int[4];
        int[] ranks = null;
        int[][] groups = null;
        // Position 0 holds the hand type and positions 1 to 5 the cards of the hand.
        int[] ordCards = new int[6];
        int avail = 0;
        
        for (int i = 0; i < dealtSetAll.length; i++) {
            if (dealtSetAll[i] >= 0) {
                rankHist[getRank(dealtSetAll[i])]++;
                suitHist[getSuit(dealtSetAll[i])]++;
                avail++;
            }
        }
        
        // if we have a straight flush here
        if (maxHand >= HAND_STRAIGHTFLUSH && avail >= 5) {
            ranks = findFlush(suitHist, dealtSetAll);
            if (ranks.length > 0) {
        	ordCards[0] = HAND_STRAIGHTFLUSH;
		System.arraycopy(ranks, 0, ordCards, 1, ranks.length);
		return ordCards;
            }
        }
        //Four of a kind
        if(maxHand >= HAND_FOUROFAKIND && avail >= 4) {
            groups = groupByRank(rankHist,dealtSetAll,4);
            if (groups.length > 0) {
        	ordCards[0] = HAND_FOUROFAKIND;
		System.arraycopy(groups[0], 0, ordCards, 1, groups[0].length);
		// The kicker is the highest card of another rank; the scan starts at the end because the
		// input is sorted ascending.
		for (int i = dealtSetAll.length - 1; i >= 0; i--) {
		    if (getRank(dealtSetAll[i]) == getRank(groups[0][0])) continue;
		    ordCards[5] = dealtSetAll[i];
		    break;
		}
		return ordCards;
            }
        }	
        
        //Full house
        if(maxHand >= HAND_FULLHOUSE && avail >= 5) {
	    int[][] trips = groupByRank(rankHist,dealtSetAll,3);
	    if(trips.length > 0) {
		int[][] pairs = groupByRank(rankHist,dealtSetAll,2);
		for(int i = 0; i < pairs.length; i++) { 
		    // The highest three of a kind is combined with the highest pair of another rank; its
		    // own rank also appears among the pairs and is skipped.
		    if (getRank(trips[0][0]) != getRank(pairs[i][0])) {
        	        // three of a kind plus a pair of another rank
		        ordCards[0] = HAND_FULLHOUSE;
			System.arraycopy(trips[0], 0, ordCards, 1, trips[0].length);
			System.arraycopy(pairs[i], 0, ordCards, 1 + trips[0].length, pairs[i].length);
		        return ordCards;
		    }
		}
	    }
        }
        
        //Flush
        if(maxHand >= HAND_FLUSH && avail >= 5) {
            ranks = selectCardsBySuit(suitHist, dealtSetAll, 5);
            if (ranks.length > 0) {
        	ordCards[0] = HAND_FLUSH;
		System.arraycopy(ranks, 0, ordCards, 1, ranks.length);
		return ordCards;
            }
        }
        
        //Straight
        if(maxHand >= HAND_STRAIGHT && avail >= 5) {
            ranks = findStraight(rankHist, dealtSetAll);
            if (ranks.length > 0) {
		ordCards[0] = HAND_STRAIGHT;
		System.arraycopy(ranks, 0, ordCards, 1, ranks.length);
		return ordCards;
            }
        }
        
        //Three of a kind
        if(maxHand >= HAND_THREE && avail >= 3) {
            groups = groupByRank(rankHist,dealtSetAll,3);
            if (groups.length > 0) {
        	ranks = groups[0];
        	// store the best three of a kind
        	ordCards[0] = HAND_THREE;
		System.arraycopy(ranks, 0, ordCards, 1, ranks.length);
        	// Kickers fill positions 4 and 5, taken from the highest remaining ranks; the copied
        	// triple holds positions 1 to 3.
        	int i = dealtSetAll.length - 1, j = 4;
		while (i >= 0 && j <= 5) {
		    if (getRank(dealtSetAll[i--]) != getRank(ranks[0]))
        	        ordCards[j++] = dealtSetAll[i + 1];
		}
		return ordCards;
            }
        }
        
        //Find out if we have at least two pairs out of the cards
        if(maxHand >= HAND_TWOPAIR && avail >= 4) {
            groups = groupByRank(rankHist,dealtSetAll,2);
            if (groups.length >= 2) {
        	ordCards[0] = HAND_TWOPAIR;
		System.arraycopy(groups[0], 0, ordCards, 1, groups[0].length);
        	System.arraycopy(groups[1], 0, ordCards, 1 + groups[0].length, groups[1].length);
		for (int i = dealtSetAll.length - 1; i >= 0; i--) {
		    if (getRank(dealtSetAll[i]) != getRank(groups[0][0]) &&
			    getRank(dealtSetAll[i]) != getRank(groups[1][0])) {
			ordCards[5] = dealtSetAll[i];
			break;
		    }
		}
		return ordCards;
	    }
	}
        
        if(maxHand >= HAND_PAIR && avail >= 2) {
            groups = groupByRank(rankHist,dealtSetAll,2); 
            if (groups.length > 0) {
        	ordCards[0] =  HAND_PAIR;
		System.arraycopy(groups[0], 0, ordCards, 1, groups[0].length);
		// A pair fills positions 1 and 2; three kickers fill 3 to 5, highest first.
		int i = dealtSetAll.length - 1, j = 3;
		while (i >= 0 && j <= 5) {
		    if (getRank(dealtSetAll[i--]) != getRank(groups[0][0]))
			ordCards[j++] = dealtSetAll[i + 1];
		}
		return ordCards;
            }
        }
        
	// With no hand, the five highest cards are taken from the end; fewer than five entries in the
	// input would throw.
	ordCards[0] = HAND_NOTHING;
        for (int i = 0; i < 5; i++) 
	    ordCards[1 + i] = dealtSetAll[dealtSetAll.length - 1 - i];
        return ordCards;
    }
    
    /**
     * Sort a copy of the cards by rank.
     * @param dealtSetAll Hand to sort out.
     * @return Sorted hand
     */
    public static final int[] sortByRank(int[] dealtSetAll) {
        // The input is copied, so callers keep their own order.
        int[] dealt = new int[dealtSetAll.length];
        System.arraycopy(dealtSetAll, 0, dealt, 0, dealtSetAll.length);
        
        int d; 
        for (int i=0; i < dealtSetAll.length-1; i++) {
            for (int j=0; j < dealtSetAll.length-1-i; j++) {
                if (getRank(dealt[j]) > getRank(dealt[j+1])) {
                    d = dealt[j];
                    dealt[j] = dealt[j+1];
                    dealt[j+1] = d;
                }
            }
        }
        return dealt;
    }	
        
    /**
     * Collect groups of cards sharing a rank, highest rank first.
     * @param rankHist The histogram of ranks
     * @param dealtSetAll The dealt set of cards
     * @param amount The quantity of duplicates
     * @return One array of amount cards for each rank with at least amount cards
     */
    public static final int[][] groupByRank(int[] rankHist,
    			int[] dealtSetAll, int amount) {
        int[][] groups = new int[rankHist.length][];
        int k = 0;
        
        // Ranks are scanned from the highest, so groups[0] is always the best group of that size.
        for (int r = rankHist.length - 1; r >= 0; r--) {
            if (rankHist[r] >= amount) {
        	groups[k] = new int[amount];
        	for (int i = dealtSetAll.length - 1, j = 0; i >= 0 && j < amount; i--) {
        	    if (getRank(dealtSetAll[i]) == r)
        		groups[k][j++] = dealtSetAll[i];
        	}
        	k++;
            }
        }
        // The result is trimmed to the groups found and is empty when no rank has enough cards.
        int[][] res = new int[k][];
        System.arraycopy(groups, 0, res, 0, k);
        // maybe no group
        return res; 
    }
    
    /**
     * Compute the five best cards of total set of cards.
     * @param ourCards Our cards 
     * @param theirCards Their cards
     * @return The best five cards.
     */
    public static final int[] bestFiveCards(int[] ourCards, int[] theirCards) {
        int[] allCards = new int[ourCards.length + theirCards.length];
        System.arraycopy(ourCards, 0, allCards, 0, ourCards.length);
        System.arraycopy(theirCards, 0, allCards, ourCards.length, theirCards.length);
        int[] ourHand = evaluateHand(sortByRank(allCards), 
        			CardUtil.HAND_STRAIGHTFLUSH);
        int[] fiveCards = new int[5];
        System.arraycopy(ourHand, 1, fiveCards, 0, fiveCards.length);
        return fiveCards;
    }
    
    /** Utility method for loading the small chip images*/
    public static final void loadChipSprite() {
        try {
            Image img =Image.createImage("/small_chips.png");
            chipSprite = new Sprite(img,img.getWidth()/ 4, img.getHeight());
        } catch (Exception e) {
        }
    }
    
    /**
     * Split an amount into its five lowest decimal digits.
     * @param total The amount to split
     * @return The digits, most significant first
     */
    public static final int[] toDigits(int total) {
        int[] digits = { 0, 0, 0, 0, 0 };
        
        for (int i = 0; i < digits.length; i++) {
            // Digits above the fifth are dropped; 123456 becomes {2,3,4,5,6}.
            digits[digits.length-1-i] = total % 10;
            total /= 10;
        }
        return digits;
    }
    
    /**
     * Draw the chips in correct positions.
     * @param g The graphics object to draw onto
     * @param x The x origin of the image to draw
     * @param y The y origin of the image to draw
     * @param digits The number of chips for each chip type
     */
    public static final void drawChips(Graphics g,int x,int y, int[] digits) {
        int positive = 0;
        int k = 0;
        // The chip image has four frames, so the units have no chip: only the first four digits
        // are counted and collected.
        for (int i = 0; i < digits.length - 1; i++) {
            if (digits[i] != 0) positive++;
        }
        int[] fracPart = new int[positive];
        int[] intPart = new int[positive];
        
        // Collect the chip frames and the stack heights
        for (int i = 0; i < digits.length - 1; i++) {
            if (digits[i] != 0) {
        	fracPart[k] = i;
        	intPart[k] = digits[i];
        	k++;
        	// Every second collected type moves the start left by half a chip plus a gap, to
        	// center the two rows.
        	if (i % 2 == 0) x = x - (chipSprite.getWidth()/2) - 2;
            }
        }
        if (digits.length % 2 != 0) x = x - (chipSprite.getWidth()/2) - 2;
        
        // draw
        drawChipStack(g, 0, x, y - chipSprite.getHeight(), fracPart, intPart);
        drawChipStack(g, 1, x + (chipSprite.getWidth()/2) + 1, y, fracPart, intPart);
    }
    
    private static void drawChipStack(Graphics g, int st, int x, int y,
	    int[] fracPart, int[] intPart) {
	// Stacks alternate between the two rows: even positions on the upper row, odd ones on the
	// lower.
	for (int i = st; i < fracPart.length; i += 2) {
	    chipSprite.setFrame(fracPart[i]);
	    g.setColor(0x444444);
	    g.fillRect(x - 1, y, chipSprite.getWidth() + 2, chipSprite.getHeight() + 1);
	    for (int t = 0; t < intPart[i]; t++) {
		// Each chip sits half a chip height above the previous one to form a stack.
		chipSprite.setPosition(x, y - (chipSprite.getHeight()/2) * t);
		chipSprite.paint(g);
	    }
	    x = x + chipSprite.getWidth() + 2;
	}
    }
}
