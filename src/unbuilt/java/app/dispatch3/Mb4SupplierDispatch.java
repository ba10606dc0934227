/*
 * Supplier that maps selectors 0, 1 and 2 to mb4.d, mb4.c and mb4.a on the owner; 3 and any other
 * value reach mb4.b.
 */
package app.dispatch3;

import bb.a_2;
import yads.mb4;

public final class Mb4SupplierDispatch implements a_2 {
    public final mb4 owner;
    public final int selector;
    public Mb4SupplierDispatch(mb4 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:  return mb4.d(owner);
            case 1:  return mb4.c(owner);
            case 2:  return mb4.a(owner);
            default: return mb4.b(owner);
        }
    }
}
