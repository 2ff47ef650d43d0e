package unnamed;

import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pay rules of ReelEngine.settle, on reel rows set in displayState or spun, and its reel moves. */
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

    @Test
    public void aGameWithoutFlagsPaysAndMovesNoReel() {
        // Stop 0 shows 1, 1, 1 on the middle row; stop 1 shows symbols on the outer rows alone.
        assertEquals(5, spin(new PlainGame(null), 0).settle(1));
        assertEquals(0, spin(new PlainGame(null), 1).settle(1));
        assertEquals(0, ReelEngine.getPendingFlags());
    }

    @Test
    public void aReelMovedOnToTheStripStartSettles() {
        // At stop 1 the 2 on the last row moves each reel on, and its new target wraps to the strip start.
        ReelEngine r = spin(new PlainGame(new int[] {0, 1, 0}), 1);
        r.settle(1);
        r.resolveRightHits();
        int frames = 0;
        while (!ReelEngine.allSettled()) {
            assertTrue(++frames < 10);
        }
    }

    /** Init {@code game} and spin it to {@code stop} on every reel. */
    private static ReelEngine spin(ReelEngine game, final int stop) {
        game.init(34, false);
        Phone.set(SeededRandom.class, "generator", new Random() {
            public int nextInt(int bound) {
                return stop * 43;   // the same stop of 6 on each of 3 reels
            }
        });
        game.startSpin();
        return game;
    }

    /** Three like reels, 1, 2 and 4 between blanks, one stop each; 1, 1, 1 on the middle row pays 5. */
    private static final class PlainGame extends ReelGridBase {
        private static final int[][] STRIP = {{1, 1}, {BLANK, 1}, {2, 1}, {BLANK, 1}, {4, 1}, {BLANK, 1}};
        private final int[] flags;

        PlainGame(int[] flags) {
            this.flags = flags;
        }

        public int[] getFlags() { return flags; }
        public int[][][] buildReelStrips() { return new int[][][] {STRIP, STRIP, STRIP}; }
        public int[][][] buildAltStrips() { return buildReelStrips(); }
        public int[][] buildPatterns() { return new int[][] {{1, 1, 1}}; }
        public int[][] buildPayTable() { return new int[][] {{5}}; }
        public int getStripLength() { return STRIP.length; }
        public int getStopsPerReel() { return STRIP.length; }
        public int getAltStripLength() { return STRIP.length; }
        public int getAltStopCount() { return STRIP.length; }
        public int getMaxLines() { return 1; }
        public int getFlagCount() { return 3; }
        public int getPayMode() { return 0; }
        public boolean hasHalfStep() { return true; }
        public boolean hasAltHalfStep() { return true; }
    }
}
