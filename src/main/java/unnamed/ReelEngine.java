package unnamed;

/**
 * Abstract base class for all slot reel games.
 *
 * <p>Manages reel spin animation, stop logic, and win/payout calculation.
 * Concrete game implementations extend this class and define the game-specific
 * configuration (reel strips, stop weights, win patterns, pay table, symbol flags).
 * Two reel sets exist, a main one and an alternate one, selected by
 * {@link #setAltMode(boolean)}.</p>
 *
 * <h2>Symbol representation</h2>
 * Raw strip symbols are bit masks. The index of the lowest set bit among the low
 * 16 bits is the symbol index used for drawing and for the {@code flags} table.
 * {@code SYMBOL_NONE} marks an empty strip position.
 *
 * <h2>Symbol flags ({@code flags[symbolIndex]})</h2>
 * <ul>
 *   <li>{@code FLAG_RIGHT} (1): on the last visible row, moves its reel one stop forward</li>
 *   <li>{@code FLAG_LEFT} (2): on the first visible row, moves its reel one stop back</li>
 *   <li>{@code FLAG_BONUS} (4): sets the bonus bit ({@code PENDING_BONUS}) in the pending flags</li>
 *   <li>{@code FLAG_WILD} (0x10): wild, matches any pattern entry</li>
 *   <li>{@code MULT_FLAG} (0x20): multiplier, the upper 16 bits hold the multiplier value</li>
 * </ul>
 *
 * <h2>Pattern masks</h2>
 * Bit 31 of a pattern entry matches any symbol; bit 30 negates the match.
 *
 * <h2>Pay modes</h2>
 * The {@code getPayMode()} method controls which bet lines count. See {@link #settle(int)}.
 */
public abstract class ReelEngine {

    /** Raw symbol value of an empty strip position. */
    private static final int SYMBOL_NONE = 65536;

    /** Symbol flag: on the last visible row the reel moves one stop forward. */
    private static final int FLAG_RIGHT = 1;

    /** Symbol flag: on the first visible row the reel moves one stop back. */
    private static final int FLAG_LEFT = 2;

    /** Symbol flag: bonus trigger. */
    private static final int FLAG_BONUS = 4;

    /** Bit set in {@code pendingFlags} when a bonus symbol was evaluated. */
    private static final int PENDING_BONUS = 8;

    /** Symbol flag: wild in pattern matching. */
    private static final int FLAG_WILD = 0x10;

    /** Symbol flag: multiplier, value in the upper 16 bits. */
    private static final int MULT_FLAG = 0x20;

    // ===========================================================================
    // Immutable game configuration — set once by init()
    // ===========================================================================

    /** Per-symbol flag array, indexed by symbol index. See class doc. May be {@code null}. */
    private static int[] flags;

    /**
     * All win patterns. Each entry is a {@code int[reelCount]} sequence of masks that
     * are tested against the symbol masks in {@link #pendingHits}.
     */
    private static int[][] patterns;

    /** Payout table: {@code payTable[lineMultiplier - 1][patternIndex]}. */
    private static int[][] payTable;

    /** Current strip position index per reel. */
    private static int[] positions;

    /** Number of bet lines supported by this configuration. */
    private static int maxLines;

    /** Number of entries of {@link #flags} that are combined into {@link #flagMask}. */
    private static int flagCount;

    /** Pay mode. See {@link #settle(int)} for details. */
    private static int payMode;

    /** Bitwise OR of the {@link #flags} values. */
    private static int flagMask;

    /**
     * Outcome flags of the current spin: {@code FLAG_RIGHT} and {@code FLAG_LEFT} while
     * reel moves are pending, {@code PENDING_BONUS} when a bonus symbol was evaluated.
     */
    private static int pendingFlags;

    /** Number of reels. */
    private static int reelCount;

    /** Height of one symbol in pixels. */
    private static int symbolHeight;

    /** Number of entries in the main reel strip. */
    private static int stripLength;

    /** Number of weighted stops per main reel (length of the expanded stop table). */
    private static int stopsPerReel;

    /** Total number of main stop combinations (= stopsPerReel ^ number of reels). */
    private static int combinations;

