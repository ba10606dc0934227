/*
 * Wraps a Runnable as an h_2 task, passing its time and blocking flag to the base class and
 * delegating run to the wrapped block.
 */
package ub;

import com.google.android.gms.internal.ads.zb_2;

import nb.a0_2;

public final class i extends h_2 {
    public final Runnable e;

    public i(Runnable block, long time, boolean blocking) {
        super(time, blocking);
        this.e = block;
    }

    @Override
    public final void run() {
        this.e.run();
    }

    @Override
    public final String toString() {
        // Builds the text in order: the block's simple class name, '@', a0_2.k of the block, the
        // time value, then the mode word.
        StringBuilder sb = new StringBuilder("Task[");
        sb.append(this.e.getClass().getSimpleName());
        sb.append('@');
        sb.append(a0_2.k(this.e));
        sb.append(", ");
        sb.append(this.c);
        sb.append(", ");
        return zb_2.q(sb, this.d ? "Blocking" : "Non-blocking", ']');
    }
}
