package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * Champion mode data: the tables of each stage, the opponents met there and their texts.
 * Opponents are characters 1 to 15; their frame in /170.png is their id.
 */
public final class GameConfig
{
	/** Seats at the table of each champion index; [0] is the largest. */
	public static int[] seatCounts = { 6, 5, 4 };
	/** Intro lines IN0.. in the bundle, one per champion index. */
	public static int lineCount = 3;
	/** Tables to beat to become champion. */
	public static int maxRounds = 3;
	/** Starting stacks a seat may be given. */
	private static final int[] STACKS = { 800, 1000, 1200, 1500 };

	public Random random = new Random();
	private String[] names = new String[16];
	private String[] descriptions = new String[16];

	public GameConfig(TextBundle bundle)
	{
		try {
			// A failed load is ignored and the names and descriptions are still read.
			bundle.loadBundle("-poker");
		} catch (IOException e) { }
		// Ids start at 1, so slot 0 of both arrays stays null.
		for (int i = 1; i < names.length; i++)
		{
			names[i] = GameCanvas2.localize(bundle.getText("CN" + i));
			descriptions[i] = GameCanvas2.localize(bundle.getText("CD" + i));
		}
		bundle.clear();
	}

	/**
	 * The opponents of a champion index.
	 */
	public final int[] getOrder(int championIndex)
	{
		// One seat of the table is the player's. For example, index 4 gives seatCounts[1], 5 seats
		// and 4 opponents.
		return pick(seatCounts[championIndex % seatCounts.length] - 1);
	}

	/**
	 * Distinct characters to seat, never the player's own.
	 */
	final int[] pick(int count)
	{
		int[] order = new int[count];
		for (int i = 0; i < order.length; i++)
		{
			int id;
			boolean taken;
			// The draw repeats until the id is neither the avatar nor already chosen, so count
			// must stay below the number of ids that remain or this never ends.
			do {
				// names.length - 1 is 15, so ids run from 1 to 15.
				id = 1 + Math.abs(random.nextInt()) % (names.length - 1);
				taken = id == GameCanvas2.avatarId;
				for (int j = 0; j < i; j++)
				{
					taken |= order[j] == id;
				}
			} while (taken);
			order[i] = id;
		}
		return order;
	}

	/**
	 * The stack a seat starts the champion table with; later stages start deeper.
	 */
	public final int startingStack(int championIndex)
	{
		// For example, at index 2 a drawn 1000 starts the seat with 3000.
		return STACKS[Math.abs(random.nextInt()) % STACKS.length] * (championIndex + 1);
	}

	public final String getName(int id)
	{
		return names[id];
	}

	public final String getDescription(int id)
	{
		return descriptions[id];
	}

	public final int getFrame(int id)
	{
		return id;
	}
}
