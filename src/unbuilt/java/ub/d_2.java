package ub;

import java.util.concurrent.Executor;

import nb.t0_2;
import nb.v_2;

import sb.t_2;

/**
 * Executor-backed dispatcher reported as Dispatchers.IO. Its work goes to a view of k_2.f
 * whose parallelism comes from the kotlinx.coroutines.io.parallelism property, by default
 * the larger of 64 and t_2.a.
 */
public final class d_2
        extends t0_2
        implements Executor {

    public static final d_2 f;
    public static final v_2 g;

    static {
        // f is assigned before g is built, so f is set during the rest of static initialization.
        d_2 io = new d_2();
        f = io;

        k_2 defaultDispatcher = k_2.f;

        int systemProp =
                sb.a_2.j(Math.max(64, t_2.a),
                        12,
                        "kotlinx.coroutines.io.parallelism");

        g = defaultDispatcher.A(systemProp);
    }

    @Override
    public final v_2 A(int parallelism) {
        return k_2.f.A(parallelism);
    }

    @Override
    public final void close() {
        // The shared IO dispatcher cannot be shut down. Closing it always throws.
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public final void execute(Runnable command) {
        i(ra.h_2.c, command);
    }

    @Override
    public final void i(ra.g_2 context, Runnable block) {
        // All IO work goes to g, so it runs on k_2.f's threads up to the parallelism limit of g.
        g.i(context, block);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