    /** Main set: pixel offset of each strip position, {@code offsets[reel][pos]}. */
    private static int[][] offsets;

    /**
     * Main set symbol index table.
     * {@code symbolTable[reel][i]} = symbol index of the i-th non-empty strip entry.
     * Three extra entries are appended for wrap-around.
     */
    private static int[][] symbolTable;

    /** Main set: total strip height in pixels per reel. */
    private static int[] stripTotal;

    /** Main set strips: {@code reelStrips[reel][pos][0]} = raw symbol, {@code [1]} = weight. */
    private static int[][][] reelStrips;

    /** Main set: weighted stop index to strip position, per reel. */
    private static int[][] reelSymbolIndex;

    /** Number of entries in the alternate reel strip. */
    private static int altStripLength;

    /** Number of weighted stops per alternate reel. */
    private static int altStopCount;

    /** Total alternate combinations = altStopCount ^ number of reels. */
    private static int altCombinations;

    /** Alternate set: pixel offset of each strip position. */
    private static int[][] altOffsets;

    /** Alternate set symbol index table, with three wrap-around entries. */
    private static int[][] altSymbolTable;

    /** Alternate set: total strip height in pixels per reel. */
    private static int[] altStripTotal;

    /** Alternate set strips: {@code altReelStrips[reel][pos][0]} = raw symbol, {@code [1]} = weight. */
    private static int[][][] altReelStrips;

    /** Alternate set: weighted stop index to strip position, per reel. */
    private static int[][] altReelSymbolIndex;

    // ===========================================================================
    // Per-reel animation state
    // ===========================================================================

    /** Target position per reel, in whole symbols. */
    private static int[] targets;
    /** Target pixel offset per reel. */
    private static int[] lastTargets;
    /** Starting pixel offset of the current movement. */
    private static int[] prevTargets;
    /** Current reel position in 16.16 fixed point. */
    private static int[] currentPos;

    /**
     * Three visible rows per reel.
     * Index: {@code displayState[kind][row][reel]} where kind 0 = raw symbol and
     * kind 1 = symbol index.
     * Updated by {@link #startSpin()} and shifted by
     * {@link #resolveLeftHits()}/{@link #resolveRightHits()}.
     */
    public static int[][][] displayState;

    /**
     * Symbols of the pay line being evaluated.
     * {@code pendingHits[0][reel]} = symbol mask tested against the patterns (bit 31 = wild),
     * {@code pendingHits[1][reel]} = symbol index for the flag lookup, or -1.
     */
    public static int[][] pendingHits;

    /** Per-reel: {@code FLAG_RIGHT}/{@code FLAG_LEFT} set while a reel move is pending. */
    private static int[] resolvedFlags;

    /** Per-line payout. Index 0 = total across all lines, index i = winnings on line i. */
    private static int[] payouts;

    // ===========================================================================
    // Mutable runtime state
    // ===========================================================================

    /** When {@code true}, the alternate reel set is used. */
    private boolean altSet;

    private static SeededRandom random;

    // ===========================================================================
    // Initialization
    // ===========================================================================

