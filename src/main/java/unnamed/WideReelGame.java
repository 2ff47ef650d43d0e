/*
 * Supplies the data for a three-reel, three-line game to ReelGridBase: weighted strips whose
 * weights total 64 per reel, equal-weight alternate strips, 20 winning mask rows and a three-row
 * pay table. Symbols are single bits from 1 up to 4096, with 65536 as filler, so a pattern mask
 * that ORs several bits accepts any of them on that reel. The accessors return the static arrays
 * themselves.
 */
package unnamed;

public final class WideReelGame extends ReelGridBase {
    /**
     * Thirteen entries, the count getFlagCount returns; keep both in step.
     */
    private static final int[] flags = new int[] {0, 0, 0, 0, 1, 2, 0, 1, 2, 0, 1, 2, 4};

    /**
     * Row i pairs with column i of payTable, so both keep 20 entries. Masks group bits in threes:
     * 7 is 1|2|4, 56 is 8|16|32, 448 is 64|128|256, 3584 is 512|1024|2048, and 4088 takes every
     * bit from 8 to 2048, while 3585, 452 and 58 add bits 1, 4 and 2 to those groups. Row 5,
     * {3584, 448, 56}, thus needs one of 512, 1024 or 2048 on the first reel, one of 64, 128 or
     * 256 on the second and one of 8, 16 or 32 on the third.
     */
    public static int[][] patterns = new int[][] {
        new int[] {1, 4, 2},
        new int[] {1, 1, 1},
        new int[] {4, 4, 4},
        new int[] {2, 2, 2},
        new int[] {7, 7, 7},
        new int[] {3584, 448, 56},
        new int[] {56, 56, 56},
        new int[] {448, 448, 448},
        new int[] {3585, 452, 58},
        new int[] {3584, 3584, 3584},
        new int[] {4088, 4088, 4088},
        new int[] {3585, 3585, 3585},
        new int[] {452, 452, 452},
        new int[] {58, 58, 58},
        new int[] {4088, 4088, 7},
        new int[] {4088, 7, 4088},
        new int[] {7, 4088, 4088},
        new int[] {4088, 7, 7},
        new int[] {7, 7, 4088},
        new int[] {7, 4088, 7}
    };
    
    
    /**
     * Three rows, matching getMaxLines's 3: row 1 is exactly twice row 0, and row 2 is three times
     * row 0 from the third column on, but its first two columns are 10000 and 1000 rather than
     * 1500 and 750.
     */
    public static int[][] payTable = new int[][] {
        {500, 250, 200, 150, 80, 50, 40, 25, 20, 10, 5, 2, 2, 2, 1, 1, 1, 1, 1, 1},
        {1000, 500, 400, 300, 160, 100, 80, 50, 40, 20, 10, 4, 4, 4, 2, 2, 2, 2, 2, 2},
        {10000, 1000, 600, 450, 240, 150, 120, 75, 60, 30, 15, 6, 6, 6, 3, 3, 3, 3, 3, 3}
    };

    /**
     * Each strip has 26 entries whose weights sum to 64, the getStopsPerReel value; for example,
     * stripTableA runs 2+3+2+2+... to 64. getStripLength reads only this strip's length, so the
     * other two must match.
     */
    private static int[][] stripTableA = new int[][] {
        {1, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {64, 2},
        {65536, 2},
        {512, 3},
        {65536, 3},
        {2, 2},
        {65536, 3},
        {32, 2},
        {65536, 2},
        {64, 2},
        {65536, 2},
        {512, 2},
        {65536, 3},
        {4, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {128, 2},
        {65536, 4},
        {512, 2},
        {65536, 5},
        {512, 2},
        {65536, 3}
    };
    private static int[][] stripTableB = new int[][] {
        {1, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {64, 2},
        {65536, 3},
        {512, 3},
        {65536, 3},
        {2, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {256, 2},
        {65536, 2},
        {512, 2},
        {65536, 4},
        {64, 2},
        {65536, 5},
        {4, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {128, 2},
        {65536, 2},
        {512, 2},
        {65536, 3}
    };
    /**
     * Only this strip and altStripTableC carry 4096, a bit that no patterns row includes.
     */
    private static int[][] stripTableC = new int[][] {
        {1, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {64, 2},
        {65536, 5},
        {4096, 1},
        {65536, 5},
        {512, 3},
        {65536, 3},
        {2, 2},
        {65536, 3},
        {8, 2},
        {65536, 2},
        {64, 2},
        {65536, 2},
        {2048, 2},
        {65536, 3},
        {4, 2},
        {65536, 3},
        {16, 2},
        {65536, 2},
        {64, 2},
        {65536, 2},
        {512, 2},
        {65536, 3}
    };
    private static int[][][] stripTables = {stripTableA, stripTableB, stripTableC};

    /**
     * Weights are all 1; each alternate strip keeps 18 entries, the value given by
     * getAltStripLength and getAltStopCount.
     */
    private static int[][] altStripTableA = new int[][] {
        {1, 1},
        {65536, 1},
        {8, 1},
        {65536, 1},
        {64, 1},
        {65536, 1},
        {512, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {128, 1},
        {65536, 1},
        {512, 1},
        {65536, 1},
        {2, 1},
        {65536, 1},
        {32, 1},
        {65536, 1}
    };

    private static int[][] altStripTableB = new int[][] {
        {2, 1},
        {65536, 1},
        {256, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {1024, 1},
        {65536, 1},
        {64, 1},
        {65536, 1},
        {1, 1},
        {65536, 1},
        {8, 1},
        {65536, 1},
        {64, 1},
        {65536, 1},
        {512, 1},
        {65536, 1}
    };
    private static int[][] altStripTableC = new int[][] {
        {1, 1},
        {65536, 1},
        {8, 1},
        {65536, 1},
        {64, 1},
        {65536, 1},
        {512, 1},
        {65536, 1},
        {2, 1},
        {65536, 1},
        {2048, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {16, 1},
        {65536, 1},
        {4096, 1},
        {65536, 1}
    };
    private static int[][][] altStripTables = {altStripTableA, altStripTableB, altStripTableC};

    public final int[][][] buildReelStrips() { return stripTables; }

    public final int getStripLength() { return stripTableA.length; }

    public final int getStopsPerReel() { return 64; }

    public final int getMaxLines() { return 3; }

    public final int getPayMode() { return 0; }

    public final int getFlagCount() { return 13; }

    public final int[] getFlags() { return flags; }

    public final int[][] buildPatterns() { return patterns; }

    public final int[][] buildPayTable() { return payTable; }

    public final boolean hasHalfStep() { return true; }

    public final boolean hasAltHalfStep() { return true; }

    public final int getAltStripLength() { return altStripTableA.length; }

    public final int getAltStopCount() { return altStripTableA.length; }

    public final int[][][] buildAltStrips() { return altStripTables; }

}
