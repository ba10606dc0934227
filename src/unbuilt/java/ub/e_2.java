package ub;

import nb.t0_2;
import nb.v_2;

/**
 * Dispatcher reported as Dispatchers.Default; it hands its work to a c_2 scheduler built
 * from the settings in j_2.
 */
public final class e_2 extends t0_2 {
    public static final e_2 g;
    public c_2 f;

    @Override
    public final v_2 A(int parallelism) {
        sb.a_2.a(parallelism);
        if (parallelism >= j_2.c) {
            return this;
        }
        return super.A(parallelism);
    }

    @Override
    public final void close() {
        // The shared Default dispatcher cannot be shut down. Closing it always throws.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final void i(ra.g_2 context, Runnable block) {
        this.f.g(block, false);
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }

    static {
        int coreSize = j_2.c;
        int maxSize = j_2.d;
        long keepAlive = j_2.e;
        String schedulerName = j_2.a;

        e_2 instance = new e_2();
        // Create a scheduler instance and store it in the instance field
        c_2 newScheduler = new c_2(coreSize, maxSize, keepAlive, schedulerName);
        // The scheduler must be set before the instance is published through g, because i()
        // dereferences f on every dispatch.
        instance.f = newScheduler;
        g = instance;
    }
}