    /**
     * Initializes all engine data structures and starts a first spin.
     *
     * @param viewHeight symbol height in pixels
     * @param altSet     initial reel-set selection (false = main, true = alternate)
     */
    public final void init(int viewHeight, boolean altSet) {
        // Stored first, because the step sizes and strip totals below are derived from it.
        symbolHeight = viewHeight;
        this.altSet = altSet;

        random = new SeededRandom();

        // Pattern and pay tables from the subclass
        patterns = buildPatterns();
        payTable = buildPayTable();

        flagCount = getFlagCount();
        maxLines = getMaxLines();
        payMode = getPayMode();
        reelCount = getReelCount();
        flags = getFlags();

        // Main reel set
        stopsPerReel = getStopsPerReel();
        stripLength = getStripLength();
        reelStrips = buildReelStrips();
        offsets = new int[reelCount][stripLength];
        symbolTable = new int[reelCount][stripLength + 3]; // +3 for wrap-around
        stripTotal = new int[reelCount];
        reelSymbolIndex = new int[reelCount][stopsPerReel];

        // Alternate reel set
        altStopCount = getAltStopCount();
        altStripLength = getAltStripLength();
        altReelStrips = buildAltStrips();
        altOffsets = new int[reelCount][altStripLength];
        altSymbolTable = new int[reelCount][altStripLength + 3];
        altStripTotal = new int[reelCount];
        altReelSymbolIndex = new int[reelCount][altStopCount];

        // OR of the symbol flags
        flagMask = 0;
        // A null flags array leaves flagMask at 0. Only the first flagCount entries are combined.
        if (flags != null) {
            for (int i = 0; i < flagCount; i++) {
                flagMask |= flags[i];
            }
        }

        // Slot 0 holds the total and slots 1 to maxLines one line each, so at most maxLines bet
        // lines fit.
        payouts = new int[maxLines + 1];
        resolvedFlags = new int[reelCount];
        positions = new int[reelCount];
        targets = new int[reelCount];
        lastTargets = new int[reelCount];
        currentPos = new int[reelCount];
        prevTargets = new int[reelCount];
        pendingHits = new int[2][reelCount];
        displayState = new int[2][3][reelCount];

        // Both counts are products over the reels and must stay below 2^31. For example, 3 reels
        // of 64 stops give 262,144 combinations, and int multiplication wraps silently on
        // overflow.
        combinations = 1;
        altCombinations = 1;
        for (int reel = 0; reel < reelCount; reel++) {
            combinations *= stopsPerReel;

            // Expand weighted strip into stop-index table
            int idx = 0;
            // Strip entry st appears weight times in a row, so weights {2, 1, 3} give {0, 0, 1, 2,
            // 2, 2}. The weights must add up to stopsPerReel: a larger sum overruns the table, and
            // a smaller one leaves trailing slots at position 0.
            for (int st = 0; st < stripLength; st++) {
                int count = reelStrips[reel][st][1];
                for (int i = 0; i < count; i++) {
                    reelSymbolIndex[reel][idx++] = st;
                }
            }

            // Build offsets and symbol index table
            int symbolCount = 0;
            int stepSize = symbolHeight;
            // The half step rounds up, so a 25-pixel symbol advances 13 pixels per strip entry.
            if (hasHalfStep()) stepSize = (symbolHeight + 1) >> 1;

            // Starting one step below zero gives entry 0 the offset 0. Every entry advances the
            // offset, empty or not.
            int pos = -stepSize;
            for (int st = 0; st < stripLength; st++) {
                int symbol = reelStrips[reel][st][0];
                if (symbol != SYMBOL_NONE) {
                    symbolTable[reel][symbolCount++] = symbolBitIndex(symbol);
                }
                pos += stepSize;
                offsets[reel][st] = pos;
            }
            // Only non-empty entries count toward the strip height, each as a full symbol, so 10
            // symbols of 40 pixels give 400.
            stripTotal[reel] = symbolCount * symbolHeight;

            // Append 3 wrap-around copies
            for (int ex = 0; ex < 3; ex++) {
                symbolTable[reel][symbolCount++] = symbolTable[reel][ex];
            }

            // This runs inside the per-reel loop, so the alternate product also has one factor per
            // reel.
            altCombinations *= altStopCount;

            // Alternate reel set tables
            idx = 0;
            for (int st = 0; st < altStripLength; st++) {
                int count = altReelStrips[reel][st][1];
                for (int i = 0; i < count; i++) {
                    altReelSymbolIndex[reel][idx++] = st;
                }
            }

            symbolCount = 0;
            stepSize = symbolHeight;
            if (hasAltHalfStep()) stepSize = (symbolHeight + 1) >> 1;

            pos = -stepSize;
            for (int st = 0; st < altStripLength; st++) {
                int symbol = altReelStrips[reel][st][0];
                if (symbol != SYMBOL_NONE) {
                    altSymbolTable[reel][symbolCount++] = symbolBitIndex(symbol);
                }
                pos += stepSize;
                altOffsets[reel][st] = pos;
            }
            altStripTotal[reel] = symbolCount * symbolHeight;

            for (int ex = 0; ex < 3; ex++) {
                altSymbolTable[reel][symbolCount++] = altSymbolTable[reel][ex];
            }
        }

        // This needs altSet and every table above, and it starts the first spin.
        startSpin();
    }

