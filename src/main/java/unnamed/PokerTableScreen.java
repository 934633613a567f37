/*
 * Runs one poker table: table messages become seat, bet, card and pot state, paint animates that
 * state, and key presses become action requests. The first "Poker Table New Turn" of a hand is
 * applied on arrival and later messages are queued. processMessageQueue applies one message per
 * queueDelay ticks through applyNewTurn or applyTurnAction, tickTurn holds the queue for turnLimit
 * ticks after a new turn, and tickRequest sends a chosen action after requestDelay ticks. Many
 * paint helpers also advance animation counters, append the history log and update the shown pot
 * and chips. onKey acts on the first of its modal flags that matches.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements Valued by returning loadProgress from getValue, which onEnter raises in steps from 10
 * to 90 while it loads images. Per-seat arrays of length 6 (frameIndex, frameCounter, frameDone,
 * seatAnimState, cardDrawn and the npc counters) are indexed by seat position from findSeatIndex.
 * Arrays sized by player count (bets, displayChips, startingChips) are indexed in the order
 * players arrive in a new-turn message.
 */
public final class PokerTableScreen extends Scene implements Valued {
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    /**
     * Holds TextRecord messages whose text is "Poker Table New Turn" or "Get Poker Table Turn
     * Action", in arrival order; applyTurnAction also appends its own follow-up query here.
     * resetRound empties it and onExit sets it to null, so nothing may be queued after exit.
     */
    private Vector messageQueue = new Vector();
    private MenuManager menuManager;
    /**
     * Seeded from the clock; its one use is the random pick of a seat in updateNpcIdle.
     */
    private Random random = new Random(System.currentTimeMillis());
    private int loadProgress = 0;
    /**
     * Milliseconds onEnter sleeps after each loading stage, so each loadProgress step lasts at
     * least this long.
     */
    private int loadDelay = 100;
    private Image tableImage;
    private Image seatImage;
    private Sprite playerSprite;
    private Image glowImage;
    private Image chipIcon;
    private Image buttonSheet;
    private Image tempImage;
    private Sprite chairSprite;
    private Image floorImage;
    private Image topBarImage;
    private Image speechBoxImage;
    private Image potImage;
    private Image digitImages;
    private Image chipsImage;
    private Sprite guySprite;
    private Sprite guyIconSprite;
    private Image cardRotationImage;
    private Image cardBackImage;
    private Image badgeImage;
    /**
     * Cached from speechBoxImage in onEnter; the bottom speech box, seat texts, the action menu
     * target and the avatar badges are all placed relative to getAvailableHeight() minus
     * speechBoxHeight.
     */
    private int speechBoxWidth;
    private int speechBoxHeight;
    /**
     * Left edge of the seat name text and of popup "3"; both add nameGap, which onEnter sets to 9
     * after setting this to 32.
     */
    private int nameX;
    /**
     * Overwritten on every drawAvatarBadge call (4 and 5 for the dealer icon, 7 and 7 for a
     * portrait) before they are read.
     */
    private int badgeX = 4;
    private int badgeY = 4;
    // sprite frame count per character
    private byte[] cardScales = {5, 5, 7, 5, 5, 3, 5, 5, 7, 7, 7, 5, 5, 7, 3, 5};
    // [character][seat group][animation] -> frame sequence
    private int[][][][] frameSequences = {{{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 3, 3, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 3, 3, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}, {{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {4, 3, 3, 3, 3, 3, 3, 3, 4, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 3, 3, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0},
            {5, 5, 6, 6, 5, 5, 6, 6, 5, 5, 6, 6, 5, 0}}},
            {{{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}, {{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}},
            {{1, 2, 1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}}},
            {{{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}},
            {{1, 2, 1, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 4, 4, 4, 4, 4, 4, 4, 3, 0}, {3, 3, 4, 4, 3, 3, 4, 4, 0}}}};
    /**
     * Per-seat animation number into frameSequences, used by drawPlayers once a seat's talk phase
     * ends; drawPlayerSprite sets it back to 0 when a sequence completes.
     */
    private byte[] frameIndex = {0, 0, 0, 0, 0, 0};
    /**
     * Per-seat position inside the sequence being played; drawPlayerSprite advances it one step
     * per betAnimInterval counted paints and resets it to 0 at the end.
     */
    private byte[] frameCounter = {0, 0, 0, 0, 0, 0};
    /**
     * Per-seat flag: false while an action or win animation should play, true once
     * drawPlayerSprite has stepped past the last frame. applyTurnAction sets every seat true
     * before processMessageQueue restarts the acting seat, and drawOpponentSeat shows the acting
     * opponent's panel once its entry turns false.
     */
    private boolean[] frameDone = {true, true, true, true, true, true};
    /**
     * Per-seat sequence index for the idle animation; updateNpcIdle and drawPlayerSprite both set
     * it to 1.
     */
    private byte[] seatAnimState = {0, 0, 0, 0, 0, 0};
    private Image arrowImage;
    /**
     * Built in onKey when the local player confirms an action; tickRequest sends it once
     * requestDelay ticks have passed.
     */
    private TextRecord actionRequest;
    /**
     * Players in the order of the most recent new-turn message. Seat objects are created only
     * while firstTurn is set; later new-turn messages overwrite chips, cards and folded state by
     * array index, so the order must stay the same within a hand.
     */
    public Seat[] players;
    private int playerCount = 0;
    /**
     * Chip totals shown in the speech box and bubbles, by player index; mostly chips minus the
     * current bet floored at 0, but the blind updates subtract without the floor.
     */
    private int[] displayChips;
    /**
     * Indexed by roundNumber 1 to 5 in the intro text that paint shows at the start of each round.
     */
    private String[] roundLabels = new String[6];
    /**
     * Indexed by roundNumber - 1 when applyNewTurn writes a round header into logText, for rounds
     * 1 to 5.
     */
    public static String[] roundNames = new String[5];
    /**
     * Amount each player has put in during the current betting round, as last reported; every
     * new-turn message reallocates it to zeros, then turn actions and the local player's choices
     * fill it.
     */
    private int[] bets;
    private int potAmount = 0;
    /**
     * Amount on top of betAmount edited in the raise menu; the request sends raiseAmount +
     * betAmount as the total.
     */
    private int raiseAmount = 0;
    private int handNumber = 0;
    /**
     * Sequence number from the latest message; onKey pre-increments it before every request it
     * sends, while buildTurnQuery reuses it as is.
     */
    private int actionSeq = 0;
    /**
     * Betting stage from the latest new-turn message. tickTurn picks turnLimit from it and starts
     * the showdown at 5; board cards appear from round 2 on, min(5, roundNumber + 1) of them, so
     * round 2 shows 3, round 3 shows 4 and rounds 4 and 5 show 5.
     */
    private int roundNumber = 0;
    private int actionAmount = 0;
    private int dealerId = 0;
    private int smallBlindId = 0;
    private int bigBlindId = 0;
    /**
     * User id of the seat whose action is being shown or who acts next; decides whether
     * drawSeatArea shows the local or the opponent panel.
     */
    private int currentTurnId = 0;
    private int smallBlind = 0;
    private int bigBlind = 0;
    /**
     * Five board card codes from the new-turn message, drawn by CardUtil and used for the suit
     * parity of flipping cards.
     */
    private int[] communityCards = {-1, -1, -1, -1, -1};
    /**
     * Suffix printed after an action label: the raise amount followed by ".", or empty.
     */
    private String amountText = "";
    private int turnAmount = 0;
    /**
     * Number of winner entries read in applyNewTurn; winnerIds and its companion arrays are sized
     * by player count, and slots past winnerCount keep id -1.
     */
    private int winnerCount;
    private int[] winnerIds;
    private int[] winnerRanks;
    private int[][] winnerHands;
    private String[] winnerHandNames;
    /**
     * One row per non-folded player, in player order, holding CardUtil.bestFiveCards of hole and
     * board cards; rows past showdownCount stay empty arrays and their showdownIds stay -1.
     */
    private int[][] showdownCards;
    private int[] showdownIds;
    private int showdownCount;
    /**
     * Chips each player had when the hand's first new-turn message arrived; result page 1 prints
     * chips minus this as the hand's net.
     */
    private int[] startingChips;
    /**
     * User id the latest turn action names as acting next; when it equals the local user,
     * applyTurnAction prepares or opens the local action menu.
     */
    private int activePlayerId;
    /**
     * Indexed by action code 1 to 6 in the speech box text and in the history log.
     */
    private String[] actionLabels = new String[7];
    /**
     * Set when the local player has confirmed an action; update then calls tickRequest each tick
     * until the request is sent.
     */
    private boolean requestPending = false;
    /**
     * Action code the local player last chose, or 0 after applyTurnAction; drawLocalSeat prints
     * its label while betPending is set.
     */
    private int actionType = 0;
    /**
     * Phrase texts, 3 x 5 x 2, handed by reference to every Seat created in applyNewTurn.
     */
    private String[][][] phraseTable = new String[3][5][2];
    /**
     * Remark texts, 16 rows of 3, also handed by reference to every Seat.
     */
    private String[][] remarkTable = new String[16][3];
    /**
     * Two labels indexed by currentAction - 12: code 12, which subtracts smallBlind, uses entry 0
     * and code 13, which subtracts bigBlind, uses entry 1.
     */
    private String[] blindLabels = new String[2];
    private String okLabel;
    private String winTitle;
    private String winMessage;
    private String championMessage;
    private String gameOverTitle;
    private String gameOverMessage;
    private String resultLabel1;
    private String resultLabel2;
    private String resultLabel3;
    private String resultLabel4;
    private String callLabel1;
    private String callLabel2;
    private String historyTitle;
    private String[] blindPostLabels = new String[3];
    /**
     * Ticks counted by tickRequest; with requestDelay 30 the request goes out on the 31st update
     * after confirmation.
     */
    private int requestTimer = 0;
    private int requestDelay = 30;
    /**
     * True from the local player's confirmation until tickRequest sends the request; while set,
     * seat 0 steps its action frames and drawLocalSeat shows and logs the chosen action.
     */
    private boolean betPending = false;
    /**
     * Set by drawActionMenu on the first paint of the opening wings and cleared when the menu
     * hides, an action is sent or the round resets; onKey handles action keys only while this and
     * isLocalTurn are both true.
     */
    private boolean actionMenuShown = false;
    /**
     * True until the first new-turn message of a hand is applied. While set, applyNewTurn creates
     * the seats, starting chips, seat order and sprites and preloads the blinds, and paint skips
     * cards, players, pot and menus. resetRound sets it again for the next hand.
     */
    private boolean firstTurn = true;
    /**
     * Bet to match: the amount of the last turn action, or the big blind on a hand's first turn;
     * call and check send it, and raises add raiseAmount to it.
     */
    private int betAmount = 0;
    private boolean isLocalTurn = false;
    /**
     * actionMenuType before the raise editor opened, restored when the editor is cancelled.
     */
    private int savedMenuType;
    /**
     * queueTimer counts ticks while messages wait, and a message is applied once it reaches
     * queueDelay. Starting at 15 against 50 means the first queued message waits 35 ticks;
     * processMessageQueue rewrites queueDelay after each turn action.
     */
    private int queueTimer = 15;
    private int queueDelay = 50;
    /**
     * Code of the last reported action, 0 for a prompt without one; 12 and 13 are the blind posts
     * and 6 a fold.
     */
    private int currentAction;
    /**
     * Last reported action other than a fold or a prompt; applyTurnAction and applyNewTurn use it
     * to choose the local menu type.
     */
    private int lastActionType;
    /**
     * 1 while choosing an action from the layout, 2 while the raise editor is open; onKeysChanged
     * and onKeyReleased act only in mode 2.
     */
    private int actionMenuMode = 1;
    /**
     * Seat positions in dealing order, starting at the small blind's seat; computeSeatOrder fills
     * it once per hand and its last entry places the dealer button.
     */
    private int[] seatOrder;
    /**
     * Set when a new-turn message is applied; processMessageQueue waits while it is true, and
     * tickTurn clears it after turnLimit ticks outside the showdown.
     */
    private boolean newTurnPending = false;
    private int turnTimer = 0;
    /**
     * Ticks a round's intro lasts by default; tickTurn lowers turnLimit to 20 for rounds 2 to 4
     * and sets 80 or 100 in the showdown, and resetRound restores this value.
     */
    private int defaultTurnLimit = 50;
    private int turnLimit = defaultTurnLimit;
    /**
     * Set by tickTurn when a round-5 new turn is pending; stops idle picks and seat panels and
     * switches tickTurn to result handling.
     */
    private boolean showdownMode = false;
    /**
     * Set by tickTurn once the board has fully flipped in the showdown; keys then page through
     * results instead of choosing actions.
     */
    private boolean roundOver = false;
    /**
     * Results page 0 (hands), 1 (net per player) or 2 (chip totals); codes -3 and -4 move it
     * within 0 to 2.
     */
    private int resultPage = 0;
    /**
     * Each popup method builds its popup on the first call and leaves the table on the second;
     * these flags record that the first call happened, and resetRound clears them.
     */
    private boolean leavePopupShown = false;
    private boolean gameOverPopupInitialized = false;
    /**
     * Added to every table-relative x and y, so the whole table layout sits 15 pixels lower.
     */
    private final int[] tableOffset = {0, 15};
    /**
     * Position of the first board card; card n sits CardUtil.getCardWidth(1) - 3 pixels right of
     * card n - 1, so neighbouring cards overlap by 3.
     */
    private final int[] communityOffset = {90, 2};
    private int[] tablePos = {20, 50};
    /**
     * Chair position for each of the six seats; drawChairs draws all six whatever the player
     * count.
     */
    private int[][] chairPositions = {{45, 137}, {-7, 75}, {50, 40}, {95, 40}, {149, 75}, {95, 137}};
    /**
     * Maps seat position to player index: player i sits at seat i + 1 and the last player at seat
     * 0. With 4 players it is {3, 0, 1, 2}.
     */
    private int[] seatIndex;
    /**
     * Player indexes of the dealer (0), small blind (1) and big blind (2), or -1 when the message
     * named no such player.
     */
    private int[] blindPlayers;
    private int[] dealerPos = {15, 10};
    /**
     * Hole card position per seat; tickTurn swaps in a showdown layout and resetRound restores
     * these values.
     */
    private int[][] cardPositions = {{63, 88}, {30, 75}, {55, 55}, {105, 55}, {128, 75}, {105, 92}};
    /**
     * Per-seat chip positions; drawDealerButton uses the entry of the last seat in seatOrder.
     */
    private int[][] chipPositions = {{45, 100}, {30, 60}, {45, 55}, {122, 55}, {140, 93}, {122, 100}};
    // action codes offered by each action menu type
    private final int[][] TABLE_ACTION_LAYOUT = {{4, 2, 6}, {4, 1, 6}, {3, 1, 6}, {10, 9}, {0, 1, 6}, {0, 2, 6}};
    /**
     * Index into the current TABLE_ACTION_LAYOUT row: in mode 1 code -2 selects 0, -1 selects 1
     * and -3 selects 2; in the raise editor 0 is confirm (10) and 1 is cancel (9).
     */
    private int actionCursor = 0;
    private int actionMenuType = 0;
    /**
     * Which overlay drawActionButtons draws, 1 to 5; 0 means nothing is selected, and onKey
     * ignores select (-5) while it is 0.
     */
    private int highlightButton = 0;
    /**
     * Dealing ticks: one hole card is dealt each time dealTimer reaches dealInterval, until
     * dealtCards is twice the player count.
     */
    private int dealTimer = 0;
    private int dealInterval = 1;
    private int dealtCards = 0;
    /**
     * [seat position][card] flags set as each hole card is dealt; only dealt cards are drawn.
     */
    private boolean[][] cardDrawn = {{false, false}, {false, false}, {false, false}, {false, false}, {false, false},
            {false, false}};
    /**
     * Per board card flags; drawCommunityCards sets the first min(5, roundNumber + 1) each paint.
     */
    private boolean[] boardCardVisible = {false, false, false, false, false};
    /**
     * Flip stage reached by each board card. The test dealAnimStage[4] >= 5, used throughout the
     * showdown, holds once the fifth card has played its whole flip.
     */
    private byte[] dealAnimStage = {0, 0, 0, 0, 0};
    /**
     * Becomes true revealDelay paints after the last face-down card starts sliding in; from then
     * on the cards flip face up instead of sliding.
     */
    private boolean showCommonCard = false;
    private int revealTimer = 0;
    private int revealDelay = 10;
    /**
     * Paints between action frames; betAnimTimer is one counter shared by every seat that is
     * animating.
     */
    private int betAnimTimer = 0;
    private int betAnimInterval = 2;
    /**
     * True while drawPlayers handles the seat chosen by updateNpcIdle; passed to drawPlayerSprite
     * so that seat runs its idle sequence.
     */
    private boolean npcSeatActive = false;
    private int buttonTimer = 0;
    private int buttonDelay = 2;
    /**
     * Action menu slide state: menuY moves toward menuTargetY by menuSpeed[1] per paint, and the
     * wings move by menuSpeed[0] until wingX[0] passes wingLimit.
     */
    private int menuTargetY = 0;
    private int wingLimit = 0;
    /**
     * Action menu stages: [0] rising or raised, [1] first button frame shown, [2] buttons opening
     * or open. Hiding clears [2], [1] and [0] in turn.
     */
    private boolean[] menuStages = {false, false, false, false};
    /**
     * Set once the acting opponent's animation starts and cleared when the next message is
     * applied; while set, the opponent panel stays drawn and codes -1 and -2 scroll popup "3".
     */
    private boolean waitingForResult = false;
    /**
     * Fixed x of the action menu and its y target; menuY starts at the canvas bottom so the menu
     * rises into view.
     */
    private int[] menuPos = {18, 147};
    private int menuY = BaseCanvas.CANVAS_HEIGHT;
    /**
     * x of the left and right wing frames; opening moves them apart 4 pixels per paint and closing
     * moves them back.
     */
    private int[] wingX = {13, 24};
    private int[] menuSpeed = {4, 10};
    private Image flagImage;
    private Image raiseImage;
    private Sprite actionSprite;
    /**
     * The highlight glow shows while blinkTimer is 1 to 6 of each 12-tick cycle; drawActionButtons
     * and drawWinnerPanel both advance and reset it.
     */
    private int blinkTimer = 0;
    private int blinkPeriod = 12;
    // [character][seat] -> sprite position
    private int[][][] characterPositions = {{{46, 99}, {5, 53}, {52, 17}, {95, 17}, {138, 53}, {96, 99}},
            {{46, 97}, {5, 53}, {52, 21}, {96, 21}, {138, 53}, {96, 97}},
            {{47, 94}, {1, 50}, {52, 19}, {96, 19}, {132, 50}, {97, 94}},
            {{46, 100}, {5, 52}, {52, 23}, {97, 23}, {136, 52}, {96, 100}},
            {{42, 93}, {1, 50}, {52, 19}, {97, 19}, {132, 50}, {92, 93}},
            {{45, 100}, {2, 54}, {52, 9}, {96, 9}, {134, 54}, {96, 100}},
            {{42, 94}, {2, 54}, {53, 19}, {98, 19}, {134, 54}, {92, 94}},
            {{46, 101}, {5, 54}, {52, 21}, {97, 21}, {138, 54}, {96, 101}},
            {{46, 100}, {1, 50}, {52, 21}, {96, 21}, {132, 50}, {96, 100}},
            {{42, 99}, {4, 56}, {53, 21}, {98, 21}, {130, 56}, {92, 99}},
            {{46, 95}, {5, 50}, {52, 11}, {97, 11}, {138, 50}, {96, 95}},
            {{47, 105}, {4, 50}, {53, 19}, {98, 19}, {134, 50}, {97, 105}},
            {{46, 101}, {5, 54}, {52, 21}, {97, 21}, {136, 54}, {96, 101}},
            {{46, 96}, {5, 48}, {52, 11}, {97, 11}, {136, 48}, {96, 96}},
            {{47, 102}, {3, 53}, {52, 20}, {97, 20}, {133, 53}, {97, 102}},
            {{46, 101}, {5, 54}, {52, 21}, {96, 21}, {138, 54}, {96, 101}}};
    /**
     * Per-seat position of the turn marker sprite drawn beside the acting player.
     */
    private int[][] turnMarkerPositions = {{40, 95}, {10, 38}, {40, 21}, {120, 21}, {150, 38}, {120, 95}};
    private final int[] potPos = {2, 5};
    private Image bubbleImage;
    private final int[] bubbleOffset = {9, 15};
    /**
     * Toggled by command -7; drawChipCounts draws bubbles only while it is set and the round is
     * not over, and openMenu clears it.
     */
    private boolean showChipCounts = false;
    private boolean showAllCards = false;
    /**
     * keyPressTime is when a hold started and keyHeldTime the latest check; once they differ by
     * more than keyRepeatDelay (700 ms), each onKeysChanged call moves the raise by 50.
     * keyReleased re-arms the start time.
     */
    private long keyPressTime = 0L;
    private long keyHeldTime = 0L;
    private long keyRepeatDelay = 700L;
    private boolean keyReleased = true;
    private boolean menuOpen = false;
    private boolean historyOpen = false;
    /**
     * Ticks between idle picks in updateNpcIdle; npcIdleReady stays false while a picked seat
     * plays its idle sequence.
     */
    private int npcTimer = 0;
    private int npcInterval = 100;
    private boolean npcIdleReady = true;
    /**
     * History text, one line per logged action plus a header per round; shown in popup "4" and
     * cleared on a hand's first turn.
     */
    private String logText = "";
    /**
     * Set when an action should be logged; the seat panel that draws it appends one line, updates
     * the pot and chip display, and clears the flag.
     */
    private boolean logPending = false;
    /**
     * While true update returns at once, so the queue, turn timer, requests and idle picks all
     * stop; paint still runs.
     */
    private boolean paused = false;
    /**
     * While true paint shows the round intro text until turnTimer reaches turnLimit - 1, then
     * clears it; processMessageQueue sets it again for each new turn.
     */
    private boolean introPending = true;
    private int[] dealTicks = {0, 0, 0, 0, 0};
    /**
     * Current x of each sliding face-down board card; resetRound starts them at the canvas width
     * and drawRevealedCards moves them 14 pixels left per paint.
     */
    private int[] boardSlideX;
    private boolean[] boardFlipping = {true, true, true, true, true};
    private Sprite softKeySprite;
    /**
     * Only the first card starts sliding; each later card begins when the one before it reaches
     * its slot.
     */
    private boolean[] boardSliding = {true, false, false, false, false};
    private int flipInterval = 2;
    /**
     * Idle-animation counterparts of frameCounter and frameDone; npcTick counts paints, and a
     * frame is shown every npcFrameInterval (3) of them.
     */
    private byte[] npcFrameCounter = {0, 0, 0, 0, 0, 0};
    private boolean[] npcFrameDone = {true, true, true, true, true, true};
    private int npcSeat = 0;
    private int npcTick = 0;
    private int npcFrameInterval = 3;
    private Sprite actionMenuSprite;
    private int nameGap = 0;
    private String popupTitle;
    private boolean championFlag = false;
    /**
     * Pot drawn at the top: potAmount plus the bets still in front of players, updated as actions
     * are logged.
     */
    private int displayPot = 0;
    /**
     * When set, queued turn actions wait skipDelay ticks and the acting seat's talk length and
     * flags are zeroed, so no talk phase runs and the seat is not picked for idle animation.
     */
    private boolean skipAnimations = false;
    private int skipDelay = 40;

    /**
     * Calls resetRound so every per-hand flag and animation array is in its new-hand state before
     * the first message arrives.
     */
    public PokerTableScreen(int gameType) {
        super("pokerTable");
        resetRound();
    }

    /**
     * Loads strings, card images and table images in stages, raising loadProgress and sleeping
     * loadDelay ms after each stage, then sets up popup "3" as the text line in the speech box.
     * Any exception ends loading silently and leaves the remaining images and menuManager unset;
     * paint and onExit use these fields, so onEnter must run first.
     */
    public final void onEnter() {
        loadStrings();
        CardUtil.loadImages();
        try {
            tableImage = Image.createImage("/167.png");
            topBarImage = Image.createImage("/top.png");
            speechBoxImage = Image.createImage("/speakbox.png");
            loadProgress = 10;
            Thread.sleep(loadDelay);
            seatImage = Image.createImage("/163.png");
            cardRotationImage = Image.createImage("/cardRotation.png");
            cardBackImage = Image.createImage("/card_red_blm.png");
            floorImage = Image.createImage("/floor.jpg");
            loadProgress = 20;
            Thread.sleep(loadDelay);
            tempImage = Image.createImage("/160.png");
            // 18 x 15 frames; used as the turn marker beside the acting seat.
            playerSprite = new Sprite(tempImage, 18, 15);
            tempImage = Image.createImage("/card_guy.png");
            // Single-frame sprites sized to the whole image, so they can be positioned and
            // mirrored like the multi-frame ones.
            guySprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
            tempImage = Image.createImage("/card_guy_icon.png");
            guyIconSprite = new Sprite(tempImage, tempImage.getWidth(), tempImage.getHeight());
            potImage = Image.createImage("/pot_01.png");
            digitImages = Image.createImage("/pot_02.png");
            chipsImage = Image.createImage("/chips.png");
            badgeImage = Image.createImage("/162.png");
            loadProgress = 30;
            Thread.sleep(loadDelay);
            tempImage = Image.createImage("/161.png");
            // 36 x 42 frames; drawChairs uses frames 0 to 2.
            chairSprite = new Sprite(tempImage, 36, 42);
            loadProgress = 40;
            Thread.sleep(loadDelay);
            loadProgress = 60;
            Thread.sleep(loadDelay);
            AvatarSelectScreen.loadAvatarSprite();
            buttonSheet = Image.createImage("/164.png");
            chipIcon = Image.createImage("/165.png");
            loadProgress = 80;
            Thread.sleep(loadDelay);
            glowImage = Image.createImage("/166.png");
            tempImage = Image.createImage("/140.png");
            // Four frames side by side; drawActionMenu uses frame 0 while sliding, frames 1 and 2
            // while opening, and frame 3 for each wing.
            actionMenuSprite = new Sprite(tempImage, tempImage.getWidth() / 4, tempImage.getHeight());
            arrowImage = Image.createImage("/arrow.png");
            Image image = Image.createImage("/softkey.png");
            softKeySprite = new Sprite(image, image.getWidth(), image.getHeight());
            tempImage = Image.createImage("/142.png");
            actionSprite = new Sprite(tempImage, 19, 18);
            flagImage = Image.createImage("/141.png");
            raiseImage = Image.createImage("/143.png");
            bubbleImage = Image.createImage("/165.png");
            loadProgress = 90;
            Thread.sleep(loadDelay);
            speechBoxWidth = speechBoxImage.getWidth();
            speechBoxHeight = speechBoxImage.getHeight();
            nameX = 32;
            // Requires the canvas to be a GameCanvas2; its menu manager draws every popup on this
            // screen.
            menuManager = ((GameCanvas2) super.canvas).menuManager;
            menuManager.state = 2;
            // Popup "3" is the text line inside the speech box; round intros, action texts,
            // prompts and remarks are all written into it.
            menuManager.openPopup(2, "3");
            nameGap = 9;
            menuManager.get("3").setSize(130, 24);
            menuManager.get("3").setBounds(0, 0, 0, 0);
            // Bottom-aligned: y is the available height minus the popup's own height.
            menuManager.get("3").setPosition(nameX + nameGap,
                    getAvailableHeight() - menuManager.get("3").size[1]);
            tempImage = null;
            // Paired with popLabel in onExit.
            super.canvas.pushLabel(GameCanvas2.MENU, GameCanvas2.BACK);
        } catch (Exception error) {
        }
    }

    /**
     * Text keys are built from indices, for example "A" + i + j + k. roundLabels[0] and
     * actionLabels[0] are left null.
     */
    private void loadStrings() {
        TextBundle textBundle = super.canvas.midlet.textBundle;
        try {
            // The IOException is swallowed, so the getText calls below run on whatever the bundle
            // already holds.
            super.canvas.midlet.textBundle.loadBundle("-content");
        } catch (IOException ignored) {
        }
        // Key GS i goes to roundLabels[i + 1], so GS0 becomes the label for roundNumber 1.
        for (int i = 0; i < roundLabels.length - 1; i++) {
            roundLabels[i + 1] = GameCanvas2.localize(textBundle.getText("GS" + i));
        }
        for (int i = 1; i < actionLabels.length; i++) {
            actionLabels[i] = GameCanvas2.localize(textBundle.getText("PAD" + i));
        }
        // Keys PR0 to PR2; paint appends entries 1 and 2 after the small and big blind players'
        // names.
        for (int i = 0; i < blindPostLabels.length; i++) {
            blindPostLabels[i] = GameCanvas2.localize(textBundle.getText("PR" + i));
        }
        for (int i = 0; i < phraseTable.length; i++) {
            for (int j = 0; j < phraseTable[i].length; j++) {
                for (int k = 0; k < phraseTable[i][j].length; k++) {
                    // phraseTable[2][4][1], for example, reads key "A241".
                    phraseTable[i][j][k] = GameCanvas2.localize(textBundle.getText("A" + i + j + k));
                }
            }
        }
        for (int i = 0; i < remarkTable.length; i++) {
            for (int j = 0; j < remarkTable[i].length; j++) {
                // Rows 10 to 15 give three-digit keys, for example "T152" for row 15, column 2.
                remarkTable[i][j] = GameCanvas2.localize(textBundle.getText("T" + i + j));
            }
        }
        for (int i = 0; i < blindLabels.length; i++) {
            blindLabels[i] = GameCanvas2.localize(textBundle.getText("BM" + i));
        }
        textBundle.getText("POT");
        this.okLabel = GameCanvas2.localize(textBundle.getText("KYI"));
        this.winTitle = GameCanvas2.localize(textBundle.getText("WNT"));
        this.winMessage = GameCanvas2.localize(textBundle.getText("WNM"));
        this.championMessage = GameCanvas2.localize(textBundle.getText("WCM"));
        this.gameOverTitle = GameCanvas2.localize(textBundle.getText("GOT"));
        this.gameOverMessage = GameCanvas2.localize(textBundle.getText("GOM"));
        this.resultLabel1 = GameCanvas2.localize(textBundle.getText("RT1"));
        this.resultLabel2 = GameCanvas2.localize(textBundle.getText("RT2"));
        this.resultLabel3 = GameCanvas2.localize(textBundle.getText("RT3"));
        this.resultLabel4 = GameCanvas2.localize(textBundle.getText("RT4"));
        this.callLabel1 = GameCanvas2.localize(textBundle.getText("CM1"));
        this.callLabel2 = GameCanvas2.localize(textBundle.getText("CM2"));
        this.historyTitle = GameCanvas2.localize(textBundle.getText("AHT"));
        this.popupTitle = GameCanvas2.localize(textBundle.getText("PAS"));
    }

    /**
     * One game tick. The queue runs first, so a new turn applied here is already counted by
     * tickTurn in the same tick; idle picks are skipped during the showdown.
     */
    public final void update() {
        if (paused) {
            return;
        }
        processMessageQueue();
        if (newTurnPending) {
            tickTurn();
        }
        if (requestPending) {
            tickRequest();
        }
        if (!showdownMode) {
            // Each listed player count sets npcInterval to 200; any other count keeps the current
            // value, which starts at 100.
            switch (playerCount) {
                case 1:
                case 2:
                    npcInterval = 200;
                    break;
                case 3:
                case 4:
                    npcInterval = 200;
                    break;
                case 5:
                case 6:
                    npcInterval = 200;
                    break;
                default:
                    break;
            }
            updateNpcIdle();
        }
    }

    /**
     * Restores every per-hand flag and reallocates the deal, board and animation arrays, so the
     * next new-turn message starts a fresh deal. Setting firstTurn makes applyNewTurn recreate the
     * seats and preload the blinds, and queued messages are dropped. Called from the constructor
     * and before the next-hand request in onKey.
     */
    public final void resetRound() {
        firstTurn = true;
        showdownMode = false;
        roundOver = false;
        betAmount = 0;
        isLocalTurn = false;
        actionMenuMode = 1;
        championFlag = false;
        actionMenuType = 0;
        revealTimer = 0;
        requestPending = false;
        actionMenuShown = false;
        requestTimer = 0;
        displayPot = 0;
        betPending = false;
        turnTimer = 0;
        turnLimit = defaultTurnLimit;
        requestPending = false;
        dealtCards = 0;
        cardDrawn = null;
        cardDrawn = new boolean[][]{{false, false}, {false, false}, {false, false}, {false, false}, {false, false},
                {false, false}};
        boardCardVisible = null;
        boardCardVisible = new boolean[]{false, false, false, false, false};
        dealAnimStage = null;
        dealAnimStage = new byte[]{0, 0, 0, 0, 0};
        boardFlipping = new boolean[]{true, true, true, true, true};
        boardSliding = null;
        boardSliding = new boolean[]{true, false, false, false, false};
        dealTicks = null;
        dealTicks = new int[]{0, 0, 0, 0, 0};
        npcFrameDone = new boolean[]{true, true, true, true, true, true};
        showCommonCard = false;
        boardSlideX = null;
        // Face-down board cards start at the right edge of the canvas and slide left from there.
        boardSlideX = new int[]{BaseCanvas.CANVAS_WIDTH, BaseCanvas.CANVAS_WIDTH, BaseCanvas.CANVAS_WIDTH,
                BaseCanvas.CANVAS_WIDTH, BaseCanvas.CANVAS_WIDTH};
        // Undoes the showdown layout that tickTurn puts in cardPositions.
        cardPositions = new int[][]{{63, 88}, {30, 75}, {55, 55}, {105, 55}, {128, 75}, {105, 92}};
        frameDone = new boolean[]{true, true, true, true, true, true};
        resultPage = 0;
        leavePopupShown = false;
        gameOverPopupInitialized = false;
        highlightButton = 0;
        introPending = true;
        messageQueue.removeAllElements();
    }

    /**
     * Releases images and sprites, closes all popups and releases each Seat before System.gc.
     * Requires players to exist, which needs at least one applied new-turn message; afterwards
     * messageQueue and menuManager are null.
     */
    public final void onExit() {
        super.canvas.popLabel();
        tableImage = null;
        floorImage = null;
        topBarImage = null;
        speechBoxImage = null;
        cardRotationImage = null;
        cardBackImage = null;
        potImage = null;
        digitImages = null;
        chipsImage = null;
        actionMenuSprite = null;
        guyIconSprite = null;
        guySprite = null;
        arrowImage = null;
        softKeySprite = null;
        seatImage = null;
        playerSprite = null;
        badgeImage = null;
        buttonSheet = null;
        chipIcon = null;
        glowImage = null;
        flagImage = null;
        raiseImage = null;
        actionSprite = null;
        messageQueue = null;
        chairSprite = null;
        AvatarSelectScreen.clearAvatarSprites();
        menuManager.closeAll();
        menuManager = null;
        for (int i = 0; i < players.length; i++) {
            players[i].release();
        }
        System.gc();
    }

    // sends the queued action request after a short delay
    private void tickRequest() {
        // requestTimer is checked before it is incremented, so with requestDelay 30 the request is
        // sent on the 31st call; after sending, the counter restarts at 1.
        if (requestTimer >= requestDelay) {
            MessageSender.openScreen(actionRequest, this, super.canvas);
            requestTimer = 0;
            requestPending = false;
            betPending = false;
        }
        requestTimer++;
    }

    /**
     * Picks turnLimit for the round being started, then counts ticks. Outside the showdown,
     * reaching turnLimit clears newTurnPending and lets the queue run again. In the showdown
     * newTurnPending stays set and the count restarts at each limit; once the board has fully
     * flipped the round is marked over, progress is recorded and the results popup opens. Round 1
     * keeps the current turnLimit, 50 after resetRound.
     */
    private void tickTurn() {
        if (newTurnPending) {
            if (roundNumber == 2) {
                turnLimit = 20;
            } else if (roundNumber > 2 && roundNumber <= 4) {
                turnLimit = 20;
            } else if (roundNumber == 5) {
                showdownMode = true;
                // Showdown card layout; resetRound restores the normal one.
                cardPositions = new int[][]{{63, 88}, {34, 75}, {55, 60}, {105, 60}, {123, 75}, {105, 88}};
                for (int i = 0; i < winnerCount; i++) {
                    // The last winner in the loop decides turnLimit: 80 only when the board has
                    // finished flipping and that winner's flippedFlag is false, otherwise 100.
                    // With no winners turnLimit keeps its previous value.
                    if (showCommonCard && dealAnimStage[dealAnimStage.length - 1] >= dealAnimStage.length) {
                        if (players[findPlayerIndex(winnerIds[i])].flippedFlag) {
                            turnLimit = 100;
                        } else {
                            turnLimit = 80;
                        }
                    } else if (players[findPlayerIndex(winnerIds[i])].flippedFlag) {
                        turnLimit = 100;
                    } else {
                        turnLimit = 100;
                    }
                }
            }
        }
        // Example: with turnLimit 20, turnTimer reaches 20 on the 21st call and the queue resumes
        // on that call.
        if (!showdownMode) {
            if (turnTimer >= turnLimit) {
                newTurnPending = false;
                turnTimer = 0;
            }
            if (newTurnPending) {
                turnTimer++;
                return;
            }
        } else {
            if (turnTimer >= turnLimit) {
                turnTimer = 0;
                resetChipDisplay();
                // Until the fifth card has flipped only the timer restarts, so the results wait
                // for the board animation.
                if (showCommonCard && dealAnimStage[dealAnimStage.length - 1] >= dealAnimStage.length) {
                    roundOver = true;
                    // Game type 1 tracks how far the player has progressed. Falling below the big
                    // blind ends the run, beating everyone moves on to the next champion index, and
                    // reaching GameConfig.maxRounds sets championFlag. Any other result saves the
                    // seats.
                    if (((GameCanvas2) super.canvas).getMode() == 1) {
                        if (players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips < bigBlind) {
                            ((GameCanvas2) super.canvas).recordWinOrReset(false);
                        } else if (allOthersBroke()) {
                            ((GameCanvas2) super.canvas).setChampionIndex(GameCanvas2.championIndex + 1);
                            if (GameCanvas2.championIndex == GameConfig.maxRounds) {
                                ((GameCanvas2) super.canvas).recordWinOrReset(true);
                                ((GameCanvas2) super.canvas).setChampionIndex(0);
                                championFlag = true;
                            }
                        } else {
                            // Saves seats for the next round of the run: ids and chips in player
                            // order, and the dealer's 1-based position in players.
                            int[] userIds = new int[players.length];
                            int[] chips = new int[players.length];
                            for (int i = 0; i < players.length; i++) {
                                userIds[i] = players[i].id;
                                chips[i] = players[i].chips;
                                if (userIds[i] == dealerId) {
                                    ((GameCanvas2) super.canvas).setChampionDealerSeat(i + 1);
                                }
                            }
                            ((GameCanvas2) super.canvas).setChampionSeats(userIds, chips);
                        }
                    }
                    // Closes the pause menu and history, empties the speech text and opens results
                    // popup "2", which drawWinnerPanel fills each paint.
                    menuManager.remove("1");
                    menuManager.remove("4");
                    menuManager.get("3").setText("");
                    menuManager.openPopup(1, "2");
                    menuManager.get("2").setTitle(resultLabel3);
                    menuManager.get("2").setText(resultLabel1);
                    menuManager.get("2").setFooter(okLabel);
                    menuOpen = false;
                    historyOpen = false;
                    menuManager.get("3").setText("");
                    // Builds the local player's seven cards, hole cards in 0 and 1 and the board
                    // in 2 to 6, for updateBestHands.
                    for (int i = 0; i < playerCount; i++) {
                        if (players[i].id == ((GameCanvas2) super.canvas).getUserId()) {
                            int[] result = new int[7];
                            System.arraycopy(players[i].cards, 0, result, 0, 2);
                            System.arraycopy(communityCards, 0, result, 2, 5);
                            ((GameCanvas2) super.canvas).updateBestHands(result);
                            break;
                        }
                    }
                }
            }
            // The timer stops once the round is over and was just reset to 0, so the result block
            // does not run again before resetRound.
            if (!roundOver) {
                turnTimer++;
            }
        }
    }

    /**
     * Command -7 toggles the chip bubbles and -6 opens the pause menu; other codes are ignored.
     */
    public final void onCommand(int action, String commandLabel) {
        if (action == -7) {
            showChipCounts = !showChipCounts;
            return;
        }
        if (action == -6) {
            openMenu();
        }
    }

    /**
     * Opens popup "1" with three items, swapping the last one in mode 1 and cutting to two items
     * for a folded local player when GameCanvas2.mode is not 2, then pauses update. Ignored while
     * the round is over or history is open; the players check lets it run before the first hand.
     */
    private void openMenu() {
        showChipCounts = false;
        if (!roundOver && !historyOpen) {
            String[] items = {GameCanvas2.popupButtonTexts[11], GameCanvas2.popupButtonTexts[9], GameCanvas2.popupButtonTexts[8]};
            menuManager.openPopup(1, "1");
            menuManager.get("1").setBackground("/soft_key_board.png", 1, 1);
            menuManager.get("1").setBounds(3, 4, 0, 4);
            menuManager.get("1").show();
            if (((GameCanvas2) super.canvas).getMode() == 1) {
                items = new String[]{GameCanvas2.popupButtonTexts[11], GameCanvas2.popupButtonTexts[9], GameCanvas2.popupButtonTexts[7]};
            }
            if (GameCanvas2.mode != 2 && players != null
                    && players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].folded) {
                items = new String[]{GameCanvas2.popupButtonTexts[11], GameCanvas2.popupButtonTexts[7]};
            }
            menuManager.get("1").setItems(0, items);
            menuOpen = true;
            historyOpen = false;
            paused = true;
        }
    }

    /**
     * In the raise editor, releasing -3 or -4 sets keyReleased, so the next hold seen by
     * onKeysChanged starts a fresh 700 ms delay.
     */
    public final void onKeyReleased(int keyCode, long keyActionDuration) {
        if (actionMenuMode == 2) {
            if (keyCode == -3) {
                keyReleased = true;
                return;
            }
            if (keyCode == -4) {
                keyReleased = true;
            }
        }
    }

    /**
     * Dispatches a key to the first state that applies, in this order: round intro, waiting for an
     * opponent, paused, history popup, pause menu, results, and the local action menu. The
     * branches form one else-if chain, so one press is handled by one branch at most.
     */
    public final void onKey(int keyCode, long keyActionDuration) {
        // Looked up before the state checks. When the user id is not seated, findPlayerIndex gives
        // index 0; before the first hand is dealt there are no players and no chips.
        int playerChips = players == null ? 0 : players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips;
        // Codes -1 and -2 scroll the speech box text during the intro and, in the next branch,
        // while an opponent's action is shown.
        if (introPending && !historyOpen && !menuOpen) {
            if (keyCode == -1) {
                menuManager.get("3").scrollUp();
                return;
            }
            if (keyCode == -2) {
                menuManager.get("3").scrollDown();
                return;
            }
        } else if (waitingForResult && !historyOpen && !menuOpen) {
            if (keyCode == -1) {
                menuManager.get("3").scrollUp();
                return;
            }
            if (keyCode == -2) {
                menuManager.get("3").scrollDown();
                return;
            }
        } else if (paused && !historyOpen && !menuOpen) {
            // Reached when paused is still set with no popup open; select (-5) resumes updates.
            if (keyCode == -5) {
                paused = false;
                return;
            }
        } else if (historyOpen) {
            if (keyCode == -3) {
                menuManager.get("4").selectLeft();
                return;
            }
            if (keyCode == -4) {
                menuManager.get("4").selectRight();
                return;
            }
            if (keyCode == -1) {
                menuManager.get("4").scrollUp();
                return;
            }
            if (keyCode == -2) {
                menuManager.get("4").scrollDown();
                return;
            }
            if (keyCode == -5) {
                // Only button 10, the single button given to the history popup, closes it and
                // resumes the game.
                switch (menuManager.get("4").getButtonId(menuManager.get("4").selectedButton)) {
                    case 10:
                        menuManager.remove("4");
                        historyOpen = false;
                        menuOpen = false;
                        paused = false;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (menuOpen) {
            if (keyCode == -1) {
                menuManager.get("1").selectPrevious();
                return;
            }
            if (keyCode == -2) {
                menuManager.get("1").selectNext();
                return;
            }
            if (keyCode == -5) {
                // The selected item is matched by its text: entry 7 requests the "MainMenu"
                // screen, 8 the lobby, 9 opens history popup "4" and 11 closes the menu and
                // resumes.
                if (menuManager.get("1").getInput().equals(GameCanvas2.popupButtonTexts[7])) {
                    MessageSender.openScreen(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this,
                            super.canvas);
                    super.canvas.resetByName(super.name);
                    menuManager.remove("1");
                } else if (menuManager.get("1").getInput().equals(GameCanvas2.popupButtonTexts[8])) {
                    TextRecord lobbyRequest = null;
                    // lobbyType 1 asks for the lobby list and 0 for lobby info; any other value
                    // hands a null request to openScreen.
                    if (GameCanvas2.lobbyType == 1) {
                        lobbyRequest = new TextRecord(2, "Request Get Poker Lobby List",
                                String.valueOf("1").getBytes(), null);
                    } else if (GameCanvas2.lobbyType == 0) {
                        lobbyRequest = new TextRecord(2, "Request Get Poker Lobby Info",
                                String.valueOf("1").getBytes(), null);
                    }
                    MessageSender.openScreen(lobbyRequest, this, super.canvas);
                    super.canvas.resetByName(super.name);
                    menuManager.remove("1");
                } else if (menuManager.get("1").getInput().equals(GameCanvas2.popupButtonTexts[9])) {
                    menuManager.remove("1");
                    menuManager.openPopup(1, "4");
                    menuManager.get("4").setTitle(historyTitle);
                    menuManager.get("4").setBounds(menuManager.popupBounds[0], menuManager.popupBounds[1],
                            menuManager.lineHeight + 3, menuManager.popupBounds[3]);
                    menuManager.get("4").setText(logText);
                    int[] options = {10};
                    menuManager.get("4").setButtons(options);
                    historyOpen = true;
                    menuOpen = false;
                } else if (menuManager.get("1").getInput().equals(GameCanvas2.popupButtonTexts[11])) {
                    menuManager.remove("1");
                    paused = false;
                }
                // Any select clears the menu flag, even when the text matched no item; paused is
                // left as each branch set it.
                menuOpen = false;
                return;
            }
        } else if (showdownMode && roundOver) {
            // Results paging: -3 goes back and -4 forward, clamped to 0 and 2; from page 1, -3
            // goes to 0.
            if (keyCode == -3) {
                if (resultPage > 1) {
                    resultPage--;
                    return;
                }
                resultPage = 0;
                return;
            }
            if (keyCode == -4) {
                if (resultPage < 2) {
                    resultPage++;
                    return;
                }
                resultPage = 2;
                return;
            }
            // Select on the results: a local player below the big blind gets the leave popup, one
            // facing only broke opponents gets the win popup, and otherwise the next hand is
            // requested. Each popup leaves the table on the second select.
            if (keyCode == -5) {
                if (playerChips < bigBlind) {
                    showLeavePopup();
                } else if (allOthersBroke()) {
                    showGameOverPopup();
                } else {
                    // Mode 0 records whether the local player was among the winners.
                    if (((GameCanvas2) super.canvas).getMode() == 0) {
                        if (isWinner(((GameCanvas2) super.canvas).getUserId())) {
                            ((GameCanvas2) super.canvas).recordGame(true);
                        } else {
                            ((GameCanvas2) super.canvas).recordGame(false);
                        }
                    }
                    menuManager.remove("2");
                    resetRound();
                    // Empty action request: hand number, the incremented sequence, then 0 for
                    // action, amount and user id.
                    byte[][] payloads = new byte[5][0];
                    payloads[0] = String.valueOf(handNumber).getBytes();
                    payloads[1] = String.valueOf(++actionSeq).getBytes();
                    for (int i = 2; i < payloads.length; i++) {
                        payloads[i] = String.valueOf(0).getBytes();
                    }
                    MessageSender.openScreen(new TextRecord(2, "Request Set Poker Table Action", TextRecord.join(payloads),
                            null), this, super.canvas);
                }
                blinkTimer = 0;
                return;
            }
        } else if (isLocalTurn && actionMenuShown) {
            // Mode 1 selection: -1 picks cursor 1, -2 cursor 0 and -3 cursor 2. Types 4 and 5 hold
            // 0 at cursor 0, so -2 leaves highlightButton at 0 there and a following select does
            // nothing.
            if (actionMenuMode == 1) {
                if (keyCode == -1) {
                    actionCursor = 1;
                    highlightButton = 1;
                    menuManager.get("3").scrollUp();
                    return;
                }
                if (keyCode == -2) {
                    actionCursor = 0;
                    if (actionMenuType != 4 && actionMenuType != 5) {
                        highlightButton = 3;
                    } else {
                        highlightButton = 0;
                    }
                    menuManager.get("3").scrollDown();
                    return;
                }
                if (keyCode == -3) {
                    actionCursor = 2;
                    highlightButton = 4;
                    return;
                }
                if (keyCode == -5 && highlightButton > 0) {
                    switch (TABLE_ACTION_LAYOUT[actionMenuType][actionCursor]) {
                        case 1:
                        case 2:
                        // Codes 1, 2 and 6 are sent as they are: hand, next sequence, code,
                        // betAmount and the local user id. The request waits in requestPending for
                        // tickRequest; meanwhile a fold marks the local player folded and any
                        // other code records betAmount as the local bet.
                        case 6: {
                            actionType = TABLE_ACTION_LAYOUT[actionMenuType][actionCursor];
                            actionRequest = null;
                            byte[][] payloads = new byte[5][0];
                            payloads[0] = String.valueOf(handNumber).getBytes();
                            payloads[1] = String.valueOf(++actionSeq).getBytes();
                            payloads[2] = String.valueOf(actionType).getBytes();
                            payloads[3] = String.valueOf(betAmount).getBytes();
                            payloads[4] = String.valueOf(((GameCanvas2) super.canvas).getUserId()).getBytes();
                            isLocalTurn = false;
                            actionRequest = new TextRecord(2, "Request Set Poker Table Action", TextRecord.join(payloads),
                                    new String[]{"pokerTable"});
                            requestPending = true;
                            if (actionType == 6) {
                                players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].folded = true;
                            } else {
                                bets[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())] = betAmount;
                            }
                            // Starts the local seat's action frames in drawPlayerSprite.
                            frameDone[findSeatIndex(((GameCanvas2) super.canvas).getUserId())] = false;
                            highlightButton = 0;
                            betPending = true;
                            actionMenuShown = false;
                            logPending = true;
                            return;
                        }
                        // Code 3 opens the raise editor starting at min(chips, bigBlind): 500
                        // chips and a big blind of 20 start at 20.
                        case 3:
                            savedMenuType = actionMenuType;
                            highlightButton = 5;
                            actionMenuMode = 2;
                            actionMenuType = 3;
                            raiseAmount = Math.min(playerChips, bigBlind);
                            return;
                        // Code 4 starts at min(chips - betAmount, 10): 500 chips against a bet of
                        // 40 start at 10.
                        case 4:
                            savedMenuType = actionMenuType;
                            highlightButton = 5;
                            actionMenuMode = 2;
                            actionMenuType = 3;
                            raiseAmount = Math.min(playerChips - betAmount, 10);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else if (actionMenuMode == 2) {
                // -1 sets the raise to every remaining chip beyond betAmount and selects confirm.
                if (keyCode == -1) {
                    raiseAmount = playerChips - betAmount;
                    actionCursor = 0;
                    highlightButton = 1;
                    return;
                }
                if (keyCode == -2) {
                    actionCursor = 1;
                    highlightButton = 3;
                    return;
                }
                if (keyCode == -5 && highlightButton > 0) {
                    switch (TABLE_ACTION_LAYOUT[actionMenuType][actionCursor]) {
                        // Cancel restores the menu type saved when the editor opened and returns
                        // to mode 1.
                        case 9:
                            actionMenuType = savedMenuType;
                            isLocalTurn = true;
                            highlightButton = 0;
                            actionMenuMode = 1;
                            raiseAmount = 0;
                            return;
                        case 10: {
                            actionRequest = null;
                            byte[][] payloads = new byte[5][0];
                            payloads[0] = String.valueOf(handNumber).getBytes();
                            payloads[1] = String.valueOf(++actionSeq).getBytes();
                            // The code depends on the amount: a raise using all chips beyond
                            // betAmount is sent as 5, one with nothing to match as 3, any other as
                            // 4. With 300 chips and betAmount 50, raising 250 sends 5 and raising
                            // 100 sends 4, each with total raise + betAmount.
                            if (raiseAmount >= playerChips - betAmount) {
                                payloads[2] = String.valueOf(5).getBytes();
                                actionType = 5;
                            } else if (betAmount <= 0) {
                                payloads[2] = String.valueOf(3).getBytes();
                                actionType = 3;
                            } else {
                                payloads[2] = String.valueOf(4).getBytes();
                                actionType = 4;
                            }
                            payloads[3] = String.valueOf(raiseAmount + betAmount).getBytes();
                            payloads[4] = String.valueOf(((GameCanvas2) super.canvas).getUserId()).getBytes();
                            isLocalTurn = false;
                            actionMenuMode = 1;
                            actionRequest = new TextRecord(2, "Request Set Poker Table Action", TextRecord.join(payloads),
                                    new String[]{"pokerTable"});
                            requestPending = true;
                            bets[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())] = raiseAmount + betAmount;
                            betPending = true;
                            highlightButton = 0;
                            // Only the added part is shown, for example "100.".
                            amountText = raiseAmount + ".";
                            actionMenuShown = false;
                            logPending = true;
                            frameDone[findSeatIndex(((GameCanvas2) super.canvas).getUserId())] = false;
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                // Lowers the raise by 10, but not below min(chips - betAmount, 10): from 15 it
                // drops to 10, not 5.
                if (keyCode == -3) {
                    if (betAmount <= 0) {
                        raiseAmount = Math.max(Math.min(playerChips - betAmount, 10), raiseAmount - 10);
                    } else {
                        raiseAmount = Math.max(Math.min(playerChips - betAmount, 10), raiseAmount - 10);
                    }
                    actionCursor = 0;
                    highlightButton = 4;
                    return;
                }
                // Raises by 10, capped at the chips left beyond betAmount.
                if (keyCode == -4) {
                    raiseAmount = Math.min(playerChips - betAmount, raiseAmount + 10);
                    actionCursor = 0;
                    highlightButton = 2;
                }
            }
        }
    }

    // true when every other player has fewer chips than the big blind
    private boolean allOthersBroke() {
        // Counts other players under the big blind and compares with players.length - 1. With a
        // single player the result is true; if the local id is not among players, every seat
        // counts as another, so true needs exactly one seat with enough chips.
        boolean flag = false;
        int brokeCount = 0;
        for (int i = 0; i < players.length; i++) {
            if (players[i].id != ((GameCanvas2) super.canvas).getUserId() && players[i].chips < bigBlind) {
                brokeCount++;
            }
        }
        if (brokeCount == players.length - 1) {
            flag = true;
        }
        return flag;
    }

    /**
     * Two-step popup: the first call replaces the results with popup "5"; the next call, from the
     * following select, leaves the table, to the "MainMenu" screen in mode 1 or, after recording a
     * loss, to the lobby otherwise.
     */
    private void showLeavePopup() {
        if (!leavePopupShown) {
            menuManager.remove("2");
            menuManager.openPopup(1, "5");
            menuManager.get("5").setBackground("/popup.png", 1, 1);
            menuManager.get("5").setTitle(gameOverTitle);
            menuManager.get("5").setText(gameOverMessage);
            menuManager.get("5").setFooter(okLabel);
        }
        if (leavePopupShown) {
            if (((GameCanvas2) super.canvas).getMode() == 1) {
                MessageSender.openScreen(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this,
                        super.canvas);
                super.canvas.resetByName(super.name);
            } else {
                ((GameCanvas2) super.canvas).recordGame(false);
                menuManager.remove("5");
                TextRecord lobbyRequest = null;
                if (GameCanvas2.lobbyType == 1) {
                    lobbyRequest = new TextRecord(2, "Request Get Poker Lobby List", String.valueOf("1").getBytes(),
                            null);
                } else if (GameCanvas2.lobbyType == 0) {
                    lobbyRequest = new TextRecord(2, "Request Get Poker Lobby Info", String.valueOf("1").getBytes(),
                            null);
                }
                MessageSender.openScreen(lobbyRequest, this, super.canvas);
                super.canvas.resetByName(super.name);
            }
        }
        leavePopupShown = true;
    }

    /**
     * Two-step like showLeavePopup: the first call shows win popup "6", with the champion text and
     * image when championFlag is set in mode 1 and a recorded win outside mode 1. The second call
     * leaves to the "Champion" screen, to "MainMenu" when championFlag is set, or to the lobby
     * outside mode 1.
     */
    private void showGameOverPopup() {
        if (!gameOverPopupInitialized) {
            menuManager.remove("2");
            menuManager.openPopup(1, "6");
            menuManager.get("6").setBackground("/popup.png", 1, 1);
            menuManager.get("6").setBounds(100, 10, 30, 10);
            menuManager.get("6").setTitle(winTitle);
            if (((GameCanvas2) super.canvas).getMode() == 1) {
                if (championFlag) {
                    menuManager.get("6").setText(championMessage);
                    menuManager.get("6").setImage(null, "/winning_mode.png", new int[]{1, 1}, new int[]{-1, -1},
                            0);
                    menuManager.get("6").keepOpen = true;
                    menuManager.get("6").setFooter(okLabel);
                } else {
                    menuManager.get("6").setBounds(40, 10, 30, 10);
                    menuManager.get("6").setText(winMessage);
                }
                menuManager.get("6").setFooter(okLabel);
            } else {
                ((GameCanvas2) super.canvas).recordGame(true);
                menuManager.get("6").setText(winMessage);
                menuManager.get("6").setFooter(okLabel);
            }
        }
        if (gameOverPopupInitialized) {
            menuManager.remove("6");
            if (((GameCanvas2) super.canvas).getMode() == 1) {
                if (!championFlag) {
                    MessageSender.openScreen(TextRecord.of("Champion"), null, super.canvas);
                } else if (championFlag) {
                    MessageSender.openScreen(new TextRecord(2, "MainMenu", String.valueOf("").getBytes(), null), this,
                            super.canvas);
                }
                super.canvas.resetByName(super.name);
            } else {
                TextRecord lobbyRequest = null;
                if (GameCanvas2.lobbyType == 1) {
                    lobbyRequest = new TextRecord(2, "Request Get Poker Lobby List", String.valueOf("1").getBytes(),
                            null);
                } else if (GameCanvas2.lobbyType == 0) {
                    lobbyRequest = new TextRecord(2, "Request Get Poker Lobby Info", String.valueOf("1").getBytes(),
                            null);
                }
                MessageSender.openScreen(lobbyRequest, this, super.canvas);
                super.canvas.resetByName(super.name);
            }
        }
        gameOverPopupInitialized = true;
    }

    // held left/right keys change the bet in larger steps after a delay
    public final void onKeysChanged(boolean[] keyStates) {
        // Once a hold has lasted more than keyRepeatDelay, each call moves the raise by 50: key
        // state 14 lowers it to no less than min(chips - betAmount, 20) with no bet or 10
        // otherwise, and key state 15 raises it up to chips - betAmount. Example: 400 chips, no
        // bet, raise 60: lowering gives max(20, 10) = 20.
        if (actionMenuMode == 2) {
            int playerChips = players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips;
            if (keyStates[14]) {
                if (keyReleased) {
                    keyPressTime = System.currentTimeMillis();
                    keyReleased = false;
                }
                keyHeldTime = System.currentTimeMillis();
                if (keyHeldTime - keyPressTime > keyRepeatDelay) {
                    if (betAmount <= 0) {
                        raiseAmount = Math.max(Math.min(playerChips - betAmount, 20), raiseAmount - 50);
                    } else {
                        raiseAmount = Math.max(Math.min(playerChips - betAmount, 10), raiseAmount - 50);
                    }
                    actionCursor = 0;
                    highlightButton = 4;
                    return;
                }
            } else if (keyStates[15]) {
                if (keyReleased) {
                    keyPressTime = System.currentTimeMillis();
                    keyReleased = false;
                }
                keyHeldTime = System.currentTimeMillis();
                if (keyHeldTime - keyPressTime > keyRepeatDelay) {
                    raiseAmount = Math.min(playerChips - betAmount, raiseAmount + 50);
                    actionCursor = 0;
                    highlightButton = 2;
                }
            }
        }
    }

    /**
     * Linear scan of the first playerCount players; returns the last match, or 0 when the id is
     * absent, so an unknown id maps to the first player.
     */
    private int findPlayerIndex(int userId) {
        int result = 0;
        for (int i = 0; i < playerCount; i++) {
            if (players[i].id == userId) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the seat position holding the given user. With seatIndex {3, 0, 1, 2}, player index
     * 0 is at seat 1 and player 3 at seat 0; an absent id gives seat 0.
     */
    private int findSeatIndex(int userId) {
        int result = 0;
        for (int i = 0; i < playerCount; i++) {
            if (players[seatIndex[i]].id == userId) {
                result = i;
            }
        }
        return result;
    }

    // 0: back view, 1: side view, 2: front view
    private int seatGroup(int userId) {
        // The same seat grouping applyNewTurn uses to choose the back, side or front sprite file,
        // so the group indexes sequences made for the loaded sheet.
        int seat = findSeatIndex(userId);
        int result = 0;
        switch (seat) {
            case 0:
            case 5:
                result = 0;
                break;
            case 1:
            case 4:
                result = 1;
                break;
            case 2:
            case 3:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Draws back to front: floor, chairs, dealer and table, then, once a hand is running, hole
     * cards, dealer button, players, action menu, speech box panel, chip bubbles, top bar, pot and
     * board. The intro text, pause banner, popups, soft keys and results panel go on top. Several
     * helpers advance timers, so the paint rate sets the animation speed.
     */
    public final void paint(Graphics graphics) {
        drawBackground(graphics);
        drawChairs(graphics);
        drawDealer(graphics);
        drawTableImage(graphics);
        if (!firstTurn) {
            drawHoleCards(graphics);
            drawDealerButton(graphics);
            drawPlayers(graphics);
            drawActionMenu(graphics, isLocalTurn);
            drawSeatArea(graphics);
            drawChipCounts(graphics);
            drawTopBar(graphics);
            drawPot(graphics, displayPot);
            // With the static mode 1, a chip stack for the shown pot is also drawn on the table.
            if (GameCanvas2.mode == 1) {
                CardUtil.drawChips(graphics, tablePos[0] + tableOffset[0] + 70, tablePos[1] + tableOffset[1] + 32,
                        CardUtil.toDigits(displayPot));
            }
            drawCommunityCards(graphics);
        }
        // With turnLimit 50, the intro text shows through turnTimer 48 and is cleared at 49. Round
        // 1 also names the small and big blind players through blindPlayers.
        if (introPending) {
            if (turnTimer < turnLimit - 1) {
                drawAvatarBadge(graphics, 100, 0);
                switch (roundNumber) {
                    case 1:
                        menuManager.get("3").setText(roundLabels[roundNumber] + "\n"
                                + players[blindPlayers[1]].name + blindPostLabels[1] + ", "
                                + players[blindPlayers[2]].name + blindPostLabels[2]);
                        // Shortens the wait before the next queued message is applied.
                        queueDelay = 5;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        menuManager.get("3").setText(roundLabels[roundNumber]);
                        break;
                    default:
                        break;
                }
            } else {
                introPending = false;
                menuManager.get("3").setText("");
            }
        }
        if (menuOpen) {
            drawMenuBanner(graphics);
        }
        menuManager.paint(graphics);
        // The soft key image is drawn at the bottom left and mirrored at the bottom right.
        softKeySprite.setTransform(Sprite.TRANS_NONE);
        softKeySprite.setPosition(0, getAvailableHeight() - softKeySprite.getHeight());
        softKeySprite.paint(graphics);
        softKeySprite.setTransform(Sprite.TRANS_MIRROR);
        softKeySprite.setPosition(getWidth() - softKeySprite.getWidth(),
                getAvailableHeight() - softKeySprite.getHeight());
        softKeySprite.paint(graphics);
        drawWinnerPanel(graphics);
    }

    /**
     * Pot plus every bet still in front of a player: a pot of 100 with bets 20 and 40 shows 160.
     */
    private void computeDisplayPot() {
        displayPot = potAmount;
        for (int i = 0; i < playerCount; i++) {
            displayPot += bets[i];
        }
    }

    /**
     * Chips shown for one player after their logged action, floored at 0.
     */
    private void updateChipDisplay(int i) {
        displayChips[i] = Math.max(0, players[i].chips - bets[i]);
    }

    /**
     * Blind version: subtracts the posted blind without flooring; other action codes change
     * nothing.
     */
    private void updateChipDisplayBlind(int i) {
        if (currentAction == 12) {
            displayChips[i] = players[i].chips - smallBlind;
            return;
        }
        if (currentAction == 13) {
            displayChips[i] = players[i].chips - bigBlind;
        }
    }

    private void resetChipDisplay() {
        for (int i = 0; i < playerCount; i++) {
            displayChips[i] = Math.max(0, players[i].chips - bets[i]);
        }
    }

    /**
     * The small blind resets the shown pot to potAmount + smallBlind and the big blind adds to
     * that, so with pot 0 and blinds 10 and 20 it reads 10, then 30.
     */
    private void updatePotBlind() {
        if (currentAction == 12) {
            displayPot = potAmount;
            displayPot += smallBlind;
            return;
        }
        if (currentAction == 13) {
            displayPot += bigBlind;
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.drawImage(floorImage, 0, 0, TOP_LEFT);
    }

    /**
     * Tiles width / imageWidth + 1 copies so a partial last tile still covers the edge: a
     * 176-pixel width and a 50-pixel image draw 4 copies.
     */
    private void drawTopBar(Graphics graphics) {
        for (int i = 0; i < getWidth() / topBarImage.getWidth() + 1; i++) {
            graphics.drawImage(topBarImage, topBarImage.getWidth() * i, 0, TOP_LEFT);
        }
    }

    /**
     * Centred horizontally and bottom-aligned to the available height.
     */
    private void drawSpeechBox(Graphics graphics) {
        graphics.drawImage(speechBoxImage, (getWidth() - speechBoxWidth) / 2, getAvailableHeight() - speechBoxHeight,
                TOP_LEFT);
    }

    /**
     * Only between turn delays and outside the showdown: the local user's turn shows the local
     * panel, any other turn the acting opponent's.
     */
    private void drawSeatArea(Graphics graphics) {
        drawSpeechBox(graphics);
        if (!newTurnPending && !showdownMode) {
            if (currentTurnId == ((GameCanvas2) super.canvas).getUserId()) {
                drawLocalSeat(graphics);
                return;
            }
            drawOpponentSeat(graphics);
        }
    }

    private void drawOpponentSeat(Graphics graphics) {
        // The opponent panel starts once the acting seat's animation has begun and stays through
        // waitingForResult until processMessageQueue applies the next message.
        if (!frameDone[findSeatIndex(currentTurnId)]) {
            waitingForResult = true;
        }
        if (waitingForResult) {
            int userIdx = findSeatIndex(currentTurnId);
            // Right-aligns the chip text 3 pixels inside the speech box: with width 176, box width
            // 160 and text width 30 it starts at 176 - 8 - 30 - 3 = 135.
            int chipsXoffset = getWidth() - (getWidth() - speechBoxWidth) / 2
                    - GameCanvas2.getTextRenderer().measureText("$" + displayChips[seatIndex[userIdx]]) - 3;
            for (int i = 0; i < 2; i++) {
                // Two chip icons from the first two of chipsImage's five frames, placed left of
                // the chip text.
                graphics.drawRegion(chipsImage, chipsImage.getWidth() / 5 * i, 0, chipsImage.getWidth() / 5,
                        chipsImage.getHeight(), 0, chipsXoffset - 3 - (chipsImage.getWidth() / 5 - 3 * i) * (i + 1),
                        getAvailableHeight() - speechBoxHeight + 2, TOP_LEFT);
            }
            // Seats 0, 2 and 4 get the mirrored marker, seats 1, 3 and 5 the plain one.
            if (userIdx != 0 && userIdx != 2 && userIdx != 4) {
                playerSprite.setTransform(Sprite.TRANS_NONE);
                playerSprite.setPosition(turnMarkerPositions[userIdx][0] + tableOffset[0],
                        turnMarkerPositions[userIdx][1] + tableOffset[1]);
                playerSprite.paint(graphics);
            } else {
                playerSprite.setTransform(Sprite.TRANS_MIRROR);
                playerSprite.setPosition(turnMarkerPositions[userIdx][0] + tableOffset[0],
                        turnMarkerPositions[userIdx][1] + tableOffset[1]);
                playerSprite.paint(graphics);
            }
            GameCanvas2.getTextRenderer().drawText(graphics, players[seatIndex[userIdx]].name, nameX + nameGap,
                    getAvailableHeight() - speechBoxHeight + 2 + GameCanvas2.textYOffset, TOP_LEFT);
            // Once the seat's talk ticks reach talkLength, or it has no talk, the action and
            // phrase are shown; while it is still talking only its remark, if it has one, is
            // shown.
            if (players[seatIndex[userIdx]].talkLength > 0
                    && players[seatIndex[userIdx]].talkTicks >= players[seatIndex[userIdx]].talkLength
                    || players[seatIndex[userIdx]].talkLength <= 0) {
                if (currentAction != 12 && currentAction != 13) {
                    menuManager.get("3").setText(actionLabels[currentAction] + " " + amountText + "\n"
                            + players[seatIndex[userIdx]].currentPhrase);
                    // Logged once per action: append the line, reset the text scroll, play the
                    // sound, recompute the pot and update this player's chips.
                    if (logPending) {
                        logText = logText + players[seatIndex[userIdx]].name + " : " + actionLabels[currentAction]
                                + " " + amountText + "\n";
                        logPending = false;
                        menuManager.get("3").scrollOffset = 0;
                        notifyRoundStage(currentAction);
                        computeDisplayPot();
                        updateChipDisplay(seatIndex[userIdx]);
                    }
                } else {
                    // Blind posts show the blind label and amount and update the pot and chips
                    // through the blind helpers.
                    int blindAmount = currentAction == 12 ? smallBlind : bigBlind;
                    menuManager.get("3").setText(blindLabels[currentAction - 12] + blindAmount + " " + amountText + "\n");
                    if (logPending) {
                        logText = logText + players[seatIndex[userIdx]].name + " : " + blindLabels[currentAction - 12]
                                + blindAmount + "\n";
                        logPending = false;
                        updatePotBlind();
                        updateChipDisplayBlind(seatIndex[userIdx]);
                    }
                }
                if (historyOpen) {
                    menuManager.get("4").setText(logText);
                }
                // The expression frame is used after talking; while talking the badge uses frame
                // 0.
                drawAvatarBadge(graphics, players[seatIndex[userIdx]].characterId, players[seatIndex[userIdx]].expression);
            } else if (players[seatIndex[userIdx]].talkLength > 0
                    && players[seatIndex[userIdx]].talkTicks < players[seatIndex[userIdx]].talkLength) {
                if (players[seatIndex[userIdx]].speaksRemark) {
                    menuManager.get("3").setText(players[seatIndex[userIdx]].currentRemark);
                } else {
                    menuManager.get("3").setText("");
                }
                drawAvatarBadge(graphics, players[seatIndex[userIdx]].characterId, 0);
            }
            GameCanvas2.getTextRenderer().drawText(graphics, "$" + displayChips[seatIndex[userIdx]], chipsXoffset,
                    getAvailableHeight() - speechBoxHeight + 2, TOP_LEFT);
        }
    }

    /**
     * Plays the first entry of trackPaths once; the stage argument does not change which track.
     */
    private void notifyRoundStage(int roundStage) {
        ((GameCanvas2) super.canvas).playSoundOnce(GameCanvas2.trackPaths[0]);
    }

    /**
     * Draws the local player's portrait, name and remaining chips (chips minus own bet, floored at
     * 0), writes the call prompt or blind text into popup "3", and while an action is pending
     * shows it and logs it once.
     */
    private void drawLocalSeat(Graphics graphics) {
        drawAvatarBadge(graphics, players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].characterId, 0);
        GameCanvas2.getTextRenderer().drawText(graphics, GameCanvas2.playerName, nameX + nameGap,
                getAvailableHeight() - speechBoxHeight + 2, TOP_LEFT);
        int chips = Math.max(0, players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips
                - bets[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())]);
        int chipsXoffset = getWidth() - (getWidth() - speechBoxWidth) / 2
                - GameCanvas2.getTextRenderer().measureText("$" + chips) - 3;
        GameCanvas2.getTextRenderer().drawText(graphics, "$" + chips, chipsXoffset, getAvailableHeight() - speechBoxHeight + 2,
                TOP_LEFT);
        if (currentAction != 12 && currentAction != 13) {
            // Menu type 0 shows the amount to call, betAmount minus the local bet: 40 against 10
            // already in shows 30. Type 5 shows all remaining chips.
            if (actionMenuType == 0 && isLocalTurn) {
                menuManager.get("3").setText(callLabel1
                        + (betAmount - bets[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())]) + callLabel2);
            } else if (actionMenuType == 5 && isLocalTurn) {
                menuManager.get("3").setText(callLabel1 + chips + callLabel2);
            } else {
                menuManager.get("3").setText("");
            }
        } else {
            int blindAmount = currentAction == 12 ? smallBlind : bigBlind;
            menuManager.get("3").setText(blindLabels[currentAction - 12] + blindAmount + " " + amountText + "\n");
            playerSprite.setTransform(Sprite.TRANS_MIRROR);
            playerSprite.setPosition(turnMarkerPositions[0][0] + tableOffset[0],
                    turnMarkerPositions[0][1] + tableOffset[1]);
            playerSprite.paint(graphics);
            if (logPending) {
                logText = logText + players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].name + " : "
                        + blindLabels[currentAction - 12] + blindAmount + "\n";
                logPending = false;
                updatePotBlind();
                updateChipDisplayBlind(findPlayerIndex(((GameCanvas2) super.canvas).getUserId()));
            }
        }
        for (int i = 0; i < 2; i++) {
            graphics.drawRegion(chipsImage, chipsImage.getWidth() / 5 * i, 0, chipsImage.getWidth() / 5,
                    chipsImage.getHeight(), 0, chipsXoffset - 3 - (chipsImage.getWidth() / 5 - 3 * i) * (i + 1),
                    getAvailableHeight() - speechBoxHeight + 2, TOP_LEFT);
        }
        if (betPending && currentAction != 12 && currentAction != 13) {
            playerSprite.setTransform(Sprite.TRANS_MIRROR);
            playerSprite.setPosition(turnMarkerPositions[0][0] + tableOffset[0],
                    turnMarkerPositions[0][1] + tableOffset[1]);
            playerSprite.paint(graphics);
            // Code 5 prints no amount, and a player left with 0 chips is labelled with code 5
            // whatever was chosen.
            if (actionType == 5) {
                amountText = "";
            }
            if (chips <= 0) {
                actionType = 5;
            }
            menuManager.get("3").setText(actionLabels[actionType] + " " + amountText);
            if (logPending) {
                logText = logText + GameCanvas2.playerName + " : " + actionLabels[actionType] + " " + amountText + "\n";
                logPending = false;
                notifyRoundStage(actionType);
                computeDisplayPot();
                updateChipDisplay(findPlayerIndex(((GameCanvas2) super.canvas).getUserId()));
            }
            if (historyOpen) {
                menuManager.get("4").setText(logText);
            }
        }
    }

    /**
     * digitImages holds 11 equal frames: frame 0 is drawn first, then each digit d uses frame d +
     * 1, so 305 draws frames 4, 1 and 6 after it. amount must be non-negative, since parseInt
     * cannot read a "-" digit.
     */
    private void drawPot(Graphics graphics, int amount) {
        graphics.drawImage(potImage, potPos[0], potPos[1], TOP_LEFT);
        graphics.drawRegion(digitImages, 0, 0, digitImages.getWidth() / 11, digitImages.getHeight(), 0,
                potPos[0] + potImage.getWidth() + 3, potPos[1], TOP_LEFT);
        String digits = Integer.toString(amount);
        for (int i = 0; i < digits.length(); i++) {
            graphics.drawRegion(digitImages,
                    (Integer.parseInt(digits.substring(i, i + 1)) + 1) * digitImages.getWidth() / 11, 0,
                    digitImages.getWidth() / 11, digitImages.getHeight(), 0,
                    potPos[0] + potImage.getWidth() + i * digitImages.getWidth() / 11 + digitImages.getWidth() / 11 + 3,
                    potPos[1], TOP_LEFT);
        }
    }

    /**
     * With 4 players and seatOrder {2, 3, 0, 1}, the button sits at seat 1's chip position, the
     * seat just before the small blind.
     */
    private void drawDealerButton(Graphics graphics) {
        graphics.drawImage(seatImage, chipPositions[seatOrder[seatOrder.length - 1]][0] + tableOffset[0],
                chipPositions[seatOrder[seatOrder.length - 1]][1] + tableOffset[1], TOP_LEFT);
    }

    private void drawDealer(Graphics graphics) {
        guySprite.setTransform(Sprite.TRANS_NONE);
        guySprite.setPosition(dealerPos[0] + tableOffset[0], dealerPos[1] + tableOffset[1]);
        guySprite.paint(graphics);
    }

    /**
     * Deals hole cards one at a time and draws every dealt card of each player whose cards are not
     * hidden.
     */
    private void drawHoleCards(Graphics graphics) {
        // deal one card at a time until every player has two
        if (dealtCards < playerCount * 2) {
            // The first pass finds the next seat in seatOrder without a first card, the second
            // pass the next without a second card, so every seat gets one card before any gets
            // two. With dealInterval 1, one card is dealt per paint after the first; 3 players
            // need 6 deals.
            if (dealTimer >= dealInterval) {
                for (int i = 0; i < 2; i++) {
                    boolean dealt = false;
                    int index = 0;
                    while (index < playerCount) {
                        if (cardDrawn[seatOrder[index]][i]) {
                            index++;
                            continue;
                        }
                        cardDrawn[seatOrder[index]][i] = true;
                        dealtCards++;
                        dealTimer = 0;
                        dealt = true;
                        break;
                    }
                    if (dealt) {
                        break;
                    }
                }
            }
            dealTimer++;
        }
        for (int i = 0; i < playerCount; i++) {
            if (!players[seatIndex[seatOrder[i]]].cardsHidden) {
                for (int j = 0; j < players[seatIndex[seatOrder[i]]].cards.length; j++) {
                    if (cardDrawn[seatOrder[i]][j]) {
                        // Other players' cards are drawn face down (state 1) until round 5, when
                        // they turn face up if more than one player reached the showdown or the
                        // local player is the only one and has won. The second card is shifted 4
                        // left and 3 down to overlap the first.
                        if (players[seatIndex[seatOrder[i]]].id != ((GameCanvas2) super.canvas).getUserId()
                                && !showAllCards) {
                            if (roundNumber == 5) {
                                int state = 1;
                                if (showdownCount > 1
                                        || showdownCount == 1 && isWinner(((GameCanvas2) super.canvas).getUserId())) {
                                    state = 0;
                                }
                                if (j <= 0) {
                                    CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                            cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(0) * j + tableOffset[0],
                                            cardPositions[seatOrder[i]][1] + tableOffset[1], state, 0);
                                } else {
                                    CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                            cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(0) * j - 4
                                                    + tableOffset[0],
                                            cardPositions[seatOrder[i]][1] + 3 + tableOffset[1], state, 0);
                                }
                            } else if (j <= 0) {
                                CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                        cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(0) * j + tableOffset[0],
                                        cardPositions[seatOrder[i]][1] + tableOffset[1], 1, 0);
                            } else {
                                CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                        cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(0) * j - 4 + tableOffset[0],
                                        cardPositions[seatOrder[i]][1] + 3 + tableOffset[1], 1, 0);
                            }
                        } else {
                            // The local player's cards are drawn face up with card size 1 and a
                            // 5-pixel overlap.
                            int cardSize = 1;
                            if (showAllCards) {
                                cardSize = 0;
                                cardPositions = new int[][]{{60, 88}, {34, 75}, {60, 60}, {95, 60}, {123, 75}, {95, 88}};
                            }
                            if (j <= 0) {
                                CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                        cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(cardSize) * j
                                                + tableOffset[0],
                                        cardPositions[seatOrder[i]][1] + tableOffset[1], 0, cardSize);
                            } else {
                                CardUtil.drawCard(graphics, players[seatIndex[seatOrder[i]]].cards[j],
                                        cardPositions[seatOrder[i]][0] + CardUtil.getCardWidth(cardSize) * j - 5
                                                + tableOffset[0],
                                        cardPositions[seatOrder[i]][1] + 3 + tableOffset[1], 0, cardSize);
                            }
                        }
                    }
                }
            }
        }
    }

    // dealing starts at the small blind's seat
    private void computeSeatOrder() {
        // Finds the seat holding blindPlayers[1], then continues around the table modulo
        // playerCount. With 4 players, seatIndex {3, 0, 1, 2} and the small blind at player 1,
        // that seat is 2 and the order is {2, 3, 0, 1}. With no small blind, seatOrder[0] keeps
        // its old value.
        for (int i = 0; i < playerCount; i++) {
            if (i == blindPlayers[1]) {
                for (int j = 0; j < playerCount; j++) {
                    if (i == seatIndex[j]) {
                        seatOrder[0] = j;
                        break;
                    }
                }
            }
        }
        for (int i = 1; i < playerCount; i++) {
            seatOrder[i] = (seatOrder[0] + i) % playerCount;
        }
    }

    /**
     * From round 2 the board cards first slide in face down, then each flips in place; the back
     * colour of a flipping card comes from the parity of its suit.
     */
    private void drawCommunityCards(Graphics graphics) {
        int show = Math.min(5, roundNumber + 1);
        int visible = Math.min(5, roundNumber + 1);
        if (roundNumber > 1) {
            drawRevealedCards(graphics);
            for (int index = 0; index < visible; index++) {
                boardCardVisible[index] = true;
            }
            if (showCommonCard) {
                for (int index = 0; index < show; index++) {
                    if (boardCardVisible[index]) {
                        if (boardFlipping[index]) {
                            int color;
                            if (CardUtil.getSuit(communityCards[index]) % 2 == 0) {
                                color = 0;
                            } else {
                                color = 1;
                            }
                            drawDealAnimation(graphics, communityOffset[0] + CardUtil.getCardWidth(1) * index - index * 3,
                                    communityOffset[1], index, color);
                        } else {
                            CardUtil.drawCard(graphics, communityCards[index],
                                    communityOffset[0] + CardUtil.getCardWidth(1) * index - index * 3,
                                    communityOffset[1], 0, 1);
                        }
                    } else {
                        CardUtil.drawCard(graphics, communityCards[index],
                                communityOffset[0] + CardUtil.getCardWidth(1) * index - index * 3, communityOffset[1],
                                1, 1);
                    }
                }
            }
        }
    }

    /**
     * Moves a card one flip stage every flipInterval paints and draws that stage from the
     * six-frame rotation image, with the card back over stage 4. The card is done when its stage
     * reaches min(5, roundNumber + 1): round 2 draws stages 0 to 2, rounds 4 and 5 stages 0 to 4.
     * Finishing sets queueDelay to 20, and every call clears popup "3".
     */
    private void drawDealAnimation(Graphics graphics, int x, int y, int index, int color) {
        if (dealTicks[index] >= flipInterval && dealAnimStage[index] < Math.min(5, roundNumber + 1)) {
            dealAnimStage[index]++;
            dealTicks[index] = 0;
        }
        if (dealAnimStage[index] < Math.min(5, roundNumber + 1)) {
            dealTicks[index]++;
            graphics.drawRegion(cardRotationImage, cardRotationImage.getWidth() / 6 * dealAnimStage[index], 0,
                    cardRotationImage.getWidth() / 6, cardRotationImage.getHeight(), 0, x, y, TOP_LEFT);
            if (dealAnimStage[index] == 4) {
                graphics.drawRegion(cardBackImage, cardBackImage.getWidth() / 2 * color, 0,
                        cardBackImage.getWidth() / 2, cardBackImage.getHeight(), 0, x, y, TOP_LEFT);
            }
        } else {
            boardFlipping[index] = false;
            queueDelay = 20;
        }
        menuManager.get("3").setText("");
    }

    // slides the face-down community cards in from the right
    private void drawRevealedCards(Graphics graphics) {
        // A card whose slot is at x 90, sliding from x 176, is drawn at 176, 162 ... 92 and then
        // at its slot. revealTimer counts from the paint on which the last card starts sliding,
        // not from its arrival.
        int layer = Math.min(5, roundNumber + 1);
        if (!showCommonCard) {
            for (int index = 0; index < layer; index++) {
                if (boardSliding[index]) {
                    if (boardSlideX[index] >= communityOffset[0] + CardUtil.getCardWidth(1) * index - index * 3) {
                        CardUtil.drawCard(graphics, communityCards[index], boardSlideX[index], communityOffset[1], 1, 1);
                        boardSlideX[index] -= 14;
                    } else {
                        CardUtil.drawCard(graphics, communityCards[index],
                                communityOffset[0] + CardUtil.getCardWidth(1) * index - index * 3, communityOffset[1],
                                1, 1);
                        if (index < layer - 1) {
                            boardSliding[index + 1] = true;
                        }
                    }
                    if (index == layer - 1) {
                        if (revealTimer >= revealDelay) {
                            showCommonCard = true;
                        }
                        revealTimer++;
                    }
                }
            }
            menuManager.get("3").setText("");
        }
    }

    /**
     * Showing: the panel rises 10 pixels per paint to just above the speech box, shows frame 1 and
     * after buttonDelay frame 2, then opens the wings 4 pixels per paint and draws the buttons
     * once wingX[0] passes menuPos[0] - 19. Hiding runs the same steps backwards and lowers the
     * panel until it passes the speech box top.
     */
    private void drawActionMenu(Graphics graphics, boolean show) {
        if (show && !newTurnPending) {
            menuTargetY = getAvailableHeight() - speechBoxHeight - actionMenuSprite.getHeight() - 1;
            wingLimit = menuPos[0] - 19;
            menuStages[0] = true;
            if (menuY <= menuTargetY) {
                if (!menuStages[1]) {
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(menuPos[0], menuY);
                    actionMenuSprite.setFrame(1);
                    actionMenuSprite.paint(graphics);
                    menuStages[1] = true;
                    return;
                }
                if (!menuStages[2]) {
                    if (buttonTimer >= buttonDelay) {
                        actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                        actionMenuSprite.setPosition(menuPos[0], menuY);
                        actionMenuSprite.setFrame(2);
                        actionMenuSprite.paint(graphics);
                        menuStages[2] = true;
                    } else {
                        actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                        actionMenuSprite.setPosition(menuPos[0], menuY);
                        actionMenuSprite.setFrame(1);
                        actionMenuSprite.paint(graphics);
                    }
                    buttonTimer++;
                    return;
                }
                // From 13 the left wing moves to 9, 5, 1 and -3; at -3 it is past the limit of -1
                // and the buttons appear. actionMenuShown is already true from the first wing
                // paint.
                if (wingX[0] >= wingLimit) {
                    wingX[0] -= menuSpeed[0];
                    wingX[1] += menuSpeed[0];
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(wingX[0], menuY);
                    actionMenuSprite.setFrame(3);
                    actionMenuSprite.paint(graphics);
                    actionMenuSprite.setTransform(Sprite.TRANS_MIRROR);
                    actionMenuSprite.setPosition(wingX[1], menuY);
                    actionMenuSprite.setFrame(3);
                    actionMenuSprite.paint(graphics);
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(menuPos[0], menuY);
                    actionMenuSprite.setFrame(2);
                    actionMenuSprite.paint(graphics);
                } else {
                    buttonTimer = 0;
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(wingX[0], menuY);
                    actionMenuSprite.setFrame(3);
                    actionMenuSprite.paint(graphics);
                    actionMenuSprite.setTransform(Sprite.TRANS_MIRROR);
                    actionMenuSprite.setPosition(wingX[1], menuY);
                    actionMenuSprite.setFrame(3);
                    actionMenuSprite.paint(graphics);
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(menuPos[0], menuY);
                    actionMenuSprite.setFrame(2);
                    actionMenuSprite.paint(graphics);
                    drawActionButtons(graphics, menuPos[0], menuY);
                }
                menuStages[2] = true;
                actionMenuShown = true;
                return;
            }
            actionMenuSprite.setTransform(Sprite.TRANS_NONE);
            actionMenuSprite.setPosition(menuPos[0], menuY);
            actionMenuSprite.setFrame(0);
            actionMenuSprite.paint(graphics);
            menuY -= menuSpeed[1];
            if (menuY <= menuTargetY) {
                menuY = menuTargetY;
                return;
            }
        } else {
            actionMenuShown = false;
            // Closing brings the wings back until wingX[0] passes menuPos[0] - 5; from -3 and 40
            // they stop at 17 and 20, where the next opening starts.
            wingLimit = menuPos[0] - 5;
            if (menuStages[2]) {
                if (wingX[0] <= wingLimit) {
                    wingX[0] += menuSpeed[0];
                    wingX[1] -= menuSpeed[0];
                } else {
                    menuStages[2] = false;
                }
                actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                actionMenuSprite.setPosition(wingX[0], menuY);
                actionMenuSprite.setFrame(3);
                actionMenuSprite.paint(graphics);
                actionMenuSprite.setTransform(Sprite.TRANS_MIRROR);
                actionMenuSprite.setPosition(wingX[1], menuY);
                actionMenuSprite.setFrame(3);
                actionMenuSprite.paint(graphics);
                actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                actionMenuSprite.setPosition(menuPos[0], menuY);
                actionMenuSprite.setFrame(2);
                actionMenuSprite.paint(graphics);
                return;
            }
            if (menuStages[1]) {
                if (buttonTimer >= buttonDelay) {
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(menuPos[0], menuY);
                    actionMenuSprite.setFrame(0);
                    actionMenuSprite.paint(graphics);
                    menuStages[1] = false;
                    buttonTimer = 0;
                } else {
                    actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                    actionMenuSprite.setPosition(menuPos[0], menuY);
                    actionMenuSprite.setFrame(1);
                    actionMenuSprite.paint(graphics);
                }
                buttonTimer++;
                return;
            }
            // Lowers the panel 10 pixels per paint until it passes the speech box top plus 2, then
            // clears the last stage.
            if (menuStages[0]) {
                menuTargetY = getAvailableHeight() - speechBoxHeight + 2;
                if (menuY <= menuTargetY) {
                    menuY += menuSpeed[1];
                } else {
                    menuStages[0] = false;
                }
                actionMenuSprite.setTransform(Sprite.TRANS_NONE);
                actionMenuSprite.setPosition(menuPos[0], menuY);
                actionMenuSprite.setFrame(0);
                actionMenuSprite.paint(graphics);
            }
        }
    }

    /**
     * The buttonSheet has 6 equal rows, one image per button. Each actionMenuType draws the rows
     * for its TABLE_ACTION_LAYOUT entries. Type 3 is the raise editor and also draws the
     * raiseAmount value.
     */
    private void drawActionButtons(Graphics graphics, int x, int y) {
        // highlightButton picks an overlay: 1 flagImage, 2 the mirrored actionSprite in the raise
        // editor, 3 raiseImage for types 0 to 3, 4 the plain actionSprite. The glow blinks during
        // ticks 1 to 6 of each 12-tick cycle.
        switch (highlightButton) {
            case 1:
                graphics.drawImage(flagImage, x + 3, y + 1, TOP_LEFT);
                break;
            case 2:
                if (actionMenuType == 3) {
                    actionSprite.setTransform(Sprite.TRANS_MIRROR);
                    actionSprite.setPosition(x + 32, y + 5);
                    actionSprite.paint(graphics);
                }
                break;
            case 3:
                if (actionMenuType < 4) {
                    graphics.drawRegion(raiseImage, 0, 0, raiseImage.getWidth(), raiseImage.getHeight(), 0, x + 3,
                            y + 18, TOP_LEFT);
                }
                break;
            case 4:
                actionSprite.setTransform(Sprite.TRANS_NONE);
                actionSprite.setPosition(x - 11, y + 5);
                actionSprite.paint(graphics);
                break;
            default:
                break;
        }
        if (highlightButton > 0) {
            if (blinkTimer > 0 && blinkTimer <= blinkPeriod / 2) {
                graphics.drawRegion(glowImage, 0, 0, glowImage.getWidth() / 2, glowImage.getHeight() / 2, 0, x + 15,
                        y + 9, TOP_LEFT);
            } else if (blinkTimer == blinkPeriod) {
                blinkTimer = 0;
            }
            blinkTimer++;
        }
        // buttonSheet rows per menu type: type 0 uses rows 3, 2 and 4; type 1 rows 3, 1 and 4;
        // type 2 rows 5, 1 and 4; type 4 rows 1 and 4; type 5 rows 2 and 4.
        switch (actionMenuType) {
            case 0:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 3, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 21, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 2, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 2, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 4, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x - 10, y + 11, TOP_LEFT);
                return;
            case 1:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 3, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 21, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 1, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 2, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 4, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x - 10, y + 11, TOP_LEFT);
                return;
            case 2:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 5, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 12, y + 21, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 1, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 2, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 4, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x - 10, y + 11, TOP_LEFT);
                return;
            case 3:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 0, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 12, y + 2, TOP_LEFT);
                graphics.drawRegion(glowImage, glowImage.getWidth() / 2, 0, glowImage.getWidth() / 2,
                        glowImage.getHeight() / 2, 0, x + 15, y + 18, TOP_LEFT);
                graphics.drawRegion(glowImage, glowImage.getWidth() / 2, glowImage.getHeight() / 2,
                        glowImage.getWidth() / 2, glowImage.getHeight() / 2, 0, x - 10, y + 9, TOP_LEFT);
                graphics.drawRegion(glowImage, 0, glowImage.getHeight() / 2, glowImage.getWidth() / 2,
                        glowImage.getHeight() / 2, 0, x + 38, y + 8, TOP_LEFT);
                graphics.drawImage(chipIcon, x + actionMenuSprite.getWidth() + 20,
                        y + actionMenuSprite.getHeight() - chipIcon.getHeight() - 2, TOP_LEFT);
                // The raise amount is printed on a light grey box next to the chip icon; the text
                // colour is then set back to fontColors[0].
                graphics.setColor(0xDDDDDD);
                graphics.fillRect(x + actionMenuSprite.getWidth() + 30 - 1,
                        y + actionMenuSprite.getHeight() - chipIcon.getHeight() - 2 + 2,
                        GameCanvas2.getTextRenderer().measureText("" + raiseAmount) + 2, GameCanvas2.getTextRenderer().getLineHeight() - 4);
                GameCanvas2.getTextRenderer().drawText(graphics, "" + raiseAmount, x + actionMenuSprite.getWidth() + 30,
                        y + actionMenuSprite.getHeight() - chipIcon.getHeight() - 2, TOP_LEFT);
                GameCanvas2.getTextRenderer().color = GameCanvas2.fontColors[0];
                return;
            case 4:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 1, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 2, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 4, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x - 10, y + 11, TOP_LEFT);
                return;
            case 5:
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 2, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x + 11, y + 2, TOP_LEFT);
                graphics.drawRegion(buttonSheet, 0, buttonSheet.getHeight() / 6 * 4, buttonSheet.getWidth(),
                        buttonSheet.getHeight() / 6, 0, x - 10, y + 11, TOP_LEFT);
                break;
            default:
                break;
        }
    }

    private void drawTableImage(Graphics graphics) {
        graphics.drawImage(tableImage, tablePos[0] + tableOffset[0], tablePos[1] + tableOffset[1], TOP_LEFT);
    }

    /**
     * Seats 1 and 4 share frame 1, seat 1 mirrored; seats 2 and 3 use frame 2 and seats 0 and 5
     * frame 0.
     */
    private void drawChairs(Graphics graphics) {
        for (int i = 0; i < 6; i++) {
            if (i == 1) {
                chairSprite.setTransform(Sprite.TRANS_MIRROR);
                chairSprite.setPosition(chairPositions[i][0] + tableOffset[0], chairPositions[i][1] + tableOffset[1]);
                chairSprite.setFrame(i);
                chairSprite.paint(graphics);
            } else if (i != 0 && i < 4) {
                if (i == 2 || i == 3) {
                    chairSprite.setTransform(Sprite.TRANS_NONE);
                    chairSprite.setPosition(chairPositions[i][0] + tableOffset[0],
                            chairPositions[i][1] + tableOffset[1]);
                    chairSprite.setFrame(2);
                    chairSprite.paint(graphics);
                }
            } else {
                int frame = 0;
                if (i == 4) {
                    frame = 1;
                }
                chairSprite.setTransform(Sprite.TRANS_NONE);
                chairSprite.setPosition(chairPositions[i][0] + tableOffset[0], chairPositions[i][1] + tableOffset[1]);
                chairSprite.setFrame(frame);
                chairSprite.paint(graphics);
            }
        }
    }

    // chip count bubbles above the players
    private void drawChipCounts(Graphics graphics) {
        // Skips only the acting seat when the local user is acting. Chips are zero-padded to 7
        // digits, so 1234 shows 0001234 and 12345678 loses its first digit. Each bubble is centred
        // on the player sprite, shifted half a bubble left at seats 0 and 2 and right at 3 and 5,
        // clamped to the screen width, and its text is right-aligned in a 7-digit-wide space.
        if (showChipCounts && !roundOver) {
            int[] size = new int[2];
            int[] pos = new int[2];
            for (int i = 0; i < playerCount; i++) {
                if (findSeatIndex(players[i].id) != findSeatIndex(currentTurnId)
                        || currentTurnId != ((GameCanvas2) super.canvas).getUserId()) {
                    String padded = "0000000" + String.valueOf(Math.max(0, displayChips[i]));
                    String text = padded.substring(padded.length() - "0000000".length(), padded.length());
                    int seat = findSeatIndex(players[i].id);
                    pos[0] = characterPositions[players[i].characterId][seat][0];
                    pos[1] = characterPositions[players[i].characterId][seat][1];
                    size[0] = players[i].sprite.getWidth();
                    size[1] = players[i].sprite.getHeight();
                    switch (seat) {
                        case 0:
                        case 2:
                            size[0] -= bubbleImage.getWidth() / 2;
                            break;
                        case 3:
                        case 5:
                            size[0] += bubbleImage.getWidth() / 2;
                            break;
                        default:
                            break;
                    }
                    pos[0] = Math.min(getWidth() - bubbleImage.getWidth(),
                            Math.max(0, pos[0] + (size[0] - bubbleImage.getWidth()) / 2)) + tableOffset[0];
                    pos[1] = pos[1] + (size[1] - bubbleImage.getHeight()) / 2 + bubbleOffset[1] + tableOffset[1];
                    graphics.drawImage(bubbleImage, pos[0], pos[1], 0);
                    graphics.setColor(0xDDDDDD);
                    graphics.fillRect(pos[0] + bubbleOffset[0] + GameCanvas2.getTextRenderer().measureText("0000000")
                                    - GameCanvas2.getTextRenderer().measureText(text) - 1, pos[1] + 2,
                            GameCanvas2.getTextRenderer().measureText(text) + 2, GameCanvas2.getTextRenderer().getLineHeight() - 4);
                    GameCanvas2.getTextRenderer().drawText(graphics, text, pos[0] + bubbleOffset[0]
                            + GameCanvas2.getTextRenderer().measureText("0000000") - GameCanvas2.getTextRenderer().measureText(text),
                            pos[1], 0);
                    GameCanvas2.getTextRenderer().color = GameCanvas2.fontColors[0];
                }
            }
        }
    }

    // now and then lets a random idle player play an animation
    private void updateNpcIdle() {
        // Every npcInterval ticks, when no idle sequence is running, picks a visible player who is
        // not the local user, not acting and not folded, and starts that seat's idle sequence. Up
        // to 20 random tries are made; if none qualifies nothing starts and the timer still
        // restarts.
        if (npcTimer >= npcInterval && npcIdleReady) {
            int idleCount = 0;
            npcSeat = 0;
            npcSeatActive = false;
            for (int i = 0; i < playerCount; i++) {
                if (players[i].visible) {
                    idleCount++;
                }
            }
            if (idleCount > 0) {
                // Collects the user ids of visible players, in array order, so a random index
                // can select one.
                int[] idleIds = new int[idleCount];
                int start = 0;
                for (int i = 0; i < idleIds.length; i++) {
                    for (int j = start; j < playerCount; j++) {
                        if (players[j].visible) {
                            idleIds[i] = players[j].id;
                            start = j + 1;
                            break;
                        }
                    }
                }
                for (int i = 0; i < 20; i++) {
                    int pick = Math.abs(random.nextInt()) % idleCount;
                    if (((GameCanvas2) super.canvas).getUserId() != idleIds[pick] && idleIds[pick] != currentTurnId
                            && !players[findPlayerIndex(idleIds[pick])].folded) {
                        int seat = findSeatIndex(idleIds[pick]);
                        npcSeat = seat;
                        seatAnimState[seat] = 1;
                        npcFrameDone[seat] = false;
                        npcIdleReady = false;
                        break;
                    }
                }
            }
            npcTimer = 0;
        }
        npcTimer++;
    }

    /**
     * Players whose action animation is still within talkLength plus betAnimInterval play sequence
     * 2. After that they use their frameIndex sequence, or sequence 3 when they are a flagged
     * winner once the board is fully flipped.
     */
    private void drawPlayers(Graphics graphics) {
        for (int i = 0; i < playerCount; i++) {
            int userIndex = findSeatIndex(players[i].id);
            int activeSeatIdx = 0;
            // flipped ends true for the acting seat and also for seat 0, since activeSeatIdx
            // defaults to 0.
            if (userIndex == findSeatIndex(currentTurnId)) {
                activeSeatIdx = userIndex;
            }
            int animDelay = 0;
            int basex = characterPositions[players[i].characterId][userIndex][0] + tableOffset[0];
            int basey = characterPositions[players[i].characterId][userIndex][1] + tableOffset[1];
            boolean flipped;
            if (activeSeatIdx == userIndex) {
                flipped = true;
            } else {
                flipped = false;
            }
            boolean isActiveSeat;
            // Seat 1 draws its side sprite mirrored; seat 4 uses the same sheet unmirrored.
            if (userIndex == 1) {
                isActiveSeat = true;
            } else {
                isActiveSeat = false;
            }
            if (players[i].talkLength > 0) {
                // The talk phase lasts talkLength + betAnimInterval paints: a talkLength of 40
                // gives 42.
                animDelay = players[i].talkLength + betAnimInterval;
            }
            if (skipAnimations) {
                flipped = false;
            }
            if (userIndex == npcSeat) {
                npcSeatActive = true;
            } else {
                npcSeatActive = false;
            }
            // flipped is cleared during the talk phase unless the message set the seat's paused
            // flag; the chosen idle seat then plays its idle sequence instead of sequence 2.
            if (players[i].talkTicks < animDelay) {
                if (!players[i].paused) {
                    flipped = false;
                }
                int[] frames = players[i].padArray(
                        frameSequences[players[i].characterId][seatGroup(players[i].id)][2], betAnimInterval);
                if (npcSeatActive && !flipped) {
                    frames = frameSequences[players[i].characterId][seatGroup(players[i].id)][seatAnimState[userIndex]];
                }
                drawPlayerSprite(graphics, players[i].sprite, isActiveSeat, flipped, npcSeatActive, basex, basey,
                        userIndex, frames);
                // On the last animated step a folded player's hole cards are hidden.
                if (players[i].talkTicks >= animDelay - 1) {
                    if (players[i].folded) {
                        players[i].cardsHidden = true;
                    }
                    frameDone[userIndex] = false;
                }
                // talkTicks advances once per paint, so the talk phase is measured in paints, not
                // update ticks.
                players[i].talkTicks = players[i].talkTicks + 1;
            } else {
                if (players[i].folded) {
                    players[i].cardsHidden = true;
                }
                int[] frames = frameSequences[players[i].characterId][seatGroup(players[i].id)][frameIndex[userIndex]];
                if (npcSeatActive && !flipped) {
                    frames = frameSequences[players[i].characterId][seatGroup(players[i].id)][seatAnimState[userIndex]];
                }
                // After the board has fully flipped, a winner with flippedFlag plays sequence 3.
                // Each non-matching winner entry before the match sets flipped back to false, so a
                // player who is not a winner ends with flipped false.
                if (winnerCount > 0 && showCommonCard && dealAnimStage[dealAnimStage.length - 1] >= dealAnimStage.length) {
                    flipped = true;
                    for (int e = 0; e < winnerCount; e++) {
                        if (players[i].id == winnerIds[e] && players[i].flippedFlag) {
                            frames = frameSequences[players[i].characterId][seatGroup(players[i].id)][3];
                            break;
                        }
                        flipped = false;
                    }
                }
                drawPlayerSprite(graphics, players[i].sprite, isActiveSeat, flipped, npcSeatActive, basex, basey,
                        userIndex, frames);
            }
        }
    }

    /**
     * Seat 0 shows frame 0 unless betPending is set, then steps its frames; other seats step
     * action frames while flipped, or idle frames when isLocalSprite is set. Ending an idle
     * sequence sets npcIdleReady so updateNpcIdle can pick again.
     */
    private void drawPlayerSprite(Graphics graphics, Sprite sprite, boolean isActiveSeat, boolean flipped,
            boolean isLocalSprite, int basex, int basey, int userIndex, int[] frames) {
        if (isActiveSeat) {
            sprite.setTransform(Sprite.TRANS_MIRROR);
        } else {
            sprite.setTransform(Sprite.TRANS_NONE);
        }
        // Example: with betAnimInterval 2, a 4-frame sequence shows a new frame every 2 counted
        // paints, and the next step after the fourth frame resets the counter and marks the seat
        // done.
        if (userIndex == 0) {
            if (!betPending) {
                sprite.setFrame(0);
            } else {
                if (betAnimTimer >= betAnimInterval) {
                    if (frameCounter[userIndex] < frames.length && !frameDone[userIndex]) {
                        sprite.setFrame(frames[frameCounter[userIndex]]);
                        frameCounter[userIndex]++;
                        betAnimTimer = 0;
                    } else {
                        frameCounter[userIndex] = 0;
                        frameDone[userIndex] = true;
                        frameIndex[userIndex] = 0;
                    }
                }
                if (!frameDone[userIndex]) {
                    betAnimTimer++;
                }
            }
            sprite.setPosition(basex, basey);
            sprite.paint(graphics);
        } else if (flipped) {
            if (betAnimTimer >= betAnimInterval) {
                if (frameCounter[userIndex] < frames.length && !frameDone[userIndex]) {
                    sprite.setFrame(frames[frameCounter[userIndex]]);
                    frameCounter[userIndex]++;
                    betAnimTimer = 0;
                } else {
                    frameCounter[userIndex] = 0;
                    frameDone[userIndex] = true;
                    frameIndex[userIndex] = 0;
                }
            }
            if (!frameDone[userIndex]) {
                betAnimTimer++;
            }
        } else if (isLocalSprite) {
            if (npcTick >= npcFrameInterval) {
                if (npcFrameCounter[userIndex] < frames.length && !npcFrameDone[userIndex]) {
                    sprite.setFrame(frames[npcFrameCounter[userIndex]]);
                    npcFrameCounter[userIndex]++;
                    npcTick = 0;
                } else {
                    npcFrameCounter[userIndex] = 0;
                    npcFrameDone[userIndex] = true;
                    seatAnimState[userIndex] = 1;
                    npcIdleReady = true;
                }
            }
            if (!npcFrameDone[userIndex]) {
                npcTick++;
            }
        }
        sprite.setPosition(basex, basey);
        sprite.paint(graphics);
    }

    // 100 draws the dealer's icon instead of a character portrait
    private void drawAvatarBadge(Graphics graphics, int characterId, int frame) {
        // Any other id draws that character's portrait at 7, 7 inside the speech box, using the
        // given frame.
        if (characterId == 100) {
            badgeX = 4;
            badgeY = 5;
            guyIconSprite.setPosition(badgeX, getAvailableHeight() - speechBoxHeight + badgeY);
            guyIconSprite.paint(graphics);
            return;
        }
        badgeX = 7;
        badgeY = 7;
        AvatarSelectScreen.drawAvatar(graphics, badgeX, getAvailableHeight() - speechBoxHeight + badgeY, characterId, frame);
    }

    private void drawWinnerPanel(Graphics graphics) {
        if (showCommonCard && dealAnimStage[dealAnimStage.length - 1] >= dealAnimStage.length && roundOver
                && winnerCount > 0 && !leavePopupShown && !gameOverPopupInitialized) {
            // Results are drawn inside popup "2" once the board has flipped, the round is over,
            // there are winners and neither the leave nor the win popup is open. Rows sit
            // CardUtil.getCardHeight(0) + 2 pixels apart below the popup anchor.
            if (resultPage == 0) {
                if (blinkTimer <= blinkPeriod / 2) {
                    graphics.drawImage(arrowImage, menuManager.get("2").position[0]
                            + menuManager.popup.size[0] - arrowImage.getWidth() / 2, getAvailableHeight() / 2,
                            TOP_LEFT);
                } else if (blinkTimer == blinkPeriod) {
                    blinkTimer = 0;
                }
                blinkTimer++;
                int cardState = 1;
                // Rows past showdownCount have id -1 and no cards, so they draw nothing.
                for (int i = 0; i < showdownCards.length; i++) {
                    if (showdownIds[i] >= 0) {
                        GameCanvas2.getTextRenderer().drawText(graphics, players[findPlayerIndex(showdownIds[i])].name,
                                menuManager.get("2").getAnchor()[0],
                                menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                                TOP_LEFT);
                        if (isWinner(showdownIds[i])) {
                            graphics.drawImage(badgeImage, menuManager.get("2").getAnchor()[0]
                                    + GameCanvas2.getTextRenderer().measureText(players[findPlayerIndex(showdownIds[i])].name)
                                    + 2, menuManager.get("2").getAnchor()[1]
                                    + (CardUtil.getCardHeight(0) + 2) * (i + 1), TOP_LEFT);
                        }
                    }
                    // Cards are face up under the same rule as the round-5 hole cards in
                    // drawHoleCards.
                    if (showdownCount > 1
                            || showdownCount == 1 && isWinner(((GameCanvas2) super.canvas).getUserId())) {
                        cardState = 0;
                    }
                    for (int j = 0; j < showdownCards[i].length; j++) {
                        CardUtil.drawCard(graphics, showdownCards[i][j], menuManager.get("2").position[0]
                                + menuManager.get("2").size[0] - CardUtil.getCardWidth(0) * 6
                                + CardUtil.getCardWidth(0) * j,
                                menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                                cardState, 0);
                    }
                }
                return;
            }
            if (resultPage == 1) {
                if (blinkTimer <= blinkPeriod / 2) {
                    graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(),
                            Sprite.TRANS_MIRROR, menuManager.popup.position[0] - arrowImage.getWidth() / 2,
                            getAvailableHeight() / 2, TOP_LEFT);
                    graphics.drawImage(arrowImage, menuManager.get("2").position[0]
                            + menuManager.popup.size[0] - arrowImage.getWidth() / 2, getAvailableHeight() / 2,
                            TOP_LEFT);
                } else if (blinkTimer == blinkPeriod) {
                    blinkTimer = 0;
                }
                blinkTimer++;
                // Amounts start at the popup's right edge minus the width of "$10000000" and 10
                // pixels, leaving room for eight digits.
                GameCanvas2.getTextRenderer().drawText(graphics, resultLabel2, menuManager.get("2").position[0]
                        + menuManager.get("2").size[0] - GameCanvas2.getTextRenderer().measureText("$10000000") - 10,
                        menuManager.get("2").getAnchor()[1], TOP_LEFT);
                for (int i = 0; i < playerCount; i++) {
                    GameCanvas2.getTextRenderer().drawText(graphics, players[i].name, menuManager.get("2").getAnchor()[0],
                            menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                            TOP_LEFT);
                    if (isWinner(players[i].id)) {
                        graphics.drawImage(badgeImage, menuManager.get("2").getAnchor()[0]
                                + GameCanvas2.getTextRenderer().measureText(players[i].name) + 2,
                                menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                                TOP_LEFT);
                    }
                    // Net for this hand: 620 chips against a start of 500 prints $120, and a loss
                    // prints a negative amount.
                    GameCanvas2.getTextRenderer().drawText(graphics, "$" + (players[i].chips - startingChips[i]),
                            menuManager.get("2").position[0] + menuManager.get("2").size[0]
                                    - GameCanvas2.getTextRenderer().measureText("$10000000") - 10,
                            menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                            TOP_LEFT);
                }
                return;
            }
            if (resultPage == 2) {
                if (blinkTimer <= blinkPeriod / 2) {
                    graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(),
                            Sprite.TRANS_MIRROR, menuManager.popup.position[0] - arrowImage.getWidth() / 2,
                            getAvailableHeight() / 2, TOP_LEFT);
                } else if (blinkTimer == blinkPeriod) {
                    blinkTimer = 0;
                }
                blinkTimer++;
                GameCanvas2.getTextRenderer().drawText(graphics, resultLabel4, menuManager.get("2").position[0]
                        + menuManager.get("2").size[0] - GameCanvas2.getTextRenderer().measureText("$10000000") - 10,
                        menuManager.get("2").getAnchor()[1], TOP_LEFT);
                // Lists the current chip total of every entry in players.
                for (int i = 0; i < players.length; i++) {
                    GameCanvas2.getTextRenderer().drawText(graphics, players[i].name, menuManager.get("2").getAnchor()[0],
                            menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                            TOP_LEFT);
                    GameCanvas2.getTextRenderer().drawText(graphics, "$" + players[i].chips,
                            menuManager.get("2").position[0] + menuManager.get("2").size[0]
                                    - GameCanvas2.getTextRenderer().measureText("$10000000") - 10,
                            menuManager.get("2").getAnchor()[1] + (CardUtil.getCardHeight(0) + 2) * (i + 1),
                            TOP_LEFT);
                }
            }
        }
    }

    /**
     * Draws a full-width band centred vertically, one text line plus 8 pixels tall, with black
     * lines above and below and popupTitle centred in it.
     */
    private void drawMenuBanner(Graphics graphics) {
        Painter.fillBands(graphics, 0xC6A736, 0x050501, new int[]{0,
                getAvailableHeight() / 2 - GameCanvas2.fontLineHeight / 2 - 4, getWidth(), GameCanvas2.fontLineHeight + 8},
                10);
        graphics.setColor(0);
        graphics.drawLine(0, getAvailableHeight() / 2 - GameCanvas2.fontLineHeight / 2 - 2, getWidth(),
                getAvailableHeight() / 2 - GameCanvas2.fontLineHeight / 2 - 2);
        graphics.drawLine(0, getAvailableHeight() / 2 + GameCanvas2.fontLineHeight / 2 + 2, getWidth(),
                getAvailableHeight() / 2 + GameCanvas2.fontLineHeight / 2 + 2);
        GameCanvas2.getTextRenderer().drawText(graphics, popupTitle,
                getWidth() / 2 - GameCanvas2.getTextRenderer().measureText(popupTitle) / 2,
                getAvailableHeight() / 2 - GameCanvas2.fontLineHeight / 2 + GameCanvas2.textYOffset, TOP_LEFT);
    }

    /**
     * Linear scan of winnerIds; requires applyNewTurn to have allocated it.
     */
    private boolean isWinner(int userId) {
        boolean flag = false;
        for (int i = 0; i < winnerIds.length; i++) {
            if (userId == winnerIds[i]) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds a turn-action record in the order applyTurnAction reads: hand, sequence,
     * activePlayerId as the acting id, action 0, betAmount, zero expression, phrase group and talk
     * length, four false flags, then activePlayerId and actionAmount. Applied later from the
     * queue, it becomes an action-0 prompt for that player.
     */
    private TextRecord buildTurnQuery() {
        byte[][] payloads = new byte[14][0];
        payloads[0] = String.valueOf(handNumber).getBytes();
        payloads[1] = String.valueOf(actionSeq).getBytes();
        payloads[2] = String.valueOf(activePlayerId).getBytes();
        payloads[3] = String.valueOf(0).getBytes();
        payloads[4] = String.valueOf(betAmount).getBytes();
        payloads[5] = String.valueOf(0).getBytes();
        payloads[6] = String.valueOf(0).getBytes();
        payloads[7] = String.valueOf(0).getBytes();
        payloads[8] = TextRecord.toBytes(false);
        payloads[9] = TextRecord.toBytes(false);
        payloads[10] = TextRecord.toBytes(false);
        payloads[11] = TextRecord.toBytes(false);
        payloads[12] = String.valueOf(activePlayerId).getBytes();
        payloads[13] = String.valueOf(actionAmount).getBytes();
        return new TextRecord(2, "Get Poker Table Turn Action", TextRecord.join(payloads), new String[]{"pokerTable"});
    }

    /**
     * Sent messages are handled like received ones; only the two turn texts have an effect.
     */
    public final void onMessageSent(TextRecord message) {
        onMessageReceived(message);
    }

    /**
     * The first new turn of a hand is applied at once and starts the turn delay; every later new
     * turn and turn action waits in the queue.
     */
    public final void onMessageReceived(TextRecord message) {
        if ("Poker Table New Turn".equals(message.text)) {
            if (firstTurn) {
                applyNewTurn(message);
                newTurnPending = true;
                firstTurn = false;
                return;
            }
            messageQueue.addElement(message);
            return;
        }
        if ("Get Poker Table Turn Action".equals(message.text)) {
            messageQueue.addElement(message);
        }
    }

    /**
     * Applies at most one queued message per call, only while no turn delay runs and once
     * queueTimer has reached queueDelay.
     */
    private void processMessageQueue() {
        if (messageQueue.size() > 0 && !newTurnPending) {
            if (queueTimer >= queueDelay) {
                // a folded player only needs the latest message
                if (GameCanvas2.mode != 2
                        && players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].folded) {
                    TextRecord last = (TextRecord) messageQueue.elementAt(messageQueue.size() - 1);
                    messageQueue.removeAllElements();
                    messageQueue.addElement(last);
                    System.gc();
                }
                TextRecord message = (TextRecord) messageQueue.elementAt(0);
                if ("Poker Table New Turn".equals(message.text)) {
                    // A new turn starts the turn delay and the intro text for its round.
                    newTurnPending = true;
                    applyNewTurn(message);
                    introPending = true;
                } else if ("Get Poker Table Turn Action".equals(message.text)) {
                    applyTurnAction(message);
                    highlightButton = 0;
                    // For another player's action, the next message waits for that player's
                    // animation length plus 25 ticks. For example, a talkLength of 40 gives a
                    // queueDelay of 65.
                    if (currentTurnId != ((GameCanvas2) super.canvas).getUserId()) {
                        frameDone[findSeatIndex(currentTurnId)] = false;
                        players[findPlayerIndex(currentTurnId)].talkTicks = 0;
                        logPending = true;
                        if (players[findPlayerIndex(currentTurnId)].talkLength > 0) {
                            queueDelay = players[findPlayerIndex(currentTurnId)].talkLength + 25;
                        } else {
                            queueDelay = 25;
                        }
                    } else if (currentAction != 12 && currentAction != 13) {
                        // The local player's own action moves on at once; a local blind post waits
                        // 35 ticks while its seat animates.
                        queueDelay = 0;
                    } else {
                        queueDelay = 35;
                        frameDone[findSeatIndex(currentTurnId)] = false;
                    }
                    if (skipAnimations) {
                        queueDelay = skipDelay;
                    }
                }
                // Clearing waitingForResult hides the opponent panel until the next animation
                // starts.
                messageQueue.removeElementAt(0);
                queueTimer = 0;
                waitingForResult = false;
            }
            queueTimer++;
        }
    }

    /**
     * Reads a turn action in a fixed order: hand, sequence, acting id, action, amount, expression,
     * phrase group, talk length, four flags, next id and amount. Action 0 is a prompt with nothing
     * to record; a fold marks the player folded, and any other action records the amount as that
     * player's bet and as betAmount.
     */
    private void applyTurnAction(TextRecord message) {
        isLocalTurn = false;
        handNumber = message.asInt();
        actionSeq = message.asInt();
        currentTurnId = message.asInt();
        int action = message.asInt();
        turnAmount = message.asInt();
        if (action != 0) {
            currentAction = action;
            betAmount = turnAmount;
            if (currentAction != 6) {
                lastActionType = currentAction;
                bets[findPlayerIndex(currentTurnId)] = betAmount;
            } else {
                players[findPlayerIndex(currentTurnId)].folded = true;
            }
        } else {
            currentAction = 0;
        }
        // Stops every seat's action animation; processMessageQueue restarts the acting seat's
        // afterwards.
        for (int i = 0; i < frameDone.length; i++) {
            frameDone[i] = true;
        }
        players[findPlayerIndex(currentTurnId)].expression = message.asInt();
        players[findPlayerIndex(currentTurnId)].phraseGroup = message.asInt();
        players[findPlayerIndex(currentTurnId)].setTalkLength(message.asInt());
        players[findPlayerIndex(currentTurnId)].speaksRemark = message.asBoolean();
        players[findPlayerIndex(currentTurnId)].paused = message.asBoolean();
        players[findPlayerIndex(currentTurnId)].visible = message.asBoolean();
        players[findPlayerIndex(currentTurnId)].flippedFlag = message.asBoolean();
        if (skipAnimations) {
            players[findPlayerIndex(currentTurnId)].setTalkLength(0);
            players[findPlayerIndex(currentTurnId)].speaksRemark = false;
            players[findPlayerIndex(currentTurnId)].paused = false;
            players[findPlayerIndex(currentTurnId)].visible = false;
        }
        activePlayerId = message.asInt();
        actionAmount = message.asInt();
        amountText = "";
        // Codes 3 and 4 show the amount, for example "50.".
        if (action == 4 || action == 3) {
            amountText = actionAmount + ".";
        }
        if (activePlayerId == ((GameCanvas2) super.canvas).getUserId()) {
            // After a real action a follow-up prompt is queued; a prompt picks the menu type:
            // nothing to call gives 1; after code 1, type 4 if chips do not exceed betAmount, else
            // 1; after codes 2 to 5, type 5 if chips do not exceed betAmount, else 0. Other last
            // actions keep the previous type. Example: bet 40, own bet 10, last code 4, 300 chips
            // gives type 0.
            if (action != 0) {
                messageQueue.addElement(buildTurnQuery());
            } else {
                if (betAmount - bets[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())] <= 0) {
                    actionMenuType = 1;
                } else if (lastActionType == 1) {
                    if (Math.max(0, players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips
                            - betAmount) <= 0) {
                        actionMenuType = 4;
                    } else {
                        actionMenuType = 1;
                    }
                } else if (lastActionType == 4 || lastActionType == 3 || lastActionType == 5 || lastActionType == 2) {
                    if (players[findPlayerIndex(((GameCanvas2) super.canvas).getUserId())].chips <= betAmount) {
                        actionMenuType = 5;
                    } else {
                        actionMenuType = 0;
                    }
                }
                isLocalTurn = true;
            }
        }
        actionType = 0;
        // Blind posts get no phrase; they set logPending so the seat panel logs them.
        if (currentAction != 12 && currentAction != 13) {
            players[findPlayerIndex(currentTurnId)].pickPhrase(players[findPlayerIndex(currentTurnId)].phraseGroup,
                    currentAction);
        }
        if (currentAction == 12 || currentAction == 13) {
            logPending = true;
        }
        if (players[findPlayerIndex(currentTurnId)].speaksRemark) {
            players[findPlayerIndex(currentTurnId)].pickRemark();
        }
        message.rewind();
    }

    /**
     * Reads a new-turn record in a fixed order: hand, sequence, round, blinds, a skipped value,
     * five board cards, a skipped value, pot, a skipped value, player count, then per player id,
     * name, character, chips, two cards and folded; then dealer, blind and acting ids, and the
     * winners. Arrays sized by count are rebuilt each time, but seats, starting chips, seat order
     * and shown chips only on a hand's first turn.
     */
    private void applyNewTurn(TextRecord message) {
        handNumber = message.asInt();
        actionSeq = message.asInt();
        roundNumber = message.asInt();
        smallBlind = message.asInt();
        bigBlind = message.asInt();
        // Read only to keep the read position; the same holds for the two other discarded reads
        // below.
        message.asInt();
        for (int i = 0; i < 5; i++) {
            communityCards[i] = message.asInt();
        }
        message.asInt();
        potAmount = message.asInt();
        displayPot = potAmount;
        message.asInt();
        int count = message.asInt();
        playerCount = count;
        bets = null;
        bets = new int[count];
        seatIndex = null;
        seatIndex = new int[count];
        blindPlayers = null;
        blindPlayers = new int[3];
        if (firstTurn) {
            startingChips = null;
            startingChips = new int[count];
            players = null;
            players = new Seat[count];
            seatOrder = null;
            seatOrder = new int[count];
            displayChips = null;
            displayChips = new int[count];
        }
        for (int i = 0; i < blindPlayers.length; i++) {
            blindPlayers[i] = -1;
        }
        winnerIds = null;
        winnerIds = new int[count];
        winnerRanks = null;
        winnerRanks = new int[count];
        winnerHands = null;
        winnerHands = new int[count][5];
        showdownCards = null;
        showdownCards = new int[count][0];
        showdownIds = new int[count];
        winnerHandNames = null;
        winnerHandNames = new String[count];
        for (int i = 0; i < blindPlayers.length; i++) {
            blindPlayers[i] = -1;
        }
        for (int i = 0; i < count; i++) {
            bets[i] = 0;
            winnerIds[i] = -1;
            winnerRanks[i] = 0;
            showdownIds[i] = -1;
            for (int j = 0; j < 5; j++) {
                winnerHands[i][j] = 0;
            }
            winnerHandNames[i] = "no card";
            int userId = message.asInt();
            String playerName = message.asString();
            int characterId = message.asInt();
            int seatChips = message.asInt();
            if (firstTurn) {
                players[i] = null;
                startingChips[i] = seatChips;
                displayChips[i] = seatChips;
                players[i] = new Seat(userId, playerName, characterId, seatChips);
                players[i].phrases = phraseTable;
                players[i].remarks = remarkTable;
            }
            players[i].chips = seatChips;
            // Outside mode 1, the local player's chips become the bankroll.
            if (((GameCanvas2) super.canvas).getUserId() == userId
                    && ((GameCanvas2) super.canvas).getMode() != 1) {
                ((GameCanvas2) super.canvas).setBankroll(seatChips);
            }
            int[] cards = new int[2];
            for (int j = 0; j < 2; j++) {
                cards[j] = message.asInt();
            }
            players[i].cards = cards;
            players[i].folded = message.asBoolean();
            // Player i takes seat i + 1 and the last player seat 0: with 3 players seatIndex is
            // {2, 0, 1}.
            if (i < count - 1) {
                seatIndex[i + 1] = i;
            } else {
                seatIndex[0] = i;
            }
        }
        dealerId = message.asInt();
        smallBlindId = message.asInt();
        bigBlindId = message.asInt();
        currentTurnId = message.asInt();
        // Marks blind roles 2 and 3; the dealer's role 1 is set later and replaces a blind role
        // when one player holds both.
        for (int i = 0; i < playerCount; i++) {
            if (players[i].id == smallBlindId) {
                players[i].tableRole = 2;
                blindPlayers[1] = i;
            }
            if (players[i].id == bigBlindId) {
                players[i].tableRole = 3;
                blindPlayers[2] = i;
            }
        }
        showdownCount = 0;
        int row = 0;
        // Each non-folded player gets a row, in player order, with CardUtil.bestFiveCards of hole
        // and board cards; showdownCount ends as the number of rows.
        for (int i = 0; i < playerCount; i++) {
            if (!players[i].folded) {
                showdownCards[row] = CardUtil.bestFiveCards(players[i].cards, communityCards);
                showdownIds[row] = players[i].id;
                row++;
                showdownCount++;
            }
        }
        winnerCount = message.asInt();
        for (int i = 0; i < winnerCount; i++) {
            winnerIds[i] = message.asInt();
            // Each winner other than the local user starts its seat's animation.
            if (winnerIds[i] != ((GameCanvas2) super.canvas).getUserId()) {
                frameDone[findSeatIndex(winnerIds[i])] = false;
            }
            winnerRanks[i] = message.asInt();
            for (int j = 0; j < 5; j++) {
                winnerHands[i][j] = message.asInt();
            }
            winnerHandNames[i] = message.asString();
        }
        betAmount = 0;
        // A hand's first turn preloads the blinds as bets and sets betAmount to the big blind:
        // blinds of 10 and 20 give bets 10 and 20 and betAmount 20.
        if (firstTurn) {
            bets[blindPlayers[1]] = smallBlind;
            bets[blindPlayers[2]] = bigBlind;
            betAmount = bigBlind;
            if (((GameCanvas2) super.canvas).getUserId() == currentTurnId) {
                actionMenuType = 0;
            }
            turnAmount = 0;
            logText = "";
            // Seats 0 and 5 load the back sheet, 1 and 4 the side sheet, 2 and 3 the front sheet;
            // the file uses characterId + 1 and cardScales gives the frame count, so character 4
            // at seat 2 loads "/character_5_front.png" with 5 frames.
            for (int i = 0; i < playerCount; i++) {
                int seat;
                if ((seat = findSeatIndex(players[i].id)) != 0 && seat != 5) {
                    if (seat != 1 && seat != 4) {
                        if (seat == 2 || seat == 3) {
                            players[i].loadSprite("/character_" + (players[i].characterId + 1) + "_front.png",
                                    cardScales[players[i].characterId], 1);
                        }
                    } else {
                        players[i].loadSprite("/character_" + (players[i].characterId + 1) + "_side.png",
                                cardScales[players[i].characterId], 1);
                    }
                } else {
                    players[i].loadSprite("/character_" + (players[i].characterId + 1) + "_back.png",
                            cardScales[players[i].characterId], 1);
                }
            }
        }
        // When the local user acts: bankroll at or below 0 gives type 4, no bet to match type 1,
        // last action 1 type 1, codes 2 to 5 type 0. In round 1 the menu is not opened here and
        // waits for a turn action.
        if (((GameCanvas2) super.canvas).getUserId() == currentTurnId) {
            if (GameCanvas2.bankroll <= 0) {
                actionMenuType = 4;
            } else if (betAmount <= 0) {
                actionMenuType = 1;
            } else if (lastActionType == 1) {
                actionMenuType = 1;
            } else if (lastActionType == 4 || lastActionType == 3 || lastActionType == 5 || lastActionType == 2) {
                actionMenuType = 0;
            }
            if (roundNumber != 1) {
                isLocalTurn = true;
            }
        } else {
            isLocalTurn = false;
        }
        // Round headers go into the log for rounds 1 to 5.
        if (roundNumber >= 1 && roundNumber <= 5) {
            logText = logText + roundNames[roundNumber - 1] + "\n";
        }
        if (historyOpen) {
            menuManager.get("4").setText(logText);
        }
        for (int i = 0; i < playerCount; i++) {
            if (players[i].id == dealerId) {
                players[i].tableRole = 1;
                blindPlayers[0] = i;
            }
        }
        // Seat order starts at the small blind, whose place is set above; heads-up the dealer's
        // role overwrites the small blind's, so the place is used. This call is the last step.
        if (firstTurn) {
            computeSeatOrder();
        }
    }

    /**
     * Loading progress for Valued, as last set by onEnter.
     */
    public final int getValue() {
        return loadProgress;
    }

    /**
     * Opens the pause menu as command -6 does; openMenu ignores it after the round ends or while
     * history is open.
     */
    public final void onTick() {
        openMenu();
    }
}
