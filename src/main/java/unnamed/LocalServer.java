package unnamed;

import java.util.Vector;

/**
 * The game server of the single-player modes. It answers each request at once with the records
 * the lobby and the table read, and plays the hands: it deals, runs the betting of the local
 * player and the opponents, and pays the pot at the showdown.
 */
public final class LocalServer
{
	/** The local player's id in every record; GameCanvas2.getUserId() is 0 in modes 0 and 1. */
	public static final int LOCAL_ID = 0;
	/** Opponent types that have decision tables. */
	private static final int[] AI_TYPES = { 2, 8, 9, 10, 11 };
	private static final String[] HAND_NAMES = { "High card", "Pair", "Two pair", "Three of a kind",
		"Straight", "Flush", "Full house", "Four of a kind", "Straight flush" };

	/** Rooms: id, table room (1) or room of tables (0), table id, minimum chips. */
	private static final int[][] ROOMS = { { 10, 1, 100, 100 }, { 11, 0, 0, 500 }, { 12, 1, 300, 1000 }, { 13, 0, 0, 2000 } };
	private static final int TABLES_PER_ROOM = 3;
	private static final int SEATS = 6;

	public BaseGame ai = new BaseGame();
	private final GameConfig config;
	private int lastRoom = 0;
	private int[][] occupancy = new int[ROOMS.length][];

	// The table
	private int[] ids;
	private String[] names;
	private int[] characters;
	private int[] types;
	public int[] stacks;
	private int smallBlind;
	private int bigBlind;
	private int dealer = -1;
	private int handNumber;
	private int actionSeq;

	// The hand
	private int[] deck;
	private int deckPos;
	private int[][] hole;
	private int[] board = new int[5];
	private int round;
	private int[] bets;
	private int[] committed;
	private int[] roundStacks;
	private boolean[] folded;
	private boolean[] acted;
	private int highest;
	private int current;
	private boolean handOver = true;
	private Vector out;

	public LocalServer(GameConfig config)
	{
		this.config = config;
	}

	public final TextRecord[] handleRequest(TextRecord request)
	{
		// Every handler appends to this fresh vector, so the reply holds only this request's
		// records.
		out = new Vector();
		request.rewind();
		String text = request.text;
		if (text.equals("Request Get Poker Lobby List")) {
			lobbyList();
		} else if (text.equals("Request Get Poker Lobby Info")) {
			// An absent or unknown room id gives -1, and the room shown last is shown again.
			int room = roomIndex(readInt(request, -1));
			lastRoom = room < 0 ? lastRoom : room;
			lobbyInfo(lastRoom);
		} else if (text.equals("Request Join Poker Table")) {
			// Without a table id the first room's table is joined.
			joinLobbyTable(readInt(request, ROOMS[0][2]));
		} else if (text.equals("Request Join Champion Table")) {
			joinChampionTable(request);
		} else if (text.equals("Request Set Poker Table Action")) {
			// The first two fields are read only to reach the code and the amount.
			request.asInt();
			request.asInt();
			int code = request.asInt();
			int amount = request.asInt();
			// Code 0 asks for the next hand. It is honoured only between hands and once a table is
			// seated.
			if (code == 0) {
				if (handOver && ids != null) {
					startHand();
				}
			} else if (!handOver && ids[current] == LOCAL_ID) {
				act(current, code, amount, null);
				play();
			}
		}
		TextRecord[] result = new TextRecord[out.size()];
		out.copyInto(result);
		return result;
	}

	private static int readInt(TextRecord request, int fallback)
	{
		try {
			return request.asInt();
		} catch (Exception e) {
			return fallback;
		}
	}

	private static int roomIndex(int roomId)
	{
		for (int i = 0; i < ROOMS.length; i++) {
			if (ROOMS[i][0] == roomId) {
				return i;
			}
		}
		return -1;
	}