    // ===========================================================================
    // Abstract hooks — must be implemented by every concrete game
    // ===========================================================================

    /** Prepares the pay line with the given index for evaluation. */
    public abstract void applyLine(int lineIndex);

    /** Return true if the main strip advances by half a symbol per entry. */
    public abstract boolean hasHalfStep();

    /** Return true if the alternate strip advances by half a symbol per entry. */
    public abstract boolean hasAltHalfStep();

    /** Build the pay table, {@code payTable[lineMultiplier - 1][patternIndex]}. */
    public abstract int[][] buildPayTable();

    /**
     * Build the main reel strips.
     * Returns {@code int[reel][pos][2]} where [0] = raw symbol and [1] = weight.
     * {@code SYMBOL_NONE} entries are skipped when building {@link #symbolTable}.
     */
    public abstract int[][][] buildReelStrips();

    /**
     * Build the symbol flags array, indexed by symbol index.
     * May return {@code null}.
     */
    public abstract int[] getFlags();

    /** Build the win patterns, {@code int[patternCount][reel]}. */
    public abstract int[][] buildPatterns();

    /** Maximum number of bet lines. */
    public abstract int getMaxLines();

    /** Number of {@link #getFlags()} entries combined into the flag mask. */
    public abstract int getFlagCount();

    /**
     * Pay mode selector. See {@link #settle(int)}.
     */
    public abstract int getPayMode();

    /** Number of reels. */
    public abstract int getReelCount();

    /** Number of entries in the main reel strip. */
    public abstract int getStripLength();

    /** Number of weighted stops per main reel (sum of the strip weights). */
    public abstract int getStopsPerReel();

    /** Build the alternate reel strips. */
    public abstract int[][][] buildAltStrips();

    /** Number of entries in the alternate reel strip. */
    public abstract int getAltStripLength();

    /** Number of weighted stops per alternate reel. */
    public abstract int getAltStopCount();

    // ===========================================================================
    // Results
    // ===========================================================================

    /** Return the outcome flags of the current spin. */
    public static int getPendingFlags() {
        return pendingFlags;
    }

    /**
     * Return {@code targets[reel] * symbolHeight - lastTargets[reel]}.
     */
    public static int getTargetOffset(int reel) {
        // Since targets is lastTargets / symbolHeight, the result lies in (-symbolHeight, 0]. For
        // example, lastTargets 130 with 40-pixel symbols gives 120 - 130 = -10.
        return -(lastTargets[reel] - targets[reel] * symbolHeight);
    }

    /** Target position of the given reel, in whole symbols. */
    public static int getPosition(int reel) {
        return targets[reel];
    }

    /** Return the symbol index at the given reel and symbol position of the active set. */
    public final int getSymbolAt(int reel, int index) {
        // index may reach the symbol count + 2 because of the three wrap-around entries.
        if (altSet) {
            return altSymbolTable[reel][index];
        } else {
            return symbolTable[reel][index];
        }
    }

    /** Return the computed payout for line {@code index} (0 = total). */
    public static int getPayout(int index) {
        return payouts[index];
    }

    // ===========================================================================
    // Mode switching
    // ===========================================================================

    /**
     * Switch between the main and alternate reel sets and start a new spin.
     */
    public final void setAltMode(boolean altSet) {
        this.altSet = altSet;
        startSpin();
    }

    // ===========================================================================
    // Per-frame reel animation advance
    // ===========================================================================

    /**
     * Advance every reel one animation frame, by half a symbol at most.
     *
     * @return {@code true} if all reels have reached their targets
     */
    public static boolean allSettled() {
        int completed = 0;
        // For example, a 40-pixel symbol moves 20 pixels per frame.
        int step = symbolHeight << 15;  // half of a symbol in 16.16 fixed point

        for (int reel = 0; reel < reelCount; reel++) {
            // Pixel values are shifted into 16.16, so they must stay within about ±32767 pixels.
            int target = lastTargets[reel] << 16;
            int distance = Math.abs(target - currentPos[reel]);
            // Reels only move forward. A reel within half a symbol of its target snaps to it and
            // counts as done. startSpin always places the start before the target.
            if (distance > step) {
                currentPos[reel] += step;
            } else {
                completed++;
                currentPos[reel] = target; // snap exactly to target
            }
        }

        return completed == reelCount;
    }

