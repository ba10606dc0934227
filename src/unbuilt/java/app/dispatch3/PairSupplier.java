/*
 * Returns zr1.a of the stored source for mode 0 and zr1.b for any other mode, evaluating it anew
 * on each invoke.
 */
package app.dispatch3;

import yads.zr1;

public final class PairSupplier
implements functions.Action {
    public final zr1 source;
    public final int mode;

    public PairSupplier(zr1 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return zr1.b(this.source);
            }
            case 0: 
        }
        return zr1.a(this.source);
    }
}
