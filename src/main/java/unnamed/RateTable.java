package unnamed;

/**
 * Decision tables of the opponent types 4 to 7. None of them ships with the game, so every type
 * answers null and the game seats only the types that have tables.
 */
public final class RateTable extends BaseGame
{
	/**
	 * Every type answers null, so callers must treat null as a type without a table.
	 */
	public final byte[][][][] getRates(int type)
	{
		return null;
	}
}