	private void add(String text, int[] values, String[] target)
	{
		byte[][] lines = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			// Only decimal digits and a minus sign, so the default encoding serves.
			lines[i] = String.valueOf(values[i]).getBytes();
		}
		out.addElement(new TextRecord(2, text, TextRecord.join(lines), target));
	}

	private void lobbyList()
	{
		// Room count, then the four fields of each room.
		int[] v = new int[1 + ROOMS.length * 4];
		v[0] = ROOMS.length;
		for (int i = 0; i < ROOMS.length; i++) {
			System.arraycopy(ROOMS[i], 0, v, 1 + i * 4, 4);
		}
		add("Get Poker Lobby List", v, null);
	}

	/** Tables of a room: id, seats taken, seats, lights, lights lit. The seats taken stay put. */
	private void lobbyInfo(int room)
	{
		if (occupancy[room] == null) {
			occupancy[room] = new int[TABLES_PER_ROOM];
			for (int i = 0; i < TABLES_PER_ROOM; i++) {
				// Each table shows 1 to 5 of the 6 seats taken. The counts are kept so the lobby
				// repeats them.
				occupancy[room][i] = 1 + Math.abs(ai.random.nextInt()) % (SEATS - 1);
			}
		}
		int[] v = new int[2 + TABLES_PER_ROOM * 5];
		v[0] = ROOMS[room][0];
		v[1] = TABLES_PER_ROOM;
		for (int i = 0; i < TABLES_PER_ROOM; i++) {
			// Table id is room id * 100 + index, e.g. room 11's second table is 1101.
			int[] t = { ROOMS[room][0] * 100 + i, occupancy[room][i], SEATS, SEATS, occupancy[room][i] };
			System.arraycopy(t, 0, v, 2 + i * 5, 5);
		}
		add("Get Poker Lobby Info", v, null);
	}

	/** A table room's own table, or one of a room's tables with the opponents it shows. */
	private void joinLobbyTable(int tableId)
	{
		int room = 0;
		// This count stands unless the id names a table of a room whose lobby was shown.
		int opponents = 1 + Math.abs(ai.random.nextInt()) % (SEATS - 1);
		for (int i = 0; i < ROOMS.length; i++) {
			// A table room matches its own table id. Otherwise id / 100 picks the room: 1101 is
			// room 11, table 1. The last match wins.
			if (ROOMS[i][2] == tableId && ROOMS[i][1] == 1) {
				room = i;
			} else if (tableId / 100 == ROOMS[i][0] && occupancy[i] != null) {
				room = i;
				opponents = occupancy[i][tableId % 100 % TABLES_PER_ROOM];
			}
		}
		int[] opponentIds = config.pick(opponents);
		int buyIn = ROOMS[room][3] * 4;
		int[] chips = new int[opponents + 1];
		for (int i = 0; i < opponents; i++) {
			// Each opponent gets buyIn / 2 up to 3 * buyIn / 2 - 1. In room 12 that is 2000 to
			// 5999.
			chips[i] = buyIn / 2 + Math.abs(ai.random.nextInt()) % buyIn;
		}
		// The player's stack goes last, the seat that seat() gives the local player.
		chips[opponents] = GameCanvas2.bankroll;
		// The small blind is a twentieth of the room minimum, never under 5. Room 13 gives 100.
		seat(tableId, opponentIds, chips, Math.max(5, ROOMS[room][3] / 20));
	}

	/**
	 * Index, seat count, the seat ids and the player's id, as buildJoinChampionRequest writes
	 * them. A new run lists the opponents then the player's avatar, a resumed one the opponents
	 * alone; either way the player's seat follows the opponents, and each seat's stack is the slot
	 * saved with it.
	 */
	private void joinChampionTable(TextRecord request)
	{
		int index = request.asInt();
		// The player's id after the seat ids is left unread.
		int count = request.asInt() - 1;
		int[] seen = new int[count];
		int opponents = 0;
		for (int i = 0; i < count; i++) {
			int id = request.asInt();
			// Zero ids and the avatar, which a new run lists, are dropped, so only opponents are
			// seated.
			if (id > 0 && id != GameCanvas2.avatarId) {
				seen[opponents++] = id;
			}
		}
		int[] opponentIds = new int[opponents];
		System.arraycopy(seen, 0, opponentIds, 0, opponents);
		int[] chips = new int[opponents + 1];
		for (int i = 0; i <= opponents; i++) {
			// Slot i is the stack of opponent i, and slot opponents is the player's.
			chips[i] = GameCanvas2.championSeatSlots[i];
		}
		// Index 0 plays 10/20 and index 2 plays 30/60.
		seat(index, opponentIds, chips, 10 * (index + 1));
	}

	private void seat(int tableId, int[] opponentIds, int[] chips, int blind)
	{
		int n = opponentIds.length + 1;
		ids = new int[n];
		names = new String[n];
		characters = new int[n];
		types = new int[n];
		// The stacks share the caller's array, so chips won change it too.
		stacks = chips;
		for (int i = 0; i < n - 1; i++) {
			ids[i] = opponentIds[i];
			characters[i] = opponentIds[i];
			names[i] = config.getName(opponentIds[i]);
			types[i] = AI_TYPES[Math.abs(ai.random.nextInt()) % AI_TYPES.length];
		}
		ids[n - 1] = LOCAL_ID;
		names[n - 1] = GameCanvas2.playerName;
		characters[n - 1] = GameCanvas2.avatarId;
		smallBlind = blind;
		bigBlind = blind * 2;
		// startHand moves the button one seat on, so the first hand's button is the seat after
		// this one.
		dealer = Math.abs(ai.random.nextInt()) % n;
		handNumber = 0;
		add("Start Poker Table", new int[] { tableId }, null);
		startHand();
	}

	/** Opponents who cannot pay the big blind leave; the button and the blinds move on. */
	private void startHand()
	{
		int kept = 0;
		for (int i = 0; i < ids.length; i++) {
			// The local player is always kept, even below the big blind.
			if (ids[i] == LOCAL_ID || stacks[i] >= bigBlind) {
				kept++;
			}
		}
		if (kept < ids.length) {
			int[][] keep = new int[4][kept];
			String[] keepNames = new String[kept];
			int k = 0;
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == LOCAL_ID || stacks[i] >= bigBlind) {
					keep[0][k] = ids[i];
					keep[1][k] = characters[i];
					keep[2][k] = types[i];
					keep[3][k] = stacks[i];
					keepNames[k++] = names[i];
				} else if (k <= dealer) {
					dealer--;
				}
			}
			ids = keep[0];
			characters = keep[1];
			types = keep[2];
			stacks = keep[3];
			names = keepNames;
		}
		int n = ids.length;
		handNumber++;
		actionSeq = 0;
		dealer = (dealer + 1) % n;
		deck = CardUtil.shuffledDeck();
		deckPos = 0;
		hole = new int[n][2];
		// One card a pass, starting left of the button.
		for (int c = 0; c < 2; c++) {
			for (int i = 0; i < n; i++) {
				hole[(dealer + 1 + i) % n][c] = deck[deckPos++];
			}
		}
		for (int i = 0; i < 5; i++) {
			board[i] = -1;
		}
		bets = new int[n];
		committed = new int[n];
		folded = new boolean[n];
		acted = new boolean[n];
		roundStacks = new int[n];
		System.arraycopy(stacks, 0, roundStacks, 0, n);
		round = 1;
		highest = 0;
		handOver = false;
		// Heads up, the button posts the small blind.
		int sb = n == 2 ? dealer : (dealer + 1) % n;
		int bb = (sb + 1) % n;
		// current is set before each blind record so that record names the next seat to act.
		current = sb;
		newTurn(1);
		put(sb, smallBlind);
		current = bb;
		turnAction(sb, 12, 0, null);
		put(bb, bigBlind);
		// The blinds have not acted yet, so the big blind still gets its option when action comes
		// back.
		current = nextToAct(bb);
		turnAction(bb, 13, 0, null);
		play();
	}

	/** Moves chips from a stack to its bet; a stack that runs dry is all in. */
	private void put(int seat, int amount)
	{
		// A stack shorter than the amount goes in whole and is all in for less.
		amount = Math.min(amount, stacks[seat]);
		stacks[seat] -= amount;
		bets[seat] += amount;
		committed[seat] += amount;
		highest = Math.max(highest, bets[seat]);
	}

	private boolean canAct(int seat)
	{
		// A seat with no chips left is all in and is skipped in the betting.
		return !folded[seat] && stacks[seat] > 0;
	}

	private int nextToAct(int from)
	{
		// The search ends on from itself. -1 means every seat able to bet has acted and matched
		// the highest bet, so the round is over.
		for (int i = 1; i <= ids.length; i++) {
			int seat = (from + i) % ids.length;
			if (canAct(seat) && (!acted[seat] || bets[seat] < highest)) {
				return seat;
			}
		}
		return -1;
	}

	private int inHand()
	{
		int count = 0;
		for (int i = 0; i < ids.length; i++) {
			if (!folded[i]) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Applies one action of a seat: check (1), call (2), bet (3) or raise (4) to a round total,
	 * all-in (5) or fold (6). A call of nothing is a check, a check that owes chips is a call, a
	 * raise no higher than the bet calls, and a raise with nothing bet is a bet. Outcome holds the
	 * opponent's animation fields.
	 */
	private void act(int seat, int code, int total, int[] outcome)
	{
		int owed = highest - bets[seat];
		int before = highest;
		// A bet or raise to a total not above the highest bet only calls.
		if ((code == 3 || code == 4) && total <= highest) {
			code = 2;
		}
		if (code == 1 || code == 2) {
			code = owed <= 0 ? 1 : 2;
		} else if (code == 3 || code == 4) {
			code = highest == 0 ? 3 : 4;
		}
		if (code == 2) {
			put(seat, owed);
		} else if (code == 3 || code == 4) {
			// total is the seat's bet for the round, not the chips added.
			put(seat, total - bets[seat]);
		} else if (code == 5) {
			put(seat, stacks[seat]);
		} else if (code == 6) {
			folded[seat] = true;
		}
		// Any action that moves chips and empties the stack is reported as all in.
		if (code != 6 && code != 1 && stacks[seat] == 0) {
			code = 5;
		}
		acted[seat] = true;
		// Only a raise of the highest bet reopens the action. An all in for less does not.
		if (highest > before) {
			for (int i = 0; i < ids.length; i++) {
				acted[i] = i == seat;
			}
		}
		// With one seat left nobody acts and play() ends the hand.
		current = inHand() < 2 ? -1 : nextToAct(seat);
		// size is how far the action raised the highest bet, 0 for a check, call or fold.
		turnAction(seat, code, highest - before, outcome);
	}

	/** Turn action: the amount field is the highest bet of the round after the action. */
	private void turnAction(int seat, int code, int size, int[] outcome)
	{
		int[] v = new int[14];
		v[0] = handNumber;
		v[1] = ++actionSeq;
		v[2] = ids[seat];
		v[3] = code;
		v[4] = highest;
		if (outcome != null) {
			// Outcome fields 2 to 8 fill fields 5 to 11.
			System.arraycopy(outcome, 2, v, 5, 7);
		}
		v[12] = current < 0 ? -1 : ids[current];
		v[13] = size;
		add("Get Poker Table Turn Action", v, new String[] { "pokerTable" });
	}

	/**
	 * Plays the opponents until the local player must act, a betting round closes or the hand
	 * ends. A local player who folded or is all in sees the hand played out.
	 */
	private void play()
	{
		// Only finish() sets handOver. The loop returns early only on the local player's turn, and
		// a local player who folded or is all in never gets one.
		while (!handOver) {
			if (inHand() < 2) {
				finish();
			} else if (current < 0) {
				closeRound();
			} else if (ids[current] == LOCAL_ID) {
				return;
			} else {
				decide(current);
			}
		}
	}

	/** An opponent's choice by BaseGame.rollOutcome; the table unit is the big blind. */
	private void decide(int seat)
	{
		int owed = highest - bets[seat];
		int[] padded = new int[5];
		// Streets not yet dealt stay -1 in the copy.
		System.arraycopy(board, 0, padded, 0, 5);
		int value = CardUtil.compareHands(hole[seat], padded);
		// The amount owed is in big blinds, rounded up: 150 owed at a 100 big blind is 2.
		int[] outcome = ai.rollOutcome(round, types[seat], value, (owed + bigBlind - 1) / bigBlind, BaseGame.MODE_NORMAL);
		int code = outcome[0];
		int total = highest;
		if (code == 4) {
			code = highest == 0 ? 3 : 4;
			// A raise is outcome[1] big blinds over the highest bet, at least one.
			total = highest + Math.max(1, outcome[1]) * bigBlind;
			if (total - bets[seat] >= stacks[seat]) {
				code = 5;
			}
		} else if (code == 0) {
			// Code 0 folds only when chips are owed. Otherwise it checks.
			code = owed > 0 ? 6 : 1;
		}
		act(seat, code, total, outcome);
	}

	/** Deals the next street, or goes to the showdown after the river. */
	private void closeRound()
	{
		if (round == 4) {
			finish();
			return;
		}
		round++;
		// Round 2 deals the flop to slots 0 to 2, round 3 slot 3 and round 4 slot 4.
		for (int i = round == 2 ? 0 : round; i <= round; i++) {
			board[i] = deck[deckPos++];
		}
		for (int i = 0; i < ids.length; i++) {
			bets[i] = 0;
			acted[i] = false;
		}
		System.arraycopy(stacks, 0, roundStacks, 0, ids.length);
		highest = 0;
		current = nextToAct(dealer);
		int able = 0;
		for (int i = 0; i < ids.length; i++) {
			able += canAct(i) ? 1 : 0;
		}
		// With fewer than two seats able to bet there is no betting. play() calls this again each
		// street until finish().
		if (able < 2) {
			current = -1;
		}
		newTurn(round);
	}

	/** Pays each pot, main and side, to the best hands that have a share in it. */
	private void finish()
	{
		// Fills the streets a hand won by folds never dealt, so evaluate() has seven cards.
		for (int i = 0; i < 5; i++) {
			if (board[i] < 0) {
				board[i] = deck[deckPos++];
			}
		}
		int n = ids.length;
		int[] keys = new int[n];
		for (int i = 0; i < n; i++) {
			keys[i] = folded[i] ? -1 : CardUtil.handKey(evaluate(i), false);
		}
		boolean[] won = new boolean[n];
		int paidTo = 0;
		// Each pass pays one pot up to the smallest live commitment above paidTo. If A is all in
		// for 100 and B and C put in 300, the first pot is 300 for A, B and C, and the second is
		// 400 for B and C only.
		while (true) {
			int level = Integer.MAX_VALUE;
			for (int i = 0; i < n; i++) {
				if (!folded[i] && committed[i] > paidTo) {
					level = Math.min(level, committed[i]);
				}
			}
			if (level == Integer.MAX_VALUE) {
				break;
			}
			int pot = 0;
			int best = -1;
			for (int i = 0; i < n; i++) {
				// Folded seats' chips count toward the pot but they cannot win it.
				pot += Math.max(0, Math.min(committed[i], level) - paidTo);
				if (!folded[i] && committed[i] >= level) {
					best = Math.max(best, keys[i]);
				}
			}
			int count = 0;
			for (int i = 0; i < n; i++) {
				count += !folded[i] && committed[i] >= level && keys[i] == best ? 1 : 0;
			}
			for (int i = 1; i <= n; i++) {
				int seat = (dealer + i) % n;
				if (!folded[seat] && committed[seat] >= level && keys[seat] == best) {
					// Shares are rounded up and paid from the seat after the button, so an odd
					// chip goes to the earliest winner. 101 split two ways pays 51 then 50.
					int share = (pot + count - 1) / count;
					stacks[seat] += share;
					pot -= share;
					count--;
					won[seat] = true;
				}
			}
			paidTo = level;
		}
		handOver = true;
		// The record reports roundStacks, so the paid stacks are copied in.
		System.arraycopy(stacks, 0, roundStacks, 0, n);
		current = -1;
		Vector winners = new Vector();
		for (int i = 0; i < n; i++) {
			if (won[i]) {
				winners.addElement(new Integer(i));
			}
		}
		// Round 5 marks the showdown, and newTurn counts every committed chip in its pot.
		round = 5;
		newTurn(5, winners);
	}

	private int[] evaluate(int seat)
	{
		int[] cards = new int[7];
		System.arraycopy(hole[seat], 0, cards, 0, 2);
		System.arraycopy(board, 0, cards, 2, 5);
		return CardUtil.evaluateHand(CardUtil.sortByRank(cards), CardUtil.HAND_STRAIGHTFLUSH);
	}

	private void newTurn(int r)
	{
		newTurn(r, new Vector());
	}

	/**
	 * New turn: the stacks are those at the start of the round, the pot that of the rounds
	 * already closed, and the local player is listed last.
	 */
	private void newTurn(int r, Vector winners)
	{
		int n = ids.length;
		int pot = 0;
		for (int i = 0; i < n; i++) {
			// Chips bet in the open round are left out of the pot until the showdown.
			pot += committed[i] - (r == 5 ? 0 : bets[i]);
		}
		Vector lines = new Vector();
		int[] head = { handNumber, actionSeq, r, smallBlind, bigBlind, 0, board[0], board[1], board[2], board[3],
			board[4], 0, pot, 0, n };
		for (int i = 0; i < head.length; i++) {
			lines.addElement(String.valueOf(head[i]));
		}
		for (int i = 0; i < n; i++) {
			lines.addElement(String.valueOf(ids[i]));
			lines.addElement(names[i] == null ? "" : names[i]);
			lines.addElement(String.valueOf(characters[i]));
			lines.addElement(String.valueOf(roundStacks[i]));
			lines.addElement(String.valueOf(hole[i][0]));
			lines.addElement(String.valueOf(hole[i][1]));
			lines.addElement(folded[i] ? "1" : "0");
		}
		int sb = n == 2 ? dealer : (dealer + 1) % n;
		// Button, small blind and big blind ids, then the next to act, or ids[0] when nobody is.
		int[] tail = { ids[dealer], ids[sb], ids[(sb + 1) % n], current < 0 ? ids[0] : ids[current], winners.size() };
		for (int i = 0; i < tail.length; i++) {
			lines.addElement(String.valueOf(tail[i]));
		}
		for (int w = 0; w < winners.size(); w++) {
			int seat = ((Integer) winners.elementAt(w)).intValue();
			int[] hand = evaluate(seat);
			// Per winner: the id, hand[0] to hand[5], then the name of hand[0].
			for (int i = 0; i < 6; i++) {
				lines.addElement(String.valueOf(i == 0 ? ids[seat] : hand[i - 1]));
			}
			lines.addElement(String.valueOf(hand[5]));
			lines.addElement(HAND_NAMES[hand[0]]);
		}
		byte[][] data = new byte[lines.size()][];
		for (int i = 0; i < data.length; i++) {
			try {
				// UTF-8 keeps names outside ASCII intact.
				data[i] = ((String) lines.elementAt(i)).getBytes("UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				data[i] = ((String) lines.elementAt(i)).getBytes();
			}
		}
		out.addElement(new TextRecord(2, "Poker Table New Turn", TextRecord.join(data), new String[] { "pokerTable" }));
	}
}
