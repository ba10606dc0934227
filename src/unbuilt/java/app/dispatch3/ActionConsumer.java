/*
 * Forwards each received value, cast to pf, with the stored nf target to bq0.b for mode 0 and to
 * bq0.c for every other mode.
 */
package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

public final class ActionConsumer
implements ue3 {
    public final nf target;
    public final int mode;

    public ActionConsumer(int mode, nf target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void invoke(Object object) {
        switch (this.mode) {
            default: {
                bq0.c(this.target, (pf)object);
                return;
            }
            case 0: 
        }
        bq0.b(this.target, (pf)object);
    }
}
