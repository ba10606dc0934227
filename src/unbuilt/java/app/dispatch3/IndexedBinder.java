/*
 * Passes each received pf value to bq0.a for mode 0, bq0.b for mode 1 and bq0.c for any other
 * mode, together with the stored nf target and index. Each instance keeps one index, so different
 * indices need separate instances. An argument of another type fails the pf cast with
 * ClassCastException.
 */
package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

public final class IndexedBinder implements ue3 {
    public final int index;
    public final nf target;
    public final int mode;

    public IndexedBinder(nf target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.mode) {
            case 0: {
                int index = this.index;
                pf value = (pf)object;
                bq0.a(this.target, index, value);
                return;
            }
            case 1: {
                int index = this.index;
                pf value = (pf)object;
                bq0.b(this.target, index, value);
                return;
            }
            default: {
                int index = this.index;
                pf value = (pf)object;
                bq0.c(this.target, index, value);
                return;
            }
        }
    }
}