    // ===========================================================================
    // Reel animation — position bookkeeping
    // ===========================================================================

    /**
     * Return the drawing offset of the symbol at the current reel position
     * (distance from the position to the start of that symbol, never positive).
     */
    public final int getStopOffset(int reel) {
        // For example, pos 130 with 40-pixel symbols gives index 3, start 120 and offset -10.
        int pos = getCurrentPos(reel);
        int index = pos / symbolHeight;
        int start = index * symbolHeight;
        return start - pos;
    }

    /** Return the symbol index along the strip at the current reel position. */
    public final int getRowIndex(int reel) {
        int pos = getCurrentPos(reel);
        return pos / symbolHeight;
    }

    /**
     * Return the current reel pixel position normalized into [0, strip total).
     */
    private int getCurrentPos(int reel) {
        int pos = currentPos[reel];
        // The arithmetic shift floors negative positions, so -1.5 pixels becomes -2.
        pos >>= 16; // integer pixel from 16.16 fixed point

        int total;
        if (altSet) {
            total = altStripTotal[reel];
        } else {
            total = stripTotal[reel];
        }

        // Each loop removes whole strips. The strip total must be positive, or the second loop
        // never ends.
        while (pos < 0) {
            pos += total;
        }
        while (pos >= total) {
            pos -= total;
        }
        return pos;
    }

    // ===========================================================================
    // Reel moves triggered by flagged symbols
    // ===========================================================================

    /**
     * Move the strip position of {@code reel} by {@code delta}, wrapping at
     * {@code lastStopIndex}, and set up the animation to the new position.
     * Return the raw symbol that enters the visible window.
     */
    private int advance(int reel, int lastStopIndex, int delta) {
        // The position wraps only once, so the size of delta must not exceed lastStopIndex.
        int newPos = positions[reel] + delta;
        if (newPos < 0) {
            newPos += lastStopIndex;
        } else if (newPos >= lastStopIndex) {
            newPos -= lastStopIndex;
        }
        positions[reel] = newPos;

        // Position of the symbol entering the window
        int nextPos = positions[reel] + delta;
        if (nextPos < 0) {
            nextPos += lastStopIndex;
        } else if (nextPos >= lastStopIndex) {
            nextPos -= lastStopIndex;
        }

        int symbol;
        int stripTot;
        int offset;
        if (altSet) {
            stripTot = altStripTotal[reel];
            offset = altOffsets[reel][positions[reel]];
            symbol = altReelStrips[reel][nextPos][0];
        } else {
            stripTot = stripTotal[reel];
            offset = offsets[reel][positions[reel]];
            symbol = reelStrips[reel][nextPos][0];
        }
        // The animation restarts from the previous target, so the reel moves on from where it was
        // drawn. Reels only move forward, so a start past the new target (a move back, or a target
        // wrapped to the strip start) is taken at the target itself.
        prevTargets[reel] = lastTargets[reel];
        lastTargets[reel] = offset;
        // The target is one symbol above the stop's offset, which is the top row, wrapped into the
        // strip.
        lastTargets[reel] -= symbolHeight;
        if (lastTargets[reel] < 0) {
            lastTargets[reel] += stripTot;
        }

        // This is the whole-symbol index of the top row, so 130 pixels with 40-pixel symbols gives
        // 3.
        targets[reel] = lastTargets[reel] / symbolHeight;
        if (prevTargets[reel] > lastTargets[reel]) {
            prevTargets[reel] = lastTargets[reel];
        }
        currentPos[reel] = prevTargets[reel] << 16;
        return symbol;
    }

