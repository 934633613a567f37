/*
 * Tests PokerTableScreen on the one phone shared by the whole class. Most tests build a table
 * directly, set private fields by reflection, send a key or command, and then read private state
 * or the outgoing request. headsUp builds its table by passing a single hand record through
 * onMessageReceived, as a received message would. The last test reads only the constructor's
 * animation tables.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class PokerTableScreenTest extends Phone.Hosted {
    /** A table given the first record of a heads-up hand: opponent 3, then the local player. */
    private static PokerTableScreen headsUp(int dealer, int smallBlind, int bigBlind) {
        PokerTableScreen table = new PokerTableScreen(0);
        table.canvas = phone.canvas;
        String[] lines = { "1", "0", "1", "5", "10", "0", "-1", "-1", "-1", "-1", "-1", "0", "0", "0", "2",
            "3", "Carl", "3", "500", "7", "8", "0",
            "0", "Joe", "5", "500", "20", "21", "0",
            "" + dealer, "" + smallBlind, "" + bigBlind, "3", "0" };
        // Each string is one line of the record. All of them are ASCII, so the default charset in
        // getBytes yields the same bytes everywhere.
        byte[][] data = new byte[lines.length][];
        for (int i = 0; i < lines.length; i++) data[i] = lines[i].getBytes();
        table.onMessageReceived(new TextRecord(2, "Poker Table New Turn", TextRecord.join(data), null));
        return table;
    }

    @Test
    public void headsUpTheDealAndTheButtonStartAtTheDealerWhoIsTheSmallBlind() throws Exception {
        // Dealer and small blind are both seat 3 and big blind is seat 0. The asserts look up the
        // first entry of seatOrder through seatIndex, and read players[0].tableRole.
        PokerTableScreen table = headsUp(3, 3, 0);
        int[] order = (int[]) Phone.field(table, "seatOrder");
        int[] seats = (int[]) Phone.field(table, "seatIndex");
        assertEquals(0, seats[order[0]]);
        assertEquals(1, table.players[0].tableRole);
    }

    @Test
    public void anOpeningBetIsShownAndSentAsABet() throws Exception {
        // These fields put the action menu into the state the key handler reads: button 5
        // highlighted with a raise of 20 and nothing bet yet.
        PokerTableScreen table = headsUp(0, 0, 3);
        set(table, "betAmount", 0);
        set(table, "actionMenuMode", 2);
        set(table, "actionMenuType", 3);
        set(table, "highlightButton", 5);
        set(table, "raiseAmount", 20);
        set(table, "isLocalTurn", Boolean.TRUE);
        set(table, "actionMenuShown", Boolean.TRUE);
        set(table, "introPending", Boolean.FALSE);
        table.onKey(Phone.FIRE, 0);
        assertEquals(3, Phone.field(table, "actionType"));
        TextRecord request = (TextRecord) Phone.field(table, "actionRequest");
        // The request's first two ints are skipped; only the action code 3 and the amount 20 that
        // follow are checked.
        request.asInt();
        request.asInt();
        assertEquals(3, request.asInt());
        assertEquals(20, request.asInt());
    }

    @Test
    public void keysBeforeTheFirstDealAreTaken() throws Exception {
        // No hand record has been received yet, so the keys reach a table that has never dealt.
        PokerTableScreen table = new PokerTableScreen(0);
        table.canvas = phone.canvas;
        set(table, "menuManager", phone.canvas.menuManager);
        table.onKey(Phone.FIRE, 0);
        table.onCommand(Phone.SOFT_LEFT, GameCanvas2.MENU);
        assertEquals(Boolean.TRUE, Phone.field(table, "menuOpen"));
        // The menu manager belongs to the shared canvas, so the entry opened here is removed
        // before another test runs.
        phone.canvas.menuManager.remove("1");
    }

    @Test
    public void everyCharactersAnimationsStayWithinItsFrames() throws Exception {
        // For each character c, every frame index in frameSequences must be below cardScales[c].
        // The loops go four levels deep, down to single frames.
        PokerTableScreen table = new PokerTableScreen(0);
        byte[] frames = (byte[]) Phone.field(table, "cardScales");
        int[][][][] sequences = (int[][][][]) Phone.field(table, "frameSequences");
        for (int c = 0; c < sequences.length; c++)
            for (int g = 0; g < sequences[c].length; g++)
                for (int a = 0; a < sequences[c][g].length; a++)
                    for (int f = 0; f < sequences[c][g][a].length; f++)
                        assertTrue("character " + c, sequences[c][g][a][f] < frames[c]);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class. An Integer
     * value is unboxed when the field is an int.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
