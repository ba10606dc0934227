package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

// Forwards a pf value to bq0 together with the captured nf and flag, selected by mode.
public final class BooleanConsumer implements ue3 {
    /**
     * Unlike SinkConsumer, mode is the first parameter here.
     */
    public BooleanConsumer(int mode, nf target, boolean flag) {
        super();
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }
    @Override
    public void invoke(Object p0) {
        // Mode 0 calls bq0.b, mode 1 calls bq0.c, and every other mode calls bq0.a. The flag sits
        // between the target and the pf value.
        switch ( mode) {
            case 0 -> {
                bq0.b(target, flag, (pf) p0);
            }
            case 1 -> {
                bq0.c(target, flag, (pf) p0);
            }
            default -> {
                bq0.a(target, flag, (pf) p0);
            }
        }

    }

    public final int mode;
    public final boolean flag;
    public final nf target;
}