    /**
     * Move every reel flagged with {@code FLAG_LEFT} one stop back; the new symbol
     * enters the first row.
     */
    public final void resolveLeftHits() {
        int stripLimit;
        if (altSet) {
            stripLimit = altStripLength;
        } else {
            stripLimit = stripLength;
        }

        // Nothing happens unless flagWins marked a left move since the last settle.
        if ((pendingFlags & FLAG_LEFT) == 0) {
            return;
        }

        for (int reel = 0; reel < reelCount; reel++) {
            if ((resolvedFlags[reel] & FLAG_LEFT) != 0) {
                int symbol = advance(reel, stripLimit, -1);
                // Shift the three rows down; the first row gets the new symbol
                displayState[0][2][reel] = displayState[0][1][reel];
                displayState[1][2][reel] = displayState[1][1][reel];
                displayState[0][1][reel] = displayState[0][0][reel];
                displayState[1][1][reel] = displayState[1][0][reel];
                displayState[0][0][reel] = symbol;
                displayState[1][0][reel] = symbolBitIndex(symbol);
                // Clearing the reel bit keeps a second call from moving this reel again.
                resolvedFlags[reel] &= ~FLAG_LEFT;
            }
        }

        pendingFlags &= ~FLAG_LEFT;
    }

    /**
     * Like {@link #resolveLeftHits()} but moves {@code FLAG_RIGHT} reels one stop
     * forward; the new symbol enters the last row.
     */
    public final void resolveRightHits() {
        int stripLimit;
        if (altSet) {
            stripLimit = altStripLength;
        } else {
            stripLimit = stripLength;
        }

        if ((pendingFlags & FLAG_RIGHT) == 0) {
            return;
        }

        for (int reel = 0; reel < reelCount; reel++) {
            if ((resolvedFlags[reel] & FLAG_RIGHT) != 0) {
                int symbol = advance(reel, stripLimit, 1);
                // Shift the three rows up; the last row gets the new symbol
                displayState[0][0][reel] = displayState[0][1][reel];
                displayState[1][0][reel] = displayState[1][1][reel];
                displayState[0][1][reel] = displayState[0][2][reel];
                displayState[1][1][reel] = displayState[1][2][reel];
                displayState[0][2][reel] = symbol;
                displayState[1][2][reel] = symbolBitIndex(symbol);
                resolvedFlags[reel] &= ~FLAG_RIGHT;
            }
        }

        pendingFlags &= ~FLAG_RIGHT;
    }

    // ===========================================================================
    // Spin start
    // ===========================================================================

    /**
     * Pick a random stop per reel and start the spin towards it.
     * The start position of each reel lies at least 30 symbols before the target,
     * plus one strip length per reel index. All three rows of
     * {@link #displayState} are filled with the result.
     */
    public final void startSpin() {
        int stripLimit; // strip length of the active reel set
        int combos;     // total combination count
        int maxStop;    // weighted stops per reel

        if (altSet) {
            stripLimit = altStripLength;
            combos = altCombinations;
            maxStop = altStopCount;
        } else {
            stripLimit = stripLength;
            combos = combinations;
            maxStop = stopsPerReel;
        }

        // Pick one random combination and unpack the per-reel stop
        int draw = SeededRandom.nextInt(combos);

        for (int reel = 0; reel < reelCount; reel++) {
            int stop = draw % maxStop;
            draw /= maxStop;

            int total;
            int offset;
            if (altSet) {
                positions[reel] = altReelSymbolIndex[reel][stop];
                total = altStripTotal[reel];
                offset = altOffsets[reel][positions[reel]];
            } else {
                positions[reel] = reelSymbolIndex[reel][stop];
                total = stripTotal[reel];
                offset = offsets[reel][positions[reel]];
            }

            // The old target becomes the start of the spin.
            prevTargets[reel] = lastTargets[reel];
            lastTargets[reel] = offset;
            // The target is the top row, one symbol before the stop, wrapped into the strip.
            lastTargets[reel] -= symbolHeight;

            if (lastTargets[reel] < 0) {
                lastTargets[reel] += total;
            }
            targets[reel] = lastTargets[reel] / symbolHeight;

            // Move the start back until it lies at least 30 symbols before the target
            while ((lastTargets[reel] - prevTargets[reel]) < 30 * symbolHeight) {
                prevTargets[reel] -= total;
            }
            // Each further reel starts one more strip back
            prevTargets[reel] -= reel * total;
            currentPos[reel] = prevTargets[reel] << 16; // pixel to 16.16 fixed point

            // Fill the three rows around the stop
            for (int row = 0; row < 3; row++) {
                // Row 0 is the entry before the stop, row 1 the stop and row 2 the entry after it,
                // each wrapped once.
                int pos = positions[reel] + (row - 1);
                if (pos < 0) {
                    pos += stripLimit;
                } else if (pos >= stripLimit) {
                    pos -= stripLimit;
                }
                int symbol;
                if (altSet) {
                    symbol = altReelStrips[reel][pos][0];
                } else {
                    symbol = reelStrips[reel][pos][0];
                }
                displayState[0][row][reel] = symbol;
                // Kind 1 is -1 for an empty entry, and flagWins skips those.
                displayState[1][row][reel] = symbolBitIndex(symbol);
            }
        }
    }

