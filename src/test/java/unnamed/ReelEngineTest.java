package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The pay rules of ReelEngine.settle, on reel rows set in displayState. */
public class ReelEngineTest {

    private static final int BLANK = 65536;

    /** Show the raw symbols of each row, top to bottom, reel by reel. */
    private static void show(int[] top, int[] middle, int[] bottom) {
        int[][] rows = {top, middle, bottom};
        for (int row = 0; row < 3; row++) {
            for (int reel = 0; reel < 3; reel++) {
                int raw = rows[row][reel];
                ReelEngine.displayState[0][row][reel] = raw;
                ReelEngine.displayState[1][row][reel] = raw == BLANK ? -1 : Integer.numberOfTrailingZeros(raw);
            }
        }
    }

    @Test
    public void mode0PaysTheMiddleRowOnlyAndFlagsReelMovesFromTheOuterRows() {
        ReelEngine r = new WideReelGame();
        r.init(34, false);
        // 32 on top wins on any other line and moves its reel back; 16 below moves reel 2 on.
        show(new int[] {32, 32, 32}, new int[] {4, 4, 4}, new int[] {BLANK, BLANK, 16});
        assertEquals(600, r.settle(3));
        assertEquals(3, ReelEngine.getPendingFlags());
    }

    @Test
    public void mode3PaysEachBetLineFromThePayRowOfTheBet() {
        ReelEngine r = new ClassicReelGame();
        r.init(34, false);
        // Three doubling wilds on the diagonal, line 4.
        show(new int[] {1, BLANK, BLANK}, new int[] {BLANK, 1, BLANK}, new int[] {BLANK, BLANK, 1});
        r.settle(3);
        assertEquals(0, ReelEngine.getPayout(4));
        r.settle(4);
        assertEquals(400 * 8, ReelEngine.getPayout(4));
        // A lone wild on lines 1 to 3 and 5 pays as a cherry, doubled.
        assertEquals(625 * 8 + 4 * 4, r.settle(5));
        assertEquals(625 * 8, ReelEngine.getPayout(4));
    }

    @Test
    public void wildMultiplierNegatedAndAnySymbolPatternBits() {
        ReelEngine r = new SlotConfig();
        r.init(34, false);
        int[] blanks = {BLANK, BLANK, BLANK};
        // Two doubling wilds complete the first pattern.
        show(blanks, new int[] {1, 1, 2}, blanks);
        assertEquals(250 * 4, r.settle(1));
        // Negated entries: reels 0 and 1 hold anything but 32.
        show(blanks, new int[] {4, 2, 32}, blanks);
        assertEquals(2, r.settle(1));
        // Any symbol, blanks too, beside the bonus symbol.
        show(blanks, new int[] {BLANK, BLANK, 64}, blanks);
        assertEquals(4, r.settle(2));
        assertEquals(8, ReelEngine.getPendingFlags());
        show(blanks, blanks, blanks);
        assertEquals(0, r.settle(2));
    }
}
