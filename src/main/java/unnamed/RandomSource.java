/*
 * All callers share one Random, so a setSeed before drawing makes the whole game's sequence
 * repeatable; reset reseeds from the clock in milliseconds.
 */
package unnamed;

import java.util.Random;

/**
 * The game's random numbers. A seed gives the same sequence each time; reset goes back to a seed
 * from the clock.
 */
public final class RandomSource {
    private static final Random random = new Random();

    public static void setSeed(int seed) {
        random.setSeed(seed);
    }

    public static int nextInt() {
        return random.nextInt();
    }

    public static void reset() {
        random.setSeed(System.currentTimeMillis());
    }
}
