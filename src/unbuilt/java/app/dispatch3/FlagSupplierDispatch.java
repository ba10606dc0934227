/*
 * No-argument supplier that maps selectors 0 to 6 onto seven static bl0 accessors of the owner and
 * returns the result; 7, and any value below 0 or above 7, reach bl0.J.
 */
package app.dispatch3;

import bb.a_2;
import yads.bl0;

public final class FlagSupplierDispatch implements a_2 {
    public final int selector;
    public final bl0 owner;
    public FlagSupplierDispatch(bl0 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0: return bl0.C(owner);
            case 1: return bl0.v(owner);
            case 2: return bl0.w(owner);
            case 3: return bl0.x(owner);
            case 4: return bl0.a(owner);
            case 5: return bl0.c(owner);
            case 6: return bl0.y(owner);
            default: return bl0.J(owner);
        }
    }
}
