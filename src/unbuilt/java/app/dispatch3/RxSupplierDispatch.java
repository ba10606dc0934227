/*
 * Supplier bound to an rx2 owner that maps selectors 0 to 12 onto thirteen static rx2 accessors;
 * 13 or any out-of-range selector returns rx2.g.
 */
package app.dispatch3;

import bb.a_2;
import yads.rx2;

public final class RxSupplierDispatch implements a_2 {
    public final rx2 owner;
    public final int selector;
    public RxSupplierDispatch(rx2 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return rx2.a(owner);
            case 1: return rx2.c(owner);
            case 2: return rx2.d(owner);
            case 3: return rx2.e(owner);
            // Numbering does not follow the letters: 4 reaches rx2.m and 9 reaches rx2.b, so match
            // creators by number, not by name.
            case 4: return rx2.m(owner);
            case 5: return rx2.h(owner);
            case 6: return rx2.n(owner);
            case 7: return rx2.i(owner);
            case 8: return rx2.j(owner);
            case 9: return rx2.b(owner);
            case 10: return rx2.f(owner);
            case 11: return rx2.k(owner);
            case 12: return rx2.l(owner);
            default: return rx2.g(owner);
        }
    }
}
