package unnamed;

import java.util.Random;

/**
 * Random source for the reel stops. Constructing it seeds the shared generator from the clock, so
 * two runs of the game don't spin alike.
 */
public final class SeededRandom {

    /** The shared generator, replaced by each construction. */
    private static Random generator;

    public SeededRandom() {
        generator = new Random(System.currentTimeMillis());
    }

    /** Return a number from 0 to {@code bound} - 1, evenly spread. */
    public static int nextInt(int bound) {
        return generator.nextInt(bound);
    }
}