    /**
     * Return the index of the lowest set bit among the low 16 bits of {@code symbol}.
     *
     * @return bit index 0–15, 16 if none is set, or {@code -1} for {@code SYMBOL_NONE}
     */
    private static int symbolBitIndex(int symbol) {
        // This is checked first because SYMBOL_NONE has no low bits set and would otherwise give
        // 16.
        if (symbol == SYMBOL_NONE) {
            return -1;
        }

        // For example, 0x000C gives 2.
        int bits = symbol & 65535;
        int index = 0;                   // running bit index
        int bit = 1;                     // bit being tested = 1 << index

        while (index < 16) {
            if ((bits & bit) != 0) {
                break;
            }
            bit <<= 1;
            index++;
        }

        return index;
    }

    // ===========================================================================
    // Win determination
    // ===========================================================================

    /** Return {@code true} if {@code symbol} matches the pattern entry {@code mask}. */
    private static boolean matchesMask(int symbol, int mask) {
        // This is checked before everything else, so an any-entry also matches non-wild symbols.
        if ((mask & 0x80000000) != 0) {
            // Bit 31 of the mask: matches any symbol
            return true;
        }

        boolean hit = (symbol & mask) != 0;

        // Negation is tested before the wild bit, so a wild symbol passes a negated entry only
        // when its own bits miss the mask.
        if ((mask & 0x40000000) != 0) {
            // Bit 30 of the mask: negated match
            if (!hit) {
                return true;
            }
            return false;
        }

        if ((symbol & 0x80000000) != 0) {
            // Wild symbol matches any entry
            return true;
        }

        return hit;
    }

    /**
     * Return the index of the first pattern that matches {@link #pendingHits},
     * or {@code -1} if none matches.
     */
    private int findMatchingPattern() {
        // The first matching pattern wins, so earlier patterns take priority over later ones.
        for (int pattern = 0; pattern < patterns.length; pattern++) {
            boolean hit = true;

            for (int reel = 0; reel < reelCount; reel++) {
                // All reels are tested, even after a miss.
                hit &= matchesMask(pendingHits[0][reel], patterns[pattern][reel]);
            }

            if (hit) {
                return pattern;
            }
        }

        return -1;
    }

    /**
     * Find the matching pattern and return its pay-table value, or 0 on miss.
     */
    private int lookupPayout(int lineMultiplier) {
        int pattern = findMatchingPattern();
        if (pattern != -1) {
            // lineMultiplier is the bet-line count passed to settle, so it must lie between 1 and
            // the number of pay-table rows.
            return payTable[lineMultiplier - 1][pattern];
        }
        return 0;
    }

    /**
     * Mark reels whose first row holds a {@code FLAG_LEFT} symbol or whose last row
     * holds a {@code FLAG_RIGHT} symbol, and set the matching pending flags.
     */
    private static void flagWins() {
        for (int reel = 0; reel < reelCount; reel++) {
            // This reads the visible rows, not pendingHits. Symbol indices double as indices into
            // flags, and a game without flags moves no reel.
            int first = displayState[1][0][reel];
            if (first != -1 && flags != null && (flags[first] & FLAG_LEFT) != 0) {
                pendingFlags |= FLAG_LEFT;
                resolvedFlags[reel] |= FLAG_LEFT;
            }

            int last = displayState[1][2][reel];
            if (last != -1 && flags != null && (flags[last] & FLAG_RIGHT) != 0) {
                pendingFlags |= FLAG_RIGHT;
                resolvedFlags[reel] |= FLAG_RIGHT;
            }
        }
    }

