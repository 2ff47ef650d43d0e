package unnamed;

/**
 * Shared base for the three-reel games: each reel shows three rows, and the
 * five paylines are given by the row taken from each reel.
 */
public abstract class ReelGridBase extends ReelEngine {
    /**
     * One row per payline, giving the row index (0 to 2) read from reels 0, 1 and 2; line 3 runs
     * rows 0, 1, 2.
     */
    private static int[][] linePatterns = new int[][] {
        new int[] {1, 1, 1},
        new int[] {0, 0, 0},
        new int[] {2, 2, 2},
        new int[] {0, 1, 2},
        new int[] {2, 1, 0}
    };

    public final int getReelCount() { return 3; }

    // Copies the symbols lying on the given payline into pendingHits.
    public final void applyLine(int lineIndex) {
        // lineIndex must be 0 to 4, the rows of linePatterns.
        for (int i = 0; i < 3; i++) {
            int line = linePatterns[lineIndex][i];
            pendingHits[0][i] = displayState[0][line][i];
            pendingHits[1][i] = displayState[1][line][i];
        }
    }
}
