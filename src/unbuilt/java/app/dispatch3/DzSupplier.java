/*
 * Returns the result of one of two static dz2 routines applied to the stored source: selector 0
 * calls a and any other selector calls b.
 */
package app.dispatch3;

import yads.dz2;

public final class DzSupplier implements functions.Action {

    public final int selector;
    public final dz2 source;

    public DzSupplier(dz2 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return dz2.a(this.source);
            default: return dz2.b(this.source);
        }
    }
}