    /**
     * Apply wild, multiplier and bonus flags of the symbols in {@link #pendingHits}.
     *
     * @return the win multiplier (product of all multiplier symbol values)
     */
    private static int computeMultiplier() {
        int multiplier = 1;

        for (int reel = 0; reel < reelCount; reel++) {
            // Clear the wild bit
            pendingHits[0][reel] &= 0x7FFFFFFF;

            int symbol = pendingHits[1][reel];
            // A game without flags has no wild, multiplier or bonus symbols.
            if (symbol == -1 || flags == null) {
                continue;
            }

            // Wild symbol
            if ((flags[symbol] & FLAG_WILD) != 0) {
                pendingHits[0][reel] |= 0x80000000;
            }

            // Multiplier in the upper 16 bits of the flag word
            if ((flags[symbol] & MULT_FLAG) != 0) {
                // The flag word is shifted arithmetically, so 0x00030020 gives 3, and two such
                // symbols multiply to 9.
                multiplier *= flags[symbol] >> 16;
            }

            // Bonus trigger
            if ((flags[symbol] & FLAG_BONUS) != 0) {
                // This stays set until the next settle clears pendingFlags.
                pendingFlags |= PENDING_BONUS;
            }
        }

        return multiplier;
    }

    /**
     * Evaluate one pay line and return its multiplied payout.
     */
    private int computeLinePay(int line, int betRows) {
        // Order matters: applyLine fills pendingHits, then computeMultiplier sets the wild bits
        // that the matching in lookupPayout reads.
        applyLine(line);
        int multiplier = computeMultiplier();
        return lookupPayout(betRows) * multiplier;
    }

    // ===========================================================================
    // Public settlement API
    // ===========================================================================

    /**
     * Evaluate the current spin and return the total payout.
     *
     * <p>Fills the per-line payouts and the total at index 0 (see {@link #getPayout(int)}).</p>
     *
     * <p>The {@code payMode} value controls which pay lines are evaluated:
     * <ul>
     *   <li><b>0</b> — flags reel moves, then evaluates line 0 only.</li>
     *   <li><b>1, 3, 4</b> — evaluates lines 0 to {@code betLines - 1}.</li>
     *   <li><b>2</b> — with more than one bet line evaluates line 3, with more than two
     *       also line 4; then flags reel moves and evaluates line 0.</li>
     *   <li>Any other value evaluates nothing.</li>
     * </ul></p>
     *
     * @param betLines number of bet lines
     * @return total payout across all winning lines
     */
    public final int settle(int betLines) {
        // Reel moves flagged but not resolved since the previous settle are dropped here.
        pendingFlags = 0;
        for (int reel = 0; reel < reelCount; reel++) {
            resolvedFlags[reel] = 0;
        }
        for (int line = 0; line <= maxLines; line++) {
            payouts[line] = 0;
        }

        switch (payMode) {
            case 1:
            case 3:
            case 4:
                // payouts[line + 1] requires betLines to be at most maxLines.
                for (int line = 0; line < betLines; line++) {
                    payouts[line + 1] = computeLinePay(line, betLines);
                    payouts[0] += payouts[line + 1];
                }
                break;

            case 0:
                // Reel moves are flagged from the rows as shown, before any move.
                flagWins();
                payouts[1] = computeLinePay(0, betLines);
                payouts[0] = payouts[1];
                break;

            case 2:
                if (betLines > 1) {
                    // Lines 3 and 4 go into slots 2 and 3, so in this mode payouts[i] is not
                    // always line i - 1.
                    payouts[2] = computeLinePay(3, betLines);
                    payouts[0] += payouts[2];
                    if (betLines > 2) {
                        payouts[3] = computeLinePay(4, betLines);
                        payouts[0] += payouts[3];
                    }
                }
                flagWins();
                payouts[1] = computeLinePay(0, betLines);
                payouts[0] += payouts[1];
                break;

            default:
                break;
        }

        return payouts[0];
    }

}
