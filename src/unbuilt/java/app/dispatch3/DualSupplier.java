/*
 * Returns u51.a of the stored source for mode 0 and u51.b for any other mode, running it again on
 * every invoke.
 */
package app.dispatch3;

import yads.u51;

public final class DualSupplier
implements functions.Action {
    public final u51 source;
    public final int mode;

    public DualSupplier(u51 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            default: {
                return u51.b(this.source);
            }
            case 0: 
        }
        return u51.a(this.source);
    }
}
