/*
 * Returns a value from the stored pd6 source through a static pd6 routine: selector 0 uses c, 1
 * uses b and every other value uses a.
 */
package app.dispatch3;

import yads.pd6;

public final class PdSupplier implements functions.Action {

    public final int selector;
    public final pd6 source;

    public PdSupplier(pd6 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return pd6.c(this.source);
            case 1: return pd6.b(this.source);
            default: return pd6.a(this.source);
        }
    }
}
