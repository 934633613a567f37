/*
 * Exercises LocalServer only through handleRequest. Each request is built as a TextRecord of
 * numbers, and each answer is decoded in the same field order the screens use. setUp seeds the
 * AI's Random and the deck with 7 and fixes the static avatar, bankroll and champion seat stacks,
 * so every run deals the same hands. Turn, action, localTurn and handEnd decode "Poker Table New
 * Turn" and "Get Poker Table Turn Action" records, and play repeats hands until one ends the way a
 * test needs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The game server through handleRequest, its records read back the way the screens read them. */
public class LocalServerTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(new GameConfig(new TextBundle(1)));
        server.ai.random = new Random(7);
        Phone.seedDeck(7);
        GameCanvas2.avatarId = 5;
        GameCanvas2.bankroll = 2000;
        for (int i = 0; i < GameCanvas2.championSeatSlots.length; i++) GameCanvas2.championSeatSlots[i] = 1000;
    }

    private static TextRecord request(String text, int... values) {
        // Each value becomes one line holding its decimal text, and the lines are joined into the
        // record's payload. A request with no values has a null payload.
        byte[][] lines = new byte[values.length][];
        for (int i = 0; i < values.length; i++) lines[i] = String.valueOf(values[i]).getBytes();
        return new TextRecord(2, text, values.length == 0 ? null : TextRecord.join(lines), null);
    }

    /** A "Poker Table New Turn" as PokerTableScreen reads it. */
    static final class Turn {
        int round, pot, n, dealer, current;
        int[] board = new int[5], ids, chips, winners;
        int[][] cards;
        boolean[] folded;

        /**
         * Reads fields strictly in record order; the discarded asInt and asString calls step over
         * fields the tests do not check. Each player gives an id, a string, an int, chips, two
         * cards and a folded flag. Each winner is followed by six ints and a string. Rewinding
         * first and last lets other helpers read the same record again.
         */
        Turn(TextRecord r) {
            r.rewind();
            r.asInt(); r.asInt();
            round = r.asInt();
            r.asInt(); r.asInt(); r.asInt();
            for (int i = 0; i < 5; i++) board[i] = r.asInt();
            r.asInt();
            pot = r.asInt();
            r.asInt();
            n = r.asInt();
            ids = new int[n]; chips = new int[n]; cards = new int[n][2]; folded = new boolean[n];
            for (int i = 0; i < n; i++) {
                ids[i] = r.asInt(); r.asString(); r.asInt(); chips[i] = r.asInt();
                cards[i][0] = r.asInt(); cards[i][1] = r.asInt(); folded[i] = r.asBoolean();
            }
            dealer = r.asInt(); r.asInt(); r.asInt();
            current = r.asInt();
            winners = new int[r.asInt()];
            for (int i = 0; i < winners.length; i++) {
                winners[i] = r.asInt();
                for (int j = 0; j < 6; j++) r.asInt();
                r.asString();
            }
            r.rewind();
        }

        int total() {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += chips[i];
            return sum;
        }
    }

    /**
     * Takes the first 14 int fields. The tests read index 2 as the acting player, 3 as the action
     * code, 4 as the amount, and 12 as the player who acts next.
     */
    private static int[] action(TextRecord r) {
        r.rewind();
        int[] v = new int[14];
        for (int i = 0; i < 14; i++) v[i] = r.asInt();
        r.rewind();
        return v;
    }

    /** Whether the last record asks the local player (id 0) to act. */
    private static boolean localTurn(TextRecord[] records) {
        // An action record asks the local player to act when its next-actor field is 0. A turn
        // record asks when its round is below 5 and its current seat id is 0, since round 5 marks
        // the hand's end, as handEnd reads it.
        TextRecord last = records[records.length - 1];
        if (last.text.equals("Get Poker Table Turn Action")) return action(last)[12] == 0;
        Turn t = new Turn(last);
        return t.round < 5 && t.current == 0;
    }

    private static Turn handEnd(TextRecord[] records) {
        TextRecord last = records[records.length - 1];
        if (!last.text.equals("Poker Table New Turn")) return null;
        Turn t = new Turn(last);
        return t.round == 5 ? t : null;
    }

    /** Plays hands with the local player always giving code, until a hand ends as wanted. */
    private Turn play(TextRecord[] records, int code, boolean showdown, Turn[] first) {
        // For each of up to 40 hands, this records the hand's first turn (records[1] after a
        // "Start Poker Table" record, else records[0]). It answers every local turn with code
        // until the hand ends, and returns if the last seat (the local player) folded under code
        // 6, or if showdown is set and two or more players stayed in. Otherwise a request with
        // code 0 deals the next hand.
        for (int hand = 0; hand < 40; hand++) {
            first[0] = new Turn(records[records[0].text.equals("Start Poker Table") ? 1 : 0]);
            Turn end = handEnd(records);
            while (end == null) {
                assertTrue(localTurn(records));
                records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, code, 0, 0));
                end = handEnd(records);
            }
            int inHand = 0;
            for (int i = 0; i < end.n; i++) inHand += end.folded[i] ? 0 : 1;
            if ((code == 6 && end.folded[end.n - 1]) || (showdown && inHand > 1)) return end;
            records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, 0, 0, 0));
        }
        fail("no such hand");
        return null;
    }

    @Test
    public void lobbyRecordsReadBackAsTheLobbyReadsThem() throws Exception {
        TextRecord[] list = server.handleRequest(request("Request Get Poker Lobby List"));
        assertEquals("Get Poker Lobby List", list[0].text);
        LobbyScreen rooms = new LobbyScreen(0, list[0]);
        int count = ((Integer) Phone.field(rooms, "roomCount")).intValue();
        // The room count is even and at least 2. Entries flagged in roomIsTable are skipped to
        // pick a real room.
        assertTrue(count >= 2 && count % 2 == 0);
        boolean[] isTable = (boolean[]) Phone.field(rooms, "roomIsTable");
        int room = isTable[0] ? 1 : 0;
        assertFalse(isTable[room]);
        int roomId = ((int[]) Phone.field(rooms, "roomIds"))[room];
        TextRecord[] info = server.handleRequest(request("Request Get Poker Lobby Info", roomId));
        LobbyScreen tables = new LobbyScreen(1, info[0]);
        int[][] seats = (int[][]) Phone.field(tables, "tableSeats");
        assertTrue(seats.length > 0);
        // Each table's first seat number is positive and below its second.
        for (int i = 0; i < seats.length; i++) assertTrue(seats[i][0] > 0 && seats[i][0] < seats[i][1]);
        // Asking for room id 1 gives the same table ids as the room picked above.
        TextRecord[] back = server.handleRequest(request("Request Get Poker Lobby Info", 1));
        assertArrayEquals((int[]) Phone.field(tables, "tableIds"), (int[]) Phone.field(new LobbyScreen(1, back[0]), "tableIds"));
    }

    @Test
    public void joinStartsTheTableThenDealsWithBothBlindsPosted() {
        // Joining with 100 first gives "Start Poker Table" with an empty current text, then the
        // first turn. That turn is on round 1 with an empty pot, and the local id 0 sits in the
        // last seat with the 2000 bankroll. Records 2 and 3 post the blinds, code 12 for 5 and
        // code 13 for 10. The big blind is the player that the small blind's next-actor field
        // named.
        TextRecord[] records = server.handleRequest(request("Request Join Poker Table", 100));
        assertEquals("Start Poker Table", records[0].text);
        assertEquals("", records[0].current());
        Turn turn = new Turn(records[1]);
        assertEquals("pokerTable", records[1].current());
        assertEquals(1, turn.round);
        assertEquals(0, turn.pot);
        assertEquals(0, turn.ids[turn.n - 1]);
        assertEquals(2000, turn.chips[turn.n - 1]);
        int[] small = action(records[2]);
        int[] big = action(records[3]);
        assertEquals(12, small[3]);
        assertEquals(5, small[4]);
        assertEquals(13, big[3]);
        assertEquals(10, big[4]);
        assertEquals(small[12], big[2]);
    }

    @Test
    public void foldEndsTheHandWithThePotToTheOtherPlayer() {
        Turn[] start = new Turn[1];
        // This champion table has two seats, opponent 7 and the local player. Folding with code 6
        // ends a hand with 7 as the only winner, with the chip total unchanged and seat 0's chips
        // grown.
        Turn end = play(server.handleRequest(request("Request Join Champion Table", 0, 3, 7, 5, 0)), 6, false, start);
        assertEquals(2, end.n);
        assertArrayEquals(new int[] { 7 }, end.winners);
        assertEquals(start[0].total(), end.total());
        assertTrue(end.chips[0] > start[0].chips[0]);
    }

    @Test
    public void aFoldWhenNothingIsOwedStaysAFold() {
        TextRecord[] records = server.handleRequest(request("Request Join Champion Table", 0, 3, 7, 5, 0));
        for (int hand = 0; hand < 40; hand++) {
            while (handEnd(records) == null) {
                TextRecord last = records[records.length - 1];
                // Preflop the local player calls with code 2. On the first turn record of round 2,
                // when nothing is owed yet, the local player folds with code 6, and the hand must
                // end at once with seat 1 folded and 7 winning.
                boolean flopOpens = last.text.equals("Poker Table New Turn") && new Turn(last).round == 2;
                records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, flopOpens ? 6 : 2, 0, 0));
                if (flopOpens) {
                    Turn end = handEnd(records);
                    assertNotNull(end);
                    assertTrue(end.folded[1]);
                    assertArrayEquals(new int[] { 7 }, end.winners);
                    return;
                }
            }
            records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, 0, 0, 0));
        }
        fail("the player never opened the flop");
    }

    @Test
    public void aSeatSavedBrokeStaysOutAndTheButtonPassesToTheSeatAfterALeavingDealer() {
        // With champion slot 0 saved at 0 chips, opponent 7 is left out and only ids 3, 4 and 0
        // are seated. Restoring 1000 then seats all four players.
        GameCanvas2.championSeatSlots[0] = 0;
        Turn first = new Turn(server.handleRequest(request("Request Join Champion Table", 0, 5, 7, 3, 4, 5, 0))[1]);
        assertArrayEquals(new int[] { 3, 4, 0 }, first.ids);
        GameCanvas2.championSeatSlots[0] = 1000;
        TextRecord[] records = server.handleRequest(request("Request Join Champion Table", 0, 5, 7, 3, 4, 5, 0));
        Turn[] start = new Turn[1];
        for (int hand = 0; hand < 40; hand++) {
            Turn end = play(records, 6, false, start);
            int dealer = 0;
            while (end.ids[dealer] != end.dealer) dealer++;
            if (dealer == 1 || dealer == 2) {
                server.stacks[dealer - 1] = 0;
                server.stacks[dealer] = 0;
                Turn next = new Turn(server.handleRequest(request("Request Set Poker Table Action", hand, 0, 0, 0, 0))[0]);
                assertEquals(2, next.n);
                assertEquals(end.ids[dealer + 1], next.dealer);
                return;
            }
            records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, 0, 0, 0));
        }
        fail("the button never stood on an opponent after the first");
    }

    @Test
    public void handPlayedToTheRiverPaysTheBestHand() {
        Turn[] start = new Turn[1];
        // Calls with code 2 until a hand reaches showdown with both seats in. Each seat's two
        // cards plus the five board cards are keyed: equal keys mean 7 and 0 split the pot,
        // otherwise the higher key wins alone. Sorting both arrays makes the order of winners
        // irrelevant.
        Turn end = play(server.handleRequest(request("Request Join Champion Table", 0, 3, 7, 5, 0)), 2, true, start);
        int[] keys = new int[2];
        for (int i = 0; i < 2; i++) {
            int[] seven = { end.cards[i][0], end.cards[i][1], end.board[0], end.board[1], end.board[2], end.board[3], end.board[4] };
            keys[i] = CardUtil.handKey(CardUtil.evaluateHand(CardUtil.sortByRank(seven), CardUtil.HAND_STRAIGHTFLUSH), false);
        }
        int[] expected = keys[0] == keys[1] ? new int[] { 7, 0 } : new int[] { keys[0] > keys[1] ? 7 : 0 };
        java.util.Arrays.sort(expected);
        int[] winners = (int[]) end.winners.clone();
        java.util.Arrays.sort(winners);
        assertArrayEquals(expected, winners);
        assertEquals(start[0].total(), end.total());
    }

    @Test
    public void opponentsActionsFollowWhatIsOwed() {
        // For 10 hands the local player calls, and every action record is checked against what its
        // player owes. highest and bets reset at each new turn record. Code 1 needs nothing owed,
        // code 2 something owed, code 3 no bet yet, and code 4 an amount above the highest. For
        // example, after a big blind of 10, a player with nothing in owes 10, so code 1 would
        // fail.
        TextRecord[] records = server.handleRequest(request("Request Join Poker Table", 1100));
        int checked = 0;
        for (int hand = 0; hand < 10; hand++) {
            int highest = 0;
            java.util.Hashtable bets = new java.util.Hashtable();
            while (true) {
                for (int i = 0; i < records.length; i++) {
                    if (records[i].text.equals("Poker Table New Turn")) {
                        highest = 0;
                        bets.clear();
                        continue;
                    }
                    if (!records[i].text.equals("Get Poker Table Turn Action")) continue;
                    int[] a = action(records[i]);
                    Integer own = (Integer) bets.get(new Integer(a[2]));
                    int owed = highest - (own == null ? 0 : own.intValue());
                    if (a[3] == 1) assertEquals(0, owed);
                    if (a[3] == 2) assertTrue(owed > 0);
                    if (a[3] == 3) assertEquals(0, highest);
                    if (a[3] == 4) assertTrue(highest > 0 && a[4] > highest);
                    // Folds (code 6) and code 1 leave the player's recorded bet as it was.
                    if (a[3] != 6 && a[3] != 1) bets.put(new Integer(a[2]), new Integer(a[4]));
                    highest = a[4];
                    checked++;
                }
                if (handEnd(records) != null) break;
                records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, 2, 0, 0));
            }
            records = server.handleRequest(request("Request Set Poker Table Action", hand, 0, 0, 0, 0));
        }
        // More than 20 checked actions show that the rules above were applied and not skipped by
        // an empty loop.
        assertTrue(checked > 20);
    }
}
