/*
 * Supplier bound to an lz2 owner: selectors 0, 1 and 2 return lz2.b, lz2.c and lz2.a, and 3 or any
 * other value returns lz2.d.
 */
package app.dispatch3;

import bb.a_2;
import yads.lz2;

public final class SupplierDispatch implements a_2 {
    public final lz2 owner;
    public final int selector;
    public SupplierDispatch(lz2 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:  return lz2.b(owner);
            case 1:  return lz2.c(owner);
            case 2:  return lz2.a(owner);
            default: return lz2.d(owner);
        }
    }
}
