/*
 * Returns a value from the stored hz2 source through one of ten static hz2 routines. The selector
 * follows a fixed table rather than name order, for example 0 maps to d and 7 to a, and any value
 * not listed, such as 9 or a negative, uses b.
 */
package app.dispatch3;

import yads.hz2;

public final class HzSupplier implements functions.Action {

    public final int selector;
    public final hz2 source;

    public HzSupplier(hz2 source, int selector) {
        this.selector = selector;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: return hz2.d(this.source);
            case 1: return hz2.e(this.source);
            case 2: return hz2.f(this.source);
            case 3: return hz2.j(this.source);
            case 4: return hz2.g(this.source);
            case 5: return hz2.c(this.source);
            case 6: return hz2.i(this.source);
            case 7: return hz2.a(this.source);
            case 8: return hz2.h(this.source);
            default: return hz2.b(this.source);
        }
    }
}
