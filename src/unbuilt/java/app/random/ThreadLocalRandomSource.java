/*
 * Gives RandomBase the calling thread's ThreadLocalRandom, so threads never share one Random
 * instance.
 */
package app.random;

import app.randombase.RandomBase;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public final long nextLongBelow(long bound) {
        // bound must be positive, otherwise nextLong throws IllegalArgumentException, and the
        // result lies in [0, bound).
        return ThreadLocalRandom.current().nextLong(bound);
    }

    @Override
    public final long nextLongInRange(long bound) {
        // Gives the same [0, bound) range as nextLongBelow.
        return ThreadLocalRandom.current().nextLong(0L, bound);
    }

    @Override
    public final Random getRandom() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        random.getClass();
        return random;
    }
}
