/*
 * Returns gz2.y of the stored source for mode 0 and gz2.v for any other mode, evaluating it afresh
 * on every invoke.
 */
package app.dispatch3;

import yads.gz2;

public final class LazySupplier
implements functions.Action {
    public final gz2 source;
    public final int mode;

    public LazySupplier(gz2 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return gz2.v(this.source);
            }
            case 0: 
        }
        return gz2.y(this.source);
    }
}
