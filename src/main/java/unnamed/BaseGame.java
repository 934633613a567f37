/*
 * Rolls a random outcome from weighted tables. getTable picks a table set by type and a table
 * within it by level, and rollOutcome finds the first group whose value range holds the given
 * value. It then rolls against that group's rows to fill a nine-slot result. Ranges are stored as
 * big-endian bytes, written by toBytes and read back by toInts.
 */
package unnamed;

import java.util.Random;

public class BaseGame
{
    public Random random;

    public BaseGame()
    {
        random = new Random();
    }

    /**
     * Types 0 to 3 use StageData, 4 to 7 RateTable, 8 to 11 TableHolder and 12 to 15 ChanceTables.
     * Level j is 1-based, so level 1 selects table[0]. Other types, or a source that returns null,
     * give null.
     */
    private byte[][][] getTable(int i, int j)
    {
        byte[][][][] table = null;

        switch(i / 4)
        {
            case 0: table = new StageData().getLevelData(i); break;
            case 1: table = new RateTable().getRates(i); break;
            case 2: table = new TableHolder().getTable(i); break;

            case 3: table = new ChanceTables().getTable(i); break;
        }

        if (table == null)
        {
            return null;
        }

        return table[(j - 1)];
    }

    public static int
        MODE_NORMAL = 0,
        MODE_LIMITED = 1,
        MODE_HALF = 2,
        MODE_DOUBLE_A = 3,
        MODE_DOUBLE_B = 4,
        MODE_MAX = 8;

    /**
     * The result holds nine slots. Slot 0 is the outcome code, or 0 if no row passes. Slot 1 is an
     * amount for code 4 or Integer.MAX_VALUE for code 5. Slots 2 and 3 are tiers, slot 4 is column
     * 14 of the row, and slots 5 to 8 are flags of 1 or 0.
     */
    public final int[] rollOutcome(int level, int type, int value, int stock, int mode)
    {
        byte[][][] table = getTable(type, level);

        int rand = 0;

        boolean flag = false;

        // Rows 1 to 4 map to codes 5, 4, 1 and 6.
        int[] outcomes = { 5, 4, 1, 6 };
        int[] result = new int[9];
        int[] ranges = null;

        for (int i = 0; i < table.length; i++)
        {
            ranges = toInts(table[i][0]);

            for (int j = 0; j < (ranges.length / 2); j++)
            {
                if (value >= ranges[j * 2 + 0] && value <= ranges[j * 2 + 1])
                {
                    // One roll in 0..99 serves all four rows, whose column 0 holds rising
                    // cumulative thresholds. With bases 30 and 100, rolls 0..29 pick row 1 and
                    // rolls 30..99 pick row 2. A row with base 0 is never picked.
                    rand = Math.abs(random.nextInt()) % 100;
                    int min = 1,
                        max = 2,
                        test = rand,
                        base = 0;

                    // Modes other than normal and limited revert to normal for the rest of this
                    // call when a second draw lands in 61..99.
                    if (mode != MODE_NORMAL && mode != MODE_LIMITED)
                    {
                        if (Math.abs(random.nextInt()) % 100 > 60)
                        {
                            mode = MODE_NORMAL;
                        }
                    }

                    for (int k = 1; k < 5; k++)
                    {
                        min = table[i][k][1];
                        max = table[i][k][2];
                        base = table[i][k][0];

                        if (mode == MODE_DOUBLE_A || mode == MODE_DOUBLE_B)
                        {
                            min *= 2;
                            max *= 2;
                        }

                        else if (mode == MODE_HALF)
                        {
                            min /= 2;
                            max /= 2;
                        }

                        if (base > test)
                        {
                            // Bounds that sum to 0 or less accept any stock. Otherwise row 2 needs
                            // stock below max, and the other rows need stock within min..max. A
                            // row that fails this check lets the next row try the same roll.
                            if (min + max <= 0 || (k != 2 && min <= stock && stock <= max) || (k == 2 && stock < max))
                            {
                                result[0] = outcomes[k - 1];

                                // Code 6 becomes 1 in limited and double A modes, and also
                                // whenever stock is 0 or less.
                                if (mode == MODE_LIMITED || mode == MODE_DOUBLE_A)
                                {
                                    if (result[0] == 6)
                                    {
                                        result[0] = 1;
                                    }
                                }

                                if (stock <= 0)
                                {
                                    if (result[0] == 6)
                                    {
                                        result[0] = 1;
                                    }
                                }

                                if (result[0] == 4)
                                {
                                    int t = Math.max(min, stock);
                                    // With min 20, max 25 and stock 10, t is 20 and the amount is
                                    // 1 + (0..4) + 20 - 10, so stock plus the amount lands in
                                    // 21..25.
                                    result[1] = 1 + Math.abs(random.nextInt()) % Math.max(1, max - t) + t - stock;
                                }

                                else if (result[0] == 5)
                                {
                                    result[1] = Integer.MAX_VALUE;
                                }

                                rand = Math.abs(random.nextInt()) % 100;
                                
                                // Columns 3 to 6, and columns 7 to 9 below, are cumulative
                                // thresholds for fresh rolls. Tier 1 is reported as 2, so slot 2
                                // ends up as 0, 2 or 3.
                                for (int l = 3; l < 7; l++)
                                {
                                    if (table[i][k][l] > rand)
                                    {
                                        result[2] = l - 3;

                                        if (result[2] == 1) { result[2] = 2; }
                                        break;
                                    }
                                }

                                rand = Math.abs(random.nextInt()) % 100;

                                for (int l = 7; l < 10; l++)
                                {
                                    if (table[i][k][l] > rand)
                                    {
                                        result[3] = l - 7;
                                        break;
                                    }
                                }

                                result[4] = table[i][k][14];

                                // Columns 10, 12, 13 and 11 are percent chances for flags 5 to 8,
                                // each checked against its own roll.
                                result[5] = table[i][k][10] > Math.abs(random.nextInt()) % 100? 1 : 0;
                                result[6] = table[i][k][12] > Math.abs(random.nextInt()) % 100? 1 : 0;
                                result[7] = table[i][k][13] > Math.abs(random.nextInt()) % 100? 1 : 0;
                                result[8] = table[i][k][11] > Math.abs(random.nextInt()) % 100? 1 : 0;

                                break;
                            }
                        }
                    }

                    // a matching range ends the search, even without an outcome
                    flag = true;
                    break;
                }
            }

            if (flag)
            {
                break;
            }
        }

        return result;
    }

    public final byte[] toBytes(int[] data)
    {
        byte[] result = new byte[data.length * 4];

        for (int i = 0; i < data.length; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                result[i * 4 + j] = (byte)((data[i] >> (8 * (3 - j))) & 0xFF);
            }
        }

        return result;
    }

    /**
     * Every four bytes form one int, high byte first, which reverses toBytes.
     */
    private int[] toInts(byte[] data)
    {
        int[] result = new int[data.length / 4];

        for (int i = 0; i < data.length; i++)
        {
            result[i / 4] |= (data[i] & 0xFF) << (8 * (3 - (i % 4)));
        }

        return result;
    }
}
