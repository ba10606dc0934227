/*
 * Supplier returning hq3.a(owner) when selector is 0 and hq3.b(owner) for any other selector.
 */
package app.dispatch3;

import bb.a_2;
import yads.hq3;

public final class HqSupplierDispatch implements a_2 {
    public final hq3 owner;
    public final int selector;
    public HqSupplierDispatch(hq3 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:  return hq3.a(owner);
            default: return hq3.b(owner);
        }
    }
}
