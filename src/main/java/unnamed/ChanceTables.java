package unnamed;

/**
 * Decision tables of the opponent types 12 to 15. None of them ships with the game, so every type
 * answers null and the game seats only the types that have tables.
 */
public final class ChanceTables extends BaseGame
{
	/**
	 * Every type answers null, so callers must treat null as no table.
	 */
	public final byte[][][][] getTable(int type)
	{
		return null;
	}
}
