/*
 * Consumer that forwards a fixed tag, two stored longs and the argument cast to pf to bq0.b for
 * kind 0, or to bq0.a otherwise.
 */
package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

public final class TimedResultCallback implements ue3 {
    public final int kind;
    public final nf holder;
    public final String tag;
    public final long completed;
    public final long started;

    /**
     * The first long is stored as started and the second as completed, and both calls pass started
     * before completed, whatever the field declaration order.
     */
    public TimedResultCallback(nf timingHolder, String str, long j, long j2, int i) {
        this.kind = i;
        this.holder = timingHolder;
        this.tag = str;
        this.started = j;
        this.completed = j2;
    }

    @Override // yads.ue3
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 0:
                bq0.b(this.holder, this.tag, this.started, this.completed, (pf) obj);
                return;
            default:
                bq0.a(this.holder, this.tag, this.started, this.completed, (pf) obj);
                return;
        }
    }
}
