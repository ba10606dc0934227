/*
 * Supplier returning m10.a(owner) for selector 0 and m10.b(owner) for every other selector value.
 */
package app.dispatch3;

import bb.a_2;
import yads.m10;

public final class M10SupplierDispatch implements a_2 {
    public final m10 owner;
    public final int selector;
    public M10SupplierDispatch(m10 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return m10.a(owner);
            default: return m10.b(owner);
        }
    }
}
