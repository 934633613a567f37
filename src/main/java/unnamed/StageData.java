/*
 * Supplies four outcome tables for BaseGame.rollOutcome, built in the constructor with
 * BaseGame.toBytes to pack each group's value range. getLevelData hands out the whole set only for
 * type 2, and BaseGame.getTable then picks one table by its 1-based level.
 */
package unnamed;

public final class StageData extends BaseGame
{
    /**
     * Indexed as [level - 1][group][row][column]. Groups are tried in order: in the second table,
     * 140000 matches the first group even though 100001..1400000 also holds it. Each closing
     * 0..999999 group catches values that the earlier groups miss.
     */
    private byte[][][][] levels;

    /**
     * In the second table, the 140000..260009 group has bases 30 and 100. A roll below 30 picks
     * row 1, whose bounds sum to 0, so any stock passes and code 5 follows. A roll of 30..99 picks
     * row 2, which in normal mode passes only when stock is below 25.
     */
    public StageData()
    {
        // Outcome rows read by column: 0 is the cumulative threshold against a 0..99 roll, and 1
        // and 2 are the stock min and max. Columns 3 to 6 and 7 to 9 are cumulative tier
        // thresholds, and 10, 12, 13 and 11 are percent chances for result flags 5 to 8. Column 14
        // is copied to result slot 4. A short row {0, 0, 0} has base 0 and is never picked, so its
        // missing columns are never read.
        levels = new byte[][][][]
        {
            {
                {
                    toBytes(new int[]{110000,120009}), // value range
                    {0, 0, 0},
                    {100,5,15,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,0,0,0,0,100,0,100,0,0,0,100,100,100,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{0,999999}), // value range
                    {0, 0, 0},
                    {0, 0, 0},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,100,0},
                    {0, 0, 0},
                },
            },
            {
                {
                    toBytes(new int[]{140000,260009}), // value range
                    {30,0,0,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,20,25,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,100,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{100001,1400000}), // value range
                    {15,0,0,0,0,100,0,100,0,0,100,100,50,50,15},
                    {75,15,20,0,0,100,0,100,0,0,100,100,50,50,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,50,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{2700,5909}), // value range
                    {0, 0, 0},
                    {50,6,12,0,0,0,100,100,0,0,100,100,25,25,15},
                    {100,0,0,0,0,0,100,100,0,0,0,100,0,25,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{0,999999}), // value range
                    {0, 0, 0},
                    {0, 0, 0},
                    {100,0,25,100,0,0,0,0,0,100,0,100,0,0,0},
                    {100,0,0,100,0,0,0,0,0,100,0,100,0,0,0},
                },
            },
            {
                {
                    toBytes(new int[]{140000,260009}), // value range
                    {40,0,0,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,20,25,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,100,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{100001,140000}), // value range
                    {20,0,0,0,0,100,0,100,0,0,100,100,50,50,15},
                    {100,15,20,0,0,100,0,100,0,0,100,100,50,50,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,50,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{2700,5909}), // value range
                    {0, 0, 0},
                    {75,5,15,0,0,100,0,100,0,0,100,100,25,25,15},
                    {100,0,30,100,0,0,0,0,100,0,0,100,0,25,0},
                    {100,0,0,100,0,0,0,0,0,100,0,100,0,100,0},
                },
                {
                    toBytes(new int[]{0,999999}), // value range
                    {0, 0, 0},
                    {0, 0, 0},
                    {70,0,0,100,0,0,0,0,0,100,0,100,0,0,0},
                    {100,0,0,100,0,0,0,0,0,100,0,100,0,0,0},
                },
            },
            {   {
                    toBytes(new int[]{140000,260009}), // value range
                    {50,0,0,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,20,25,0,0,100,0,100,0,0,100,100,100,100,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,100,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{100001,140000}), // value range
                    {0, 0, 0},
                    {100,15,20,0,0,100,0,100,0,0,100,100,50,50,15},
                    {100,0,0,0,0,100,0,0,100,0,0,100,0,50,0},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{1300,1909}), // value range
                    {0, 0, 0},
                    {0, 0, 0},
                    {100,0,0,0,0,100,0,100,0,0,100,100,100,100,15},
                    {0, 0, 0},
                },
                {
                    toBytes(new int[]{0,999999}), // value range
                    {0, 0, 0},
                    {0, 0, 0},
                    {70,0,0,100,0,0,0,0,0,100,0,100,0,0,0},
                    {100,0,0,100,0,0,0,0,0,100,0,100,0,0,0},
                },
            },
        };
    }

    /**
     * Returns the tables only for type 2 and null for any other type, which getTable passes on.
     */
    public final byte[][][][] getLevelData(int level)
    {
        byte[][][][] result = null;

        switch(level)
        {
            case 2: result = levels; break;
        }

        return result;
    }
}
