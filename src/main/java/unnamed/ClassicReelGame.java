/*
 * Supplies the data for a three-reel, five-line classic game to ReelGridBase: weighted reel
 * strips, an equal-weight alternate strip set, winning masks and a pay table, each returned by an
 * accessor. Each strip entry is a symbol bit repeated over the given number of stops, with 65536
 * as the filler between symbols. The accessors return the static arrays themselves, not copies, so
 * a change made through one affects every instance.
 */
package unnamed;

public final class ClassicReelGame extends ReelGridBase {
    /**
     * getFlagCount returns 6, the length of this array, so the two must change together.
     */
    private static final int[] flags = new int[] {0x00020030, 0, 0, 0, 0, 0};

    /**
     * One winning combination per row, one bit mask per reel. The row index is the column in
     * payTable, so both keep 13 entries. The mask 28 accepts any of bits 4, 8 or 16.
     */
    private static int[][] patterns = new int[][] {
        new int[] {1, 1, 1},
        new int[] {2, 2, 2},
        new int[] {4, 4, 4},
        new int[] {8, 8, 8},
        new int[] {16, 16, 16},
        new int[] {32, 32, 32},
        new int[] {28, 28, 28},
        new int[] {0x40000020, 32, 32},
        new int[] {32, 0x40000020, 32},
        new int[] {32, 32, 0x40000020},
        new int[] {0x40000020, 0x40000020, 32},
        new int[] {0x40000020, 32, 0x40000020},
        new int[] {32, 0x40000020, 0x40000020}
    };

    /**
     * Five rows, one for each of getMaxLines's 5, and 13 columns, one per patterns row; only the
     * first column grows across rows, going 100, 200, 300, 400 then 625, while the rest stay the
     * same.
     */
    public static int[][] payTable = new int[][] {
        {100, 80, 40, 25, 10, 10, 5, 5, 5, 5, 2, 2, 2},
        {200, 80, 40, 25, 10, 10, 5, 5, 5, 5, 2, 2, 2},
        {300, 80, 40, 25, 10, 10, 5, 5, 5, 5, 2, 2, 2},
        {400, 80, 40, 25, 10, 10, 5, 5, 5, 5, 2, 2, 2},
        {625, 80, 40, 25, 10, 10, 5, 5, 5, 5, 2, 2, 2}
    };

    /**
     * Pairs of {symbol bit, count}; symbols alternate with 65536, a bit no patterns row
     * contains. Counts sum to 128 (7+9+4+...+7), matching getStopsPerReel; keep that total when
     * editing any strip.
     */
    private static int[][] stripTableA = new int[][] {
        {16, 7},
        {65536, 9},
        {32, 4},
        {65536, 9},
        {8, 7},
        {65536, 7},
        {2, 6},
        {65536, 10},
        {4, 2},
        {65536, 1},
        {1, 1},
        {65536, 1},
        {2, 4},
        {65536, 10},
        {16, 6},
        {65536, 8},
        {4, 6},
        {65536, 8},
        {32, 3},
        {65536, 6},
        {8, 6},
        {65536, 7}
    };
    /**
     * Like stripTableA, this has 22 entries whose weights sum to 128 (4+8+4+8+... ends at 128);
     * getStripLength reads only stripTableA's length, so every strip needs the same entry count.
     */
    private static int[][] stripTableB = new int[][] {
        {2, 4},
        {65536, 8},
        {4, 4},
        {65536, 8},
        {16, 6},
        {65536, 8},
        {8, 6},
        {65536, 10},
        {32, 2},
        {65536, 1},
        {1, 1},
        {65536, 1},
        {2, 4},
        {65536, 10},
        {8, 6},
        {65536, 10},
        {16, 5},
        {65536, 9},
        {32, 3},
        {65536, 8},
        {4, 6},
        {65536, 8}
    };
    /**
     * Also 22 entries summing to 128; bit 1 appears once with a weight of 1, between single blank
     * stops, as in the other two strips.
     */
    private static int[][] stripTableC = new int[][] {
        {8, 8},
        {65536, 10},
        {32, 2},
        {65536, 10},
        {16, 6},
        {65536, 10},
        {4, 2},
        {65536, 10},
        {2, 2},
        {65536, 1},
        {1, 1},
        {65536, 1},
        {32, 2},
        {65536, 10},
        {16, 6},
        {65536, 9},
        {8, 4},
        {65536, 8},
        {4, 4},
        {65536, 10},
        {2, 2},
        {65536, 10}
    };
    /**
     * One strip per reel in reel order, three to match getReelCount.
     */
    private static int[][][] stripTables = {stripTableA, stripTableB, stripTableC};

    /**
     * Every weight is 1, so each alternate strip has as many stops as entries; all three keep 12
     * entries, the value given by getAltStripLength and getAltStopCount.
     */
    private static int[][] altStripTableA = new int[][] {
        {16, 1},
        {65536, 1},
        {32, 1},
        {65536, 1},
        {8, 1},
        {65536, 1},
        {2, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {1, 1},
        {65536, 1}
    };
    private static int[][] altStripTableB = new int[][] {
        {2, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {32, 1},
        {65536, 1},
        {8, 1},
        {65536, 1},
        {16, 1},
        {65536, 1},
        {1, 1},
        {65536, 1}
    };
    private static int[][] altStripTableC = new int[][] {
        {8, 1},
        {65536, 1},
        {32, 1},
        {65536, 1},
        {16, 1},
        {65536, 1},
        {4, 1},
        {65536, 1},
        {2, 1},
        {65536, 1},
        {1, 1},
        {65536, 1}
    };
    /**
     * Same reel order as stripTables, but each entry counts for exactly one stop because every
     * weight is 1.
     */
    private static int[][][] altStripTables = {altStripTableA, altStripTableB, altStripTableC};

    public final int[][][] buildReelStrips() { return stripTables; }

    public final int getStripLength() { return stripTableA.length; }

    /**
     * Must equal the weight total of each strip in stripTables, which is 128 for all three.
     */
    public final int getStopsPerReel() { return 128; }

    public final int getMaxLines() { return 5; }

    public final int getPayMode() { return 3; }

    public final int getFlagCount() { return 6; }

    public final int[] getFlags() { return flags; }

    public final int[][] buildPatterns() { return patterns; }

    public final int[][] buildPayTable() { return payTable; }

    public final boolean hasHalfStep() { return true; }

    public final boolean hasAltHalfStep() { return true; }

    public final int getAltStripLength() { return altStripTableA.length; }

    public final int getAltStopCount() { return altStripTableA.length; }

    public final int[][][] buildAltStrips() { return altStripTables; }

}
