/*
 * Forwards each pf event to bq0.a for mode 0 or bq0.b for any other mode, along with the stored nf
 * target, index, start and end. All four extra values are fixed at construction, so one instance
 * always reports the same index and start/end pair. An argument of another type fails the pf cast
 * with ClassCastException.
 */
package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

public final class TimedConsumer
implements ue3 {
    public final nf target;
    public final int index;
    public final long start;
    public final long end;
    public final int mode;

    public TimedConsumer(nf target, int index, long start, long end, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.mode) {
            default: {
                int index = this.index;
                long start = this.start;
                long end = this.end;
                nf target = this.target;
                pf event = (pf)object;
                bq0.b(target, index, start, end, event);
                return;
            }
            case 0: 
        }
        int index = this.index;
        long start = this.start;
        long end = this.end;
        nf target = this.target;
        pf event = (pf)object;
        bq0.a(target, index, start, end, event);
    }
}
