package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Hand ranking: card = suit * 13 + rank, rank 0 is a deuce and 12 an ace. */
public class CardUtilTest {

    private static int[] best(int[] cards) {
        // Cards are sorted by rank before evaluation.
        return CardUtil.evaluateHand(CardUtil.sortByRank(cards), CardUtil.HAND_STRAIGHTFLUSH);
    }

    @Test
    public void aceLowStraightHoldsItsOwnCardsAndRanksBelowAKingHighStraight() {
        // A, 2, 3, 4, 5 of mixed suits, a king and a nine
        int[] wheel = best(new int[] { 12, 13, 27, 41, 3, 24, 33 });
        // Five down to ace: 3 is a five, 41 a four, 27 a three, 13 a deuce, and the ace (12) comes
        // last.
        assertArrayEquals(new int[] { CardUtil.HAND_STRAIGHT, 3, 41, 27, 13, 12 }, wheel);
        // 9 to K
        int[] kingHigh = best(new int[] { 7, 21, 35, 49, 11, 0, 40 });
        assertEquals(CardUtil.HAND_STRAIGHT, kingHigh[0]);
        // The ace-low straight keys lower than a king-high one.
        assertTrue(CardUtil.handKey(wheel, false) < CardUtil.handKey(kingHigh, false));
    }

    @Test
    public void straightFlushIsFoundBelowTheSuitsTopCardsAndKeepsItsSuit() {
        // 4 to 8 of one suit beside that suit's ace, and an eight of another suit
        int[] low = best(new int[] { 2, 3, 4, 5, 6, 12, 19 });
        assertArrayEquals(new int[] { CardUtil.HAND_STRAIGHTFLUSH, 6, 5, 4, 3, 2 }, low);
        // 5 to 9 of one suit and a seven of another suit
        int[] mixed = best(new int[] { 18, 3, 4, 5, 6, 7, 30 });
        assertEquals(CardUtil.HAND_STRAIGHTFLUSH, mixed[0]);
        for (int i = 1; i < 6; i++) {
            assertEquals(0, CardUtil.getSuit(mixed[i]));
        }
        // a board padded with no-cards, as the opponents rate their hands before the river
        assertEquals(CardUtil.HAND_STRAIGHTFLUSH, best(new int[] { -1, -1, 0, 1, 2, 3, 4 })[0]);
    }
}
