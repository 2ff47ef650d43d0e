/*
 * Supplies the fixed tables of one slot game to ReelGridBase through overrides: three main reel
 * strips, three alternate strips, nine patterns with a two-row pay table, and a flag array. Each
 * getter returns the same static array without copying, so a caller that writes into a result
 * changes the table for every later call.
 */
package unnamed;

public final class SlotConfig extends ReelGridBase {

    /**
     * Seven entries, the count getFlagCount reports.
     */
    private static final int[] flags = {0x00020030, 0x00000000, 0x00000000, 0, 0, 0x10, 0x04};
    /**
     * Nine patterns with one value per reel; pattern i pairs with column i of each payTable row.
     */
    public static int[][] patterns = {
        {0x00000002, 0x00000002, 0x00000002},
        {4, 4, 4},
        {8, 8, 8},
        {16, 16, 16},
        {0x0000001C, 0x0000001C, 0x0000001C},
        {32, 0x40000020, 0x40000020},
        {0x40000020, 32, 0x40000020},
        {0x40000020, 0x40000020, 32},
        {0x80000000, 0x80000000, 0x00000040}
    };
    /**
     * Two rows of nine payouts; each entry in the second row is twice the one above, for example
     * 250 and 500 for pattern 0.
     */
    public static int[][] payTable = {
        {250, 40, 20, 10, 5, 2, 2, 2, 2},
        {500, 80, 40, 20, 10, 4, 4, 4, 4}
    };

    /**
     * Each row holds two {value, count} pairs, so each main strip has 22 pairs; every second pair
     * has the same first value.
     */
    private static int[][] reelSetOne = {
        {16, 4},    {0x00010000, 2},    // 0
        {32, 3},    {0x00010000, 2},    // 1
        {8, 3},     {0x00010000, 2},    // 2
        {2, 4},     {0x00010000, 2},    // 3
        {4, 3},     {0x00010000, 5},    // 4
        {1, 4},     {0x00010000, 5},    // 5
        {16, 3},    {0x00010000, 2},    // 6
        {2, 2},     {0x00010000, 2},    // 7
        {4, 3},     {0x00010000, 3},    // 8
        {32, 2},    {0x00010000, 3},    // 9
        {8, 3},     {0x00010000, 2}     // 10
    };
    private static int[][] reelSetTwo = {
        {2, 3},     {0x00010000, 3},    // 0
        {4, 2},     {0x00010000, 3},    // 1
        {32, 2},    {0x00010000, 3},    // 2
        {8, 3},     {0x00010000, 3},    // 3
        {16, 3},    {0x00010000, 5},    // 4
        {1, 3},     {0x00010000, 5},    // 5
        {2, 3},     {0x00010000, 3},    // 6
        {8, 2},     {0x00010000, 3},    // 7
        {16, 2},    {0x00010000, 3},    // 8
        {32, 2},    {0x00010000, 3},    // 9
        {4, 2},     {0x00010000, 3}     // 10
    };
    private static int[][] reelSetThree = {
        {8, 2},     {0x00010000, 3},    // 0
        {32, 1},    {0x00010000, 3},    // 1
        {16, 3},    {0x00010000, 3},    // 2
        {4, 1},     {0x00010000, 5},    // 3
        {2, 1},     {0x00010000, 7},    // 4
        {64, 2},    {0x00010000, 8},    // 5
        {16, 3},    {0x00010000, 3},    // 6
        {1, 2},     {0x00010000, 3},    // 7
        {8, 2},     {0x00010000, 3},    // 8
        {4, 2},     {0x00010000, 3},    // 9
        {2, 1},     {0x00010000, 3}     // 10
    };
    /**
     * One strip per reel, in reel order.
     */
    private static int[][][] reelSets = {reelSetOne, reelSetTwo, reelSetThree};

    /**
     * Alternate strips have 14 pairs each, and every count is 1.
     */
    private static int[][] freeReelOne = {
        {16, 1},    {0x00010000, 1},    {32, 1},    {0x00010000, 1},    {8, 1},     {0x00010000, 1},
        {2, 1},     {0x00010000, 1},    {4, 1},     {0x00010000, 1},    {32, 1},    {0x00010000, 1},
        {1, 1},     {0x00010000, 1}
    };
    private static int[][] freeReelTwo = {
        {2, 1},     {0x00010000, 1},    {4, 1},     {0x00010000, 1},    {32, 1},    {0x00010000, 1},
        {8, 1},     {0x00010000, 1},    {16, 1},    {0x00010000, 1},    {1, 1},     {0x00010000, 1},
        {32, 1},    {0x00010000, 1}
    };
    private static int[][] freeReelThree = {
        {8, 1},     {0x00010000, 1},    {32, 1},    {0x00010000, 1},    {16, 1},    {0x00010000, 1},
        {1, 1},     {0x00010000, 1},    {4, 1},     {0x00010000, 1},    {2, 1},     {0x00010000, 1},
        {64, 1},    {0x00010000, 1}
    };
    private static int[][][] freeReelSets = {freeReelOne, freeReelTwo, freeReelThree};

    @Override
    public final boolean hasAltHalfStep() { return true; }

    @Override
    public final int getAltStripLength() { return freeReelOne.length; }

    @Override
    public final int getAltStopCount() { return freeReelOne.length; }

    @Override
    public final int[][][] buildAltStrips() { return freeReelSets; }

    @Override
    public final boolean hasHalfStep() { return true; }

    /**
     * 22 pairs, the same for all three main strips.
     */
    @Override
    public final int getStripLength() { return reelSetOne.length; }

    /**
     * Returns 64, a figure separate from the 22-pair strip length.
     */
    @Override
    public final int getStopsPerReel() { return 64; }

    @Override
    public final int[][][] buildReelStrips() { return reelSets; }

    /**
     * At most two lines can be bet.
     */
    @Override
    public final int getMaxLines() { return 2; }

    @Override
    public final int getPayMode() { return 0; }

    @Override
    public final int getFlagCount() { return 7; }

    @Override
    public final int[] getFlags() { return flags; }

    @Override
    public final int[][] buildPatterns() { return patterns; }

    @Override
    public final int[][] buildPayTable() { return payTable; }
}
